/*
 * Holds the settings of three optional text effects for an Android TextView: a limited line count
 * with an ellipsis, horizontal scrolling of a single line, and a drop shadow. Setters only store
 * raw values; checkSpecialEffect must be called for an effect to compute the active flag that
 * handleFixedLineNum, loop and shadow read, and again after the settings change.
 * handleFixedLineNum wraps text with Utils.getParagraph, picks a line limit from lineNum and the
 * available height, and hands overflowing text to ellipsizeText. loop moves the view's scroll
 * position over time and requests redraws.
 */
package com.zalnolia.emp.gui.atom.property.handle;

import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.zalnolia.emp.tool.Utils;

public class TextEffectHandler {

    /**
     * Values of 0 or less count as no fixed line count in checkSpecialEffect and
     * handleFixedLineNum.
     */
    private int lineNum = -1;
    private boolean fixedLineNumActive = false;
    /**
     * Null means no explicit mode, so handleFixedLineNum uses defaultBreakMode with lineNum; a
     * non-null mode also turns on height-based limiting.
     */
    private BreakMode breakMode = null;
    private BreakMode defaultBreakMode = BreakMode.tail;
    /**
     * Static, so setEllipsisChars changes the marker for every instance.
     */
    private static String ellipsisChars = "...";
    private boolean loopActive = false;
    private boolean loopEnabled = false;
    /**
     * Current horizontal scroll position in pixels, passed to View.scrollTo.
     */
    private int scrollOffset = 0;
    /**
     * -1 means no step yet, so the first loop call steps at once.
     */
    private long lastScrollTime = -1;
    /**
     * Pixels moved per step; the sign is the direction and 0 stops movement.
     */
    private int scrollDirection = 1;
    /**
     * Milliseconds between steps, derived from the speed by setScrollSpeed.
     */
    private int scrollInterval = 50;
    private int scrollSpeed = 20;
    private boolean shadowActive = false;
    private boolean shadowEnabled = false;
    private int shadowRadius = 1;
    private int shadowX = 0;
    private int shadowY = -1;
    private int shadowColor = 0;

    /**
     * 返回字符串末尾count个字符的逆序
     *
     * @param str   String
     * @param count int
     * @return String
     */
    private String reverseTail(String str, int count) {
        // Walks backwards from the end, so count must not exceed the length; reverseTail("abcde",
        // 3) gives "edc", and a count equal to the length reverses the whole string.
        StringBuffer s = new StringBuffer();
        int strLength = str.length();
        for (int i = 0; i < count; i++) {
            s.append(str.charAt(strLength - 1 - i));
        }
        return s.toString();
    }

