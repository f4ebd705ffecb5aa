/*
 * Builds a segmented control: consecutive sibling input elements of type "segment" with the same
 * name form one group. Each element has its own InputSegment view, but the views share one element
 * list and one SegmentLayout. The first element of a run builds the list by walking forward
 * through its siblings. Each later element reuses its predecessor's list and layout, which
 * requires that predecessor's view to be stored under "user_data_view" already. Selecting a
 * segment writes "checked" to every group element and updates every view, and visibility and
 * enabled changes spread to the whole group.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.ElementBindable;
import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.InputSegmentTask;
import com.zalnolia.emp.RoundedStateDrawable;
import com.zalnolia.emp.dom.css.FontStyle;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.SegmentLayout;
import com.zalnolia.emp.gui.Brother;
import com.zalnolia.emp.gui.GUIPropertyAdjustment;
import com.zalnolia.emp.gui.GUISelfOnClick;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.Property;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

@SuppressWarnings("deprecation")
public class InputSegment extends CompoundButton implements AdjustableProperty, ElementBindable, Brother, GUIPropertyAdjustment, GUISelfOnClick, GUIView, Property {

    /**
     * Starts at the configured default and is replaced in init when the element has a parsable
     * "cornerradius".
     */
    private int cornerRadius = ControlConfig.InputSegment.DEF_CORNER_RADIUS;

    public Element mElement = null;

    /**
     * Shared by reference among all views in a group, in document order.
     */
    public List mElementList = null;

    protected SegmentLayout mSegmentLayout = null;

    private Map propertyMap = null;

    public InputSegment(Context context) {
        super(context);
        setFocusable(false);
        setFocusableInTouchMode(false);
        // Text is centered on one line and ellipsized at the end.
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    /**
     * Called only for the first element of a run. It gathers the group and takes the first
     * "cornerradius", "ontintcolor" and "offtintcolor" found, then copies those values onto every
     * element.
     */
    private void buildSegmentList() {
        mElementList = new ArrayList();
        Element newFirst = mElement;
        String cornerRadius = null;
        String onTintColor = null;
        String offTintColor = null;
        // collect the following sibling segments that share this element's name
        while (true) {
            mElementList.add(newFirst);
            // The first element that has the attribute wins. If the second segment has radius 8
            // and the third has 4, all segments get 8.
            if (cornerRadius == null && newFirst.hasAttribute("cornerradius")) {
                cornerRadius = newFirst.getAttribute("cornerradius");
            }
            if (onTintColor == null && newFirst.hasAttribute("ontintcolor")) {
                onTintColor = newFirst.getAttribute("ontintcolor");
            }
            if (offTintColor == null && newFirst.hasAttribute("offtintcolor")) {
                offTintColor = newFirst.getAttribute("offtintcolor");
            }
            newFirst = ElementNavigator.nextElement(newFirst);
            if (!isSameSegmentGroup(newFirst)) {
                break;
            }
        }
        for (int i = 0; i < mElementList.size(); i++) {
            Element tempElem = (Element) mElementList.get(i);
            // A class on a later segment is moved to its "no_class" attribute. It is copied to the
            // first element's "extra_class" only if that element has neither "class" nor
            // "extra_class", so the earliest such class wins.
            if (i != 0 && tempElem.hasAttribute("class")) {
                if (!mElement.hasAttribute("class") && !mElement.hasAttribute("extra_class")) {
                    mElement.setAttribute("extra_class", tempElem.getAttribute("class"));
                }
                tempElem.setAttribute("no_class", tempElem.getAttribute("class"));
            }
            if (cornerRadius != null) {
                tempElem.setAttribute("cornerradius", cornerRadius);
            }
            if (onTintColor != null) {
                tempElem.setAttribute("ontintcolor", onTintColor);
            }
            if (offTintColor != null) {
                tempElem.setAttribute("offtintcolor", offTintColor);
            }
        }
        mSegmentLayout = new SegmentLayout(mElementList, Utils.defaultToScreenPositive(ControlConfig.InputSegment.DEF_WIDTH), Utils.defaultToScreenPositive(ControlConfig.InputSegment.DEF_HEIGHT));
        FontStyle fs = new FontStyle();
        fs.setStyleByName("text-align", "center");
        mSegmentLayout.setStyle(fs);
        // The view that builds the group starts in the checked state, which sets only the button
        // state and not the "checked" attribute.
        setChecked(true);
    }

    @Override
    public void setVisibility(int visibility) {
        Iterator it = mElementList.iterator();
        while (it.hasNext()) {
            Element childElem = (Element) it.next();
            InputSegment brother = (InputSegment) childElem.getUserData("user_data_view");
            if (brother != null) {
                brother.setVisibilityInternal(visibility);
            }
        }
    }

    /**
     * Bypasses group propagation; used for each member and for inheriting GONE in init.
     */
    private void setVisibilityInternal(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Elements whose view does not exist yet get an "enable" attribute instead, so the value
        // is still recorded.
        Iterator it = mElementList.iterator();
        while (it.hasNext()) {
            Element childElem = (Element) it.next();
            InputSegment brother = (InputSegment) childElem.getUserData("user_data_view");
            if (brother != null) {
                brother.setEnabledInternal(enabled);
            } else {
                childElem.setAttribute("enable", String.valueOf(enabled));
            }
        }
    }

    private void setEnabledInternal(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Returns true only if the element is an "input" of type "segment" and both it and mElement
     * have equal "name" attributes. A missing name on either side never matches.
     */
    private boolean isSameSegmentGroup(Element compElem) {
        return compElem != null && (compElem.getNodeName().equals("input") && compElem.getAttribute("type").equals("segment")) && compElem.hasAttribute("name") && mElement.hasAttribute("name") && mElement.getAttribute("name").equals(compElem.getAttribute("name"));
    }

    /**
     * Writes "true" to this element's "checked" attribute and "false" to the others, and mirrors
     * this on every existing view.
     */
    private void updateCheckedStates() {
        Iterator it = mElementList.iterator();
        while (it.hasNext()) {
            Element childElem = (Element) it.next();
            childElem.setAttribute("checked", Boolean.toString(childElem.equals(mElement)));
            InputSegment brother = (InputSegment) childElem.getUserData("user_data_view");
            if (brother != null)
                brother.setChecked(childElem.equals(mElement));
        }
    }

    @Override
    public List getBrother() {
        return mElementList;
    }

    @Override
    public String getPropertyValue(String propertyName) {
        String propertyValue = null;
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

        String text = element.getTextContent();
        if (!Utils.isEmpty(text)) {
            element.setAttribute("text", text);
        }

        // The previous sibling decides whether this element joins an existing group or starts a
        // new one.
        Element prevElement = ElementNavigator.previousElement(mElement);

        if (isSameSegmentGroup(prevElement)) {
            InputSegment viewInput = (InputSegment) prevElement.getUserData("user_data_view");
            mElementList = viewInput.mElementList;
            mSegmentLayout = viewInput.mSegmentLayout;
            // A group that is already hidden keeps new members hidden as well.
            if (viewInput.getVisibility() == View.GONE) {
                this.setVisibilityInternal(View.GONE);
            }
        } else {
            buildSegmentList();
        }

        mSegmentLayout.setSupportPseudoClass(true);

        // A value that is not an integer keeps the default radius.
        if (mElement.hasAttribute("cornerradius")) {
            try {
                cornerRadius = Integer.parseInt(mElement.getAttribute("cornerradius"));
            } catch (NumberFormatException e) {
                cornerRadius = ControlConfig.InputSegment.DEF_CORNER_RADIUS;
            }
        }

        // Default tints are converted from their string forms. A tint attribute replaces them with
        // three copies of one color.
        int[] onTintColors = new int[ControlConfig.InputSegment.DEF_ON_TINT_COLOR.length];
        for (int i = 0; i < ControlConfig.InputSegment.DEF_ON_TINT_COLOR.length; i++) {
            onTintColors[i] = Utils.getColorFromStr(ControlConfig.InputSegment.DEF_ON_TINT_COLOR[i]);
        }
        if (mElement.hasAttribute("ontintcolor")) {
            int color = Utils.getColorFromStr(mElement.getAttribute("ontintcolor"));
            onTintColors = new int[] {
                    color,
                    color,
                    color
            };
        }

        int[] offTintColors = new int[ControlConfig.InputSegment.DEF_OFF_TINT_COLOR.length];
        for (int i = 0; i < ControlConfig.InputSegment.DEF_OFF_TINT_COLOR.length; i++) {
            offTintColors[i] = Utils.getColorFromStr(ControlConfig.InputSegment.DEF_OFF_TINT_COLOR[i]);
        }
        if (mElement.hasAttribute("offtintcolor")) {
            int color = Utils.getColorFromStr(mElement.getAttribute("offtintcolor"));
            offTintColors = new int[] {
                    color,
                    color,
                    color
            };
        }

        // The drawable gets the group size and this segment's 1-based position; for example, the
        // third of four segments passes 4 and 3. The last argument is the first on-tint color.
        setBackgroundDrawable(new RoundedStateDrawable(this.mElementList.size(), mElementList.indexOf(mElement) + 1, onTintColors, offTintColors, cornerRadius, onTintColors[0]));
    }

    @Override
    public void initProperty(String name, String value) {
        if (name.equals("checked")) {
            if (propertyMap == null) {
                propertyMap = new HashMap();
            }
            propertyMap.put(name, value);
        }
    }

    @Override
    public boolean luaPropertyAdjustment(String name, String value) {
        if (!Utils.isEmpty(name)) {
            if (name.equals("checked")) {
                if ("checked".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)) {
                    for (Object obj : mElementList) {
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
        return mSegmentLayout;
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // A disabled segment leaves the touch unconsumed.
        if (!this.isEnabled()) {
            return false;
        }
        return super.onTouchEvent(me);
    }

    @Override
    public void resetProperty() {
        // Acts only when an initial value was recorded. A non-selecting value then changes
        // nothing, because setPropertyByName ignores it.
        if (propertyMap != null && propertyMap.containsKey("checked")) {
            setPropertyByName("checked", (String) propertyMap.get("checked"));
        }
    }

    @Override
    public void selfClick(EMPRender context) {
        // States are updated before the task reaches the shared layout.
        updateCheckedStates();
        mSegmentLayout.adjustRepository(new InputSegmentTask(this));
    }

    @Override
    public boolean setPropertyByName(String propertyName, String propertyValue) {
        boolean return_flag = false;
        // When the element has "titleimg", text is ignored, and setting "titleimg" clears the
        // text. Only applied text returns true.
        if (propertyName.equals("text") && !mElement.hasAttribute("titleimg")) {
            super.setText(propertyValue);
            return_flag = true;
        } else if (propertyName.equals("titleimg")) {
            super.setText("");
        } else if (propertyName.equals("checked")) {
            if ("checked".equalsIgnoreCase(propertyValue) || "true".equalsIgnoreCase(propertyValue))
                updateCheckedStates();
        }
        return return_flag;
    }
}
