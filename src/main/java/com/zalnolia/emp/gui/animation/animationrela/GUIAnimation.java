/*
 * Holds the parameters of one animation, which are set through plain setters and read back by the
 * code that runs it. It also links the animation to a Lua script for completion callbacks. That
 * link needs setLuaId to be called first; until then luaId stays -1 and callLuaFunction does
 * nothing. When both ids are set, the callback is queued as an AnimationCallbackTask on the
 * script's render rather than run directly.
 */
package com.zalnolia.emp.gui.animation.animationrela;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.zalnolia.emp.AnimationCallbackTask;
import com.zalnolia.emp.Rotate3DAnimation;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.EMPLuaFactory;
import com.zalnolia.emp.lua.LuaMetatable;

import java.util.HashMap;

/**
 * <p/>
 * 作用: <br/>
 * 1. 动画属性存放处 <br/>
 * 2. lua结束动画回调处理 <br/>
 */
public class GUIAnimation {
    private LuaMetatable luaMetatable = null;

    /**
     * Static accessor for the metatable given to the constructor; the argument must not be null.
     */
    public static LuaMetatable getLuaMetatable(GUIAnimation animation) {
        return animation.luaMetatable;
    }

    public enum Easing {
        LINEAR, EASE_IN, EASE_OUT, EASE_INOUT;

        /**
         * Returns a new array on each call, so a caller may change it without affecting others.
         */
        public static Easing[] copyValues() {
            return Easing.values().clone();
        }
    }

    private boolean fillAfter = false;

    /**
     * Starts at -1, the value callLuaFunction treats as no script attached; startIndex and
     * endIndex also start at -1 until their setters run.
     */
    private int luaId = -1;
    private int startIndex = -1;
    private int endIndex = -1;
    private int repeatCount = 0;

    private Interpolator interpolator = null;

    private float fromX = 0.0f;
    private float toX = 0.0f;
    private float fromY = 0.0f;
    private float toY = 1.0f;

    /*
    * 缩放动画属性
    * */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;

    /*
    * 移动动画属性
    * */
    private float translateX = 0.0f;
    private float translateY = 0.0f;

    /**
     * Starts as the 3x3 identity, stored as nine floats.
     */
    private float[] matrix = {
        1.0f, 0.0f, 0.0f,
        0.0f, 1.0f, 0.0f,
        0.0f, 0.0f, 1.0f
    };

    /*
    * 旋转动画属性
    * */
    private Rotate3DAnimation.Axis callback;


    private HashMap properties = null;

    private HashMap extraProperties = null;

    public GUIAnimation(LuaMetatable metatable) {
        luaMetatable = metatable;
    }

    public Interpolator getInterpolator() {
        if (interpolator == null) {
            // With no interpolator set, each call builds a fresh LinearInterpolator instead of
            // keeping one, so repeated calls return different objects.
            return new LinearInterpolator();
        }
        return interpolator;
    }

    public HashMap getProperties() {
        return properties;
    }

    public float getTranslateX() {
        return translateX;
    }

    public void setTranslateX(float x) {
        this.translateX = x;
    }

    public void callLuaFunction(int what) {
        // A what of -1 is also dropped, so callLuaFunction(-1) queues nothing even when a script
        // is attached.
        if (luaId != -1 && what != -1) {
            EMPLua lua = EMPLuaFactory.getEMPLua(this.luaId);
            lua.getEMPRender().addLuaQueueTask(new AnimationCallbackTask(this, null, lua, what));
        }
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setCallback(Rotate3DAnimation.Axis callback) {
        this.callback = callback;
    }

    public void setProperties(HashMap properties) {
        this.properties = properties;
    }

    public void setFillAfter(boolean fillAfter) {
        this.fillAfter = fillAfter;
    }

    public void setMatrix(float[] matrix) {
        // The array is kept by reference, not copied, so later writes by the caller change this
        // animation's matrix; getMatrix likewise hands out the stored array itself.
        this.matrix = matrix;
    }

    public boolean isFillAfter() {
        return fillAfter;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public float getTranslateY() {
        return translateY;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public HashMap getExtraProperties() {
        return extraProperties;
    }

    public void setTranslateY(float y) {
        this.translateY = y;
    }

    public void setLuaId(int luaId) {
        this.luaId = luaId;
    }

    public void setExtraProperties(HashMap extraProperties) {
        this.extraProperties = extraProperties;
    }

    public float getFromX() {
        return fromX;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setFromX(float fromX) {
        this.fromX = fromX;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public float getToX() {
        return toX;
    }

    public void setToX(float toX) {
        this.toX = toX;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public float getFromY() {
        return fromY;
    }

    public void setFromY(float fromY) {
        this.fromY = fromY;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public float getToY() {
        return toY;
    }

    public void setToY(float toY) {
        this.toY = toY;
    }
}
