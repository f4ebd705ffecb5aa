/*
 * Keeps the points of one touch list twice: a HashMap by pointer id for Java lookups, and a
 * CLEntity holding each point's data table for Lua. put, remove and reset change both together.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.java.CLEntity;

import java.util.HashMap;
import java.util.Map;

public class TouchPointMap
{
  private CLEntity data = new CLEntity();
  private Map pointsById = new HashMap();

  public TouchPoint get(long identifier)
  {
    return (TouchPoint)this.pointsById.get(Long.valueOf(identifier)); }

  public CLEntity getData() {
    return this.data;
  }

  public void reset()
  {
    this.pointsById.clear();
    this.data.removeAllKV();
  }

  public void remove(long identifier)
  {
    this.pointsById.remove(Long.valueOf(identifier));
    int slot = this.data.getIndexOfKey(identifier);
    this.data.removeKV(slot);
  }

  /**
   * TouchState calls this only for ids not yet present; it updates existing points in place.
   */
  public void put(long identifier, TouchPoint touchPoint) {
    this.pointsById.put(Long.valueOf(identifier), touchPoint);
    this.data.put(null, touchPoint.getData());
  }

  public boolean contains(long identifier) {
    return this.pointsById.containsKey(Long.valueOf(identifier));
  }
}
