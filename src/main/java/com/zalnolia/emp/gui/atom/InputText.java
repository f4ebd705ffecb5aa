/*
 * An editable single-line text field bound to a DOM element. init reads the element's attributes
 * (clear mode, value, hint, max length, input format and return-key action) and builds the layout,
 * and onTextChanged writes each edit back to the element's value attribute and calls the optional
 * change listener. Any clear mode other than never creates a clear button in init. initRealView
 * later moves the field and that button into a transparent FrameLayout that takes the field's
 * place in its parent. A 'date' input format makes the field a non-focusable date view that shows
 * text in one SimpleDateFormat pattern and reports it in another, and selfClick opens a date
 * keyboard for it.
 */
package com.zalnolia.emp.gui.atom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.ElementBindable;
import com.zalnolia.emp.InputTextClearListener;
import com.zalnolia.emp.InputTextStyleAdjuster;
import com.zalnolia.emp.InputTextKeyboardListener;
import com.zalnolia.emp.InputTextEditorListener;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.FontStyle;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIRealView;
import com.zalnolia.emp.gui.GUISelfOnClick;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.Property;
import com.zalnolia.emp.gui.atom.keyboard.helper.DataInputBoardHelper;
import com.zalnolia.emp.gui.atom.keyboard.helper.KeyBoardUtils;
import com.zalnolia.emp.gui.atom.keyboard.helper.RYTKeyboardManager;
import com.zalnolia.emp.gui.atom.property.PropertyBorder;
import com.zalnolia.emp.gui.atom.property.PropertyImg;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Element;

