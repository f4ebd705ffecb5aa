package com.zalnolia.emp;

import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.lua.port.Metatable;

/**
 * Lua-facing view of the active touches. "touches" holds every recorded pointer. "targetTouches"
 * holds those that were recorded inside the view.
 */
public class TouchState
{
  private CLEntity data = new CLEntity();

  private TouchPointMap touchMap = new TouchPointMap();

  private TouchPointMap targetTouchMap = new TouchPointMap();

  private final String touchesKey = "touches";
  private final String targetTouchesKey = "targetTouches";

  /**
   * The two map entities are nested once, here. Reset and remove must change them in place, or
   * data would keep stale references.
   */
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

  public void removeTouch(long paramLong)
  {
    this.touchMap.remove(paramLong);
    this.targetTouchMap.remove(paramLong);
  }

  /**
   * Only ids already present are updated, and a pointer that was never recorded is ignored. A
   * point stays in targetTouches even after it moves outside the view.
   */
  public void updateTouch(long paramLong, Metatable paramMetatable, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5, double paramDouble6, double paramDouble7, double paramDouble8, int paramInt)
  {
    if (this.touchMap.contains(paramLong))
      this.touchMap.get(paramLong).setValues(paramMetatable, paramDouble1, paramDouble2, paramDouble3, paramDouble4, paramDouble5, paramDouble6, paramDouble7, paramDouble8, paramInt);
    if (this.targetTouchMap.contains(paramLong))
      this.targetTouchMap.get(paramLong).setValues(paramMetatable, paramDouble1, paramDouble2, paramDouble3, paramDouble4, paramDouble5, paramDouble6, paramDouble7, paramDouble8, paramInt);
  }

  /**
   * A known id is refreshed through copyFrom, so the entity already nested stays the one Lua sees.
   * In that case the argument itself is dropped.
   */
  public void putTouch(TouchPoint paramTouchPoint)
  {
    long l = paramTouchPoint.getIdentifier();
    if (this.touchMap.contains(l))
      this.touchMap.get(l).copyFrom(paramTouchPoint);
    else
      this.touchMap.put(l, paramTouchPoint);
  }

  public void putTargetTouch(TouchPoint paramTouchPoint)
  {
    long l = paramTouchPoint.getIdentifier();
    if (this.targetTouchMap.contains(l))
      this.targetTouchMap.get(l).copyFrom(paramTouchPoint);
    else
      this.targetTouchMap.put(l, paramTouchPoint);
  }
}
