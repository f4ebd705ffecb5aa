/*
 * Turns Android touch events on one view into touch tables for the element's Lua callbacks.
 * onTouch first offers each event to a gesture listener stored on the element. Only when none
 * consumes it does dispatchTouch update the shared TouchState, queue a CallbackTask for the
 * matching touchstart, touchmove, touchend or touchcancel list, and pass the event to the view's
 * own onTouchEvent. The touch state, tap count and last down time persist across events, and the
 * state is rebuilt at each ACTION_DOWN.
 */
package com.zalnolia.emp;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.zalnolia.emp.gui.atom.Body;
import com.zalnolia.emp.gui.atom.atomrela.GUIGesture;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.LuaMetatable;
import com.zalnolia.emp.lua.port.Metatable;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.util.List;

import org.w3c.dom.Element;

public class TouchListener implements View.OnTouchListener {
    /**
     * Created at the first ACTION_DOWN and reset at each later one; CallbackTask reads it through
     * the owner when its queued task runs.
     */
    TouchState touchState;
    private EMPRender render;
    private Metatable metatable;
    private View view;
    private ScrollView scrollView;
    private int[] location;

    private final int defaultValue;
    private long lastMoveTime;
    private long lastTouchDownTime;
    /**
     * Number of downs in the current run of quick taps; it starts at 1 and is stamped onto every
     * point recorded.
     */
    private int tapCount;

    public TouchListener(EMPRender render, Element element, View view) {
        this.defaultValue = 0;
        this.render = null;
        this.metatable = null;
        this.view = null;
        this.scrollView = null;
        this.touchState = null;
        this.location = new int[2];

        this.lastMoveTime = System.currentTimeMillis();
        this.lastTouchDownTime = 0L;
        this.tapCount = 1;

        this.render = render;
        this.metatable = LuaMetatable.getInstance(render, element);
        this.view = view;
        // The page scroll view is the first ScrollView among the direct children of the root view
        // stored on the document root. When there is none, page coordinates equal client
        // coordinates.
        this.scrollView = findScrollView((Body) render.getEMPDocument().getRootElement().getUserData("user_data_view"));
    }