    private String ellipsizeText(String text, String[] srcArray, Paint paint, int width, int lineNum, BreakMode breakMode) {

        String result = new String();
        String firstPart, midPart, lastPart;
        int header, charHeight;
        // Estimates characters per line from the width of one "a"; width 200 with "a" measuring 10
        // gives 20.
        charHeight = (int) (width / paint.measureText("a"));//每行的字符数，安卓测量的时候的是要有双引号的且是全半角有差异

        switch (breakMode) {
            case head: {
                // Takes enough trailing characters for lineNum lines plus half a line of slack; 20
                // characters per line and 2 lines give 50.
                int headerLength = Math.min(charHeight / 2 + charHeight * lineNum, text.length());
                String reverseText = reverseTail(text, headerLength);
                // Wrapping the reversed text makes lines break from the end, so element 0 is the
                // last shown line, reversed, and element lineNum - 1 the first.
                String[] reverseArray = Utils.getParagraph(reverseText, paint, width);//直接拿反向的进行拆分，计算每行的最多显示的内容
                firstPart = reverseTail(reverseArray[lineNum - 1], reverseArray[lineNum - 1].length());//最后一行

                for (int i = 1; i < lineNum - 1; i++) {
                    result = result + reverseTail(reverseArray[lineNum - 1 - i], reverseArray[lineNum - 1 - i].length()) + "\n";
                }
                if (lineNum > 1) {
                    result = result + reverseTail(reverseArray[0], reverseArray[0].length());//第一行
                }

                header = 0;
                // Drops leading characters of the first shown line until the rest plus the
                // ellipsis fits the width.
                while (paint.measureText(firstPart.subSequence(header, firstPart.length()).toString()) > (width - paint.measureText(ellipsisChars))
                        && header < firstPart.length()) {
                    header++;
                }
                String resultPostfix = "";
                if (lineNum > 1) {
                    resultPostfix = "\n" + result;
                } else {
                    resultPostfix = result;
                }
                result = ellipsisChars.concat(firstPart.subSequence(header, firstPart.length()).toString()).concat(resultPostfix);
                break;
            }
            case middle: {
                // lineNum / 2 is integer division, so 3 lines at 20 characters take 30 characters
                // from each end and 4 lines take 50.
                int headerLength = Math.min((int) (charHeight * (lineNum / 2 + 0.5F)), text.length());
                String reverseText = reverseTail(text, headerLength);//文本反向
                String[] headerArray = Utils.getParagraph(text.substring(0, headerLength - 1), paint, width);
                String[] lastArray = Utils.getParagraph(reverseText, paint, width);
                String resultPrefix = "";

                for (int i = 0; i < (lineNum - 1) / 2; i++) {
                    resultPrefix = resultPrefix + headerArray[i] + "\n";
                }
                for (int i = (lineNum - 1) / 2 + 1; i < lineNum - 1; i++) {
                    result = result + reverseTail(lastArray[lineNum - 1 - i], lastArray[lineNum - 1 - i].length()) + "\n";
                }

                if (lineNum > 1) {
                    result = result + reverseTail(lastArray[0], lastArray[0].length());
                }

                midPart = headerArray[(lineNum - 1) / 2];
                // With an even count the middle line is start text cut at its end; with an odd
                // count a cut start and a cut end meet around the ellipsis.
                if (lineNum % 2 == 0) {
                    header = midPart.length();
                    while (paint.measureText(midPart.subSequence(0, header).toString()) > (width - paint.measureText(ellipsisChars)) && header >= 0) {
                        header--;
                    }
                    result = resultPrefix.concat(midPart.subSequence(0, header).toString().concat(ellipsisChars).concat("\n")).concat(result);
                } else {
                    // The end line that falls at the middle position; for lineNum 1 this is
                    // lastArray[0], the final line of text.
                    lastPart = reverseTail(lastArray[lineNum - 1 - (lineNum - 1) / 2], lastArray[lineNum - 1 - (lineNum - 1) / 2].length());

                    int length = Math.min(midPart.length(), lastPart.length());
                    header = length;
                    int tail = 0;
                    // Both sides are cut to a common length, then each loop pass removes one
                    // character from each side until both plus the ellipsis fit.
                    firstPart = midPart.substring(0, length);
                    lastPart = lastPart.substring(lastPart.length() - length, lastPart.length());
                    while (paint.measureText(firstPart.subSequence(0, header).toString()) + paint.measureText(lastPart.subSequence(tail, length).toString()) > (width - paint.measureText(ellipsisChars)) && header >= 0 && tail < length) {
                        header--;
                        tail++;
                    }
                    String resultPostfix = "";
                    if (lineNum > 1) {
                        resultPostfix = "\n" + result;
                    } else {
                        resultPostfix = result;
                    }
                    result = resultPrefix.concat(firstPart.subSequence(0, header).toString().concat(ellipsisChars).concat(lastPart.subSequence(tail, length).toString())).concat(resultPostfix);
                }
                break;
            }
            case tail: {
                for (int i = 0; i < lineNum - 1; i++) {
                    result = result + srcArray[i] + "\n";
                }

                midPart = srcArray[lineNum - 1];
                header = midPart.length();
                // Removes characters from the end of the last shown line until it plus the
                // ellipsis fits the width.
                while (paint.measureText(midPart.subSequence(0, header).toString()) > (width - paint.measureText(ellipsisChars)) && header >= 0) {
                    header--;
                }
                result = result + midPart.subSequence(0, header).toString().concat(ellipsisChars);
                break;
            }
            case none:
            default: {
                // Cuts after lineNum wrapped lines with no ellipsis.
                for (int i = 0; i < lineNum - 1; i++) {
                    result = result + srcArray[i] + "\n";
                }
                result = result + srcArray[lineNum - 1];
                break;
            }
        }
        return result;
    }

    /**
     * Joins with newlines and expects at least one element.
     */
    private String joinLines(String[] lines) {
        String s = "";
        for (int i = 0; i < lines.length - 1; i++) {
            s = s + lines[i] + "\n";
        }

        return s + lines[lines.length - 1];
    }

    public static void setEllipsisChars(String s) {
        ellipsisChars = s;
    }

    public boolean checkSpecialEffect(TextEffectHandler.Effect flag) {
        boolean result = false;
        // Active when either a positive line count or a break mode is set.
        if (flag.equals(TextEffectHandler.Effect.FIXEDLINENUM)) {
            this.fixedLineNumActive = this.lineNum > 0 || this.breakMode != null;
            result = this.fixedLineNumActive;
        } else if (flag.equals(TextEffectHandler.Effect.LOOP)) {
            // loopActive, which loop reads, also needs lineNum 1, but the returned value is
            // loopEnabled alone.
            this.loopActive = this.loopEnabled && this.lineNum == 1;
            result = this.loopEnabled;
        } else if (flag.equals(TextEffectHandler.Effect.SHOWDOW)) {
            // Needs shadows enabled, a nonzero color and a nonzero offset on at least one axis.
            this.shadowActive = this.shadowEnabled && this.shadowColor != 0 && (this.shadowX != 0 || this.shadowY != 0);
            result = this.shadowActive;
        }
        return result;
    }

    public TextEffectHandler.BreakMode getBreakMode() {
        return this.breakMode;
    }

    public int getLineNum() {
        return this.lineNum;
    }