public class InputText extends EditText implements AdjustableProperty, Property, ElementBindable, GUIRealView, GUISelfOnClick,
		GUIView {
	/**
	 * 日期控件显示格式的默认值
	 */
	private final String defaultDateFormat = "yyyyMMdd";

	/**
	 * 设备键盘操作类
	 */
	protected RYTKeyboardManager mKeyBoardManager = RYTKeyboardManager.getInstance();

	/**
	 * Marker that applyInputFormat looks for in each semicolon-separated part of the element's
	 * style attribute.
	 */
	protected static final String WAP_INPUT_FORMAT = "-wap-input-format:";
	protected Context mContext = null;
	protected Activity mActivity = null;
	protected Button mClearButton = null;
	public Layout mLayout = null;
	public Element mElement = null;
	public BgStyle mBgStyle = null;
	/**
	 * Created only by initRealView; while it is null, requestLayout does nothing beyond the
	 * default work.
	 */
	FrameLayout wrapperLayout = null;
	private String clearDrawableName = "ryt_text_clear";
	/**
	 * Starts from the configured default and may be replaced by the clearmode attribute in init;
	 * the value never means no clear button is created.
	 */
	protected PropertyImg.IMGMODE mClearImgMode = ControlConfig.InputText.DEF_CLEAR_MODE;
	/**
	 * Taken from the returnkeyaction attribute in init and left null when that attribute is
	 * absent.
	 */
	public String mReturnKeyAction = null;
	public PropertyImg imgProperty = new PropertyImg();
	public interface OnChangeListener {
		public void onChanged();
	}

	/**
	 * 判断是否是日期控件的标志
	 */
	protected boolean mIsDateView = false;

	/**
	 * 控件显示格式的输入
	 */
	private String showFormat = null;
	/**
	 * 控件实际值的格式
	 */
	private String valueFormat = null;

	/**
	 * Notified after each text change, but only once init has bound an element.
	 */
	private OnChangeListener changeListener = null;

	/**
	 * Raw map created on first use; initProperty stores only the "value" and "hold" keys in it.
	 */
	private Map initProperties = null;

	public int mPaddingLeft = 5;

	/**
	 * Always this same instance; the instanceof InputPassword checks on it let a password subclass
	 * skip the soft-keyboard handling.
	 */
	public InputText mInputText;

	public InputText(Context context) {
		super(context);

		mContext = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		mActivity = (Activity) context;
		mInputText = this;
		setFocusable(true);
		setFocusableInTouchMode(true);
		setSingleLine(true);
		// A configured left padding of zero keeps the built-in 5; any other configured value
		// replaces it.
		mPaddingLeft = ControlConfig.InputText.DEF_PADDING_LEFT == 0 ? mPaddingLeft : ControlConfig.InputText.DEF_PADDING_LEFT;
		setPadding(Utils.defaultToScreen(mPaddingLeft),Utils.defaultToScreen( ControlConfig.InputText.DEF_PADDING_TOP),Utils.defaultToScreen( ControlConfig.InputText.DEF_PADDING_RIGHT),Utils.defaultToScreen( ControlConfig.InputText.DEF_PADDING_BOTTOM));

		mBgStyle = new BgStyle();
		mBgStyle.addDecorate(8160); // 默认都是8160
		mBgStyle.setStyle(new FontStyle());

		imgProperty.setLeftImgMode(PropertyImg.IMGMODE.never);
		imgProperty.setRightImgMode(PropertyImg.IMGMODE.never);
	}

	/**
	 * Turns the shown text back into valueFormat for getResult. Empty text comes back as it is,
	 * and text that does not parse with showFormat is logged and returned unchanged.
	 */
	private String getDateText() {
		String text = getText().toString();
		String value = text;
		if (Utils.isEmpty(value))
			return value;
		SimpleDateFormat sdf = new SimpleDateFormat(showFormat,
				java.util.Locale.getDefault());
		Date dateValue = null;
		try {
			dateValue = sdf.parse(value);
			// 获取实际显示的日期对应的实际值
			sdf = new SimpleDateFormat(valueFormat, java.util.Locale
					.getDefault());
			value = sdf.format(dateValue);
		} catch (ParseException e) {
			Utils.printException(e);
		}
		return value;
	}

	/**
	 * Reached only from applyInputFormat, so mElement is already set. The lowercase attribute
	 * names are read first, the camel-case names second, and yyyyMMdd is used last. The current
	 * text is parsed with valueFormat and shown again in showFormat.
	 */
	private void setupDateView() {
		// 变为不能响应键盘和软输入面板
		setFocusable(false);
		setFocusableInTouchMode(false);

		// 设置日期控件的显示方式
		mIsDateView = true;
		showFormat = mElement.getAttribute("showformat");
		if (Utils.isEmpty(showFormat)) {
			// 为了兼容原来程序
			showFormat = mElement.getAttribute("showFormat");
		}
		valueFormat = (mElement.getAttribute("valueformat"));
		if (Utils.isEmpty(valueFormat)) {
			// 为了兼容原来程序
			valueFormat = (mElement.getAttribute("valueFormat"));
		}

		if (Utils.isEmpty(showFormat))
			showFormat = defaultDateFormat;
		if (Utils.isEmpty(valueFormat))
			valueFormat = defaultDateFormat;

		// 设置显示的文字
		String value = getText().toString();
		SimpleDateFormat sdf = null;
		Date dateValue = null;
		if (!Utils.isEmpty((value))) {
			sdf = new SimpleDateFormat(valueFormat, java.util.Locale.getDefault());
			try {
				dateValue = sdf.parse(value);
			} catch (ParseException e) {
				Utils.printException(e);
			}
		}

		// Empty or unparsable text falls back to the current date, so a date view never starts
		// blank.
		if (dateValue == null) {
			dateValue = new Date();
		}
		sdf = new SimpleDateFormat(showFormat, java.util.Locale.getDefault());
		setText(sdf.format(dateValue));
	}

	/**
	 * Appends to the existing filters instead of replacing them, so any earlier filter keeps
	 * working. A null filter is only logged.
	 */
	private void addInputFilter(InputFilter filter) {
		InputFilter[] _filters = getFilters();
		if (filter != null) {
			InputFilter[] newFilters = new InputFilter[_filters.length + 1];
			for (int i = 0; i < _filters.length; i++) {
				newFilters[i] = _filters[i];
			}
			newFilters[newFilters.length - 1] = filter;

			setFilters(newFilters);
		} else {
			Utils.printLog("InputText:addInputFilter", "-----filter=null-------");
		}
	}

	private void setMaxLength(String value) {
		// parseInt throws NumberFormatException on text such as "abc". Zero or a negative number
		// only logs and sets no limit.
		int max = Integer.parseInt(value);
		if (max <= 0) {
			Utils.printLog("InputText:MaxLeng", "-------maxleng<=0---------");
		} else {
			addInputFilter(new InputFilter.LengthFilter(max));

		}
	}

	/**
	 * In each part that contains the marker, the quoted tokens are tried in the order 'n', 'N',
	 * 'phone', 'date', and the first match wins for that part. A later part can override an
	 * earlier one. For example, "-wap-input-format:'N'" gives signed whole numbers with no decimal
	 * point.
	 */
	private void applyInputFormat(String value) {
		if (!Utils.isEmpty(value)) {
			String[] styles = value.split(";");
			if (styles.length > 0) {
				for (int i = 0; i < styles.length; i++) {
					String style = styles[i];
					if (style.contains(WAP_INPUT_FORMAT)) {
						if (style.indexOf("'n'") != -1) {
							// 'n' allows signed decimal numbers.
							setInputType(InputType.TYPE_CLASS_NUMBER
									| InputType.TYPE_NUMBER_FLAG_DECIMAL
									| InputType.TYPE_NUMBER_FLAG_SIGNED);
						} else if (style.indexOf("'N'") != -1) {
							setInputType(InputType.TYPE_CLASS_NUMBER
									| InputType.TYPE_NUMBER_FLAG_SIGNED);
						} else if (style.indexOf("'phone'") != -1) {
							setInputType(EditorInfo.TYPE_CLASS_PHONE);
						} else if (style.indexOf("'date'") != -1) {
							setInputType(InputType.TYPE_CLASS_DATETIME
									| InputType.TYPE_DATETIME_VARIATION_DATE);
							// Besides setting the input type, this switches the field into date
							// view.
							setupDateView();
						}
					}
				}
			}
		}
	}

	/**
	 * Hands focus to the parent by making it focusable and requesting focus there. The cast
	 * requires the parent to be a ViewGroup.
	 */
	public void clearOwnFocus() {
		ViewParent parent = getParent();
		if (parent != null) {
			ViewGroup group = (ViewGroup)parent;
			if (group != null) {
				group.setFocusable(true);
				group.setFocusableInTouchMode(true);
				group.requestFocus();
			}
		}
	}
	/**
	 * 收起软件盘
	 */
	public void closeSoftKeyboard() {
		KeyBoardUtils.closeSoftKeyboard(mActivity);
	}

	/**
	 * 扩充属性的读取
	 */
	public String getPropertyValue(String property) {
		// "focus" returns "false" only when the element has no focus attribute; otherwise it falls
		// through to null, as unknown names do. "value" goes through getResult, so a date field
		// reports it in valueFormat.
		if (property.equals("focus")) {
			if (!mElement.hasAttribute("focus"))
				return "false";
		}else if("value".equals(property)){
			return getResult();
		}
		return null;
	}

	/**
	 * A date view returns its text converted to valueFormat; any other field returns the raw text.
	 */
	public String getResult() {
		if (mIsDateView) {
			return getDateText();
		} else {
			return getText().toString();
		}
	}

	/**
	 * The button is shown when imgProperty accepts the clear mode in the current state, and hidden
	 * with GONE otherwise. When the field has a right compound drawable, the right margin is the
	 * padding plus that drawable's width, which keeps the button to the left of it.
	 */
	public void handleClearButton() {
		if (mClearButton != null) {
			if (imgProperty.checkImgMode(mClearImgMode)) {
				if (mClearButton != null && getCompoundDrawables()[2] != null) {
					ViewGroup.LayoutParams params = mClearButton.getLayoutParams();
					if (params != null && params instanceof FrameLayout.LayoutParams) {
						((FrameLayout.LayoutParams) params).setMargins(0, 0,
								getPaddingRight() + imgProperty.getRightDrawableRect().width(), 0);
					}
					mClearButton.postInvalidate();
				}
				mClearButton.setVisibility(View.VISIBLE);
			} else {
				mClearButton.setVisibility(View.GONE);
			}
		}
	}

	public void init(Element element) {
		mElement = element;
		if (mElement.hasAttribute("clearmode")) {
			String imgMode = mElement.getAttribute("clearmode");
			if (imgMode != null && PropertyImg.IMGMODE.valueOf(imgMode) != null) {
				mClearImgMode = PropertyImg.IMGMODE.valueOf(imgMode);
			}
		}
		// Any mode except never builds the button, with a background drawable looked up by the
		// name ryt_text_clear.
		if (mClearImgMode != null && !mClearImgMode.equals(PropertyImg.IMGMODE.never)) {
			mClearButton = new Button(getContext());
			int id = Utils.getResourcesId(getContext(), clearDrawableName, "drawable");
			mClearButton.setBackgroundDrawable(getResources().getDrawable(id));
			mClearButton.setOnClickListener(new InputTextClearListener(this));
		}

		imgProperty.checkImg(mElement);
		mLayout = new InputTextStyleAdjuster(this, Utils.defaultToScreenPositive(ControlConfig.InputText.DEF_WIDTH),Utils.defaultToScreenPositive( ControlConfig.InputText.DEF_HEIGHT));
		mLayout.setStyle(mBgStyle);
		mLayout.setStyleByName("background-color", ControlConfig.InputText.DEF_BACKGROUND_COLOR);

		// Password subclasses get no soft-keyboard listener.
		if (null != this.mElement && !(mInputText instanceof InputPassword)) {
			KeyBoardUtils.addListenerToSoftKeyboard(mElement, mActivity, new InputTextKeyboardListener(this));
		}
		new PropertyBorder(mBgStyle).checkBorderProperty(mElement);
		// The value is set before the style is applied, so setupDateView can reformat it. Because
		// mElement is already set, this setText also writes the value back through onTextChanged.
		if (mElement.hasAttribute("value")) {
			setText(mElement.getAttribute("value"));
		}
		if (mElement.hasAttribute("hold")) {
			setHint(mElement.getAttribute("hold"));
		}

		if (mElement.hasAttribute("maxleng")) {
			String maxLeng = mElement.getAttribute("maxleng");
			if (!Utils.isEmpty(maxLeng)) {
				setMaxLength(maxLeng);
			}
		}

		if (mElement.hasAttribute("style")) {
			String format = mElement.getAttribute("style");
			if (!Utils.isEmpty(format)) {
				applyInputFormat(format);
			}
		}
		if (mElement.hasAttribute("returnkeyaction")) {
			mReturnKeyAction = mElement.getAttribute("returnkeyaction");
		}
		setOnEditorActionListener(new InputTextEditorListener(this));
	}

	/**
	 * Only value and hold are remembered for resetProperty; a later call for the same key replaces
	 * the earlier value.
	 */
	public void initProperty(String key, String value) {
		if (key.equals("value") || key.equals("hold")) {
			if (initProperties == null)
				initProperties = new HashMap();
			initProperties.put(key, value);
		}
	}

	/**
	 * On the first call the button has no parent. The field is then removed from its parent, added
	 * together with the button to a transparent FrameLayout (the field sized MATCH_PARENT), and
	 * the wrapper is put back with the field's old layout params. On later calls the button's own
	 * params are used. The cast requires the parent to be a ViewGroup.
	 */
	public void initRealView(Context ctx) {
		if (mClearButton != null && !mClearImgMode.equals(PropertyImg.IMGMODE.never)) {
			ViewGroup.LayoutParams params;
			if (mClearButton.getParent() == null) {
				params = getLayoutParams();
				ViewGroup group = (ViewGroup) getParent();
				// 用透明背景的容器包裹输入框和清除按钮
				wrapperLayout = new FrameLayout(ctx);
				wrapperLayout.setBackgroundColor(Color.TRANSPARENT);
				group.removeView(this);
				group.removeView(mClearButton);
				wrapperLayout.addView(this,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
				wrapperLayout.addView(mClearButton);
				group.addView(wrapperLayout, params);

			} else {
				params = mClearButton.getLayoutParams();
			}

			if (params != null) {
				// The button is square at 70% of the params height; a height of 100 gives a 70 by
				// 70 button, centred vertically at the right.
				int btnSize = (int) (params.height * 0.7);
				FrameLayout.LayoutParams btnParmas = new FrameLayout.LayoutParams(
						btnSize, btnSize, Gravity.CENTER_VERTICAL
								| Gravity.RIGHT);

				if (getCompoundDrawables()[2] != null) {
					btnParmas.setMargins(0, 0,
							getPaddingRight()
									+ imgProperty.getRightDrawableRect().width(), 0);
				} else {
					btnParmas.setMargins(0, 0, getPaddingRight(), 0);
				}

				mClearButton.setLayoutParams(btnParmas);
			}

		}

	}

	public void onBindElement(Element element) {

	}

	public Layout onBuildLayout() {
		return mLayout;
	}

	/**
	 * Records real focus as "true" or "false" on the element and updates the clear button. Unlike
	 * onTextChanged, this needs mElement to be set.
	 */
	@Override
	protected void onFocusChanged(boolean focused, int direction,
								  Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		if (focused) {
			// A length is never below zero, so gaining focus always marks the image property as
			// editing.
			imgProperty.setEditing(getText().length() >= 0);
			handleClearButton();
			mElement.setAttribute("focus", "true");

		} else {
			imgProperty.setEditing(false);
			handleClearButton();
			mElement.setAttribute("focus", "false");

		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
								 int lengthBefore, int lengthAfter) {
		// Text changes made before init binds an element are not recorded anywhere.
		if (mElement != null) {
			String value = text == null ? "" : text.toString();
			mElement.setAttribute("value", value);
			if (changeListener != null) {
				changeListener.onChanged();
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//当控件被置为disable时，放弃事件的处理
		if(!isEnabled()){
			return false;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
		// Only a wrapped field adjusts its wrapper: x and y are taken from the layout's display
		// space. The cast requires the wrapper to sit in an AbsoluteLayout.
		if (wrapperLayout != null) {
			Rect rect = mLayout.getDisplaySpace();
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) wrapperLayout.getLayoutParams();
			if (params == null) {
				params = new AbsoluteLayout.LayoutParams(rect.width(), rect.height(), rect.left, rect.top);
			} else {
				params.x = rect.left;
				params.y = rect.top;
			}
		}
	}

	/**
	 * Replays the stored value and hint through setPropertyByName. The two keys are independent,
	 * so the HashMap's order does not matter.
	 */
	public void resetProperty() {
		if (initProperties != null) {
			Iterator iter = initProperties.keySet().iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				setPropertyByName((String) key, (String) initProperties.get(key));
			}
		}
	}

	public void selfClick(EMPRender empRender) {
		// Only date views react to a click: a date keyboard opens with showFormat and the text
		// currently shown.
		if (mIsDateView) {
			DataInputBoardHelper dataInputBoardHelper = new DataInputBoardHelper(
					mActivity, mElement, this);
			dataInputBoardHelper.setShowFormat(showFormat);
			dataInputBoardHelper.setCurrentDateInfo(getText().toString());
			mKeyBoardManager.openKeyBoard(dataInputBoardHelper);
		}
	}

	public void setOnChangeListener(OnChangeListener listener) {
		changeListener = listener;
	}

	public boolean setPropertyByName(String key, String value) {
		// "value" and "hold" map to the text and the hint; any other key is ignored.
		if (key.equals("value")) {
			setText(value);
		} else if (key.equals("hold")) {
			setHint(value);
		} else if (key.equals("focus")) {
			// Asking for focus also shows the soft keyboard, but only for enabled, non-password
			// inputs. This method always returns false.
			if (Boolean.parseBoolean(value)) {
				requestFocus();
				if (!(mInputText instanceof InputPassword) && isEnabled()) {
					InputMethodManager m = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (m != null) {
						m.showSoftInput(this, 0);
					}
				}
			} else {
				// A false "focus" only clears focus and does not close the keyboard itself.
				clearFocus();
			}
		}
		return false;
	}

}
