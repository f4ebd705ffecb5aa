/*
 * Builds a checked/unchecked StateListDrawable from two drawable resources looked up by name,
 * scaled to a common height. The constructor first takes the smaller intrinsic height of the two
 * in density-independent units and converts it with Utils.screenToOptimal. It then scales each
 * bitmap to that height, keeping its aspect ratio, and assembles the state list. updateHeight can
 * shrink the target to fit a given height and rebuilds the list the same way. Callers read the
 * resulting size and drawable through the getters.
 */
package com.zalnolia.emp.gui.atom.atomrela;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.zalnolia.emp.tool.Utils;

public class CheckedStatesDrawable {

  /**
   * Replaced by every buildStateList call, so a reference taken before updateHeight keeps the old
   * drawables.
   */
  StateListDrawable stateList = null;
  private Drawable checkedDrawable = null;
  private Drawable uncheckedDrawable = null;
  private Context context;

  private int targetHeight = 0; //The height we want scale
  private int targetWidth = 0;
  private int optimalHeight = 1000; //The smaller intrinsic height of the two images

  public CheckedStatesDrawable(Context context, String uncheckedImage,
                               String checkedImage) {
    this.context = context;

    uncheckedDrawable = context.getResources().getDrawable(Utils.getResourcesId(context,
        uncheckedImage, "drawable"));
    checkedDrawable = context.getResources().getDrawable(Utils.getResourcesId(context,
        checkedImage, "drawable"));

    computeOptimalHeight();
    optimalHeight = Utils.screenToOptimal(optimalHeight);
    targetHeight = optimalHeight;

    uncheckedDrawable = scaleDrawable(uncheckedDrawable);
    checkedDrawable = scaleDrawable(checkedDrawable);
    buildStateList(uncheckedDrawable, checkedDrawable);
  }

  private Drawable scaleDrawable(final Drawable drawable) {
    if (drawable != null && drawable instanceof BitmapDrawable) {
      Bitmap resize = ((BitmapDrawable) drawable).getBitmap();

      // Multiplying before dividing keeps integer precision; for example, target 40 and a 60x30
      // bitmap give width 40*60/30 = 80. Each call overwrites targetWidth, so afterwards it holds
      // the width of the last drawable scaled, the checked one.
      targetWidth = targetHeight * resize.getWidth() / resize.getHeight();
      Bitmap scaledImg = Bitmap.createScaledBitmap(resize, targetWidth,
          targetHeight, true);
      return new BitmapDrawable(this.context.getResources(), scaledImg);
    }
    // Drawables that are not BitmapDrawable are returned unscaled.
    return drawable;
  }

  private void computeOptimalHeight() {
    float density = context.getResources().getDisplayMetrics().density; // ex. mdpi = 1
    // Example: an intrinsic height of 75 px at density 1.5 gives 50.0 + 0.5, truncated to 50.
    int uncheckedDrawableHeight = (int) ((uncheckedDrawable.getIntrinsicHeight()
        / density) + 0.5f);
    int checkedDrawableHeight = (int) ((checkedDrawable.getIntrinsicHeight() /
        density) + 0.5f);

    optimalHeight = uncheckedDrawableHeight >= checkedDrawableHeight ?
        checkedDrawableHeight : uncheckedDrawableHeight;
  }

  private void buildStateList(final Drawable unchecked,
                              final Drawable checked) {
    stateList = new StateListDrawable();
    // StateListDrawable picks the first entry that matches. The negative attribute matches when
    // the checked state is absent, and the wildcard added last covers any remaining state.
    stateList.addState(new int[] {
                       -android.R.attr.state_checked}, unchecked);
    stateList.addState(new int[] {
                       android.R.attr.state_checked}, checked);
    stateList.addState(StateSet.WILD_CARD, unchecked);
  }

  public int getTargetHeight() {
    return targetHeight;
  }

  public int getTargetWidth() {
    return targetWidth;
  }

  public StateListDrawable getStateList() {
    return stateList;
  }

  public void setAlpha(int alpha) {
    stateList.setAlpha(alpha);
  }

  public void updateHeight(int height, boolean autoCenter) {
    // The target changes only when the optimal height exceeds the given height: autoCenter shrinks
    // it to that height, otherwise it returns to optimalHeight. If height is at least
    // optimalHeight, the target stays as it was.
    if (optimalHeight > height) {
      if (autoCenter) {
        targetHeight = height;
      }
      else {
        targetHeight = optimalHeight;
      }
    }

    // Rescaling starts from the drawables held now, which are the ones the previous call already
    // scaled.
    uncheckedDrawable = scaleDrawable(uncheckedDrawable);
    checkedDrawable = scaleDrawable(checkedDrawable);
    buildStateList(uncheckedDrawable, checkedDrawable);
  }
}
