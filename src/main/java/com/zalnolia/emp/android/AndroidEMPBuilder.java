/*
 * Bridges the EMP render engine to an Android Activity. The constructor records the activity and
 * its application context, copies display metrics into static Screen fields and opens networking.
 * The build methods then create the engine's Android services from the activity and the EMPRender
 * given to setEMPRender, so setEMPRender must run before any build call. Key presses reach
 * onKeyDown, which queues Lua tasks on the render for the physical-key and back-cache listeners.
 * Focus changes measure the visible window to fill in Screen's status bar and body heights.
 */
package com.zalnolia.emp.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.zalnolia.emp.EMPBuilder;
import com.zalnolia.emp.AndroidGUIFactory;
import com.zalnolia.emp.ClickInstruct;
import com.zalnolia.emp.HomeKeyReceiver;
import com.zalnolia.emp.KeyInstructTask;
import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.data.attachment.Attachment;
import com.zalnolia.emp.device.DeviceManager;
import com.zalnolia.emp.dom.Screen;
import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.gui.atom.keyboard.KeyBoardManager;
import com.zalnolia.emp.gui.atom.keyboard.helper.RYTKeyboardManager;
import com.zalnolia.emp.js.EMPJsFactory;
import com.zalnolia.emp.net.NetUtils;
import com.zalnolia.emp.reader.AttachmentBrowser;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.security.Encryptor;
import com.zalnolia.emp.tool.EMPTips;

/**
 * For the build module that interacts with the Activity component. An
 * implementation of EMPBuilder interface
 * 
 */
public class AndroidEMPBuilder implements EMPBuilder {
    /**
     * Static, so each new builder overwrites it with its own activity's application context;
     * home-key receivers are registered on this context.
     */
    public static Context mContext = null;
    @SuppressWarnings("rawtypes")
    private final String mReasonExtraKey = "reason";
    @SuppressWarnings("rawtypes")
    private final String mHomeKeyExtra = "homekey";
    @SuppressWarnings("rawtypes")
    private GUIFactory.GUIEventListener mBackCacheListener = null;
    private final String mBackspaceKey = "backspace";
    private final String mHomeKey = "home";
    /**
     * When set, every key press queues a KeyInstructTask, whatever the key code.
     */
    private GUIFactory.GUIEventListener mPhysKeyListener = null;
    private HomeKeyReceiver mHomeKeyReceiver = null;
    private GUIFactory mGUIFactory;
    public EMPRender mEMPRender = null;
    public Activity mActivity = null;
    /**
     * Last visible frame seen on focus, starting empty, so the first focus that reports a
     * non-empty frame counts as a change.
     */
    private Rect mWindowVisibleRect = new Rect();
    /**
     * Written only by setConfigBodySize, so the config body size reads zero until that is called.
     */
    private int mConfigBodyWidth = 0;
    private int mConfigBodyHeight = 0;

