package com.zalnolia.emp;

import com.zalnolia.emp.lua.java.CLEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the by-id lookup and the Lua-facing entity in step. Callers check contains before put,
 * because put appends without looking for duplicates.
 */
public class TouchPointMap
{
  private CLEntity data = new CLEntity();
  private Map pointsById = new HashMap();

  public TouchPoint get(long paramLong)
  {
    return (TouchPoint)this.pointsById.get(Long.valueOf(paramLong)); }

  public CLEntity getData() {
    return this.data;
  }

  public void reset()
  {
    // Clears in place, because TouchState has already nested this entity.
    this.pointsById.clear();
    this.data.removeAllKV();
  }

  public void remove(long paramLong)
  {
    this.pointsById.remove(Long.valueOf(paramLong));
    int i = this.data.getIndexOfKey(paramLong);
    this.data.removeKV(i);
  }

  public void put(long paramLong, TouchPoint paramTouchPoint) {
    this.pointsById.put(Long.valueOf(paramLong), paramTouchPoint);
    this.data.put(null, paramTouchPoint.getData());
  }

  public boolean contains(long paramLong) {
    return this.pointsById.containsKey(Long.valueOf(paramLong));
  }
}
