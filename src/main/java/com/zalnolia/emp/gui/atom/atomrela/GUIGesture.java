/*
 * registerCallback stores a Lua callback index under a flag bit, adds the bit to enabledFlags, and
 * posts a GestureTickRunnable. The constructor posts a GestureSetupRunnable. onTouch feeds the
 * scale and gesture detectors, which createDetectors builds on demand, and then tracks raw
 * positions for flags 2 and 4. On a press with flag 2, a Timer runs TouchPollTask every 10 ms
 * while moves past the touch slop are queued as deltas. On release with flag 4, a fast enough
 * velocity sends a swipe direction to the callback. shouldIntercept shares lastX, lastY, moved,
 * lastDownEvent and the velocity tracker with that path, and each Lua callback runs on its own
 * GestureCallbackThread.
 */
package com.zalnolia.emp.gui.atom.atomrela;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.zalnolia.emp.GestureCallbackThread;
import com.zalnolia.emp.GestureSetupRunnable;
import com.zalnolia.emp.GestureTickRunnable;
import com.zalnolia.emp.ScaleListener;
import com.zalnolia.emp.TapGestureListener;
import com.zalnolia.emp.TouchPollTask;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.LuaMetatable;
import com.zalnolia.emp.lua.java.CLEntity;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Dispatches touch gestures of a view to Lua callbacks registered by gesture flag.
 */
public class GUIGesture {
  /**
   * A bitmask that only grows. hasFlag is true when any bit of its argument is set, so hasFlag(6)
   * holds for flag 2 or flag 4 alone.
   */
  private int enabledFlags = 0;
  private View view = null;
  private EMPLua lua = null;

  private Context context = null;
  private LuaMetatable metatable = null;

  private boolean moved = false;
  private Timer timer = null;
  /**
   * Holds int[]{dx, dy} deltas. It is a concurrent queue because the Timer task runs on the
   * Timer's own thread while the touch path adds to it, and the queue is also exposed through
   * getMoveQueue.
   */
  private ConcurrentLinkedQueue moveQueue = null;
  /**
   * Maps each flag to the Lua callback index registered for it.
   */
  private HashMap callbacks = new HashMap();

  /**
   * -1 means no gesture start is recorded; both cleanup paths reset to it.
   */
  private float lastX = -1;
  private float lastY = -1;

  private int touchSlop = 0;
  private int minFlingVelocity;
  private int maxFlingVelocity;
  private VelocityTracker velocityTracker;
  /**
   * A private copy made with MotionEvent.obtain, because the framework reuses the event it passes
   * in. The copy is recycled when replaced and at release or cancel.
   */
  private MotionEvent lastDownEvent = null;

  private boolean handled = false;
  
  private ScaleGestureDetector scaleDetector = null;
  private GestureDetector gestureDetector = null;
  
  public GUIGesture(LuaMetatable metatable){
    this.metatable = metatable;
    this.lua = this.metatable.getEMPRender().getEMPLua();
    this.view = metatable.getView();
    this.context = view.getContext();
    metatable.post(new GestureSetupRunnable(this));

    ViewConfiguration config = ViewConfiguration.get(context);
    touchSlop = config.getScaledTouchSlop();
    minFlingVelocity = config.getScaledMinimumFlingVelocity();
    maxFlingVelocity = config.getScaledMaximumFlingVelocity();
  }
  
  public static View getView(GUIGesture guiGesture) {
    return guiGesture.view;
  }

  public static EMPLua getLua(GUIGesture guiGesture) {
    return guiGesture.lua;
  }

  public static LuaMetatable getMetatable(GUIGesture guiGesture) {
    return guiGesture.metatable;
  }

  public static HashMap getCallbacks(GUIGesture guiGesture) {
    return guiGesture.callbacks;
  }

  public static ConcurrentLinkedQueue getMoveQueue(GUIGesture guiGesture) {
    return guiGesture.moveQueue;
  }

