/*
 * A single choice inside a Select, shown as a non-interactive one-line text view that ends in an
 * ellipsis. init gets the Select from the parent element's "user_data_view" user data, so that
 * Select must already be attached before options initialize, and builds the layout with the
 * Select's keyboard helper. Selection exists only as the attribute selected="selected" on the
 * element. luaPropertyAdjustment moves that attribute from the Select's current option to this
 * one, and resetProperty restores an initially selected option through the Select.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.ElementBindable;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.OptionLayout;
import com.zalnolia.emp.gui.GUIPropertyAdjustment;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.Property;
import com.zalnolia.emp.gui.atom.keyboard.helper.SelectKeyboardHelper;
import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class Option extends TextView implements AdjustableProperty, Property,ElementBindable, GUIPropertyAdjustment, GUIView {

	protected Select mSelect = null;
	protected SelectKeyboardHelper mSelectKeyBoard;
	protected Element mElement = null;
	protected Layout mLayout = null;
	/**
	 * Raw map created on first use that holds only the "selected" key.
	 */
	private Map initProperties = null;

	public Option(Context context) {
		super(context);
		setEnabled(false);
		setFocusable(false);
		setFocusableInTouchMode(false);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
	}

	public Element getElement() {
		return mElement;
	}

	/**
	 * Returns "" when nothing was recorded, but null for a key that was never stored once the map
	 * exists.
	 */
	public String getInitProperty(String key) {
		if (initProperties == null)
			return "";
		return (String) initProperties.get(key);
	}

	public String getPropertyValue(String propName) {
		return null;
	}

	protected String getTextContent() {
		return mElement.getAttribute("text");
	}

	protected String getValue() {
		return mElement.getAttribute("value");
	}

	public void init(Element element) {
		mElement = element;
		String text = mElement.getTextContent().trim();
		mElement.setAttribute("text", text);
		setText(text);
		// The parent must be an Element carrying a Select as user data; otherwise the cast or the
		// call on mSelect fails.
		Element el = (Element) mElement.getParentNode();
		mSelect = (Select) el.getUserData("user_data_view");
		mSelectKeyBoard = mSelect.getSelectKeyBoard();
		mLayout = new OptionLayout(this, null, mSelectKeyBoard);
	}

	public void initProperty(String key, String value) {
		if (key.equals("selected")) {
			if (initProperties == null)
				initProperties = new HashMap();
			initProperties.put(key, value);
		}
	}

	/**
	 * Reads the element attribute instead of the view's own selected state.
	 */
	public boolean isSelected() {
		return "selected".equals(mElement
				.getAttribute("selected"));

	}

	/**
	 * Only the value "selected" acts. The Select's current option loses its attribute and this one
	 * gains it, while the Select's mSelectOption field is not changed here. The method returns
	 * false in every case.
	 */
	public boolean luaPropertyAdjustment(String key, String value) {
		if (!Utils.isEmpty(key)) {
			if (key.equals("selected")) {
				if ("selected".equals(value)) {
					Element el = (Element) mElement.getParentNode();
					Select userObj = (Select) el.getUserData("user_data_view");
					if (!this.equals(userObj.mSelectOption)) {
						if (userObj.mSelectOption != null) {
							userObj.mSelectOption.setSelected(false);
						}
						setSelected(true);
					}
				}
			}
		}
		return false;
	}

	public void onBindElement(Element element) {

	}

	public Layout onBuildLayout() {
		return mLayout;
	}

	/**
	 * Returns false without clicking when handed this same option; any other option leads to a
	 * normal click on this view.
	 */
	public boolean performClick(Option option) {
		if (this == option)
			return false;
		else
			return super.performClick();

	}

	public void resetProperty() {
		if (initProperties != null
				&& initProperties
						.containsKey("selected")) {
			Element el = (Element) mElement.getParentNode();
			Select userObj = (Select) el.getUserData("user_data_view");
			if (userObj != null) {
				userObj.setSelectedOption(this);
			}
		}
	}

	public boolean setPropertyByName(String key, String value) {
		// Changes only the text shown; the element's text attribute stays as init set it.
		if (key.equals("text")) {
			setText(value);
		}
		return false;
	}

	/**
	 * Does not call View.setSelected, so only the element attribute changes and the view's
	 * built-in selected state does not.
	 */
	public void setSelected(boolean selected) {
		if (selected) {
			mElement.setAttribute("selected",
					"selected");
		} else {
			mElement.removeAttribute("selected");
		}
	}

	protected void setTextContent(String content) {
		mElement.setAttribute("text", content);
	}

	protected void setValue(String value) {
		mElement.setAttribute("value", value);
	}

}
