/*
 * Applies named properties to the Android View bound to a DOM element, reading the view and its
 * Layout from the element's user data under "user_data_view" and "user_data_style". The enabled
 * state is pushed down the element tree. setEnabled takes its starting value from the parent's
 * view, and applyEnabled combines it with each element's own "enable" attribute, then recurses
 * into child elements. setPropertyByName dispatches on the property name and reports whether the
 * change already caused a layout.
 */
package com.zalnolia.emp.gui;

import android.view.View;

import com.zalnolia.emp.BackgroundSetter;
import com.zalnolia.emp.DisplayStyleTask;
import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AndroidProperty {

    /**
     * 设置enable属性<p/>
     * @param view 要设置属性的View
     * @param enabled 设置enabled属性(由父元素View的enabled状态决定)
     */
    private static void applyEnabled(Element element, View view, boolean enabled) {

        if (view == null || element == null) return;

        if (element.hasAttribute("enable")) {
            String enableStr = element.getAttribute("enable");
            // The inherited value can only be narrowed: an enabled parent with enable="false"
            // gives false, but a disabled parent with enable="true" still gives false.
            enabled = enabled && Utils.parseBoolean(enableStr);
        }

        view.setEnabled(enabled);

        // Clickability follows the enabled state only for elements with an onclick handler, given
        // either as an attribute or as user data; other views keep their clickable setting.
        if (element.hasAttribute("onclick") || element.getUserData("onclick") != null) {
            view.setClickable(enabled);
        }

        //递归子控件
        NodeList nodeList = element.getChildNodes();
        Node node;
        Element image;
        int i, size;
        for (i = 0, size = nodeList.getLength(); i < size; i++) {
            node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                image = (Element) node;
                View childView = (View) image.getUserData("user_data_view");
                // A child element with no bound view is skipped together with its whole subtree.
                if (childView != null) {
                    applyEnabled((Element) node, childView, enabled);
                }
            }
        }
    }

    /**
     * 根据组件树设置enabled属性
     * @param element 对应的DOM元素
     * @param view 要设置属性的View
     */
    public static void setEnabled(Element element, View view) {

        if (view == null || element == null) return;

        //父元素
        Node parentNode = element.getParentNode();
        Element parent = parentNode instanceof Element ? (Element) parentNode : null;

        // With no parent element, or a parent that has no view, the walk starts from true, so only
        // the element's own "enable" attribute decides.
        boolean enabled;
        if (parent != null) {
            View parentView = (View) parent.getUserData("user_data_view");
            if (parentView != null) { //判断父元素是否有View
                enabled = parentView.isEnabled();
            } else {
                enabled = true;
            }
        } else {
            enabled = true;
        }

        applyEnabled(element, view, enabled);
    }

    public static boolean setPropertyByName(Element image, View view, Layout layout, String name, String value) {
        if (name.equals("hide")) {
            boolean hide = Boolean.parseBoolean(value);
            String todo;
            if (hide) {
                todo = "none";
            } else {
                todo = "block";
            }
            //set view hide
            if (Thread.currentThread().getId() != 1) {
                layout.setStyleByName("display", todo, true);
            } else {
                layout.adjustRepository(new DisplayStyleTask(layout, todo));
            }
        } else if (name.equals("enable")) {
            // The value is ignored; the enabled state is recomputed from the "enable" attribute
            // and the parent's view.
            setEnabled(image, view);
        } else if (name.equals("background-image") ) {
            AndroidResources.getInstance().getStyleImage(value, new BackgroundSetter(view));
        } else if (name.equals("zindex")) {
            view.bringToFront();
        } else if (view instanceof Property) {
            boolean doneLayout = ((Property) view).setPropertyByName(name, value);
            return doneLayout;
        }
        return false;
    }

    public static String getPropertyValue(Element image, String name) {
        return null;
    }

    public static boolean setPropertyByName(Element image, String name, String value) {
        View view = (View) image.getUserData("user_data_view");
        Layout style = (Layout) image.getUserData("user_data_style");
        return setPropertyByName(image, view, style, name, value);
    }
}
