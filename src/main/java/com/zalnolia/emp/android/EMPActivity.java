/*
 * Base activity that starts the EMP engine in onCreate through a fixed chain of overridable hooks:
 * onInitActivity, onAdjustEMPConfig, builder creation, onAdjustControlConfig, onAddGUIView,
 * onAddLua, onInit, a queued Lua script load, then onLoadStartPage. Subclasses change behaviour by
 * overriding the empty hooks or onCreateAndroidEMPBuilder. When the config enables maps, a 2D
 * MapView is created and the lifecycle callbacks are passed on to it. Key presses and focus
 * changes go to the builder first.
 */
package com.zalnolia.emp.android;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.amap.api.maps2d.MapView;
import com.zalnolia.emp.GlobalStyleStore;
import com.zalnolia.emp.LuaScriptLoadTask;
import com.zalnolia.emp.js.JsCamera;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.EMPConfig;

/**
 * 在项目中可以继承此类，来完成Lua引擎与Activity容器的初始化工作
 * 
 */
public class EMPActivity extends ActivityGroup {

    /**
     * Created only when EMPConfig reports maps enabled; otherwise it stays null and getMapView
     * returns null.
     */
    private com.amap.api.maps2d.MapView mMapView;
    protected EMPRender mEMPRender = null;
    protected AndroidEMPBuilder mAndroidEMPBuilder = null;

    public MapView getMapView() {
        return mMapView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results are handed to JsCamera before the framework's own handling.
        JsCamera.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onAddGUIView() {

    }

    public void onAddLua(EMPLua empLua) {

    }

    public void onAdjustControlConfig() {
    }

    public void onAdjustEMPConfig(EMPConfig empConfig) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitActivity();
        EMPConfig empConfig = EMPConfig.newInstance();
        // The config goes to onAdjustEMPConfig before isEmpMap is read, so an override of that
        // hook can decide whether a MapView is created.
        onAdjustEMPConfig(empConfig);
        if (empConfig.isEmpMap()) {
            mMapView = new MapView(this);
            mMapView.onCreate(savedInstanceState);
        }
        mAndroidEMPBuilder = onCreateAndroidEMPBuilder();
        // The render is built on whatever builder onCreateAndroidEMPBuilder returned, so an
        // overriding builder drives the whole engine.
        mEMPRender = new EMPRender(mAndroidEMPBuilder);
        onAdjustControlConfig();
        onAddGUIView();
        EMPLua empLua = mEMPRender.getEMPLua();
        onAddLua(empLua);
        onInit();
        // Script loading is queued on the render's Lua queue after every setup hook has run,
        // rather than run here.
        LuaScriptLoadTask luaScriptLoadTask = new LuaScriptLoadTask(empLua, null);
        mEMPRender.addLuaQueueTask(luaScriptLoadTask);
        onLoadStartPage(mEMPRender);
    }

    public AndroidEMPBuilder onCreateAndroidEMPBuilder() {
        return new AndroidEMPBuilder(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mEMPRender.onDestroy();
        // Each lifecycle method re-reads the map setting from a fresh EMPConfig.newInstance() call
        // before touching the MapView.
        if (EMPConfig.newInstance().isEmpMap()) {
            mMapView.onDestroy();
        }
    }

    /**
     * 在onAddLua后调用
     */
    public void onInit() {
        GlobalStyleStore.getInstance().clearAll();
    }

    public void onInitActivity() {
        return;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mAndroidEMPBuilder != null) {
            // A true result from the builder, such as a back press it handled, skips the default
            // key handling.
            if (mAndroidEMPBuilder.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 开始加载启动页
     */
    public void onLoadStartPage(EMPRender render) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EMPConfig.newInstance().isEmpMap()) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (EMPConfig.newInstance().isEmpMap()) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (EMPConfig.newInstance().isEmpMap()) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (mAndroidEMPBuilder != null) {
            mAndroidEMPBuilder.onWindowFocusChanged(hasFocus);
        }
    }
}
