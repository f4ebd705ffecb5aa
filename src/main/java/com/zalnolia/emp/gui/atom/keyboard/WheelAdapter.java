/*
 * Gives a wheel its item count, each item by index and a maximum length.
 */
package com.zalnolia.emp.gui.atom.keyboard;

public interface WheelAdapter {

  public int getItemsCount();
  
  public Object getItem(int index);
  
  public int getMaximumLength();
}
