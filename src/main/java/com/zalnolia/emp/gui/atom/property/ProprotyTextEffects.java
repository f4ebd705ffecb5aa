/*
 * Loads a TextEffectHandler from a DOM element's text attributes and applies its line and shadow
 * effects to a TextView. checkEffectsProperty reads shadowcolor, shadowoffset, numlines,
 * linebreakmode, loop and velocity into the handler, and also copies the line count into the
 * FontLayout. applyLineNum and applyShadow then act on a view according to the effects the handler
 * reports as set. setEllipsize and setSingleLine map Android truncation and single-line settings
 * onto the same handler.
 */
package com.zalnolia.emp.gui.atom.property;

import android.text.TextUtils.TruncateAt;
import android.widget.TextView;

import com.zalnolia.emp.dom.css.FontLayout;
import com.zalnolia.emp.gui.atom.property.handle.TextEffectHandler;
import com.zalnolia.emp.gui.atom.property.handle.TextEffectHandler.BreakMode;
import com.zalnolia.emp.gui.atom.property.handle.TextEffectHandler.Effect;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

/**
 * 文字属性效果提供计算文字相关属性操作处理类
 *
 */
public class ProprotyTextEffects {

    // 文字殊效
    private TextEffectHandler textEffectHandler = null;

    public ProprotyTextEffects(TextEffectHandler textEffectHandler) {
        this.textEffectHandler = textEffectHandler;
    }

    /**
     * 换行相关属性
     */
    public String applyLineNum(String value, TextView atomLayout, int mWidth,
                               int mHeight) {
        // With a fixed line count, the handler formats the text. Otherwise Utils.getParagraph
        // splits it by width and the pieces are joined with newlines: ["ab","cd"] becomes
        // "ab\ncd". A null split gives an empty string.
        if (textEffectHandler.checkSpecialEffect(Effect.FIXEDLINENUM)) {
            value = textEffectHandler.handleFixedLineNum(value, atomLayout.getPaint(),
                    mWidth, mHeight);
        } else {
            String[] s = Utils.getParagraph(value, atomLayout.getPaint(), mWidth);
            String newValue = "";
            if (s != null) {
                for (int i = 0; i < s.length - 1; i++) {
                    newValue += s[i] + "\n";
                }
                newValue += s[s.length - 1];
            }
            value = newValue;
        }
        // The view always receives the processed text, which is also returned to the caller.
        atomLayout.setText(value);
        return value;
    }

    /**
     * 阴影相关属性
     */
    public void applyShadow(TextView atomLayout) {
        if (textEffectHandler.checkSpecialEffect(Effect.SHOWDOW)) {
            textEffectHandler.shadow(atomLayout);
        }
    }

    /**
     * 相关属性判断并赋值
     */
    public void checkEffectsProperty(Element ele, TextView tv, FontLayout layout) {
        // Either shadow attribute turns the shadow on.
        if (ele.hasAttribute("shadowcolor")) {
            textEffectHandler.setShadow(true);
            String color = ele.getAttribute("shadowcolor");
            int intColor = Utils.getColorFromStr(color);
            textEffectHandler.setShadowColor(intColor);
        }
        if (ele.hasAttribute("shadowoffset")) {
            textEffectHandler.setShadow(true);
            String offset = ele.getAttribute("shadowoffset");
            // Only "(x,y)" with exactly one comma is used. "(2, 3)" drops the parentheses, trims,
            // parses 2 and 3 and scales each. Other shapes are ignored, and non-integer parts
            // throw NumberFormatException.
            if (offset.startsWith("(") && offset.endsWith(")")) {
                if (offset.split(",").length == 2) {
                    String[] offsets = offset.split(",");
                    int x = Utils.defaultToScreen(Integer.parseInt(offsets[0]
                            .substring(1, offsets[0].length()).trim()));
                    int y = Utils.defaultToScreen(Integer.parseInt(offsets[1]
                            .substring(0, offsets[1].length() - 1).trim()));
                    textEffectHandler.setShadowX(x);
                    textEffectHandler.setShadowY(y);
                }
            }
        }
        // The line count goes to both the handler and the FontLayout; a non-integer value throws
        // NumberFormatException.
        if (ele.hasAttribute("numlines")) {
            int i = Integer.parseInt(ele.getAttribute("numlines"));
            textEffectHandler.setLineNum(i);
            layout.setLineNumber(i);
        }
        if (ele.hasAttribute("linebreakmode")) {
            // valueOf throws IllegalArgumentException for any name that is not a BreakMode
            // constant.
            String mode = ele.getAttribute("linebreakmode");
            textEffectHandler
                    .setBreakMode(BreakMode.valueOf(mode));
        }
        if (ele.hasAttribute("loop")) {
            // loop without numlines forces the view to a single line.
            if (!ele.hasAttribute("numlines")) {
                tv.setSingleLine(true);
            }
            boolean loop = Boolean.parseBoolean(ele.getAttribute("loop"));
            textEffectHandler.setLoop(loop);
        }
        if (ele.hasAttribute("velocity")) {
            // The speed is scaled by Utils.defaultToScreen like the other pixel values.
            int v = Utils.defaultToScreen(Integer.parseInt(ele
                    .getAttribute("velocity")));
            textEffectHandler.setScrollSpeed(v);
        }
    }

    /**
     * 设置文字截取方式
     *
     * @param where null 不截取；TruncateAt.MARQUEE 文字走动；
     *              TruncateAt.START 前截取；TruncateAt.MIDDLE 中截取；
     *              其他(TruncateAt.TAIL) 后截取
     */
    public void setEllipsize(TruncateAt where) {
        // MARQUEE only turns on looping and leaves the current break mode unchanged.
        if (where == null) {
            textEffectHandler.setBreakMode(BreakMode.none);
        } else if (where.equals(TruncateAt.MARQUEE)) {
            textEffectHandler.setLoop(true);// 走动
        } else if (where.equals(TruncateAt.MIDDLE)) {
            textEffectHandler.setBreakMode(BreakMode.middle);
        } else if (where.equals(TruncateAt.START)) {
            textEffectHandler.setBreakMode(BreakMode.head);
        } else {// TruncateAt.TAIL
            textEffectHandler.setBreakMode(BreakMode.tail);
        }
    }

    /**
     * Sets one line on the handler and the layout only; the TextView itself is not changed here.
     */
    public void setSingleLine(FontLayout layout) {
        textEffectHandler.setLineNum(1);
        layout.setLineNumber(1);
    }
}
