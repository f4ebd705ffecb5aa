/*
 * Registers Lua callbacks for gestures on the view behind a LuaMetatable by passing a gesture code
 * and a Lua function id to the node's GUIGesture. The codes used are 1 scale, 2 drag, 4 swipe, 16
 * tap and 32 long press. Rotation is set up by posting a GestureRotateInstaller to the node, and
 * getAngle exposes the angle calculation to scripts. The scale, drag, swipe and tap setters ignore
 * key.
 */
package com.zalnolia.emp.lua;

import com.zalnolia.emp.GestureRotateInstaller;
import com.zalnolia.emp.NoOpLongClickListener;
import com.zalnolia.emp.tool.Utils;

public class LuaGesture
{
    /**
     * 获取两点间的夹角
     */
    private static double calculateAngle(float cx, float cy, float x, float y) {
        // ax and ay form the vector from the point to the centre with the y axis flipped; example:
        // centre (10,10) and point (0,0) give ax 10 and ay -10, so the angle is atan(-1), -π/4.
        float ax = cx - x;
        float ay = -(cy - y);
        // The quotient is computed before the sign checks; when ax is 0 it is infinite or NaN, but
        // that branch does not use it.
        float tangentVal = ay / ax;
        double angle = 0.0;

        // The quadrant branches give a value in (-π, π], the same as Math.atan2(ay, ax), except
        // that equal points return -π/2.
        if (ax > 0) {
            angle = Math.atan(tangentVal);
        } else if (ax < 0) {
            if (ay >= 0) {
                angle = Math.atan(tangentVal) + Math.PI;
            } else {
                angle = Math.atan(tangentVal) - Math.PI;
            }
        } else {
            if (ay > 0) {
                angle = 0.5 * Math.PI;
            } else {
                angle = -0.5 * Math.PI;
            }
        }
        return angle;
    }

    public static void setSwipeListener(LuaMetatable node, int key,
            int functionKey) {
        // Registration happens only for a non-null node and a positive function id; otherwise the
        // call does nothing.
        if (node != null && functionKey > 0) {
            // 4: 滑动手势
            node.getGUIGesture().registerCallback(4, functionKey);
        }
    }

    public static void setScaleListener(LuaMetatable node, int key,
            int functionKey) {
        if (node != null && functionKey > 0) {
            // 1: 缩放手势
            node.getGUIGesture().registerCallback(1, functionKey);
        }
    }

    public static void setDragListener(LuaMetatable node, int key,
            int functionKey) {
        if (node != null && functionKey > 0) {
            // 2: 拖拽手势
            node.getGUIGesture().registerCallback(2, functionKey);
        }

    }

    public static void setRotationListener(LuaMetatable node, int key,
            int functionKey) {

        if (null == node) {
            return;
        }
        // Rotation is installed by a task posted to the node rather than at once.
        node.post(new GestureRotateInstaller(key, node, functionKey));
    }

    /**
     * 获取两个点间的夹角，配合 setRotationListener 使用
     */
    public static double getAngle(float sx, float sy, float x,
            float y) {
        return calculateAngle(sx, sy, x, y);
    }

    public static void setLongTapListener(LuaMetatable node, int key,
            int functionKey) {
        if (node == null || functionKey <= 0) {
            return;
        }
        
        // 32: 长按手势
        node.getGUIGesture().registerCallback(32, functionKey);
        
        NoOpLongClickListener lis = new NoOpLongClickListener();
        // The view's previous long-click listener, if any, is replaced by the no-op one.
        node.getView().setOnLongClickListener(lis);

        LuaMetatable[] childNodes = node.getChildren();
        if (null == childNodes) {
            return;
        }

        int childCount = childNodes.length;
        // Recursion enters only children with a non-empty onClick property, so a long press on a
        // clickable child reaches the same Lua function; other children and everything below them
        // are skipped.
        for (int i = 0; i < childCount; i++) {
            String childClick = childNodes[i].getPropertyByName("onClick");
            if (!Utils.isEmpty(childClick)) {
                setLongTapListener(childNodes[i], key, functionKey);
            }
        }
    }

    public static void setTapListener(LuaMetatable node, int key, int functionKey) {
        if (node != null && functionKey > 0) {
            // 16: 单击手势
            node.getGUIGesture().registerCallback(16, functionKey);
        }
    }
}
