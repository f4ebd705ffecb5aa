/*
 * Holds the two touch lists passed to Lua callbacks: all active pointers, and those that went down
 * inside the view. The data table is linked to both list tables once, in the constructor. reset,
 * remove and update change only the lists' contents, so the table CallbackTask reads still reaches
 * the same list tables.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.lua.port.Metatable;

public class TouchState
{
  private CLEntity data = new CLEntity();

  private TouchPointMap touchMap = new TouchPointMap();

  private TouchPointMap targetTouchMap = new TouchPointMap();

  private final String touchesKey = "touches";
  private final String targetTouchesKey = "targetTouches";

  public TouchState()
  {
    this.data.put("touches", this.touchMap.getData());
    this.data.put("targetTouches", this.targetTouchMap.getData());
  }

  public CLEntity getData() {
    return this.data;
  }

  public void reset()
  {
    this.touchMap.reset();
    this.targetTouchMap.reset();
  }

  public void removeTouch(long identifier)
  {
    this.touchMap.remove(identifier);
    this.targetTouchMap.remove(identifier);
  }

  /**
   * Only points already present are changed; an id missing from a map is skipped there, so moves
   * never add touches or target touches.
   */
  public void updateTouch(long identifier, Metatable target, double clientX, double clientY, double pageX, double pageY, double viewX, double viewY, double contentX, double contentY, int tapCount)
  {
    if (this.touchMap.contains(identifier))
      this.touchMap.get(identifier).setValues(target, clientX, clientY, pageX, pageY, viewX, viewY, contentX, contentY, tapCount);
    if (this.targetTouchMap.contains(identifier))
      this.targetTouchMap.get(identifier).setValues(target, clientX, clientY, pageX, pageY, viewX, viewY, contentX, contentY, tapCount);
  }

  /**
   * An existing point with this id is overwritten in place, so its table stays in the list;
   * otherwise the new point is added.
   */
  public void putTouch(TouchPoint touchPoint)
  {
    long identifier = touchPoint.getIdentifier();
    if (this.touchMap.contains(identifier))
      this.touchMap.get(identifier).copyFrom(touchPoint);
    else
      this.touchMap.put(identifier, touchPoint);
  }

  public void putTargetTouch(TouchPoint touchPoint)
  {
    long identifier = touchPoint.getIdentifier();
    if (this.targetTouchMap.contains(identifier))
      this.targetTouchMap.get(identifier).copyFrom(touchPoint);
    else
      this.targetTouchMap.put(identifier, touchPoint);
  }
}
