/*
 * Draws an on/off switch bound to a DOM input element of type "switch", as two gradient halves
 * split at the thumb centre plus a sliding thumb. Two adjacent switch inputs with the same name
 * share one element list and one SwitchLayout: the first builds them in init and the second reuses
 * them, and only the checked member is shown. init must run before drawing, touch handling or
 * setEnabled, since those use the list, drawables and paint it sets up. A drag or tap calls
 * syncChecked to update checked state and visibility across the group, then hands an
 * InputSwitchTask to the shared layout and clicks the other members that carry onclick handlers.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.ElementBindable;
import com.zalnolia.emp.InputSwitchTask;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.SwitchLayout;
import com.zalnolia.emp.gui.Brother;
import com.zalnolia.emp.gui.GUIPropertyAdjustment;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.Property;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class InputSwitch extends CompoundButton implements AdjustableProperty,
        ElementBindable, Brother, GUIPropertyAdjustment, GUIView, Property {

    public org.w3c.dom.Element mElement;

    /**
     * Radius in pixels for every drawable's corners; a "cornerradius" attribute is used as a raw
     * integer with no screen scaling.
     */
    private int cornerRadius = ControlConfig.InputSwitch.DEF_CORNER_RADIUS;
    private Paint paint = null;
    private Drawable blockDrawable = null;
    private Drawable leftDrawable = null;
    private Drawable rightDrawable = null;
    /**
     * Thumb width, -1 until onSizeChanged sets it to 40% of the view width.
     */
    private int blockWidth = -1;
    /**
     * Left x of the thumb; -1 means no size has been seen yet, so onSizeChanged picks the start
     * position.
     */
    private float thumbX = -1;
    private float touchDownX = 0;
    /**
     * Milliseconds at ACTION_DOWN, used on release to detect a tap shorter than 200 ms.
     */
    private double pressTime = 0;
    private boolean drawOriginTips = true;
    /**
     * When true, ACTION_MOVE no longer drags the thumb, so only a tap can toggle.
     */
    private boolean onlyClick = false;
    /**
     * When true, the left and right halves keep the full view width and slide with the thumb
     * instead of stretching.
     */
    private boolean forbidStretching = false;

    protected boolean mHasOnClick = false;
    /**
     * True for a single switch or the first of a pair, whose thumb rests at the right end; the
     * second of a pair rests at x 0.
     */
    protected boolean mSwitch = true;

    /**
     * The same list object is shared by both views of a pair, so changes through one view are seen
     * by the other.
     */
    public List mElementList = null;
    protected SwitchLayout mSwitchLayout = null;

    private int viewWidth = 0;

    /**
     * Holds the initial "checked" value recorded by initProperty so resetProperty can replay it.
     */
    private Map propertyMap = null;

    public InputSwitch(Context context) {
        super(context);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
    }

    /**
     * Copies only the four style attributes present on the source, overwriting the target's
     * values.
     */
    private void copyStyleAttributes(Element from, Element to) {
        if (from.hasAttribute("ontintcolor")) {
            to.setAttribute("ontintcolor", from.getAttribute("ontintcolor"));
        }
        if (from.hasAttribute("offtintcolor")) {
            to.setAttribute("offtintcolor", from.getAttribute("offtintcolor"));
        }
        if (from.hasAttribute("thumbtintcolor")) {
            to.setAttribute("thumbtintcolor", from
                    .getAttribute("thumbtintcolor"));
        }
        if (from.hasAttribute("cornerradius")) {
            to.setAttribute("cornerradius", from.getAttribute("cornerradius"));
        }
    }

    /**
     * The current element gets selectState and every other element gets its opposite. setChecked
     * must come before setVisibility, because the overridden setVisibility drops VISIBLE for an
     * unchecked view.
     */
    private void syncChecked(boolean selectState) {
        for (Iterator iterator = mElementList.iterator(); iterator.hasNext(); ) {
            Element element = (Element) iterator.next();
            boolean targetState = element.equals(mElement) ? selectState : !selectState;
            InputSwitch view = (InputSwitch) element.getUserData("user_data_view");
            if (view != null) {
                view.setChecked(targetState);
                // A pair shows only its checked member; a lone switch asks to stay visible, but
                // when unchecked that request is dropped and it keeps its current visibility.
                view.setVisibility(targetState || mElementList.size() == 1 ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * True only for a non-null input element of type "switch" when both it and this element have a
     * name attribute with the same value.
     */
    private boolean isSameNameSwitch(Element element) {
        boolean looks = !(element == null || !element.getNodeName().equals("input"))
                && (element.getAttribute("type").equals("switch"));
        return looks && element.hasAttribute("name")
                && mElement.hasAttribute("name")
                && mElement.getAttribute("name").equals(
                element.getAttribute("name"));
    }

    /**
     * Calls CompoundButton.setEnabled directly, so the group-wide override below is not entered
     * again for each member.
     */
    private void setEnabledSuper(boolean enabled) {
        super.setEnabled(enabled);
    }

    public List getBrother() {
        return mElementList;
    }

    @Override
    public String getPropertyValue(String property) {
        String result = null;
        if (mElement == null || Utils.isEmpty(property)
                || !property.equals("checked"))
            return result;
        String value = mElement.getAttribute(property);
        // Both "true" and "checked" read as checked here (case-sensitive); any other value,
        // including a missing attribute, gives "false".
        result = String.valueOf("true".equals(value) || "checked".equals(value));
        return result;
    }

    public CharSequence getText() {
        return null;
    }

    public String getValue() {
        return this.mElement.getAttribute("value");
    }

    public void init(Element element) {
        mElement = element;
        if (mElement.hasAttribute("onclick")) {
            mHasOnClick = true;
        }
        // The previous element's view must already be stored under "user_data_view", since its
        // layout and list are read without a null check.
        Element prevElement = ElementNavigator.previousElement(mElement);
        if (isSameNameSwitch(prevElement)) {
            mSwitch = false;
            InputSwitch inputSwitch = (InputSwitch) prevElement.getUserData("user_data_view");
            mSwitchLayout = inputSwitch.mSwitchLayout;
            mElementList = inputSwitch.mElementList;
            // If the first member is already checked this one starts unchecked and hidden;
            // otherwise this one is marked checked.
            if (prevElement.hasAttribute("checked")
                    && ("checked".equalsIgnoreCase(prevElement.getAttribute("checked")) || "true".equalsIgnoreCase(prevElement.getAttribute("checked")))) {
                setChecked(false);
                setVisibility(View.GONE);
            } else {
                mElement.setAttribute("checked", "true");
            }
        } else {
            mSwitch = true;
            mElementList = new ArrayList();
            mElementList.add(mElement);
            Element nextElement = ElementNavigator.nextElement(mElement);
            if (isSameNameSwitch(nextElement)) {
                // The pair's class moves to the first element as "extra_class" when it has none of
                // its own, and is kept on the second as "no_class".
                mElementList.add(nextElement);
                if (nextElement.hasAttribute("class")) {
                    if (!mElement.hasAttribute("class")) {
                        mElement
                                .setAttribute("extra_class", nextElement
                                        .getAttribute("class"));
                    }
                    nextElement.setAttribute("no_class", nextElement
                            .getAttribute("class"));
                }
                // Copying both ways gives both elements the same style; the first element wins on
                // conflicts, e.g. red on the first and blue on the second leaves both red.
                copyStyleAttributes(mElement, nextElement);
                copyStyleAttributes(nextElement, mElement);
            }
            // Only the first member builds the layout, sized from the default width and height
            // converted to screen units; the second reuses it.
            mSwitchLayout = new SwitchLayout(mElementList, Utils.defaultToScreenPositive(ControlConfig.InputSwitch.DEF_WIDTH), Utils.defaultToScreenPositive(ControlConfig.InputSwitch.DEF_HEIGHT));
        }
        if (mElement.hasAttribute("cornerradius")) {
            // Keeps the default radius unless the attribute is a plain integer.
            try {
                cornerRadius = Integer.parseInt(mElement
                        .getAttribute("cornerradius"));
            } catch (NumberFormatException e) {
                cornerRadius = ControlConfig.InputSwitch.DEF_CORNER_RADIUS;
            }
        }
        int[] selectColors = new int[ControlConfig.InputSwitch.DEF_ON_TINT_COLOR.length];
        for (int i = 0; i < ControlConfig.InputSwitch.DEF_ON_TINT_COLOR.length; i++) {
            selectColors[i] = Utils.getColorFromStr(ControlConfig.InputSwitch.DEF_ON_TINT_COLOR[i]);
        }
        if (mElement.hasAttribute("ontintcolor")) {
            int color = Utils.getColorFromStr(mElement
                    .getAttribute("ontintcolor"));
            // A single tint attribute replaces the default gradient with three copies of one
            // colour, giving a flat fill.
            selectColors = new int[]{color, color, color};
        }
        int[] nonselectColors = new int[ControlConfig.InputSwitch.DEF_OFF_TINT_COLOR.length];
        for (int i = 0; i < ControlConfig.InputSwitch.DEF_OFF_TINT_COLOR.length; i++) {
            nonselectColors[i] = Utils.getColorFromStr(ControlConfig.InputSwitch.DEF_OFF_TINT_COLOR[i]);
        }
        if (mElement.hasAttribute("offtintcolor")) {
            int color = Utils.getColorFromStr(mElement
                    .getAttribute("offtintcolor"));
            nonselectColors = new int[]{color, color, color};
        }
        int[] blockColors = new int[ControlConfig.InputSwitch.DEF_THUMB_COLOR.length];
        for (int i = 0; i < ControlConfig.InputSwitch.DEF_THUMB_COLOR.length; i++) {
            blockColors[i] = Utils.getColorFromStr(ControlConfig.InputSwitch.DEF_THUMB_COLOR[i]);
        }
        if (mElement.hasAttribute("thumbtintcolor")) {
            int color = Utils.getColorFromStr(mElement
                    .getAttribute("thumbtintcolor"));
            blockColors = new int[]{color, color, color};
        }
        // Reuses the button's own text paint for the origin marks drawn in onDraw.
        paint = getPaint();
        leftDrawable = initLeftPart(selectColors, Utils.getColorFromStr(ControlConfig.InputSwitch.DEF_BORDER_COLOR));
        rightDrawable = initRightPart(nonselectColors, Utils.getColorFromStr(ControlConfig.InputSwitch.DEF_BORDER_COLOR));
        blockDrawable = initBlock(blockColors, Utils.getColorFromStr(ControlConfig.InputSwitch.DEF_BORDER_COLOR));
    }

    /**
     * Builds the thumb from a fixed palette and border; init uses the overload with colours from
     * the attributes or ControlConfig.
     */
    public Drawable initBlock() {
        int[] colors = new int[]{0xfffefefe, 0xffe3e3e3, 0xffcfcfcf};
        int border = 0xff6a6a69;

        return initBlock(colors, border);
    }

    public Drawable initBlock(int[] colors, int border) {
        // BOTTOM_TOP places the first colour at the bottom edge.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        drawable.setStroke(Utils.defaultToScreen(1), border);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    public Drawable initLeftPart() {
        int[] colors = new int[]{0xff6c1cfe, 0xff3989ef, 0xff2260bb};
        int border = 0xff6a6a69;

        return initLeftPart(colors, border);
    }

    public Drawable initLeftPart(int[] colors, int border) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        // Radii pairs run top-left, top-right, bottom-right, bottom-left, so only the left corners
        // are rounded; initRightPart rounds the other two.
        drawable.setCornerRadii(new float[]{cornerRadius, cornerRadius, 0f, 0f, 0f, 0f, cornerRadius, cornerRadius});
        drawable.setStroke(Utils.defaultToScreen(1), border);
        return drawable;
    }

    @Override
    public void initProperty(String propertyName, String propertyValue) {
        // Only "checked" is recorded; other properties are ignored.
        if (propertyName.equals("checked")) {
            if (propertyMap == null)
                propertyMap = new HashMap();
            propertyMap.put(propertyName, propertyValue);
        }
    }

    public Drawable initRightPart() {
        int[] colors = new int[]{0xfffefefe, 0xfff2f2f2, 0xffb6b6b6};
        int border = 0xff6a6a69;

        return initRightPart(colors, border);
    }

    public Drawable initRightPart(int[] colors, int border) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        drawable.setCornerRadii(new float[]{0f, 0f, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0f, 0f});
        drawable.setStroke(Utils.defaultToScreen(1), border);
        return drawable;
    }

    public boolean luaPropertyAdjustment(String adjustPropertyName, String adjustPropertyValue) {
        boolean flag = false;
        // A "checked" or "true" value marks this element checked and every other group member
        // unchecked, writing attributes only, without changing any view.
        if (!Utils.isEmpty(adjustPropertyName) && "checked".equals(adjustPropertyName)) {
            if ("checked".equalsIgnoreCase(adjustPropertyValue) || "true".equalsIgnoreCase(adjustPropertyValue)) {
                Iterator iterator = mElementList.iterator();
                Element p;
                do {
                    if (!iterator.hasNext())
                        break;
                    p = (Element) iterator.next();
                    if (p.equals(mElement))
                        p.setAttribute("checked", "" + true);
                    else
                        p.setAttribute("checked", "" + false);
                } while (true);
            } else {
                // For any other value the attribute is refreshed from this view's current state,
                // which needs this view stored under "user_data_view".
                InputSwitch inputSwitch = (InputSwitch) mElement.getUserData("user_data_view");
                mElement.setAttribute("checked", String.valueOf(inputSwitch.isChecked()));
            }
        }
        // Always returns false, since flag is never changed.
        return flag;
    }

    public void onBindElement(Element element) {
    }

    public Layout onBuildLayout() {
        return mSwitchLayout;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int borderWidth = Utils.defaultToScreen(1);
        if (leftDrawable != null) {
            // The split point is the thumb centre: with a view 100 wide, thumb 40 and thumbX 60,
            // the left half spans 0 to 80.
            int width = (int) (thumbX + (blockWidth >> 1));
            // With stretching forbidden the left half stays viewWidth wide and slides: centre 80
            // gives -20 to 80.
            leftDrawable.setBounds(forbidStretching ? width - viewWidth : 0, borderWidth, width, getHeight()
                    - borderWidth);
            leftDrawable.draw(canvas);
        }
        if (drawOriginTips) {
            paint.setColor(0xffffffff);
            paint.setStyle(android.graphics.Paint.Style.FILL);
            // Draws a 2-pixel bar at thumbX minus half the free track, centring it in the left
            // area; with width 100, thumb 40 and thumbX 60 it sits at 30, and at thumbX 0 it falls
            // off the left edge.
            canvas.drawRect(thumbX - (viewWidth - blockWidth >> 1) - borderWidth, 0.25F * (float) getHeight(), borderWidth + (thumbX - (viewWidth - blockWidth >> 1)), 0.75F * (float) getHeight(), paint);
        }
        if (rightDrawable != null) {
            int width = (int) (thumbX + (blockWidth >> 1));
            // The right half runs from the thumb centre to the view edge, or stays viewWidth wide
            // when stretching is forbidden.
            rightDrawable.setBounds(width, borderWidth, forbidStretching ? viewWidth + width : viewWidth, getHeight()
                    - borderWidth);
            rightDrawable.draw(canvas);
        }
        if (drawOriginTips) {
            paint.setColor(0xff6d6d6d);
            paint.setStyle(android.graphics.Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            // The circle centre is viewWidth minus half the free track plus thumbX: 70 at thumbX
            // 0, inside the area right of the thumb, and 130 at thumbX 60, outside the view.
            canvas.drawCircle(viewWidth - (viewWidth - blockWidth >> 1) + thumbX, getHeight() >> 1, getHeight() >> 2, paint);
        }
        if (blockDrawable != null) {
            blockDrawable.setBounds((int) (thumbX), 0, (int) (thumbX + blockWidth), getHeight());
            blockDrawable.draw(canvas);
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // The thumb takes 40% of the width, e.g. 40 for 100, or 0 when there is no thumb drawable.
        blockWidth = blockDrawable == null ? 0 : (int) ((float) viewWidth / 2.5F);
        // On first sizing the thumb starts at the end set by mSwitch; afterwards any non-zero
        // position snaps to the right end of the new width.
        if (thumbX == -1)
            thumbX = mSwitch ? viewWidth - blockWidth : 0;
        else if (thumbX != 0)
            thumbX = viewWidth - blockWidth;
    }

    public boolean onTouchEvent(MotionEvent event) {
        boolean flag;
        // A disabled switch leaves the event to CompoundButton; an enabled one consumes every
        // action.
        if (!isEnabled()) {
            flag = super.onTouchEvent(event);
        } else {
            flag = true;
            switch (event.getAction()) {
                default:
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!onlyClick) {
                        float deltaX = event.getX() - touchDownX;
                        // The thumb follows the finger from its resting position and is clamped to
                        // 0 through viewWidth minus blockWidth; with width 100 and thumb 40, a
                        // lead switch dragged by -25 moves to 35.
                        thumbX = mSwitch ? deltaX + (viewWidth - blockWidth) : deltaX;
                        thumbX = Math.max(0, thumbX);
                        thumbX = Math.min(thumbX, viewWidth - blockWidth);
                        postInvalidate();
                    }
                    break;
                case MotionEvent.ACTION_DOWN:
                    // Stops parent containers from taking over the gesture during a drag; the
                    // release and cancel cases hand it back.
                    getParent()
                            .requestDisallowInterceptTouchEvent(true);
                    touchDownX = event.getX();
                    pressTime = new Date().getTime();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    getParent()
                            .requestDisallowInterceptTouchEvent(false);
                    // Elapsed milliseconds since ACTION_DOWN; ACTION_CANCEL runs the same release
                    // logic as ACTION_UP.
                    double then = new Date().getTime() - pressTime;
                    // toggle when the thumb passed the middle or on a short tap
                    boolean toggled;
                    if (mSwitch) {
                        // Toggles when the thumb centre crossed half the width or the press lasted
                        // under 200 ms: thumbX 35 gives centre 55 and no toggle after 300 ms,
                        // while thumbX 20 gives centre 40 and toggles. The thumb then snaps back
                        // to its rest position.
                        toggled = !(!(thumbX + (blockWidth >> 1) < viewWidth >> 1)
                                && !(then < 200D));
                        thumbX = viewWidth - blockWidth;
                    } else {
                        toggled = !(!(thumbX + (blockWidth >> 1) > viewWidth >> 1)
                                && !(then < 200D));
                        thumbX = 0;
                    }
                    if (toggled) {
                        // In a pair this view becomes unchecked and hidden while the other becomes
                        // checked and shown; a lone switch just flips its own state.
                        syncChecked(mElementList.size() == 1 && !isChecked());
                        // Hands the change to the layout shared by the group.
                        mSwitchLayout.adjustRepository(new InputSwitchTask(this));
                        for (Iterator<Element> iterator = mElementList.iterator(); iterator.hasNext(); ) {
                            Element element = iterator.next();
                            boolean gocus = !element.equals(mElement);
                            if (gocus && (element.hasAttribute("onclick") || element.getUserData("onclick") != null)) {
                                InputSwitch inputSwitch = (InputSwitch) element.getUserData("user_data_view");
                                if (inputSwitch != null) {
                                    // performClick toggles the checked state, so it is flipped
                                    // first to end up with the state set by syncChecked.
                                    inputSwitch.toggle();
                                    inputSwitch.performClick();
                                }
                            }
                        }
                    }
                    touchDownX = 0;
                    postInvalidate();
                    break;
            }
        }
        return flag;
    }

    public void resetProperty() {
        if (propertyMap != null && propertyMap.containsKey("checked"))
            setPropertyByName("checked", (String) propertyMap.get("checked"));
    }

    public void setDrawOriginTips(boolean drawOriginTips) {
        this.drawOriginTips = drawOriginTips;
        postInvalidate();
    }

    @SuppressWarnings("rawtypes")
	public void setEnabled(boolean enabled) {
        // Applies the state to every group member: members with a view are enabled directly, and
        // members without one get an "enable" attribute instead.
        for (Iterator iterator = mElementList.iterator(); iterator.hasNext(); ) {
            Element element = (Element) iterator.next();
            InputSwitch inputSwitch = (InputSwitch) element.getUserData("user_data_view");
            if (inputSwitch != null)
                inputSwitch.setEnabledSuper(enabled);
            else
                element.setAttribute("enable", String.valueOf(enabled));
        }
    }

    public void setForbidStretching(boolean forbidStretching) {
        this.forbidStretching = forbidStretching;
        postInvalidate();
    }

    public void setOnlyClick(boolean onlyClick) {
        this.onlyClick = onlyClick;
        postInvalidate();
    }

    public boolean setPropertyByName(String propertyName, String propertyValue) {
        boolean flag = false;
        // Only a "checked" or "true" value for "checked" has an effect, making this member checked
        // and visible and the others unchecked; the method always returns false.
        if ("checked".equals(propertyName) && ("checked".equalsIgnoreCase(propertyValue) || "true".equalsIgnoreCase(propertyValue)))
            syncChecked(true);
        return flag;
    }

    public void setVisibility(int visibility) {
        // VISIBLE is honoured only while checked, which keeps the unchecked member of a pair
        // hidden; all other visibility values are applied as given.
        if (visibility == View.VISIBLE) {
            if (isChecked())
                super.setVisibility(visibility);
        } else {
            super.setVisibility(visibility);
        }
    }

}
