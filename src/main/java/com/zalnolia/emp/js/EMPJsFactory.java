package com.zalnolia.emp.js;

import android.webkit.WebView;

import com.zalnolia.emp.render.EMPRender;

/**
 * EMPJs Factory
 * 
 */
public class EMPJsFactory {
    /**
     * 私有构造器
     * 
     * @param render
     *            EMP Render
     */
    private EMPJsFactory(EMPRender render) {
    }

    /**
     * 新建工厂
     * 
     * @param render
     *            EMP Render
     * @return Factory
     */
    public static EMPJsFactory getInstance(EMPRender render) {
        return new EMPJsFactory(render);
    }

    /**
     * FactoryMethods
     * 
     * @param webview
     *            底层渲染器引用
     * @param render
     *            render对象
     * @return 一个注入好JS-JAVA环境的对象
     */
    public static EMPJs newEMPJs(WebView webview, EMPRender render) {
        return new EMPJs(webview, render);
    }
}