    public int getScrollSpeed() {
        return this.scrollSpeed;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public int getShadowRadius() {
        return this.shadowRadius;
    }

    public int getShadowX() {
        return this.shadowX;
    }

    public int getShadowY() {
        return this.shadowY;
    }

    /**
     * Returns originalText unchanged unless checkSpecialEffect activated FIXEDLINENUM; text within
     * the limit comes back rewrapped with newlines.
     */
    public String handleFixedLineNum(String originalText, Paint paint, int width, int height) {
        String result = originalText;
        if (this.fixedLineNumActive) {
            String[] stringArray = Utils.getParagraph(originalText, paint, width);
            // Only a line count: it is the limit and defaultBreakMode chooses where the ellipsis
            // goes.
            if (this.lineNum > 0 && this.breakMode == null) {
                if (this.lineNum >= stringArray.length) {
                    result = this.joinLines(stringArray);
                } else {
                    result = this.ellipsizeText(originalText, stringArray, paint, width, lineNum, defaultBreakMode);
                }
            } else if (this.lineNum <= 0 && this.breakMode != null) {
                // Only a break mode: the limit is how many lines fit the height, at least 1;
                // ascent is negative, so height 100 with ascent -16 and bottom 4 gives 5 lines.
                int maxLines = (int) ((float) height / (paint.getFontMetrics().bottom - paint.getFontMetrics().ascent));
                maxLines = maxLines > 1 ? maxLines : 1;
                if (maxLines >= stringArray.length) {
                    result = this.joinLines(stringArray);
                } else {
                    result = this.ellipsizeText(originalText, stringArray, paint, width, maxLines, breakMode);
                }
            } else {
                // Both set: the smaller of the height-based limit and lineNum, at least 1.
                int maxLines = (int) ((float) height / (paint.getFontMetrics().bottom - paint.getFontMetrics().ascent));
                maxLines = maxLines < this.lineNum ? maxLines : this.lineNum;
                maxLines = maxLines > 1 ? maxLines : 1;
                if (maxLines >= stringArray.length) {
                    result = this.joinLines(stringArray);
                } else {
                    result = this.ellipsizeText(originalText, stringArray, paint, width, maxLines, breakMode);
                }
            }
        }
        return result;
    }

    public void loop(View view, String content, Paint paint, int viewWidth) {
        if (this.loopActive) {
            // Math.abs lets a backward clock change still count as elapsed time.
            if (this.lastScrollTime == -1 || Math.abs(System.currentTimeMillis() - this.lastScrollTime) >= this.scrollInterval) {
                if (content.length() > 0) {
                    this.scrollOffset += this.scrollDirection;
                    this.lastScrollTime = System.currentTimeMillis();
                    // Moving forward, once the offset passes the text width the text restarts from
                    // the right at -viewWidth; moving backward it jumps from -viewWidth to the
                    // text width.
                    if (this.scrollDirection > 0 && (float) this.scrollOffset >= paint.measureText(content)) {
                        this.scrollOffset = -viewWidth;
                    } else if (this.scrollDirection < 0 && this.scrollOffset <= -viewWidth) {
                        this.scrollOffset = (int) paint.measureText(content);
                    }
                    view.scrollTo(this.scrollOffset, 0);
                }
            }
            // Requests a redraw on every active call, even when no step was due or the content is
            // empty.
            view.postInvalidate();
        }
    }

    public void setBreakMode(TextEffectHandler.BreakMode breakMode) {
        this.breakMode = breakMode;
    }

    public void setDefaultBreakMode(TextEffectHandler.BreakMode breakMode) {
        this.defaultBreakMode = breakMode;
    }

    public void setLineNum(int lineNum) {
        this.lineNum = lineNum;
    }

    public void setLoop(boolean enabled) {
        this.loopEnabled = enabled;
    }

    public void setScrollSpeed(int speed) {
        this.scrollSpeed = speed;
        this.scrollDirection = Integer.signum(speed);
        // Speed 0 leaves direction 0, so loop steps move nothing, and the interval keeps its last
        // value.
        if (speed == 0) {
            return;
        }

        // This is 1000 / |speed| ms per one-pixel step; speed 20 gives 50 ms.
        this.scrollInterval = 1000 * this.scrollDirection / speed;
        // Below 5 ms the interval is held at 5 and the step grows instead: speed 500 gives 5 ms
        // steps of 500 * 5 / 1000 = 2 pixels, with integer division truncating.
        if (this.scrollInterval < 5) {
            this.scrollInterval = 5;
            this.scrollDirection = this.scrollSpeed * this.scrollInterval / 1000;
        }
    }

    public void setShadow(boolean shadow) {
        this.shadowEnabled = shadow;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
    }

    public void setShadowX(int shadowX) {
        this.shadowX = shadowX;
    }

    public void setShadowY(int shadowY) {
        this.shadowY = shadowY;
    }

    public void shadow(TextView textView) {
        // Does nothing unless checkSpecialEffect activated SHOWDOW.
        if (this.shadowActive) {
            textView.setShadowLayer((float) this.shadowRadius, (float) this.shadowX, (float) this.shadowY, this.shadowColor);
        }
    }

    /**
     * Where handleFixedLineNum puts the ellipsis; none cuts the lines with no marker.
     */
    public enum BreakMode {
        head,
        tail,
        middle,
        none
    }

    public enum Effect {
        FIXEDLINENUM,
        LOOP,
        SHOWDOW
    }
}
