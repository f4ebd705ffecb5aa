/*
 * Turns the controls under a form element into a query string and submits it. The string is built
 * by walking the DOM tree and reading the view stored on each element under the "user_data_view"
 * user-data key. Container views are walked recursively. Each leaf control gives one "name=value&"
 * pair, with the value encrypted according to the element's encryptmode and then URI-escaped. init
 * must run first to record the root element and action. reset and submit both depend on them.
 * submit hands the form to a FormSubmitTask, which reaches appendFields through the static
 * appendFormFields entry point.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.FormLayout;
import com.zalnolia.emp.FormSubmitTask;
import com.zalnolia.emp.Describable;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.EMPThreadPool;
import com.zalnolia.emp.security.Encryptor;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Form extends AbsoluteLayout implements AdjustableProperty, GUIView {

    /**Properties*/
    public String mActionString = null;
    public Element mElement = null;
    private Context context = null;

    /**Constructor*/
    public Form(Context context) {
        super(context);
        this.context = context;
        // The form container itself never takes focus, either by key or by touch.
        setFocusable(false);
        setFocusableInTouchMode(false);
    }
    
    public static Context getFormContext(Form form) {
    	return form.context;
    }

    /**
     * append fields.i.e. a=1&b=2&c=3&
     */
    @SuppressWarnings("deprecation")
    public static StringBuffer appendFormFields(Form form, Element element, StringBuffer fieldsBuff, EMPThreadPool.Task task){
    	// Static entry point for code outside the class. It passes the task through to the
    	// encryptor for each field.
    	return form.appendFields(element, fieldsBuff, task);
    }
    
	/**
	 * append single field.
	 */
	private StringBuffer appendPair(StringBuffer fieldsBuff, String name, String value){
		// Every pair ends with "&". For example, fields a=1 and b=2 produce "a=1&b=2&", keeping
		// the trailing separator.
		return fieldsBuff
				.append(name)
				.append("=").append(value)
				.append("&");
	}

    /**
     * append fields.i.e. a=1&b=2&c=3&
     */
    @SuppressWarnings("deprecation")
    private StringBuffer appendFields(Element element, StringBuffer fieldsBuff, EMPThreadPool.Task task) {

    	try {
			// A null buffer starts a new one, so the first call may pass null and later recursive
			// calls reuse the returned buffer.
			if(fieldsBuff == null){
				fieldsBuff = new StringBuffer();
			}
			if(element == null) {
				return fieldsBuff;
			}
			
			// 根据element生成属性
			View view = (View) element.getUserData("user_data_view");
			// InputHidden is excluded from recursion so it is read as a leaf field from its value
			// attribute, even when its view is a layout.
			if ((view instanceof LinearLayout || view instanceof AbsoluteLayout) && !(view instanceof InputHidden)) {
				// recursively.
				NodeList nodeList = element.getChildNodes();
				// Only element children are followed, so text and comment nodes between controls
				// are skipped.
				for (int i = 0; i < nodeList.getLength(); i++) {
					if (nodeList.item(i).getNodeType() == Element.ELEMENT_NODE) {
						Element childElement = (Element) nodeList.item(i);
						fieldsBuff = appendFields(childElement, fieldsBuff, task);
					}
				}
			}
			else { // 非容器类表单控件，获取值
				// If the name attribute is missing, name is "" and the pair starts with "=".
				String name = element.getAttribute("name");
				// The order of instanceof tests matters. InputPassword is checked before
				// InputText, so a view matching both is read as a password.
				if (view instanceof InputPassword) {
					InputPassword textView = (InputPassword) view;
					String value = textView.getResult();
					value = value != null ? value.trim() : "";
					fieldsBuff = appendPair(fieldsBuff, name, encryptFieldValue(element, value, task));
				}
				else if (view instanceof InputText) {
					InputText textView = (InputText) view;
					String value = textView.getResult();
					value = value != null ? value.trim() : "";
					fieldsBuff = appendPair(fieldsBuff, name, encryptFieldValue(element, value, task));
				}
				else if (view instanceof TextArea) {
					TextArea textView = (TextArea) view;
					String value = textView.getText() != null ? textView.getText().toString().trim() : "";
					fieldsBuff = appendPair(fieldsBuff, name, encryptFieldValue(element, value, task));
				}
				else if (view instanceof InputCheckbox) {
					InputCheckbox checkbox = (InputCheckbox) view;
					// Unchecked checkboxes, radios, segments and switches add nothing, so their
					// name is absent from the query rather than sent empty.
					if (checkbox.isChecked()) {
						String value = checkbox.getValue();
						value = value != null ? value.trim() : "";
						fieldsBuff = appendPair(fieldsBuff, name, encryptFieldValue(element, value, task));
					}
				}
				else if (view instanceof InputRadio) {
					InputRadio radio = (InputRadio) view;
					if(radio.isChecked()) {
						String value = radio.getValue();
						value = value != null ? value.trim() : "";
						fieldsBuff = appendPair(fieldsBuff, name, encryptFieldValue(element, value, task));
					}
				}
				else if (view instanceof Select) {
					Select spinner = (Select) view;
					String value = spinner.getSelectedOptionValue();
					// Unlike the text fields, the selected option value is not trimmed. Only null
					// is replaced by "".
					value = value == null ? "" : value;
					fieldsBuff = appendPair(fieldsBuff, name, encryptFieldValue(element, value, task));
				}
				else if (view instanceof InputHidden) {
					String value = element.getAttribute("value");
					fieldsBuff = appendPair(fieldsBuff, name, encryptFieldValue(element, value, task));
				}
				else if (view instanceof InputSegment) {
					InputSegment segment = (InputSegment) view;
					if (segment.isChecked()) {
						String value = segment.getValue();
						value = value != null ? value.trim() : "";
						fieldsBuff = appendPair(fieldsBuff, name, encryptFieldValue(element, value, task));
					}
				}
				else if (view instanceof InputSwitch) {
					InputSwitch doubleSwitch = (InputSwitch) view;
					if (doubleSwitch.isChecked()) {
						// The switch value goes to the encryptor untrimmed and without a null
						// check.
						fieldsBuff = appendPair(fieldsBuff, name, encryptFieldValue(element, doubleSwitch.getValue(), task));
					}
				}
				else if (view instanceof InputElevator) {
					InputElevator textView = (InputElevator) view;
					String value = textView.getText() != null ? textView.getText().toString().trim() : "";
					fieldsBuff = appendPair(fieldsBuff, name, encryptFieldValue(element, value, task));
				}
				else if (view instanceof Describable) {
					// Fallback for any other control that can describe its own value.
					String value = ((Describable)view).describe();
					value = value != null ? value.trim() : "";
					fieldsBuff = appendPair(fieldsBuff, name, encryptFieldValue(element, value, task));
				}
			}
		} catch (Exception e) {
			// On any exception, the pairs already appended are kept and returned. The failing
			// field and any after it in this branch are left out.
			Utils.printException(e);
		}
		return fieldsBuff;
    }
    
	/**
	 * encrypt the value and escape it as an URI component.
	 * 
	 * @param element
	 *            form element.
	 * @param value
	 *            element's value.
	 * @return encrypted and escaped value
	 */
	private String encryptFieldValue(Element element, String value, EMPThreadPool.Task task) throws Exception {
		// The lower-case attribute is tried first. The camel-case spelling is used only when the
		// first is empty.
		String encryptMode = element.getAttribute("encryptmode");
		if (Utils.isEmpty(encryptMode)) {
			encryptMode = element.getAttribute("encryptMode");
		}
		value = Encryptor.encryptValue(context, encryptMode, value, task);
		// Escaping happens after encryption, so characters produced by the encryptor cannot split
		// the name=value& format.
		value = Utils.escapeURIComponent(value);
		return value;
	}

    /**
     * recursively reset container
     */
    private void resetElement(Element element) {
    	if(element == null)
    		return;
		View view = (View) element.getUserData("user_data_view");
		// Unlike appendFields, hidden inputs whose view is a layout are walked into here.
		if ((view instanceof LinearLayout || view instanceof AbsoluteLayout)) {
			// recursively.
			NodeList nodeList = element.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				if (nodeList.item(i).getNodeType() == Element.ELEMENT_NODE) {
					resetElement((Element) nodeList.item(i));
				}
			}
		} else { // 非容器类控件
			// Only EditText-based controls are cleared. Checkboxes, radios and selects keep their
			// state.
			if (view instanceof EditText) { // 文本框、密码框
				EditText textView = (EditText) view;
				textView.setText("");
			}
		}
    }

    /**
     * click and submit return a action string if not null.
     */
    @Override
	public void init(Element element) {
    	mElement = element;
        // The action comes from the action attribute. If it is absent, getAttribute gives "" and
        // submit does nothing.
        mActionString = element.getAttribute("action");		
	}

    @Override
    public void onBindElement(Element element) {
    }

    @Override
    public Layout onBuildLayout() {
    	Layout layout = new FormLayout(this,
    			Utils.defaultToScreenPositive(ControlConfig.Form.DEF_WIDTH),
    			Utils.defaultToScreenPositive(ControlConfig.Form.DEF_HEIGHT));
    	
		layout.setStyleByName(
				"padding-left",
				String.valueOf(ControlConfig.Form.DEF_PADDING_LEFT));
		layout.setStyleByName(
				"padding-top",
				String.valueOf(ControlConfig.Form.DEF_PADDING_LEFT));
		layout.setStyleByName(
				"padding-right",
				String.valueOf(ControlConfig.Form.DEF_PADDING_LEFT));
		layout.setStyleByName(
				"padding-bottom",
				String.valueOf(ControlConfig.Form.DEF_PADDING_LEFT));
		layout.setStyleByName(
				"line-spacing",
				String.valueOf(ControlConfig.Form.DEF_LINESPACING));
		layout.setStyleByName(
				"row-spacing",
				String.valueOf(ControlConfig.Form.DEF_ROWSPACING));
		return layout;
    }

    /**
     * reset form.
     */
    public void reset() {
    	resetElement(mElement);
    }

	/**
	 * submit
	 */
	public void submit(EMPRender render) {
		if(mActionString != null && !"".equals(mActionString)){
			// The stored action is normalised in place. For example, " login.do" becomes
			// "/login.do", and a second submit leaves "/login.do" unchanged because it already
			// starts with "/".
			mActionString = mActionString.trim();
			if(!mActionString.startsWith("/")){
				mActionString = "/".concat(mActionString);
			}
			render.runTask(new FormSubmitTask(this, 0, render));
        }
	}
}
