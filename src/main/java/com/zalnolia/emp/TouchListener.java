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

/**
 * Forwards touches on one element to its Lua touchstart, touchmove, touchend and touchcancel
 * callbacks, unless a gesture handler on the element consumes them.
 */
public class TouchListener implements View.OnTouchListener {
    TouchState touchState;
    private EMPRender render;
    private Metatable metatable;
    private View view;
    private ScrollView scrollView;
    private int[] location;

    private final int defaultValue;
    private long lastMoveTime;
    private long lastTouchDownTime;
    private int tapCount;

    public TouchListener(EMPRender paramEMPRenderEngine, Element paramElement, View paramView) {
        this.defaultValue = 0;
        this.render = null;
        this.metatable = null;
        this.view = null;
        this.scrollView = null;
        this.touchState = null;
        this.location = new int[2];

        this.lastMoveTime = System.currentTimeMillis();
        this.lastTouchDownTime = 0L;
        // Starts at 1 so a first tap counts as a single tap.
        this.tapCount = 1;

        this.render = paramEMPRenderEngine;
        this.metatable = LuaMetatable.getInstance(paramEMPRenderEngine, paramElement);
        this.view = paramView;
        // The ScrollView is looked up once among the direct children of the body view. Its scroll
        // offset is added for pageX and pageY.
        this.scrollView = findScrollView((Body) paramEMPRenderEngine.getEMPDocument().getRootElement().getUserData("user_data_view"));
    }

    /**
     * Searches direct children only and returns the first ScrollView. Returns null for a
     * non-ViewGroup or when no child is a ScrollView.
     */
    private ScrollView findScrollView(View paramView) {
        if ((paramView instanceof ViewGroup)) {
            ViewGroup localViewGroup = (ViewGroup) paramView;
            int i = localViewGroup.getChildCount();
            for (int j = 0; j < i; j++) {
                View localView = localViewGroup.getChildAt(j);
                if ((localView instanceof ScrollView)) {
                    return (ScrollView) localView;
                }
            }
        }
        return null;
    }

    /**
     * Example: a touch at x=40 in a view at screen x=100, with the body ScrollView scrolled 300,
     * gives viewX 40, clientX 140 and pageX 440 before screenToDefault. contentX adds the scrollX
     * of this view, or of its child ScrollView, to viewX. Values are truncated to int first, so
     * 40.7 becomes 40.
     */
    private TouchPoint createTouchPoint(MotionEvent paramMotionEvent, int index, int paramInt2, int paramInt3) {
        long l = paramMotionEvent.getPointerId(index);
        int tapCount = this.tapCount;
        double d1 = paramMotionEvent.getX(index);
        double d2 = paramMotionEvent.getY(index);
        ScrollView localScrollView = findScrollView(this.view);
        double d3 = d1 + (localScrollView == null ? this.view.getScrollX() : localScrollView.getScrollX());
        double d4 = d2 + (localScrollView == null ? this.view.getScrollY() : localScrollView.getScrollY());
        double d5 = d1 + paramInt2;
        double d6 = d2 + paramInt3;
        double d7 = (this.scrollView == null ? 0 : this.scrollView.getScrollX()) + d5;
        double d8 = (this.scrollView == null ? 0 : this.scrollView.getScrollY()) + d6;
        return new TouchPoint(l, this.metatable, Utils.screenToDefault((int) d5), Utils.screenToDefault((int) d6), Utils.screenToDefault((int) d7), Utils.screenToDefault((int) d8), Utils.screenToDefault((int) d1), Utils.screenToDefault((int) d2), Utils.screenToDefault((int) d3), Utils.screenToDefault((int) d4), tapCount);
    }

    private void dispatchTouch(MotionEvent paramMotionEvent) {
        Object localObject = this.metatable.getElement().getUserData("touchstart");
        Object callbackEvents = this.metatable.getElement().getUserData("touchmove");
        Object localList2 = this.metatable.getElement().getUserData("touchcancel");
        Object localList3 = this.metatable.getElement().getUserData("touchend");
        // No touch callback is registered, so no state is kept and nothing is queued.
        if (localObject == null && callbackEvents == null && localList2 == null && localList3 == null) {
            return;
        }

        ViewParent localViewParent = this.view.getParent();

        long l1;
        // Action codes: 0 DOWN, 5 POINTER_DOWN, 2 MOVE, 6 POINTER_UP, 1 UP, 3 CANCEL, 4 OUTSIDE.
        switch (paramMotionEvent.getActionMasked()) {
            case 0:
                // Stops ancestors such as a scroll container from intercepting the rest of this
                // gesture. The block is released on UP.
                if (localViewParent != null)
                    localViewParent.requestDisallowInterceptTouchEvent(true);
                if (this.touchState == null) {
                    this.touchState = new TouchState();
                } else {
                    this.touchState.reset();
                }
                l1 = System.currentTimeMillis();
                // Downs closer together than tap timeout plus double-tap timeout continue the
                // count. Say the two sum to 400 ms: downs 350 ms apart give 2, and a down 500 ms
                // after that gives 1 again.
                if (l1 - this.lastTouchDownTime > ViewConfiguration.getTapTimeout() + ViewConfiguration.getDoubleTapTimeout())
                    this.tapCount = 1;
                else {
                    this.tapCount += 1;
                }
                this.lastTouchDownTime = l1;
                // State is recorded before the callbacks are queued so they see the new pointer.
                recordPointers(paramMotionEvent);
                postCallbacks((List) localObject);
                break;

            case 5:
                recordPointers(paramMotionEvent);
                postCallbacks((List) localObject);
                break;

            case 2:
                recordPointerMoves(paramMotionEvent);
                long localLong2 = System.currentTimeMillis();
                long l2 = localLong2 - this.lastMoveTime;
                // Passes for every move unless the clock stepped back, so each MOVE queues
                // touchmove.
                if (l2 >= 0L) {
                    postCallbacks((List) callbackEvents);
                    this.lastMoveTime = localLong2;
                }
                break;

            case 6:
                // Only drops the lifted pointer; no callback runs for it.
                removeTouchPointer(paramMotionEvent);
                break;

            case 1:
                if (localViewParent != null)
                    localViewParent.requestDisallowInterceptTouchEvent(false);
                // The last pointer stays in the state until the next DOWN clears it.
                postCallbacks((List) localList3);
                break;

            case 3:
                postCallbacks((List) localList2);
                break;

            case 4:
        }
    }

