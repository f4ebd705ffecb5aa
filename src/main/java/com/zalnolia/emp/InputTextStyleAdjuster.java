/*
 * Complex layout for an InputText. After the base style adjustment it turns edit mode off, copies
 * the background's border radius to the image property, and redraws the images for this layout's
 * size minus the border widths. It then updates the clear button.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.gui.atom.InputText;

import org.w3c.dom.Element;

public class InputTextStyleAdjuster extends ComplexLayout {
	final InputText text;

	public InputTextStyleAdjuster(InputText aText, int width, int height) {
		super(width, height);
		this.text = aText;
	}

	@Override
	public void onAdjustStyle(Element element, BaleRepository repository) {
		super.onAdjustStyle(element, repository);
		text.imgProperty.setEditing(false);
		text.imgProperty.setBorderRadius(text.mBgStyle.getBorderRadius());
		text.imgProperty.applyImage(
				text.mInputText,
				getWidth() - text.mBgStyle.getBorderWidths()[0]
						- text.mBgStyle.getBorderWidths()[2],
				getHeight() - text.mBgStyle.getBorderWidths()[1]
						- text.mBgStyle.getBorderWidths()[3]);
		text.handleClearButton();
	}
}
