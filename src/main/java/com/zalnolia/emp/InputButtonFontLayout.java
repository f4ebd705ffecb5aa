/*
 * Measures an InputButton's text area. It starts from the FontLayout default space and lets the
 * button's image property place its side images inside that space minus the borders. It then
 * widens the space for those images unless a CSS width is set, and finally clamps the right edge
 * to the maximum space.
 */
package com.zalnolia.emp;

import android.graphics.Rect;
import android.widget.TextView;

import com.zalnolia.emp.dom.css.FontLayout;
import com.zalnolia.emp.dom.css.Style;
import com.zalnolia.emp.gui.atom.InputButton;

public class InputButtonFontLayout extends FontLayout {
	final InputButton button;

	public InputButtonFontLayout(InputButton button, TextView aTextView,
			Style style, int txtWidth, int specMode, int specSize) {
		super(aTextView, style, txtWidth, specMode, specSize);
		this.button = button;
	}

	@Override
	public Rect getDefaultSpace(Rect maxSpace, Rect spaceRect) {
		Rect defaultSpace = super.getDefaultSpace(maxSpace, spaceRect);
		// Border indices 0 and 2 are subtracted from the width and 1 and 3 from the height. For
		// example, a 100x40 space with 2px borders on every side gives the images 96x36.
		button.imgProperty.applyImage(
				mTextView,
				defaultSpace.width() - InputButton.getBgStyle(button).getBorderWidths()[0]
						- InputButton.getBgStyle(button).getBorderWidths()[2],
				defaultSpace.height()
						- InputButton.getBgStyle(button).getBorderWidths()[1]
						- InputButton.getBgStyle(button).getBorderWidths()[3]);

		// A width stored in the repository replaces the measured width outright, so side images
		// never widen it.
		if (this.checkInRepository("width")) {
			defaultSpace.right = this.getCssScreenWidth();
		} else {
			// Widening adds the width of each side image that exists. For example, a 20px left
			// image and a 16px right image add 36; with neither image the space is left unchanged.
			if (button.imgProperty.getLeftDrawableRect() != null
					&& button.imgProperty.getRightDrawableRect() == null) {
				defaultSpace.right += button.imgProperty.getLeftDrawableRect().width();
			} else if (button.imgProperty.getLeftDrawableRect() == null
					&& button.imgProperty.getRightDrawableRect() != null) {
				defaultSpace.right += button.imgProperty.getRightDrawableRect().width();
			} else if (button.imgProperty.getLeftDrawableRect() != null
					&& button.imgProperty.getRightDrawableRect() != null) {
				defaultSpace.right += button.imgProperty.getRightDrawableRect().width()
						+ button.imgProperty.getLeftDrawableRect().width();
			}
		}

		// The widths are compared, but only the right edge moves, to maxSpace.right.
		if (defaultSpace.width() > maxSpace.width()) {
			defaultSpace.right = maxSpace.right;
		}

		return defaultSpace;
	}
}
