/*
 * Installs the shared EMPUncaughtExceptionHandler with the application context when the
 * application starts, and passes the default-handler and extra-handler calls through to it; both
 * need onCreate to have run, since the field is null before then.
 */
package com.zalnolia.emp.android;

import android.app.Application;

import com.zalnolia.emp.tool.EMPUncaughtExceptionHandler;

/**
 * 异常处理
 */
public class EMPApplication extends Application {

    private EMPUncaughtExceptionHandler mExceptionHandler = null;

    /**
     * 获取系统默认异常处理
     */
    public final Thread.UncaughtExceptionHandler getDefaultUncaughtExceptionHandler() {
        return mExceptionHandler.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mExceptionHandler = EMPUncaughtExceptionHandler.getInstance();
        mExceptionHandler.init(this.getApplicationContext());
    }

    /**
     * 添加外部异常处理
     */
    public final void setExtraHandler(Thread.UncaughtExceptionHandler handler) {
        mExceptionHandler.setExtraHandler(handler);
    }
}