    private void updateTouchPoint(MotionEvent paramMotionEvent, int index, int paramInt2, int paramInt3) {
        long l = paramMotionEvent.getPointerId(index);
        int k = this.tapCount;
        double d1 = paramMotionEvent.getX(index);
        double d2 = paramMotionEvent.getY(index);
        ScrollView localScrollView = findScrollView(this.view);
        double d3 = d1 + (localScrollView == null ? this.view.getScrollX() : localScrollView.getScrollX());
        double d4 = d2 + (localScrollView == null ? this.view.getScrollY() : localScrollView.getScrollY());
        double d5 = d1 + paramInt2;
        double d6 = d2 + paramInt3;
        double d7 = (this.scrollView == null ? 0 : this.scrollView.getScrollX()) + d5;
        double d8 = (this.scrollView == null ? 0 : this.scrollView.getScrollY()) + d6;
        this.touchState.updateTouch(l, this.metatable, Utils.screenToDefault((int) d5), Utils.screenToDefault((int) d6), Utils.screenToDefault((int) d7), Utils.screenToDefault((int) d8), Utils.screenToDefault((int) d1), Utils.screenToDefault((int) d2), Utils.screenToDefault((int) d3), Utils.screenToDefault((int) d4), k);
    }

    /**
     * A null list means no callback is registered for this event type, so nothing is queued.
     */
    private void postCallbacks(List paramList) {
        if (paramList != null) {
            EMPLua luaEngine = this.render.getEMPLua();
            this.render.addLuaQueueTask(new CallbackTask(this, null, paramList, luaEngine));
        }
    }

    private void recordPointers(MotionEvent paramMotionEvent) {
        int pointerCount = paramMotionEvent.getPointerCount();
        this.view.getLocationOnScreen(this.location);
        for (int i = 0; i < pointerCount; i++) {
            TouchPoint localTouchPoint = createTouchPoint(paramMotionEvent, i, this.location[0], this.location[1]);
            this.touchState.putTouch(localTouchPoint);
            // Bounds are inclusive, so a point exactly on the right or bottom edge still counts as
            // a target touch.
            if ((localTouchPoint.getViewX() >= 0.0D) && (localTouchPoint.getViewX() <= this.view.getWidth()) && (localTouchPoint.getViewY() >= 0.0D) && (localTouchPoint.getViewY() <= this.view.getHeight()))
                this.touchState.putTargetTouch(localTouchPoint);
        }
    }

    private boolean isGestureConsumed(MotionEvent paramMotionEvent) {
        boolean flag = false;
        // A gesturelistener takes precedence; gesturerotate is only asked when none is set.
        GUIGesture localGUIGesture = (GUIGesture) this.metatable.getElement().getUserData("gesturelistener");
        if (localGUIGesture != null)
            flag = localGUIGesture.onTouch(this.view, paramMotionEvent);
        else {
            View.OnTouchListener localOnTouchListener = (View.OnTouchListener) this.metatable.getElement().getUserData("gesturerotate");
            if (localOnTouchListener != null) {
                flag = localOnTouchListener.onTouch(this.view, paramMotionEvent);
            }
        }
        return flag;
    }

    private void recordPointerMoves(MotionEvent paramMotionEvent) {
        int pointers = paramMotionEvent.getPointerCount();
        this.view.getLocationOnScreen(this.location);
        for (int i = 0; i < pointers; i++)
            updateTouchPoint(paramMotionEvent, i, this.location[0], this.location[1]);
    }

    private void removeTouchPointer(MotionEvent paramMotionEvent) {
        int i = paramMotionEvent.getActionIndex();
        long l = paramMotionEvent.getPointerId(i);
        this.touchState.removeTouch(l);
    }

    /**
     * Never consumes the event. It always returns false and only prepares an empty state on DOWN.
     */
    public boolean resetOnDown(MotionEvent paramMotionEvent) {
        switch (paramMotionEvent.getActionMasked()) {
            case 0:
                if (this.touchState == null)
                    this.touchState = new TouchState();
                else
                    this.touchState.reset();
                break;
        }
        return false;
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        if (!isGestureConsumed(paramMotionEvent)) {
            dispatchTouch(paramMotionEvent);
            paramView.onTouchEvent(paramMotionEvent);
        }
        // Always true, so this view keeps receiving the rest of the gesture even when nothing
        // handled the event.
        return true;
    }
}
