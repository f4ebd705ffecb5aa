/*
 * Displays HTML-formatted text taken from an element's text content and rewraps it to a given
 * width. onBindElement must run first, because it joins the element's text and CDATA children,
 * parses them as HTML into a spannable builder and creates the layout that formatText reads.
 * formatText then measures the text one character at a time and inserts explicit line breaks where
 * wrapping would occur. It also sizes the passed rectangle to the result and pushes the new text
 * to the view, either directly or through a queued GUI task.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalnolia.emp.HtmlSpanSupport;
import com.zalnolia.emp.RichTextImageGetter;
import com.zalnolia.emp.RichTextStrikeTagHandler;
import com.zalnolia.emp.RichTextRefresher;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.FormatLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <b>功能：</b>富文本控件<br>
 */
public class RichText extends TextView implements GUIView {
    private SpannableStringBuilder spannableText;
    private FormatLayout formatLayout;
    private Context context;

    public RichText(Context context) {
        super(context);
        this.context = context;
        this.setEnabled(true);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        // Link movement lets links inside the parsed spans respond to taps while the view itself
        // stays unfocusable.
        this.setMovementMethod(LinkMovementMethod.getInstance());
    }

    // 返回TextView文本
    public static SpannableStringBuilder getSpannableText(RichText richText) {
        // Returns the builder held by the view itself, so edits made through it change the text
        // that formatText works on.
        return richText.spannableText;
    }

    public Rect formatText(Rect rect) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(rect.width(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(
                ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED);
        // This off-screen TextView is used only for measuring; it gets the same font style so that
        // its line count matches what this view would show.
        TextView temp = new TextView(context);
        formatLayout.getFontStyle().applyStyle(null, temp);
        HtmlSpanSupport.bindRender(this.formatLayout.getEMPRender());
        // 逐字测量，在自动换行的位置插入换行符
        List<Integer> newLine = new ArrayList<Integer>();
        int i = 0;
        int j = 1;
        // i marks the start of the current visual line and j the exclusive end of the span being
        // tested; a literal newline starts a new line without measuring. When adding the character
        // at j-1 makes the span wrap to two lines, j-1 is recorded as a break and becomes the new
        // line start, and j is left unchanged so that character is measured again as the first of
        // the next line.
        while (j <= spannableText.length()) {
            CharSequence text = spannableText.subSequence(i, j);
            String word = spannableText.subSequence(j - 1, j).toString();
            if (word.equals("\n")) {
                i = j;
                j++;
                continue;
            }
            temp.setText(text);
            temp.measure(widthSpec, heightSpec);
            int limit = temp.getLineCount();
            android.view.ViewGroup.LayoutParams lay = new android.view.ViewGroup.LayoutParams(temp.getMeasuredWidth(),
                    temp.getMeasuredHeight());
            temp.setLayoutParams(lay);
            if (limit > 1) {
                newLine.add(j - 1);
                i = j - 1;
            } else {
                j++;
            }
        }
        for (int k = 0; k < newLine.size(); k++) {
            // Each earlier insertion shifts later positions by one, hence the +k: breaks recorded
            // at 10 and 20 are inserted at 10 and 21.
            spannableText.insert(newLine.get(k) + k, "\n");
        }
        newLine.clear();

        TextView temp2 = new TextView(context);
        temp2.setText(spannableText);
        int width = Math.min(rect.width(), View.MeasureSpec.makeMeasureSpec(-3, View.MeasureSpec.UNSPECIFIED));
        rect.set(formatLayout.getFontStyle().measureText(temp2, width, heightSpec));
        // On thread id 1 the text is set directly; any other thread queues a RichTextRefresher
        // with the render's GUI factory instead of touching the view.
        if (Thread.currentThread().getId() == 1) {
            this.setText(spannableText);
        } else {
            this.formatLayout.getEMPRender().getGUIFactory().addGUITask(new RichTextRefresher(RichText.this));
        }
        return rect;
    }

    public void onBindElement(Element owner) {
        this.formatLayout = new FormatLayout(this, null);
        BgStyle bg = new BgStyle(26);
        this.formatLayout.setStyle(bg);

        // 获得纯文本
        NodeList list = owner.getChildNodes();
        int length = list.getLength();
        String text = "";
        for (int i = 0; i < length; i++) {
            Node item = list.item(i);
            int type = item.getNodeType();
            if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE) {
                String value = item.getNodeValue();
                if (!Utils.isEmpty(value)) {
                    text = text.concat(value);
                }
            }
        }

        // The joined text is stored in the element's text attribute before HTML parsing, so the
        // attribute keeps the raw markup.
        owner.setAttribute("text", text);
        CharSequence sp = HtmlSpanSupport.fromHtml(text,
                new RichTextImageGetter(this), new RichTextStrikeTagHandler(this));
        spannableText = new SpannableStringBuilder(sp);
        setText(spannableText);
    }

    public Layout onBuildLayout() {
        return this.formatLayout;
    }
}
