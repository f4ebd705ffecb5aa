/*
 * Renders a radio button bound to a DOM element and keeps radios that share a name attribute
 * mutually exclusive. init records the element, copies its text into a "text" attribute and joins
 * a group list held in the static mRadioMap, which every instance shares and which is keyed by
 * name. Selecting a radio through selfClick, setPropertyByName or resetProperty walks that list
 * and sets each sibling view checked only if its element is this one. checkedStatesDrawable is
 * made in the constructor, passed to the font layout and installed as the button image by
 * initRealView. onDraw computes the displayed text lazily, and setRealText invalidates it.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RadioButton;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.ElementBindable;
import com.zalnolia.emp.InputRadioFontLayout;
import com.zalnolia.emp.InputRadioTask;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.FontLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIPropertyAdjustment;
import com.zalnolia.emp.gui.GUIRealView;
import com.zalnolia.emp.gui.GUISelfOnClick;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.Property;
import com.zalnolia.emp.gui.atom.atomrela.CheckedStatesDrawable;
import com.zalnolia.emp.gui.atom.property.ProprotyTextEffects;
import com.zalnolia.emp.gui.atom.property.handle.TextEffectHandler;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

@SuppressWarnings("rawtypes")
public class InputRadio extends RadioButton implements AdjustableProperty, ElementBindable, GUIPropertyAdjustment, GUIRealView, GUISelfOnClick, GUIView, Property {

    /**
     * Resource names for the unchecked and checked images, passed to CheckedStatesDrawable in the
     * constructor.
     */
    protected static final String RES_RADIO_OFF_NAME = "btn_radio_off";

    protected static final String RES_RADIO_ON_NAME = "btn_radio_on";

    /**
     * Maps a name attribute to the list of radio elements in that group. Entries stay until
     * clearRadioMap runs; init also empties a group whose first element belongs to a different
     * document.
     */
    protected static Map mRadioMap = new HashMap();

    public Element mElement;

    protected FontLayout mFontLayout = null;

    CheckedStatesDrawable checkedStatesDrawable = null;

    protected TextEffectHandler mEffectHandler = new TextEffectHandler();

    protected ProprotyTextEffects mEffectsUtil = new ProprotyTextEffects(mEffectHandler);

    /**
     * Null means the displayed text has not been computed for the current mRealText; onDraw fills
     * it in.
     */
    public String mShowText = null;

    protected String mRealText = "";

    protected String mName = null;

    /**
     * The same list object as the mRadioMap entry, so every radio in a group sees the same
     * additions and clears.
     */
    public List mRadioList = null;

    /**
     * Holds only the initial "checked" value from initProperty; resetProperty reads it back.
     */
    private Map propertyMap = null;

    public InputRadio(Context context) {
        super(context);
        setFocusable(false);
        setFocusableInTouchMode(false);
        // Default width and height come from ControlConfig and are converted to screen units by
        // Utils.
        mFontLayout = new InputRadioFontLayout(this, this, new BgStyle(), Utils.defaultToScreenPositive(ControlConfig.InputRadio.DEF_WIDTH),
                Utils.defaultToScreenPositive(ControlConfig.InputRadio.DEF_HEIGHT));

        checkedStatesDrawable = new CheckedStatesDrawable(getContext(), RES_RADIO_OFF_NAME, RES_RADIO_ON_NAME);
        mFontLayout.setCheckedStatesDrawable(checkedStatesDrawable);

        // The configured break mode is applied now, and the default break mode is set to none.
        mEffectHandler.setBreakMode(ControlConfig.InputRadio.DEF_BREAK_MODE);
        mEffectHandler.setDefaultBreakMode(TextEffectHandler.BreakMode.none);
    }

    /**
     * Only "checked" or "true", ignoring case, selects this radio in its group. Any other value,
     * including the empty string that resetProperty passes when nothing was recorded, unchecks
     * only this view and leaves its siblings alone.
     */
    private void applyCheckedValue(String checked) {
        if ("checked".equalsIgnoreCase(checked) || "true".equalsIgnoreCase(checked)) {
            updateRadioGroup(mElement);
        } else {
            setChecked(false);
        }
    }

    /**
     * Each group element is expected to hold its view under "user_data_view". Only the matching
     * element's view becomes checked. For example, with group [a, b, c] and element b, the views
     * become false, true, false.
     */
    private void updateRadioGroup(Element element) {
        for (Object obj : mRadioList) {
            Element brother = (Element) obj;
            InputRadio inputRadio = (InputRadio) brother.getUserData("user_data_view");
            inputRadio.setChecked(brother.equals(element));
        }
    }

    public static void clearRadioMap() {
        mRadioMap.clear();
    }

    @Override
    public String getPropertyValue(String propertyName) {
        String propertyValue = null;
        // Only "checked" gets an answer: "true" or "checked" (case-sensitive here, unlike the
        // setters) yields "true", and any other value yields "false". Other names, a null element
        // or an empty name return null.
        if (mElement != null && !Utils.isEmpty(propertyName)) {
            if (propertyName.equals("checked")) {
                propertyValue = mElement.getAttribute(propertyName);
                String checked = String.valueOf("true".equals(propertyValue) || "checked".equals(propertyValue));
                return checked;
            }
        }
        return propertyValue;
    }

    public String getValue() {
        return mElement.getAttribute("value");
    }

    @Override
    public void init(Element element) {
        this.mElement = element;

        // Empty text content leaves mRealText as "" and sets no "text" attribute.
        String text = element.getTextContent();
        if (!Utils.isEmpty(text)) {
            this.mElement.setAttribute("text", text);
            setRealText(text);
        }

        // Without a name attribute, mName stays null, so all unnamed radios share the group stored
        // under the null key, which HashMap allows.
        if (element.hasAttribute("name")) {
            mName = element.getAttribute("name");
        }
        if (mRadioMap.containsKey(mName)) {
            mRadioList = (List) mRadioMap.get(mName);
        }
        if (mRadioList == null || mRadioList.size() == 0) {
            mRadioList = new ArrayList();
            mRadioMap.put(mName, mRadioList);
        } else {
            // A group whose first element comes from another document is cleared in place. Because
            // the list is shared, this also empties it for the radios that still hold it.
            Element temp = (Element) mRadioList.get(0);
            if (!temp.getOwnerDocument().equals(element.getOwnerDocument())) {
                mRadioList.clear();
                mRadioMap.put(mName, mRadioList);
            }
        }
        mRadioList.add(element);

        mEffectsUtil.checkEffectsProperty(element, this, mFontLayout);
        mEffectsUtil.applyShadow(this);
    }

    @Override
    public void initProperty(String name, String value) {
        // Only "checked" is recorded; a later call overwrites the earlier value.
        if (name.equals("checked")) {
            if (propertyMap == null) {
                propertyMap = new HashMap();
            }
            propertyMap.put(name, value);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void initRealView(android.content.Context context) {
        setButtonDrawable(checkedStatesDrawable.getStateList());
        int targetWidth = checkedStatesDrawable.getTargetWidth();
        // On SDK 16 and below, the left padding equals the drawable's target width. Newer versions
        // get fixed padding values instead.
        if (Utils.getSDKVersion() <= 16) {
            setPadding(targetWidth, 0, 0, 0);
        } else {
            setPadding(0, 0, -1, 0);
        }
        BgStyle bgStyle = (BgStyle) mFontLayout.findStyle(BgStyle.class);
        if (bgStyle != null) {
            // Alpha is read as a Float fraction; any other type or a missing value returns early.
            // For example, 0.5 gives (int)127.5 = 127.
            Object object = bgStyle.getStyleInBaleRepository("alpha");
            if (object == null || !(object instanceof Float)) {
                return;
            }
            float temp = ((Float) object).floatValue();
            int alpha = (int) (temp * 255);
            if (alpha >= 0 && alpha <= 255) {
                checkedStatesDrawable.setAlpha(alpha);
            }else if(alpha <= 0){
                checkedStatesDrawable.setAlpha(0);
            }
        }
    }

    @Override
    public boolean luaPropertyAdjustment(String name, String value) {
        if (!Utils.isEmpty(name)) {
            if (name.equals("checked")) {
                if ("checked".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)) {
                    for (Object obj : mRadioList) {
                        Element brother = (Element) obj;
                        brother.setAttribute("checked", String.valueOf(brother.equals(mElement)));
                    }
                }
            }
            if (name.equals("text")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindElement(Element element) {
    }

    @Override
    public Layout onBuildLayout() {
        return mFontLayout;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShowText == null) {
            // The available width is the view width minus the button drawable's target width.
            mShowText = mEffectsUtil.applyLineNum(mRealText, this, getWidth() - checkedStatesDrawable.getTargetWidth(), getHeight());
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // A disabled radio returns false, so the touch is not consumed and cannot toggle it.
        if (!this.isEnabled()) {
            return false;
        }
        return super.onTouchEvent(me);
    }

    @Override
    public void resetProperty() {
        // If no initial value was recorded, the empty string makes applyCheckedValue uncheck this
        // radio.
        String checked = "";
        if (propertyMap != null && propertyMap.containsKey("checked")) {
            checked = (String) propertyMap.get("checked");
        }
        applyCheckedValue(checked);
    }

    @Override
    public void selfClick(EMPRender context) {
        // The group is updated first, so the checked states are already final when the task is
        // handed to the layout.
        updateRadioGroup(mElement);
        mFontLayout.adjustRepository(new InputRadioTask(this));
    }

    @Override
    public boolean setPropertyByName(String propertyName, String propertyValue) {
        boolean return_flag = false;
        // Only "text" returns true. A non-selecting "checked" value does nothing here, unlike in
        // resetProperty. "valign" is mapped onto the "text-valign" style.
        if (propertyName.equals("text")) {
            setRealText(propertyValue);
            return_flag = true;
        } else if (propertyName.equals("checked")) {
            if ("checked".equalsIgnoreCase(propertyValue) || "true".equalsIgnoreCase(propertyValue))
                updateRadioGroup(mElement);
        } else if (propertyName.equals("valign")) {
            mFontLayout.setStyleByName("text-valign", propertyValue);
        }
        return return_flag;
    }

    protected void setRealText(String textValue) {
        mRealText = textValue;
        mShowText = null;
    }

}