    /**
     * Looks one level deep only: returns the first direct child that is a ScrollView, or null when
     * the container is not a ViewGroup or has none.
     */
    private ScrollView findScrollView(View container) {
        if ((container instanceof ViewGroup)) {
            ViewGroup group = (ViewGroup) container;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = group.getChildAt(i);
                if ((child instanceof ScrollView)) {
                    return (ScrollView) child;
                }
            }
        }
        return null;
    }

    /**
     * View coordinates are relative to the view; content adds the scroll of the view's first
     * ScrollView child, or the view's own scroll; client adds the view's screen position; page
     * adds the root scroll view's scroll. E.g. view at screen y 200, pointer y 20 and root
     * scrolled by 300 give viewY 20, clientY 220 and pageY 520, each truncated to int and passed
     * through screenToDefault.
     */
    private TouchPoint createTouchPoint(MotionEvent event, int index, int viewScreenX, int viewScreenY) {
        long identifier = event.getPointerId(index);
        int tapCount = this.tapCount;
        double viewX = event.getX(index);
        double viewY = event.getY(index);
        ScrollView childScrollView = findScrollView(this.view);
        double contentX = viewX + (childScrollView == null ? this.view.getScrollX() : childScrollView.getScrollX());
        double contentY = viewY + (childScrollView == null ? this.view.getScrollY() : childScrollView.getScrollY());
        double clientX = viewX + viewScreenX;
        double clientY = viewY + viewScreenY;
        double pageX = (this.scrollView == null ? 0 : this.scrollView.getScrollX()) + clientX;
        double pageY = (this.scrollView == null ? 0 : this.scrollView.getScrollY()) + clientY;
        return new TouchPoint(identifier, this.metatable, Utils.screenToDefault((int) clientX), Utils.screenToDefault((int) clientY), Utils.screenToDefault((int) pageX), Utils.screenToDefault((int) pageY), Utils.screenToDefault((int) viewX), Utils.screenToDefault((int) viewY), Utils.screenToDefault((int) contentX), Utils.screenToDefault((int) contentY), tapCount);
    }

    private void dispatchTouch(MotionEvent event) {
        Object touchStartCallbacks = this.metatable.getElement().getUserData("touchstart");
        Object touchMoveCallbacks = this.metatable.getElement().getUserData("touchmove");
        Object touchCancelCallbacks = this.metatable.getElement().getUserData("touchcancel");
        Object touchEndCallbacks = this.metatable.getElement().getUserData("touchend");
        // With no callback list registered the event is ignored, so no touch state is built for
        // this element.
        if (touchStartCallbacks == null && touchMoveCallbacks == null && touchCancelCallbacks == null && touchEndCallbacks == null) {
            return;
        }

        ViewParent parent = this.view.getParent();

        long touchDownTime;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops ancestors such as a scroll view from intercepting the rest of the gesture;
                // the request is lifted at ACTION_UP.
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(true);
                if (this.touchState == null) {
                    this.touchState = new TouchState();
                } else {
                    this.touchState.reset();
                }
                touchDownTime = System.currentTimeMillis();
                // A down within tapTimeout plus doubleTapTimeout of the previous one continues the
                // run. If those sum to 400 ms, downs 250 ms apart give tap counts 1, 2, 3, and a
                // gap over 400 ms restarts at 1.
                if (touchDownTime - this.lastTouchDownTime > ViewConfiguration.getTapTimeout() + ViewConfiguration.getDoubleTapTimeout())
                    this.tapCount = 1;
                else {
                    this.tapCount += 1;
                }
                this.lastTouchDownTime = touchDownTime;
                recordPointers(event);
                postCallbacks((List) touchStartCallbacks);
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                recordPointers(event);
                postCallbacks((List) touchStartCallbacks);
                break;

            case MotionEvent.ACTION_MOVE:
                recordPointerMoves(event);
                long moveTime = System.currentTimeMillis();
                long sinceLastMove = moveTime - this.lastMoveTime;
                // The gap is only compared with zero, so each move is posted unless the clock went
                // back. The points were already updated above.
                if (sinceLastMove >= 0L) {
                    postCallbacks((List) touchMoveCallbacks);
                    this.lastMoveTime = moveTime;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // A lifted secondary pointer only leaves both maps; no callback list is posted for
                // it.
                removeTouchPointer(event);
                break;

            case MotionEvent.ACTION_UP:
                if (parent != null)
                    parent.requestDisallowInterceptTouchEvent(false);
                // The state is left as is until the next ACTION_DOWN, so the last pointer is still
                // listed in touches.
                postCallbacks((List) touchEndCallbacks);
                break;

            case MotionEvent.ACTION_CANCEL:
                postCallbacks((List) touchCancelCallbacks);
                break;

            case MotionEvent.ACTION_OUTSIDE:
        }
    }

    /**
     * Uses the same coordinate math as createTouchPoint, but writes into points already in the
     * state. Target membership is not re-tested, so a finger that leaves the view stays a target
     * touch.
     */
    private void updateTouchPoint(MotionEvent event, int index, int viewScreenX, int viewScreenY) {
        long identifier = event.getPointerId(index);
        int tapCount = this.tapCount;
        double viewX = event.getX(index);
        double viewY = event.getY(index);
        ScrollView childScrollView = findScrollView(this.view);
        double contentX = viewX + (childScrollView == null ? this.view.getScrollX() : childScrollView.getScrollX());
        double contentY = viewY + (childScrollView == null ? this.view.getScrollY() : childScrollView.getScrollY());
        double clientX = viewX + viewScreenX;
        double clientY = viewY + viewScreenY;
        double pageX = (this.scrollView == null ? 0 : this.scrollView.getScrollX()) + clientX;
        double pageY = (this.scrollView == null ? 0 : this.scrollView.getScrollY()) + clientY;
        this.touchState.updateTouch(identifier, this.metatable, Utils.screenToDefault((int) clientX), Utils.screenToDefault((int) clientY), Utils.screenToDefault((int) pageX), Utils.screenToDefault((int) pageY), Utils.screenToDefault((int) viewX), Utils.screenToDefault((int) viewY), Utils.screenToDefault((int) contentX), Utils.screenToDefault((int) contentY), tapCount);
    }

    /**
     * A null list means no callback for that phase, and nothing is queued.
     */
    private void postCallbacks(List callbackIds) {
        if (callbackIds != null) {
            EMPLua luaEngine = this.render.getEMPLua();
            this.render.addLuaQueueTask(new CallbackTask(this, null, callbackIds, luaEngine));
        }
    }

    /**
     * Every pointer goes into touches. Only those whose stored view coordinates lie between zero
     * and the view's width and height, inclusive, also go into targetTouches.
     */
    private void recordPointers(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        this.view.getLocationOnScreen(this.location);
        for (int i = 0; i < pointerCount; i++) {
            TouchPoint touchPoint = createTouchPoint(event, i, this.location[0], this.location[1]);
            this.touchState.putTouch(touchPoint);
            if ((touchPoint.getViewX() >= 0.0D) && (touchPoint.getViewX() <= this.view.getWidth()) && (touchPoint.getViewY() >= 0.0D) && (touchPoint.getViewY() <= this.view.getHeight()))
                this.touchState.putTargetTouch(touchPoint);
        }
    }

    /**
     * The element's gesturelistener takes precedence; the rotate listener is asked only when it is
     * absent, and the result is false when neither is set.
     */
    private boolean isGestureConsumed(MotionEvent event) {
        boolean consumed = false;
        GUIGesture gesture = (GUIGesture) this.metatable.getElement().getUserData("gesturelistener");
        if (gesture != null)
            consumed = gesture.onTouch(this.view, event);
        else {
            View.OnTouchListener rotateListener = (View.OnTouchListener) this.metatable.getElement().getUserData("gesturerotate");
            if (rotateListener != null) {
                consumed = rotateListener.onTouch(this.view, event);
            }
        }
        return consumed;
    }

    private void recordPointerMoves(MotionEvent event) {
        int pointerCount = event.getPointerCount();
        this.view.getLocationOnScreen(this.location);
        for (int i = 0; i < pointerCount; i++)
            updateTouchPoint(event, i, this.location[0], this.location[1]);
    }

    private void removeTouchPointer(MotionEvent event) {
        // The action index picks the pointer going up from the pointers still in the event.
        int index = event.getActionIndex();
        long identifier = event.getPointerId(index);
        this.touchState.removeTouch(identifier);
    }

    /**
     * Rebuilds or clears the touch state on ACTION_DOWN only, and returns false for every event.
     */
    public boolean resetOnDown(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (this.touchState == null)
                    this.touchState = new TouchState();
                else
                    this.touchState.reset();
                break;
        }
        return false;
    }

    @Override
    public boolean onTouch(View touchedView, MotionEvent event) {
        // When a gesture listener consumes the event, neither the touch callbacks nor the view's
        // own onTouchEvent see it.
        if (!isGestureConsumed(event)) {
            dispatchTouch(event);
            touchedView.onTouchEvent(event);
        }
        // Returning true claims every event, so this listener keeps receiving the rest of the
        // gesture.
        return true;
    }
}
