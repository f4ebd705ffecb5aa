/*
 * Header cell that reuses Td's alignment, padding and border setup unchanged.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;

public class Th extends Td {

  public Th(Context context) {
    super(context);
  }
}
