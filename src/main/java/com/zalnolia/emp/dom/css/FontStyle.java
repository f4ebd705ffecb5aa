/*
 * Turns font-related CSS properties into parsed values stored with baleStyle and applies them to
 * Android text views. setStyleByName parses strings (colours, pixel sizes, Gravity flags, bold and
 * italic booleans) after the base Style declines them. onApplyStyle later reads those values back
 * from a BaleRepository and sets colour state lists, text size, gravity, fake bold and skew on the
 * view. onAdjustStyle copies the background style's alpha into the text colour, and measureText
 * applies the style before measuring. The always/fixed setters pin a property so later
 * setStyleByName calls for it are not handled.
 */
package com.zalnolia.emp.dom.css;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zalnolia.emp.FontSizeAware;
import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.gui.atom.InputSegment;
import com.zalnolia.emp.gui.atom.atomrela.FontSizeStateList;
import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;

public class FontStyle extends Style {
    /**
     * 字体斜角。
     */
    public static final float ITALIC_ANGLE = -0.3F;
    public static final String DEFAULT_FONT_COLOR = "#000000";
    public static final String DEFAULT_FONT_SIZE = "18px";

    /**
     * Mirrors the last parsed font-style, or the italic lock, so measureText knows to add slant
     * width.
     */
    private boolean italic = false;
    /**
     * When true, setStyleByName no longer handles font-weight; set by setAlwaysBold.
     */
    private boolean alwaysBold = false;
    private boolean alwaysItalic = false;
    /**
     * When true, setStyleByName no longer handles text-align; set by setFixTextAlign with any
     * argument.
     */
    private boolean textAlignFixed = false;
    /**
     * Fallback defaults returned by getDefaultStyleByName when the base Style has none; the
     * constructor seeds them and the lock setters overwrite entries.
     */
    private Map defaultStyles = new HashMap();
    /**
     * Values reported by getIllegalStyleByName for locked properties; filled only by
     * setAlwaysBold, setAlwaysItalic and setFixTextAlign.
     */
    private HashMap illegalStyles = new HashMap();

    public FontStyle() {
        super();
        //默认样式
        defaultStyles.put("font-size", DEFAULT_FONT_SIZE);
        // Each default is stored as text and also parsed through setStyleByName, so the repository
        // holds usable values before any CSS is read; e.g. 18px becomes an int via
        // Utils.getFontSize.
        setStyleByName("font-size", DEFAULT_FONT_SIZE);
        defaultStyles.put("color", DEFAULT_FONT_COLOR);
        setStyleByName("color", DEFAULT_FONT_COLOR);
        defaultStyles.put("text-align", "left");
        setStyleByName("text-align", "left");
        defaultStyles.put("text-valign", "middle");
        setStyleByName("text-valign", "middle");
        defaultStyles.put("font-weight", "normal");
        setStyleByName("font-weight", "normal");
        defaultStyles.put("font-style", "normal");
        setStyleByName("font-style", "normal");
    }

    @Override
    public String getDefaultStyleByName(String name) {

        // The base Style's default wins; the local map is only consulted when it returns null.
        String style = super.getDefaultStyleByName(name);

        if (style == null) {
            style = (String) this.defaultStyles.get(name);
        }
        return style;
    }

    @Override
    public String getIllegalStyleByName(String name) {
        // Same precedence as defaults: base class first, then the locks recorded here.
        String style = super.getIllegalStyleByName(name);
        if (style == null) {
            style = (String) this.illegalStyles.get(name);
        }
        return style;
    }


