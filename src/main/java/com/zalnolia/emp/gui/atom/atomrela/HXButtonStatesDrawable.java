/*
 * Builds a StateListDrawable for buttons from four looks (normal, disabled, focused and pressed),
 * registered against state sets in a fixed order. Each look is a bottom-to-top gradient with
 * rounded corners and a border. The constructors differ only in where the looks come from: preset
 * blue gradients, single colours, colour arrays, or ready-made drawables. The corner radius
 * defaults to Utils.defaultToScreen(3). The focused look has a thicker border of
 * Utils.defaultToScreen(2) in its own colour; every other look uses a 1-pixel border.
 */
package com.zalnolia.emp.gui.atom.atomrela;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.zalnolia.emp.tool.Utils;

public class HXButtonStatesDrawable extends StateListDrawable {

    public HXButtonStatesDrawable(Drawable normalDrawable,
                                  Drawable disableDrawable, Drawable focusDrawable, Drawable pressedDrawable) {
        setDrawable(normalDrawable, disableDrawable, focusDrawable, pressedDrawable);
    }

    public HXButtonStatesDrawable() {
        this(Utils.defaultToScreen(3));
    }

    public HXButtonStatesDrawable(int cornerRadius) {
        // The preset colours are three-stop gradients, with darker stops for the pressed look.
        Drawable normalDrawable = createDrawable(new int[]{0xFF2C7BE5, 0xFF2775E3, 0xFF88B0F7}, 1, 0xFF696A69, cornerRadius); // 正常
        Drawable disableDrawable = createDrawable(new int[]{0xFFDFDFDF, 0xFFDEDEDE}, 1, 0xFF696A69, cornerRadius); //不可用
        Drawable focusDrawable = createDrawable(new int[]{0xFF2C7BE5, 0xFF2775E3, 0xFF88B0F7}, Utils.defaultToScreen(2), 0xFFEAA524, cornerRadius); // 焦点状态
        Drawable pressedDrawable = createDrawable(new int[]{0xFF205AA6, 0xFF1F58A3, 0xFF6F9BEC}, 1, 0xFF696A69, cornerRadius); //按下
        setDrawable(normalDrawable, disableDrawable, focusDrawable, pressedDrawable);
    }

    public HXButtonStatesDrawable(int normalColor, int disableColor, int focusColor, int pressedColor) {
        this(normalColor, disableColor, focusColor, pressedColor, Utils.defaultToScreen(3));
    }

    public HXButtonStatesDrawable(int normalColor, int disableColor, int focusColor, int pressedColor, int cornerRadius) {
        // Each single colour is repeated into two stops, so the gradient renders as a flat fill.
        Drawable normalDrawable = createDrawable(new int[]{normalColor, normalColor}, 1, 0xFF696A69, cornerRadius); // 正常
        Drawable disableDrawable = createDrawable(new int[]{disableColor, disableColor}, 1, 0xFF696A69, cornerRadius); //不可用
        Drawable focusDrawable = createDrawable(new int[]{focusColor, focusColor}, Utils.defaultToScreen(2), 0xFFEAA524, cornerRadius); // 焦点状态
        Drawable pressedDrawable = createDrawable(new int[]{pressedColor, pressedColor}, 1, 0xFF696A69, cornerRadius); //按下
        setDrawable(normalDrawable, disableDrawable, focusDrawable, pressedDrawable);
    }

    public HXButtonStatesDrawable(int[] normalColors, int[] disableColors,
                                  int[] focusColors, int[] pressedColors) {
        this(normalColors, disableColors, focusColors, pressedColors, Utils.defaultToScreen(3));
    }

    public HXButtonStatesDrawable(int[] normalColors, int[] disableColors,
                                  int[] focusColors, int[] pressedColors, int cornerRadius) {
        Drawable normalDrawable = createDrawable(normalColors, 1, 0xFF696A69, cornerRadius); // 正常
        Drawable disableDrawable = createDrawable(disableColors, 1, 0xFF696A69, cornerRadius); //不可用
        Drawable focusDrawable = createDrawable(focusColors, Utils.defaultToScreen(2), 0xFFEAA524, cornerRadius); // 焦点状态
        Drawable pressedDrawable = createDrawable(pressedColors, 1, 0xFF696A69, cornerRadius); //按下
        setDrawable(normalDrawable, disableDrawable, focusDrawable, pressedDrawable);
    }

    /**
     * strokeWith is in pixels. The colours run from the bottom edge to the top edge.
     */
    private Drawable createDrawable(int[] colors, int strokeWith, int strokeColor, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(strokeWith, strokeColor);
        return drawable;
    }

    /**
     * StateListDrawable uses the first entry whose state set matches, so the order decides the
     * look. For example, an enabled, pressed button in a focused window fails the first entry (it
     * requires the window to be unfocused), fails the second (it requires disabled), and shows the
     * pressed look. When the window is unfocused, an enabled button shows normal even while
     * pressed. The disabled check comes before pressed, so a disabled button never looks pressed.
     * The empty set at the end matches any state.
     */
    private void setDrawable(Drawable normalDrawable, Drawable disableDrawable,
                             Drawable focusDrawable, Drawable pressedDrawable) {
        //可用状态，窗口无焦点
        addState(new int[]{-android.R.attr.state_window_focused, android.R.attr.state_enabled},
                normalDrawable);
        //无效的可操作状态按钮样式
        addState(new int[]{-android.R.attr.state_enabled},
                disableDrawable);
        //按下状态按钮样式
        addState(new int[]{android.R.attr.state_pressed},
                pressedDrawable);
        // 有焦点激活状态
        addState(new int[]{android.R.attr.state_focused, android.R.attr.state_enabled},
                focusDrawable);
        // 激活状态
        addState(new int[]{android.R.attr.state_enabled},
                normalDrawable);
        // 有焦点状态
        addState(new int[]{android.R.attr.state_focused},
                focusDrawable);
        // 正常状态
        addState(new int[]{},
                normalDrawable);
    }

}
