/*
 * Keeps an InputText's side images, clear button, focus and scroll position in step with the soft
 * keyboard and with focus moves. When the keyboard opens on a right-aligned field, the element is
 * scrolled by a computed distance that is kept in scrollOffset. Closing the keyboard scrolls back
 * by that amount, so each open must be matched by a close to undo it. Focus moving between
 * InputText fields turns the image editing state off for the field being left and on for the field
 * being entered.
 */
package com.zalnolia.emp;

import android.view.View;

import com.zalnolia.emp.gui.atom.InputText;
import com.zalnolia.emp.gui.atom.keyboard.SoftKeyboardStateHelper;
import com.zalnolia.emp.gui.atom.keyboard.helper.KeyBoardUtils;
import com.zalnolia.emp.gui.atom.keyboard.helper.RYTKeyboardManager;

public class InputTextKeyboardListener implements SoftKeyboardStateHelper.SoftKeyboardStateListener {

	final InputText input;

	/**
	 * Distance scrolled on the last open; zero means there is nothing to scroll back.
	 */
	private int scrollOffset;

	public InputTextKeyboardListener(InputText aInput) {
		this.input = aInput;
	}

	@Override
	public void onKeyboardClosed() {
		// Leaving edit mode redraws the images for the field's inner size (its size minus the
		// borders) and then updates the clear button.
		if (input.imgProperty.isEditing()) {
			input.imgProperty.setEditing(false);
			input.imgProperty.applyImage(
					input.mInputText,
					input.getWidth() - input.mBgStyle.getBorderWidths()[0]
							- input.mBgStyle.getBorderWidths()[2],
					input.getHeight() - input.mBgStyle.getBorderWidths()[1]
							- input.mBgStyle.getBorderWidths()[3]);
			input.handleClearButton();
		}

		if (input.mInputText.isFocused()) {
			input.mInputText.clearOwnFocus();
		}
		// 输入键盘收起后滚回原位置
		String attribute = input.mLayout.getStyleByName("text-align");
		// Only right-aligned fields are scrolled on open, so only they scroll back. Zeroing the
		// offset makes a second close do nothing.
		if (attribute != null) {
			if ("right".equals(attribute) && this.scrollOffset != 0) {
				KeyBoardUtils.scroll(-scrollOffset, input.mElement);
				this.scrollOffset = 0;
			}
		}
	}

	@Override
	public void onKeyboardOpened(int keyboardHeight) {
		// 输入键盘推起后滚动到正确位置
		if (input.imgProperty.isEditing()) {
			// If the field is still in edit mode when the keyboard opens, the shared keyboard
			// window is closed and the images and clear button are refreshed.
			RYTKeyboardManager keyBoardWindow = RYTKeyboardManager.getInstance();
			keyBoardWindow.closeKeyBoard();
			input.imgProperty.applyImage(
					input.mInputText,
					input.getWidth() - input.mBgStyle.getBorderWidths()[0]
							- input.mBgStyle.getBorderWidths()[2],
					input.getHeight() - input.mBgStyle.getBorderWidths()[1]
							- input.mBgStyle.getBorderWidths()[3]);
			input.handleClearButton();
		}

		if (input.mInputText.isFocused()) {
			// A stored keyboard height takes precedence over the reported one. The reported height
			// is stored only when none is stored yet and the element is not in a registered
			// window. For example, stored 0, reported 600 and no window: 600 is saved. With 550
			// stored, 550 is used.
			int offset = KeyBoardUtils.getKeyBoardHeight();
			if (offset == 0) {
				if (WindowRegistry.findWindowByElement(input.mElement) == null) {
					// 记录键盘高度
					KeyBoardUtils.setKeyBoardHeight(keyboardHeight);
					offset = keyboardHeight;
				}
			} else {
				keyboardHeight = offset;
			}

			String attribute = input.mLayout.getStyleByName("text-align");
			if (attribute != null) {
				// The scroll distance comes from the chosen height. A zero result skips scrolling
				// and leaves scrollOffset at zero, so the matching close does not move anything.
				if ("right".equals(attribute)) {
					// 获取滑动距离
					this.scrollOffset = KeyBoardUtils
							.computeScrollDistance(
									input.mInputText,
									input.mElement, keyboardHeight);
					if (this.scrollOffset != 0) {
						// 滑动
						KeyBoardUtils.scroll(this.scrollOffset, input.mElement);
					}
				}
			}
		}
	}

	@Override
	public void onFocusChanged(View oldFocus, View newFocus) {
		// When this field was the old focus, the method always returns here, ending edit mode only
		// if the new focus is an InputText.
		if (oldFocus == input.mInputText) {
			if (newFocus != input.mInputText && newFocus != null) {
				if ((newFocus instanceof InputText)) {
					input.imgProperty.setEditing(false);
					input.imgProperty.applyImage(
							input.mInputText,
							input.getWidth()
									- input.mBgStyle.getBorderWidths()[0]
									- input.mBgStyle.getBorderWidths()[2],
							input.getHeight()
									- input.mBgStyle.getBorderWidths()[1]
									- input.mBgStyle.getBorderWidths()[3]);
					if (input.mInputText.isFocused()) {
						input.mInputText.clearOwnFocus();
					}
				}
			}
			return;
		}

		if (oldFocus != input.mInputText) {
			if (newFocus == input.mInputText) {
				if (oldFocus != null) {
					if (oldFocus instanceof InputText) {
						// A text length is never negative, so entering from another InputText
						// always turns edit mode on.
						input.imgProperty.setEditing(input.mInputText
								.getText().length() >= 0);
						input.imgProperty.applyImage(
								input.mInputText,
								input.getWidth()
										- input.mBgStyle.getBorderWidths()[0]
										- input.mBgStyle.getBorderWidths()[2],
								input.getHeight()
										- input.mBgStyle.getBorderWidths()[1]
										- input.mBgStyle.getBorderWidths()[3]);
						input.handleClearButton();
						input.mInputText.requestFocus();
					}
				}
			}
		}

	}


}