    public Rect measureText(TextView textView) {
        // Measures with no size limit in either dimension, so the text takes its natural width and
        // height.
        return measureText(textView,
                View.MeasureSpec.makeMeasureSpec(-2, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(-2, View.MeasureSpec.UNSPECIFIED));
    }

    public Rect measureText(TextView textView, int width) {
        // Fixes the width to the given pixels and leaves height unbounded, so text can wrap and
        // grow taller; no italic widening is added.
        return measureText(textView,
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(-2, View.MeasureSpec.UNSPECIFIED));
    }

    public Rect measureText(TextView textView, int widthMeasurespec, int heightMeasurespec) {
        // Applies this style's own repository with no element, so size, gravity and bold/skew
        // affect the measurement; measuring before this would use the view's previous font
        // settings.
        onApplyStyle(null, textView, this.mBaleRepository);
        textView.measure(widthMeasurespec, heightMeasurespec);

        int width = textView.getMeasuredWidth();
        int height = textView.getMeasuredHeight();

        // The extra width is added only when the width spec mode is not EXACTLY, so a fixed width
        // is never widened.
        if (italic) {
            if (View.MeasureSpec.getMode(widthMeasurespec) != View.MeasureSpec.EXACTLY)// 未确定宽度。
            {
                float skewX = Math.abs(ITALIC_ANGLE);
                // Example: measured height 40 with angle 0.3 adds 40*0.3/2 = 6 pixels; the float
                // sum is truncated back to int, so a height of 25 adds 3 rather than 3.75.
                width += height * skewX / 2;// 斜体会向外倾斜，补上多出的宽度。
            }
        }

        return new Rect(0, 0, width, height);
    }

    @Override
    public void onAdjustStyle(Element dom, BaleRepository baleRepository) {
        // Expects the element to carry its Layout under user_data_style; the BgStyle found there
        // supplies the alpha.
        BgStyle bgStyle = (BgStyle) ((Layout) dom.getUserData("user_data_style")).findStyle(BgStyle.class);
        if (null != bgStyle) {
            Object obj = bgStyle.getStyleInBaleRepository("alpha");
            Object aobj = bgStyle.getStyleInBaleRepository("animation-alpha");
            // A static alpha takes precedence over animation-alpha, and only Float values count.
            // Example: alpha 0.5 gives a = 127, so opaque black becomes 0x7F000000 while the RGB
            // channels are kept.
            if (obj != null && (obj instanceof Float)) {
                Float value = (Float) obj;
                // 用背景的alpha替换文字颜色的alpha。
                int color = baleRepository.getInt("color");
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                int a = (int) (value * 255.0F);

                color = Color.argb(a, r, g, b);
                // The colour is read from the passed repository but the result is baled into this
                // style, replacing its parsed color.
                baleStyle("color", color);
            } else if ((aobj != null && (aobj instanceof Float))) {
                Float value = (Float) aobj;
                // 用背景的alpha替换文字颜色的alpha。
                int color = baleRepository.getInt("color");
                int r = Color.red(color);
                int g = Color.green(color);
                int b = Color.blue(color);
                int a = (int) (value * 255.0F);

                color = Color.argb(a, r, g, b);
                baleStyle("color", color);
            }
        }
    }

    @Override
    public void onApplyStyle(Element dom, View view, BaleRepository baleRepository) {

        // InputSegment is tested before TextView and uses checked/unchecked states instead of
        // enabled/pressed ones.
        if (view instanceof InputSegment) {
            InputSegment button = (InputSegment) view;
            //selected颜色未指定则使用默认颜色
            if (!baleRepository.containsKey("color_active")) {
                int colorC = baleRepository.getInt("color");
                int colorP = Utils.getColorFromStr(DEFAULT_FONT_COLOR);
                int colorN;

                // ColorStateList takes the first state set that matches, so the empty set must
                // stay last as the catch-all.
                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked},// unchecked
                        new int[]{android.R.attr.state_checked},// checked
                        new int[]{},// default
                };
                int[] colors = new int[]{
                        colorC,
                        colorP,
                        colorN = colorC
                };

                ColorStateList csl = new ColorStateList(states, colors);
                button.setTextColor(csl);
            } else {
                int colorC = baleRepository.getInt("color");
                int colorP = baleRepository.getInt("color_active");
                int colorN = baleRepository.getInt("color");

                int[][] states = new int[][]{
                        new int[]{-android.R.attr.state_checked},// unchecked
                        new int[]{android.R.attr.state_checked},// checked
                        new int[]{},// default
                };
                int[] colors = new int[]{
                        colorC,
                        colorP,
                        colorN
                };

                ColorStateList csl = new ColorStateList(states, colors);
                button.setTextColor(csl);
            }

            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, baleRepository.getInt("font-size"));
            // Vertical and horizontal Gravity flags are OR-ed; e.g. middle and left give
            // CENTER_VERTICAL|LEFT = 16|3 = 19.
            button.setGravity(baleRepository.getInt("text-valign") | baleRepository.getInt("text-align"));
            button.getPaint().setFakeBoldText(baleRepository.getBoolean("font-weight"));// 设置是否粗体。
            // font-weight and font-style were baled as booleans by setStyleByName, so true maps to
            // fake bold and to a skew of ITALIC_ANGLE.
            button.getPaint().setTextSkewX(baleRepository.getBoolean("font-style") ? ITALIC_ANGLE : 0);// 设置字体角度。

        } else if (view instanceof TextView) {
            TextView textView = (TextView) view;

            //selected颜色未指定则使用 color
            if (!baleRepository.containsKey("color_active") && !baleRepository.containsKey("color_inactive")) {
                int color = baleRepository.getInt("color");
                textView.setTextColor(color);
            } else {
                int colorC = baleRepository.getInt("color");
                // Missing entries fall back to color: pressed while enabled uses color_active,
                // both disabled rows use color_inactive, and enabled-not-pressed plus the
                // catch-all use color.
                int colorP = baleRepository.containsKey("color_active") ? baleRepository.getInt("color_active") : colorC;
                int colorN = baleRepository.containsKey("color_inactive") ? baleRepository.getInt("color_inactive") : colorC;

                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_enabled,
                                -android.R.attr.state_pressed
                        },// enabled, not pressed
                        new int[]{
                                android.R.attr.state_enabled,
                                android.R.attr.state_pressed
                        },// enabled, pressed
                        new int[]{
                                -android.R.attr.state_enabled,
                                android.R.attr.state_pressed
                        },// disabled, pressed
                        new int[]{
                                -android.R.attr.state_enabled,
                                -android.R.attr.state_pressed
                        },// disabled, not pressed
                        new int[]{},// default
                };
                int[] colors = new int[]{
                        colorC,
                        colorP,
                        colorN,
                        colorN,
                        colorC
                };

                ColorStateList csl = new ColorStateList(states, colors);
                textView.setTextColor(csl);
            }


            // Per-state sizes need a view that implements FontSizeAware; otherwise, or with no
            // per-state size, only font-size is applied in pixels.
            if ((baleRepository.containsKey("font-size_active") || baleRepository.containsKey("font-size_inactive"))
                    && textView instanceof FontSizeAware) {
                int fontC = baleRepository.getInt("font-size");
                int fontP = baleRepository.containsKey("font-size_active") ? baleRepository.getInt("font-size_active") : fontC;
                int fontN = baleRepository.containsKey("font-size_inactive") ? baleRepository.getInt("font-size_inactive") : fontC;

                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_enabled,
                                -android.R.attr.state_pressed
                        },// enabled, not pressed
                        new int[]{
                                android.R.attr.state_enabled,
                                android.R.attr.state_pressed
                        },// enabled, pressed
                        new int[]{
                                -android.R.attr.state_enabled,
                                android.R.attr.state_pressed
                        },// disabled, pressed
                        new int[]{
                                -android.R.attr.state_enabled,
                                -android.R.attr.state_pressed
                        },// disabled, not pressed
                        new int[]{},// default
                };
                // Sizes follow the same row order as the colour list above: base, active,
                // inactive, inactive, base.
                int[] fonts = new int[]{
                        fontC,
                        fontP,
                        fontN,
                        fontN,
                        fontC
                };
                FontSizeStateList fontStateList = new FontSizeStateList(states, fonts);
                ((FontSizeAware) textView).setFontSize(fontStateList);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baleRepository.getInt("font-size"));
            }


            textView.setGravity(baleRepository.getInt("text-valign") | baleRepository.getInt("text-align"));
            textView.getPaint().setFakeBoldText(baleRepository.getBoolean("font-weight"));// 设置是否粗体。
            textView.getPaint().setTextSkewX(baleRepository.getBoolean("font-style") ? ITALIC_ANGLE : 0);// 设置字体角度。
            textView.invalidate();//为了能使用setGravity
        }
    }

    public void setAlwaysBold(boolean alwaysBold) {
        this.alwaysBold = alwaysBold;

        // Passing false only clears the flag; entries put by an earlier true call stay in both
        // maps and the baled bold value remains.
        if (this.alwaysBold) {
            baleStyle("font-weight", true);
            this.defaultStyles.put("font-weight", "bold");
            this.illegalStyles.put("font-weight", "bold");
        }
    }

    public void setAlwaysItalic(boolean alwaysItalic) {
        this.alwaysItalic = alwaysItalic;

        if (this.alwaysItalic) {
            // Setting italic here makes measureText add slant width even though setStyleByName
            // will no longer update it for font-style.
            italic = alwaysItalic;
            baleStyle("font-style", alwaysItalic);
            this.defaultStyles.put("font-style", "italic");
            this.illegalStyles.put("font-style", "italic");
        }
    }

    public void setFixTextAlign(String align) {
        int valueI = Gravity.LEFT;
        // The lock is set for any argument; unknown values fall back to Gravity.LEFT, while the
        // raw string is still recorded in both maps.
        textAlignFixed = true;
        if ("center".equals(align)) {
            valueI = Gravity.CENTER;
        } else if ("right".equals(align)) {
            valueI = Gravity.RIGHT;
        } else if ("left".equals(align)) {
            valueI = Gravity.LEFT;
        }
        baleStyle("text-align", valueI);
        this.defaultStyles.put("text-align", align);
        this.illegalStyles.put("text-align", align);
    }

    public void setRealFontSize(int size) {
        // Bales an already resolved pixel size, skipping the string parsing that setStyleByName
        // does through Utils.getFontSize.
        baleStyle("font-size", size);
    }

    @Override
    public Style setStyleByName(String name, String value) {
        // A non-null result from the base class means it handled the name, so font handling is
        // skipped.
        Style style = super.setStyleByName(name, value);
        if (style != null) {
            return style;
        }
        style = this;

        if (name.equalsIgnoreCase("color") || name.equalsIgnoreCase("color_active") || name.equalsIgnoreCase("color_inactive")) {
            // An empty colour leaves the previous value in place yet still reports the name as
            // handled.
            if (!Utils.isEmpty(value)) {
                baleStyle(name, Utils.getColorFromStr(value));
            }
        } else if (name.equalsIgnoreCase("font-size") || name.equalsIgnoreCase("font-size_inactive") || name.equalsIgnoreCase("font-size_active")) {
            int size = Utils.getFontSize(value);
            baleStyle(name, size);
        } else if (name.equalsIgnoreCase("text-align") && !textAlignFixed) {
            int valueI = Gravity.LEFT;
            if ("center".equals(value)) {
                valueI = Gravity.CENTER;
            } else if ("right".equals(value)) {
                valueI = Gravity.RIGHT;
            } else if ("left".equals(value)) {
                valueI = Gravity.LEFT;
            }

            baleStyle(name, valueI);
        } else if (name.equalsIgnoreCase("text-valign")) {
            // Unknown vertical values default to centred, matching the constructor's middle.
            int valueI = Gravity.CENTER_VERTICAL;
            if ("middle".equals(value)) {
                valueI = Gravity.CENTER_VERTICAL;
            } else if ("top".equals(value)) {
                valueI = Gravity.TOP;
            } else if ("bottom".equals(value)) {
                valueI = Gravity.BOTTOM;
            }
            baleStyle(name, valueI);
        } else if (name.equals("font-weight") && !alwaysBold) {
            baleStyle(name, value.equalsIgnoreCase("bold"));
        } else if (name.equals("font-style") && !alwaysItalic) {
            boolean itali = value.equalsIgnoreCase("italic");
            baleStyle(name, itali);
            // italic is updated alongside the baled flag so measureText can widen later
            // measurements.
            italic = itali;
        } else {
            // null tells the caller the property is not handled here.
            style = null;
        }
        return style;
    }
}