    public AndroidEMPBuilder(Activity activity) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        EMPTips.setContext(mContext);
        // Screen's size fields are static, so they reflect whichever activity constructed a
        // builder most recently.
        initScreenMetrics(mActivity);
        NetUtils.openNetworkByModel(mActivity);
    }

    @SuppressWarnings("rawtypes")
    public static GUIFactory.GUIEventListener getPhysKeyListener(AndroidEMPBuilder builder) {
        return builder.mPhysKeyListener;
    }

    private void initScreenMetrics(Activity activity) {
        final DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Screen.mDpi = dm.densityDpi;
        Screen.mWidth = dm.widthPixels;
        Screen.mHeight = dm.heightPixels;
    }

    public static String getReasonExtraKey(AndroidEMPBuilder builder) {
        return builder.mReasonExtraKey;
    }

    public static String getHomeKeyExtra(AndroidEMPBuilder builder) {
        return builder.mHomeKeyExtra;
    }

    public static GUIFactory.GUIEventListener getBackCacheListener(AndroidEMPBuilder builder) {
        return builder.mBackCacheListener;
    }

    public static Activity getActivity(EMPRender render) {
        AndroidEMPBuilder android = (AndroidEMPBuilder) render.getEMPBuilder();
        return android.mActivity;
    }

    /**
     * Names are matched ignoring case. "backspace" becomes the back-cache listener. "home"
     * registers a receiver for ACTION_CLOSE_SYSTEM_DIALOGS on the application context, replacing
     * any receiver registered by an earlier call. Any other name is ignored.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void addPhysicalkey(String name, GUIFactory.GUIEventListener listener) {
        if (name.equalsIgnoreCase(mBackspaceKey)) {
            setBackCache(listener);
        } else if (name.equalsIgnoreCase(mHomeKey)) {
            // Keeps a single home receiver registered: the earlier one is unregistered before its
            // replacement is added.
            if (mHomeKeyReceiver != null) {
                mContext.unregisterReceiver(mHomeKeyReceiver);
            }
            HomeKeyReceiver receiver = new HomeKeyReceiver(this, listener);
            mContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            mHomeKeyReceiver = receiver;
        }
    }

    @Override
    public Attachment buildAttachment() {
        return new AttachmentBrowser(mActivity, mEMPRender);
    }

    @Override
    public DeviceManager buildDeviceManager() {
        return new DeviceManager(mActivity, mEMPRender);
    }

    @Override
    public EMPJsFactory buildEMPJsFactory() {
        return EMPJsFactory.getInstance(mEMPRender);
    }

    @Override
    public GUIFactory buildGUIFactory() {
        // Created on the first call and reused afterwards, whereas buildAttachment and
        // buildDeviceManager construct a new object on every call.
        if (null == mGUIFactory) {
            mGUIFactory = new AndroidGUIFactory(mActivity, mEMPRender);
        }
        return mGUIFactory;
    }

    @Override
    public KeyBoardManager buildKeyBoardManager() {
        return KeyBoardManager.newInstance(mActivity, mEMPRender);
    }

    @Override
    public Resources buildResources() {
        // The resources object is created before Encryptor is initialised with the activity, and
        // only then returned.
        AndroidResources res = AndroidResources.newInstance(mContext, mEMPRender);
        // 解密
        Encryptor.initCustomerSecretKey(mActivity);
        return res;
    }

    @Override
    public void clearCache() {
        mBackCacheListener = null;
    }

    @Override
    public void closeKeyboard() {
        RYTKeyboardManager.getInstance().closeAllKeyBoard(mActivity);
    }

    @Override
    public void destroy() {
        // Terminates the whole process with status 0, not just the activity.
        System.exit(0);
    }

    public int getConfigBodyHeight() {
        return mConfigBodyHeight;
    }

    public int getConfigBodyWidth() {
        return mConfigBodyWidth;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // The physical-key task is queued for every key, including back, before the back handling
        // below runs.
        if (mPhysKeyListener != null) {
            KeyInstructTask task = new KeyInstructTask(this, null, keyCode);
            mEMPRender.addLuaQueueTask(task);
        }
        // Only the back key can return true: with a back-cache listener it is always consumed,
        // otherwise the render's onBack result decides whether EMPActivity skips default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mBackCacheListener != null) {
                mEMPRender.addLuaQueueTask(new ClickInstruct(this, null));
                flag = true;
            } else {
                flag = mEMPRender.onBack();
            }
        }
        return flag;
    }
    
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            Rect rect = new Rect();
            mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            // Work is done only when the visible frame differs from the last one seen, so repeated
            // focus gains with the same frame change nothing.
            if (!rect.equals(mWindowVisibleRect)) {
                mWindowVisibleRect.set(rect);
                // The visible frame's top is taken as the status bar height; for example, a frame
                // from top 50 to bottom 1920 gives a status bar of 50 and a body height of 1870.
                Screen.mStatusBarHeight = mWindowVisibleRect.top;
                synchronized (Screen.mFlag) {
                    // The body height is written once, while still zero, under Screen.mFlag's
                    // lock, and notifyAll wakes any thread waiting on that lock for it.
                    if (0 == Screen.mAppBodyHeight) {
                        Screen.mAppBodyHeight = mWindowVisibleRect.height();
                        Screen.mFlag.notifyAll(); 
                    }
                }
            }
        }
    }

    public void setBackCache(final GUIFactory.GUIEventListener listener) {
        mBackCacheListener = listener;
    }

    public void setConfigBodySize(int width, int height) {
        mConfigBodyWidth = width;
        mConfigBodyHeight = height;
    }

    @Override
    public void setEMPRender(EMPRender render) {
        mEMPRender = render;
    }

    public void setOnPhysKeyListener(GUIFactory.GUIEventListener listener) {
        mPhysKeyListener = listener;
    }
}