  private void resetVelocityTracker(){
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    } else {
      velocityTracker.clear();
    }
  }
  
  /**
   * Every invocation starts a new thread, so callbacks can overlap and run off the UI thread.
   */
  private void runCallbackAsync(int key, CLEntity data){
    new GestureCallbackThread(this, key, data).start();
  }

  private void recordDown(MotionEvent event) {
    saveLastEvent(event);
    moved = false;
    // The position is set only while unset, so when shouldIntercept and handleTouch both record
    // the same press, the first recorded point is kept.
    if (lastX == -1 || lastY == -1){
      lastX = (int) event.getRawX();
      lastY = (int) event.getRawY();
    }
  }

  /**
   * The dominant axis decides the direction and needs more than 10 px of travel. For example, x =
   * -30 and y = 12 gives left. Within 10 px the direction stays null and the callback still runs
   * with it.
   */
  private void dispatchSwipe(MotionEvent start, MotionEvent stop){
    float x = stop.getRawX() - start.getRawX();
    float y = stop.getRawY() - start.getRawY();

    String direction = null;

    if (Math.abs(x) >= Math.abs(y)) {
      if (x > 10 || x < -10) {
        if (x > 0) {
          direction = "right";
        } else if (x <= 0) {
          direction = "left";
        }
      }
    } else {
      if (y > 10 || y < -10) {
        if (y > 0) {
          direction = "down";
        } else if (y <= 0) {
          direction = "up";
        }
      }
    }

    // flag 4 is the swipe callback
    int callbackKey = (Integer) callbacks.get(4);
    CLEntity entity = new CLEntity();
    entity.put("direction", direction);
    runCallbackAsync(callbackKey, entity);
  }

  public static void initDetectors(GUIGesture guiGesture){
    guiGesture.createDetectors();
  }

  public static void invokeCallback(GUIGesture guiGesture, int key, CLEntity data) {
    guiGesture.runCallbackAsync(key, data);
  }

  private boolean hasFlag(int flag) {
    return (enabledFlags & flag) > 0;
  }

  public static boolean hasFlagOf(GUIGesture guiGesture, int flag){
    return guiGesture.hasFlag(flag);
  }

  private void ensureVelocityTracker() {
    if (velocityTracker == null) {
      velocityTracker = VelocityTracker.obtain();
    }
  }

  @SuppressWarnings("deprecation")
  private void saveLastEvent(MotionEvent event) {
    if (lastDownEvent != null) {
      lastDownEvent.recycle();
    }
    lastDownEvent = MotionEvent.obtain(event);
  }

  private boolean handleTouch(View v, MotionEvent event){
    handled = false;

    if(gestureDetector != null){
      // The detectors are fed on every event, even when neither flag 2 nor flag 4 is set.
      handled = gestureDetector.onTouchEvent(event);
    }

    if (scaleDetector != null) {
      if (scaleDetector.onTouchEvent(event)) {
        handled = true;
      }
    }

    if (hasFlag(6)) {
      ensureVelocityTracker();
      velocityTracker.addMovement(event);

      int touchAction = event.getAction();
      // Masking drops the pointer-index bits so multi-touch variants of an action still hit these
      // cases.
      switch (touchAction & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
          recordDown(event);
          if (hasFlag(2)) {
            int callbackKey = (Integer) callbacks.get(2);
            // Each press creates a fresh queue and timer, which the release/cancel branch cancels
            // and clears.
            moveQueue = new ConcurrentLinkedQueue();
            timer = new Timer();
            timer.schedule(new TouchPollTask(this, callbackKey), 0, 10);
          }
          break;
        }
        case MotionEvent.ACTION_MOVE: {
          // lastX != -1 requires a press to have been recorded in this gesture.
          if (hasFlag(2) && lastX != -1) {
            float xend = event.getRawX();
            float yend = event.getRawY();
            float x = xend - lastX;
            float y = yend - lastY;

            // Tracking starts only once x or y moves by more than the slop in either direction.
            // After that, every move is queued as a delta from the previous queued point.
            if (moved || (Math.abs(x) > touchSlop || Math.abs(y) > touchSlop)) {
              moved = true;
              if (moveQueue != null) {
                // Example with slop 8: a press at x=100 followed by a move to 105 (y unchanged)
                // queues nothing. A move to 112 queues {12,0} and rebases to 112, and a later move
                // to 115 queues {3,0}.
                moveQueue.add(new int[]{(int) x, (int) y});
              }
              lastX = xend;
              lastY = yend;
            }
          }
          break;
        }
        case MotionEvent.ACTION_UP: {
          if (hasFlag(4)) {
            VelocityTracker velocityTracker = this.velocityTracker;
            final int pointerId = event.getPointerId(0);
            // Velocity is in pixels per second, capped at the scaled maximum fling velocity.
            velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
            final float velocityY = velocityTracker.getYVelocity(pointerId);
            final float velocityX = velocityTracker.getXVelocity(pointerId);
            // A fling on either axis is enough; dispatchSwipe then uses displacement from the
            // saved press, not velocity, to pick the direction.
            if ((Math.abs(velocityY) > minFlingVelocity)
                || (Math.abs(velocityX) > minFlingVelocity)) {
              dispatchSwipe(lastDownEvent, event);
              handled = true;
            }
          }
          // falls through to the shared cleanup
        }
        // lastDownEvent is recycled without a null check, so this cleanup expects a press to have
        // been recorded in the gesture.
        case MotionEvent.ACTION_CANCEL: {
          if (timer != null) {
            timer.cancel();
          }
          if (moveQueue != null) {
            moveQueue.clear();
            moveQueue = null;
          }
          moved = false;
          lastX = -1;
          lastY = -1;
          lastDownEvent.recycle();
          lastDownEvent = null;
          recycleVelocityTracker();
          break;
        }
      }
    }

    return handled;
  }

  private void recycleVelocityTracker() {
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }

  /**
   * The else-if creates at most one detector per call. With flags 1 and 16, the first call builds
   * the scale detector and a later call builds the gesture detector.
   */
  private void createDetectors(){
    if (hasFlag(1) && scaleDetector == null) {
      scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
    } else if(hasFlag(48) && gestureDetector == null ){
      gestureDetector = new GestureDetector(new TapGestureListener(this));
    }
  }

  /**
   * A positive index already stored for this flag is disposed in Lua before being replaced, and
   * the flag's bit stays set afterwards.
   */
  public void registerCallback(int flag, int callbackIndex){
    Integer savedFuncId = (Integer) callbacks.get(flag);
    if(savedFuncId != null && savedFuncId.intValue() > 0){
      lua.disposeCallback(savedFuncId);
    }
    callbacks.put(flag, callbackIndex);
    enabledFlags |= flag;

    metatable.post(new GestureTickRunnable(this));
  }

  public boolean shouldIntercept(MotionEvent event){
    boolean shouldIntercept = false;
    if (hasFlag(6)) {
      int touchAction = event.getAction();
      switch (touchAction & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
          resetVelocityTracker();
          velocityTracker.addMovement(event);
          recordDown(event);
          break;
        }
        case MotionEvent.ACTION_MOVE: {
          // lastX is not rebased here, so the distance is measured from the press. For example,
          // with slop 8, a move 9 px from the press starts interception.
          int x = Math.abs((int) event.getRawX() - (int) lastX);
          int y = Math.abs((int) event.getRawY() - (int) lastY);
          if (y > touchSlop || x > touchSlop) {
            moved = true;
            shouldIntercept = true;
          }
          break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
          // Re-allows the parent to intercept and resets the same shared state as handleTouch's
          // cleanup.
          view.getParent().requestDisallowInterceptTouchEvent(false);
          moved = false;
          lastX = -1;
          lastY = -1;
          lastDownEvent.recycle();
          lastDownEvent = null;
          recycleVelocityTracker();
          break;
        }
      }
    }
    return shouldIntercept;
  }

  public boolean onTouch(View v, MotionEvent event) {
    return handleTouch(v, event);
  }
}
