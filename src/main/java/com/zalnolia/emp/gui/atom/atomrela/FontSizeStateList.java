package com.zalnolia.emp.gui.atom.atomrela;

import android.util.StateSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * @Title: FontSizeStateList.java
 * @Description:  文字依狀態更換大小
 */
public class FontSizeStateList {

	 /**
	  * stateSpecs and sizes are parallel arrays: entry i of sizes applies when stateSpecs[i]
	  * matches.
	  */
	 private int[][] stateSpecs;
  private int[] sizes;
  private int defaultSize;
  private int currentSize;

  /**
   * Maps view states to pixel text sizes. The default size is the size of the last empty state
   * spec, or else the first size, or 18 when no specs are given. applyTextSize picks the size for
   * the TextView's current drawable state and sets it only when it changed.
   */
  public FontSizeStateList(int[][] stateSpecs, int[] sizes) {
    defaultSize = 18; // default when no state list is given
    currentSize = -1;
    this.stateSpecs = stateSpecs;
    this.sizes = sizes;
    if (stateSpecs.length > 0) {
      defaultSize = sizes[0];
      // The loop keeps the last empty spec; for example, specs {{pressed},{}} with sizes {24,16}
      // give default 16.
      for (int i = 0; i < stateSpecs.length; i++) {
        if (stateSpecs[i].length == 0) {
          defaultSize = sizes[i];
        }
      }
    }
  }

  public int getSizeForState(int[] state, int fallbackSize) {
    int size = fallbackSize;
    for (int i = 0, N = stateSpecs.length; i < N; i++) {
      // The first matching spec wins, so specific specs must come before general ones. Since an
      // empty spec matches any state, specs after it are never reached.
      if (StateSet.stateSetMatches(stateSpecs[i], state)) {
        size = sizes[i];
        break;
      }
    }
    return size;
  }

  public void applyTextSize(TextView tv) {
    if (tv != null) {
      final int newSize = getSizeForState(tv.getDrawableState(), defaultSize);
      // currentSize starts at -1, so the first call always applies a size, and later calls skip
      // setTextSize when the state yields the same size.
      if (newSize != currentSize) {
        currentSize = newSize;
        // COMPLEX_UNIT_PX means the sizes are raw pixels, not scaled units.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, newSize);
      }
    }
  }
}
