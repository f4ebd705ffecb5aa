package com.zalnolia.emp;

import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.lua.port.Metatable;

/**
 * Touch fields are kept as a keyed CLEntity so the same object can be handed to Lua through
 * getData. The typed getters read their values back from that entity.
 */
public class TouchPoint
{
  private CLEntity data = new CLEntity();
  
  private final String identifierKey = "identifier";
  private final String targetKey = "target";
  private final String clientXKey = "clientX";
  private final String clientYKey = "clientY";
  private final String pageXKey = "pageX";
  private final String pageYKey = "pageY";
  private final String viewXKey = "viewX";
  private final String viewYKey = "viewY";
  private final String contentXKey = "contentX";
  private final String contentYKey = "contentY";
  private final String tapCountKey = "tapCount";
  
  /**
   * Coordinate order is clientX, clientY, pageX, pageY, viewX, viewY, contentX, contentY. Every
   * key must be put here, because setValues and copyFrom only overwrite slots that already exist.
   */
  public TouchPoint(long paramLong, Metatable paramMetatable, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5, double paramDouble6, double paramDouble7, double paramDouble8, int paramInt)
  {
    this.data.put("identifier", Long.valueOf(paramLong));
    this.data.put("target", paramMetatable);
    this.data.put("clientX", Double.valueOf(paramDouble1));
    this.data.put("clientY", Double.valueOf(paramDouble2));
    this.data.put("pageX", Double.valueOf(paramDouble3));
    this.data.put("pageY", Double.valueOf(paramDouble4));
    this.data.put("viewX", Double.valueOf(paramDouble5));
    this.data.put("viewY", Double.valueOf(paramDouble6));
    this.data.put("contentX", Double.valueOf(paramDouble7));
    this.data.put("contentY", Double.valueOf(paramDouble8));
    this.data.put("tapCount", Integer.valueOf(paramInt));
  }
  
  public double getClientX()
  {
    // Reads through toString and parse, so any boxed number stored in the slot is accepted.
    return Double.parseDouble(this.data.getKV(this.data.getIndexOfKey("clientX"))[1].toString());
  }
  
  public int getTapCount()
  {
    return Integer.parseInt(this.data.getKV(this.data.getIndexOfKey("tapCount"))[1].toString());
  }
  
  public long getIdentifier()
  {
    return Long.parseLong(this.data.getKV(this.data.getIndexOfKey("identifier"))[1].toString());
  }
  
  public CLEntity getData()
  {
    // Returns the live entity, not a copy. TouchPointMap nests it, so later setValues or copyFrom
    // calls show up there as well.
    return this.data; }
  
  public Metatable getTarget() { return (Metatable)this.data.getKV(this.data.getIndexOfKey("target"))[1];
  }
  
  /**
   * The identifier is not copied. TouchState calls this only for a point with the same id. Slots
   * are overwritten in place, so every holder of getData sees the new values.
   */
  protected void copyFrom(TouchPoint paramTouchPoint)
  {
    this.data.getKV(this.data.getIndexOfKey("target"))[1] = paramTouchPoint.getTarget();
    this.data.getKV(this.data.getIndexOfKey("clientX"))[1] = Double.valueOf(paramTouchPoint.getClientX());
    this.data.getKV(this.data.getIndexOfKey("clientY"))[1] = Double.valueOf(paramTouchPoint.getClientY());
    this.data.getKV(this.data.getIndexOfKey("pageX"))[1] = Double.valueOf(paramTouchPoint.getPageX());
    this.data.getKV(this.data.getIndexOfKey("pageY"))[1] = Double.valueOf(paramTouchPoint.getPageY());
    this.data.getKV(this.data.getIndexOfKey("viewX"))[1] = Double.valueOf(paramTouchPoint.getViewX());
    this.data.getKV(this.data.getIndexOfKey("viewY"))[1] = Double.valueOf(paramTouchPoint.getViewY());
    this.data.getKV(this.data.getIndexOfKey("contentX"))[1] = Double.valueOf(paramTouchPoint.getContentX());
    this.data.getKV(this.data.getIndexOfKey("contentY"))[1] = Double.valueOf(paramTouchPoint.getContentY());
    this.data.getKV(this.data.getIndexOfKey("tapCount"))[1] = Integer.valueOf(paramTouchPoint.getTapCount()); }
  
  /**
   * Updates every field except the identifier, taking arguments in the same order as the
   * constructor.
   */
  protected void setValues(Metatable paramMetatable, double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4, double paramDouble5, double paramDouble6, double paramDouble7, double paramDouble8, int paramInt) { this.data.getKV(this.data.getIndexOfKey("target"))[1] = paramMetatable;
    this.data.getKV(this.data.getIndexOfKey("clientX"))[1] = Double.valueOf(paramDouble1);
    this.data.getKV(this.data.getIndexOfKey("clientY"))[1] = Double.valueOf(paramDouble2);
    this.data.getKV(this.data.getIndexOfKey("pageX"))[1] = Double.valueOf(paramDouble3);
    this.data.getKV(this.data.getIndexOfKey("pageY"))[1] = Double.valueOf(paramDouble4);
    this.data.getKV(this.data.getIndexOfKey("viewX"))[1] = Double.valueOf(paramDouble5);
    this.data.getKV(this.data.getIndexOfKey("viewY"))[1] = Double.valueOf(paramDouble6);
    this.data.getKV(this.data.getIndexOfKey("contentX"))[1] = Double.valueOf(paramDouble7);
    this.data.getKV(this.data.getIndexOfKey("contentY"))[1] = Double.valueOf(paramDouble8);
    this.data.getKV(this.data.getIndexOfKey("tapCount"))[1] = Integer.valueOf(paramInt);
  }
  
  public double getClientY() {
    return Double.parseDouble(this.data.getKV(this.data.getIndexOfKey("clientY"))[1].toString());
  }
  
  public double getPageX() {
    return Double.parseDouble(this.data.getKV(this.data.getIndexOfKey("pageX"))[1].toString());
  }
  
  public double getPageY() {
    return Double.parseDouble(this.data.getKV(this.data.getIndexOfKey("pageY"))[1].toString());
  }
  
  public double getViewX() {
    return Double.parseDouble(this.data.getKV(this.data.getIndexOfKey("viewX"))[1].toString());
  }
  
  public double getViewY() {
    return Double.parseDouble(this.data.getKV(this.data.getIndexOfKey("viewY"))[1].toString());
  }
  
  public double getContentX() {
    return Double.parseDouble(this.data.getKV(this.data.getIndexOfKey("contentX"))[1].toString());
  }
  
  public double getContentY() {
    return Double.parseDouble(this.data.getKV(this.data.getIndexOfKey("contentY"))[1].toString());
  }
}
