/*
 * Layout for a select element that handles text-align and passes font and alignment styles down to
 * the select's options. setStyleByName turns a text-align value into an Android gravity kept in
 * the style repository. onApplyStyle later reads that gravity back and applies it to every
 * option's view. copy hands this layout's font colour, size, weight and style to an option layout.
 */
package com.zalnolia.emp;

import android.view.Gravity;
import android.view.View;

import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.dom.css.ComplexLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.OptionLayout;
import com.zalnolia.emp.dom.css.Style;
import com.zalnolia.emp.gui.atom.Option;
import com.zalnolia.emp.gui.atom.Select;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

public class SelectOptionLayout extends ComplexLayout{
	
	final Select select;
	
	public SelectOptionLayout(Select select,int supportedEffects,
			int unsupportedEffects) {
		super(supportedEffects, unsupportedEffects);
		this.select = select;
	}

	@Override
	public void copy(Layout imp) {
		// Only option layouts receive values, and each font property is passed on only when it is
		// non-empty here.
		if(imp instanceof OptionLayout){
			OptionLayout ol = (OptionLayout)imp;
			if(!Utils.isEmpty(mFontColor)){
				ol.superSetStyleByName("color", mFontColor);
			}
			if(!Utils.isEmpty(mFontSize)){
				ol.superSetStyleByName("font-size", mFontSize);
			}
			if(!Utils.isEmpty(mFontWeight)){
				ol.superSetStyleByName("font-weight", mFontWeight);
			}
			if(!Utils.isEmpty(mFontStyle)){
				ol.superSetStyleByName("font-style", mFontStyle);
			}
		}
	}

	@Override
	public void onApplyStyle(Element n, View v, BaleRepository repository) {
		super.onApplyStyle(n, v, repository);
		// Alignment is applied only when text-align was stored. Each option's view is read from
		// its element's user data and gets the stored horizontal gravity plus vertical centering,
		// so "right" becomes CENTER_VERTICAL | RIGHT.
		if(repository.containsKey("text-align")){
			for (int i = 0; i < select.mOptionList.size(); i++) {
				Element option = (Element) select.mOptionList.get(i);
				((Option)option.getUserData("user_data_view")).setGravity(Gravity.CENTER_VERTICAL | repository.getInt("text-align"));
			}
		}
	}

	@Override
	public Style setStyleByName(String name, String value) {
		Style si = super.setStyleByName(name, value);
		if (si == null) {
			// Handled here only when the base class returned null for the name. An unknown
			// text-align value falls back to left, and any other unrecognised name still returns
			// null.
			if (name.equalsIgnoreCase("text-align")) {
				int gravity = Gravity.LEFT;
				if ("center".equals(value)) {
					gravity = Gravity.CENTER;
				} else if ("left".equals(value)) {
					gravity = Gravity.LEFT;
				} else if ("right".equals(value)) {
					gravity = Gravity.RIGHT;
				}
				setEffect(2);
				baleStyle(name, gravity);
				si = this;
			}
		}
		return si;
	}

}
