/*
 * Holds one pointer's fields in a CLEntity keyed by name, the table handed to Lua as an entry of
 * the touch lists. Values are stored boxed: a Long identifier, a Metatable target, Double
 * coordinates and an Integer tap count. The getters find each value by key and parse its string
 * form back to a number. setValues and copyFrom write into the existing table instead of building
 * a new one, and the identifier is set only by the constructor.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.lua.port.Metatable;

public class TouchPoint
{
  /**
   * Never reassigned; getData returns this same object, and TouchPointMap stores it in its own
   * table.
   */
  private CLEntity data = new CLEntity();
  
  /**
   * These names repeat the literal keys that the constructor and accessors use.
   */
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
  
  public TouchPoint(long identifier, Metatable target, double clientX, double clientY, double pageX, double pageY, double viewX, double viewY, double contentX, double contentY, int tapCount)
  {
    this.data.put("identifier", Long.valueOf(identifier));
    this.data.put("target", target);
    this.data.put("clientX", Double.valueOf(clientX));
    this.data.put("clientY", Double.valueOf(clientY));
    this.data.put("pageX", Double.valueOf(pageX));
    this.data.put("pageY", Double.valueOf(pageY));
    this.data.put("viewX", Double.valueOf(viewX));
    this.data.put("viewY", Double.valueOf(viewY));
    this.data.put("contentX", Double.valueOf(contentX));
    this.data.put("contentY", Double.valueOf(contentY));
    this.data.put("tapCount", Integer.valueOf(tapCount));
  }
  
  public double getClientX()
  {
    // The value is read back through its string form, so a stored Double round-trips; every
    // numeric getter uses the same pattern.
    return Double.parseDouble(this.data.getKV(this.data.getIndexOfKey("clientX"))[1].toString());
  }
  
  public int getTapCount()
  {
    // The tap count was stored as an Integer, so its string form parses with parseInt.
    return Integer.parseInt(this.data.getKV(this.data.getIndexOfKey("tapCount"))[1].toString());
  }
  
  public long getIdentifier()
  {
    return Long.parseLong(this.data.getKV(this.data.getIndexOfKey("identifier"))[1].toString());
  }
  
  public CLEntity getData()
  {
    return this.data; }
  
  /**
   * Returned as stored, without parsing, since the target is an object, not a number.
   */
  public Metatable getTarget() { return (Metatable)this.data.getKV(this.data.getIndexOfKey("target"))[1];
  }
  
  /**
   * Copies every value except the identifier, writing into the pair getKV returns for each key.
   * putTouch calls it only when both points share an identifier.
   */
  protected void copyFrom(TouchPoint touchPoint)
  {
    this.data.getKV(this.data.getIndexOfKey("target"))[1] = touchPoint.getTarget();
    this.data.getKV(this.data.getIndexOfKey("clientX"))[1] = Double.valueOf(touchPoint.getClientX());
    this.data.getKV(this.data.getIndexOfKey("clientY"))[1] = Double.valueOf(touchPoint.getClientY());
    this.data.getKV(this.data.getIndexOfKey("pageX"))[1] = Double.valueOf(touchPoint.getPageX());
    this.data.getKV(this.data.getIndexOfKey("pageY"))[1] = Double.valueOf(touchPoint.getPageY());
    this.data.getKV(this.data.getIndexOfKey("viewX"))[1] = Double.valueOf(touchPoint.getViewX());
    this.data.getKV(this.data.getIndexOfKey("viewY"))[1] = Double.valueOf(touchPoint.getViewY());
    this.data.getKV(this.data.getIndexOfKey("contentX"))[1] = Double.valueOf(touchPoint.getContentX());
    this.data.getKV(this.data.getIndexOfKey("contentY"))[1] = Double.valueOf(touchPoint.getContentY());
    this.data.getKV(this.data.getIndexOfKey("tapCount"))[1] = Integer.valueOf(touchPoint.getTapCount()); }
  
  /**
   * Overwrites the same ten values as copyFrom, taken from raw arguments; TouchState.updateTouch
   * uses it on move events and leaves the identifier unchanged.
   */
  protected void setValues(Metatable target, double clientX, double clientY, double pageX, double pageY, double viewX, double viewY, double contentX, double contentY, int tapCount) { this.data.getKV(this.data.getIndexOfKey("target"))[1] = target;
    this.data.getKV(this.data.getIndexOfKey("clientX"))[1] = Double.valueOf(clientX);
    this.data.getKV(this.data.getIndexOfKey("clientY"))[1] = Double.valueOf(clientY);
    this.data.getKV(this.data.getIndexOfKey("pageX"))[1] = Double.valueOf(pageX);
    this.data.getKV(this.data.getIndexOfKey("pageY"))[1] = Double.valueOf(pageY);
    this.data.getKV(this.data.getIndexOfKey("viewX"))[1] = Double.valueOf(viewX);
    this.data.getKV(this.data.getIndexOfKey("viewY"))[1] = Double.valueOf(viewY);
    this.data.getKV(this.data.getIndexOfKey("contentX"))[1] = Double.valueOf(contentX);
    this.data.getKV(this.data.getIndexOfKey("contentY"))[1] = Double.valueOf(contentY);
    this.data.getKV(this.data.getIndexOfKey("tapCount"))[1] = Integer.valueOf(tapCount);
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
