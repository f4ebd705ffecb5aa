package com.zalnolia.emp.gui;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.compose.Compose;

import org.w3c.dom.Element;

/**
 * Android GUI工厂<br/>
 * 根据XML元素创建、绘制和更新对应的Android控件
 */
public abstract class GUIFactory {

    /**
     * 对话框按钮点击监听
     */
    public interface GUIEventListener {
        public void onClick(Object Button, int which);
    }

    /**
     * Set by the constructor and public, so any caller can read or replace the render after
     * construction.
     */
    public EMPRender mEMPRender = null;

    /**
     * The render is stored as given, with no null check.
     */
    public GUIFactory(EMPRender render) {
        mEMPRender = render;
    }

    /**
     * 根据XML元素创建GUI元素对象及属性
     *
     * @param element 被创建的XML元素
     * @return Android GUI对象
     */
    public abstract GUIView onCreateGUIView(Element element);

    /**
     * 根据创建的GUI节点对象实现对XML元素节点对应的Android
     * 控件的绘制，绘制分为节点创建时绘制和依赖父节点绘制
     * 或继承关系绘制
     *
     * @param element 被绘制的节点
     */
    public abstract void onDrawElement(GUIElement element, boolean reuse);

    /**
     * 根据创建的GUI节点对象实现对XML元素节点对应的Android
     * 控件的绘制，绘制分为节点创建时绘制和依赖父节点绘制
     * 或继承关系绘制
     *
     * @param element 被绘制的节点
     */
    public abstract void onDrawElement(GUIElement element);

    /**
     * 实现对根节点的绘制
     *
     * @param data    根节点
     * @param index   GUIElement在整个document中的编号
     * @param render  页面监听
     */
    public abstract void onDrawRootElement(GUIElement data, int index, Compose.OnPageListener render);

    /**
     * 更新元素节点
     *
     * @param createdElement 表示要更新的元素节点
     */
    public abstract void onUpdateElement(Element createdElement);

    /**
     * 当属性更新时调用
     *
     * @param element   元素
     * @param name      属性名
     * @param value     属性值
     */
    public abstract void onUpdateProperty(Element element, String name, String value);

    /**
     * 绑定事件监听
     *
     * @param element XML元素
     */
    public abstract void onBindEventList(Element element);

    /**
     * 处理GUI目标结束
     */
    public abstract boolean onFinish();

    /**
     * 隐藏窗口
     * @param id id标识
     */
    public abstract void onHideGUIWindow(int id, int animType);

    /**
     * 使用GUI展示子窗口效果
     * @param element 处理GUI目标
     * @param id id标识
     * @param modal 是否模态
     */
    public abstract void onShowGUIWindow(Element element, int id, int animType, boolean modal);

    /**
     * 弹出一个对话框
     */
    public abstract void onShowDialog(GUIEventListener l, String... buttons);

    /**
     * 添加一个任务到主线程
     */
    public abstract void addGUITask(Runnable r);

    /**
     * Same as addGUITask, except that the task runs after the given delay.
     */
    public abstract void addGUITaskDelayed(Runnable r, long delayed);
}
