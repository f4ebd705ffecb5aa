/*
 * Converts an HTML string into a styled Spanned by acting as the SAX content handler for a TagSoup
 * parser, which calls startElement, endElement and characters in document order once parseHtml
 * feeds it the string. Most start tags drop a zero-width marker object at the current end of the
 * text builder. The matching end tag finds the newest marker of that class, removes it and lays a
 * real style span over the text appended in between. Block tags insert blank lines, img inserts a
 * placeholder character with an ImageSpan, and unrecognised tags go to the optional TagHandler.
 * Anchors and fonts also pass static state (the pending onclick script and recorded font-color
 * ranges) from their open call to their close call, and after parsing, paragraph-style spans are
 * trimmed and given paragraph flags.
 */
package com.zalnolia.emp;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * One instance parses one string: text is never reset, so everything appended by the callbacks
 * accumulates in it and is what parseHtml returns.
 */
class HtmlTextParser implements ContentHandler {
    private String html;
    private SpannableStringBuilder text;
    private HtmlSpanSupport.ImageGetter imageResolver;

    private HtmlSpanSupport.TagHandler tagHandler;
    private XMLReader xmlReader;
    /**
     * Indexed by zero-based heading level, so h1 uses 45 and h6 uses 20; each value is passed
     * through Utils.getFontSize before it becomes a pixel size.
     */
    private static final int[] HEADING_SIZES = new int[]{
            45, 40, 35, 30, 25, 20};
    /**
     * Lowercase names mapped to 24-bit RGB values without alpha; closeFontSpan ORs in full alpha
     * before using them.
     */
    private static HashMap COLOR_NAMES = buildColorMap();
    /**
     * Static and shared by every ScriptUrlSpan for running onclick scripts, so setRenderer has to
     * be called before such a link is clicked.
     */
    private static EMPRender renderer;

    /**
     * The parser is only stored here as the XMLReader; parseHtml is what connects it to this
     * handler.
     */
    public HtmlTextParser(String html, HtmlSpanSupport.ImageGetter imageResolver,
                          HtmlSpanSupport.TagHandler tagHandler, Parser parser) {
        this.html = html;
        this.text = new SpannableStringBuilder();
        this.imageResolver = imageResolver;
        this.tagHandler = tagHandler;
        this.xmlReader = parser;
    }

    /**
     * Named colors are matched case-insensitively through COLOR_NAMES, so "Red" gives 0xFF0000.
     * Any other string goes to Utils.convertValueToInt with -1 as the default, and a
     * NumberFormatException also leaves -1, which the caller treats as no usable color.
     */
    private static int parseColor(String colorString) {
        int color = -1;

        Integer colorInt = (Integer) COLOR_NAMES.get(colorString.toLowerCase());
        if (colorInt != null) {
            color = colorInt.intValue();
        } else {
            try {
                color = Utils.convertValueToInt(colorString, -1);
            } catch (NumberFormatException nfe) {
                // do nothing
            }
        }
        return color;
    }

    /**
     * Returns the last span of the given kind over the whole text, or null when there is none; the
     * open/close pairing relies on that last entry being the innermost marker still open.
     */
    private static Object findLastSpan(Spanned text, Class kind) {
        Object[] spans = text.getSpans(0, text.length(), kind);
        return spans.length == 0 ? null : spans[spans.length - 1];
    }

    private static HashMap buildColorMap() {
        HashMap map = new HashMap();
        map.put("aqua", 0x00FFFF);
        map.put("black", 0x000000);
        map.put("blue", 0x0000FF);
        map.put("fuchsia", 0xFF00FF);
        map.put("green", 0x008000);
        map.put("grey", 0x808080);
        map.put("lime", 0x00FF00);
        map.put("maroon", 0x800000);
        map.put("navy", 0x000080);
        map.put("olive", 0x808000);
        map.put("purple", 0x800080);
        map.put("red", 0xFF0000);
        map.put("silver", 0xC0C0C0);
        map.put("teal", 0x008080);
        map.put("white", 0xFFFFFF);
        map.put("yellow", 0xFFFF00);
        return map;
    }

    /**
     * Makes the text end in exactly two newlines without ever adding a third. Empty text gets
     * nothing, text ending in one newline gets one more, and text already ending in two is left
     * alone; otherwise two are appended. So "<p>a</p><p>b</p>" gives "a\n\nb\n\n": the second
     * start tag adds nothing because the first end tag already left two newlines.
     */
    private static void appendBlankLine(SpannableStringBuilder text) {
        int len = text.length();

        if (len == 0) {
            return;
        }

        if (len >= 1 && text.charAt(len - 1) == '\n') {
            if (len >= 2 && text.charAt(len - 2) == '\n') {
                return;
            }

            text.append("\n");
            return;
        }

        text.append("\n\n");
    }

    /**
     * Closes a marker opened by openSpan. The newest marker of spanClass supplies the start offset
     * and is always removed. The replacement span is set from that start to the current end only
     * if text was appended in between, so an empty element such as <b></b> leaves no style span.
     */
    private static void replaceSpan(SpannableStringBuilder text, Class spanClass, Object span) {
        int len = text.length();
        Object repl = findLastSpan(text, spanClass);
        int where = text.getSpanStart(repl);

        text.removeSpan(repl);

        if (where != len) {
            text.setSpan(span, where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * SPAN_MARK_MARK keeps this zero-length marker at its offset while later text is appended
     * after it, so its start still records where the element began.
     */
    private static void openSpan(SpannableStringBuilder text, Object mark) {
        int len = text.length();
        text.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    /**
     * Keeps the color, face and size attributes (any of them may be null) in a marker until
     * closeFontSpan knows the element's extent and applies them.
     */
    private static void openFontSpan(SpannableStringBuilder text, Attributes attrs) {
        String color = attrs.getValue("", "color");
        String face = attrs.getValue("", "face");
        String size = attrs.getValue("", "size");
        int len = text.length();
        text.setSpan(new FontAttributes(color, face, size), len, len, Spannable.SPAN_MARK_MARK);
    }

    /**
     * Appends one object-replacement character that carries an ImageSpan for src. The ImageGetter
     * receives all of the tag's attributes; if there is no getter or it returns null, the
     * ic_launcher drawable is looked up through the static AndroidEMPBuilder context and used
     * instead.
     */
    private static void appendImage(SpannableStringBuilder text, Attributes attrs,
                                    HtmlSpanSupport.ImageGetter image) {
        Drawable dr = null;
        String src = attrs.getValue("", "src");

        if (image != null) {
            dr = image.getDrawable(attrs);
        }

        if (dr == null) {
            // 添加一张默认图片
            Context context = AndroidEMPBuilder.mContext;
            int resourcesId = Utils.getResourcesId(context, "ic_launcher", "drawable");
            dr = context.getResources().getDrawable(resourcesId);
            // A drawable's bounds start out empty, so the fallback image is given its intrinsic
            // size; a drawable from the getter keeps whatever bounds the getter set.
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
        }

        int len = text.length();
        text.append("\uFFFC");
        text.setSpan(new ImageSpan(dr, src), len, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Marker for an open h1 to h6 element; level is zero-based and indexes HEADING_SIZES.
     */
    static class HeadingLevel {
        private int level;

        public HeadingLevel(int level) {
            this.level = level;
        }
    }

    /**
     * Empty marker classes whose type is all that matters: replaceSpan finds the open tag by
     * class, and several tags share one class, for example em, cite, dfn and i all use ItalicTag.
     */
    static class ItalicTag {
        private ItalicTag() {
        }
    }

    static class MonospaceTag {
        private MonospaceTag() {
        }
    }

    static class QuoteTag {
        private QuoteTag() {
        }
    }

    static class SuperscriptTag {
        private SuperscriptTag() {
        }
    }

    static class SubscriptTag {
        private SubscriptTag() {
        }
    }

    static class UnderlineTag {
        private UnderlineTag() {
        }
    }

    static class BoldTag {
        private BoldTag() {
        }
    }

    static class BigTag {
        private BigTag() {
        }
    }

    static class SmallTag {
        private SmallTag() {
        }
    }

    /**
     * Marker for an open anchor; href is never null because openLink substitutes an empty string.
     */
    static class LinkTarget {
        public String href;

        public LinkTarget(String href) {
            this.href = href;
        }
    }

    static class FontAttributes {
        public String color;
        public String face;
        public String size;

        public FontAttributes(String color, String face, String size) {
            this.color = color;
            this.face = face;
            this.size = size;
        }

        public boolean hasSize() {
            return ! Utils.isEmpty(size);
        }

        /**
         * Pulls the number out of the size attribute with Utils.getNumberFromValue, then scales it
         * with Utils.getFontSize, the same scaling that headings use.
         */
        public int getFontPixelSize() {
            return Utils.getFontSize(Utils.getNumberFromValue(size));
        }
    }

    public static void setRenderer(EMPRender renderer2) {
        renderer = renderer2;
    }

    /**
     * Dispatches end tags case-insensitively, and each styled tag closes the marker class its
     * start tag opened, so this chain and handleStartTag must stay in step. Blockquote and
     * headings append their trailing blank line before the marker is converted, so the range first
     * includes those newlines; closeHeading trims them, and parseHtml trims one from the quote.
     */
    private void handleEndTag(String tag) {
        if (tag.equalsIgnoreCase("br")) {
            appendLineBreak(text);
        } else if (tag.equalsIgnoreCase("p")) {
            appendBlankLine(text);
        } else if (tag.equalsIgnoreCase("div")) {
            appendBlankLine(text);
        } else if (tag.equalsIgnoreCase("strong")) {
            replaceSpan(text, BoldTag.class, new StyleSpan(Typeface.BOLD));
        } else if (tag.equalsIgnoreCase("b")) {
            replaceSpan(text, BoldTag.class, new StyleSpan(Typeface.BOLD));
        } else if (tag.equalsIgnoreCase("em")) {
            replaceSpan(text, ItalicTag.class, new StyleSpan(Typeface.ITALIC));
        } else if (tag.equalsIgnoreCase("cite")) {
            replaceSpan(text, ItalicTag.class, new StyleSpan(Typeface.ITALIC));
        } else if (tag.equalsIgnoreCase("dfn")) {
            replaceSpan(text, ItalicTag.class, new StyleSpan(Typeface.ITALIC));
        } else if (tag.equalsIgnoreCase("i")) {
            replaceSpan(text, ItalicTag.class, new StyleSpan(Typeface.ITALIC));
        } else if (tag.equalsIgnoreCase("big")) {
            replaceSpan(text, BigTag.class, new RelativeSizeSpan(1.25f));
        } else if (tag.equalsIgnoreCase("small")) {
            replaceSpan(text, SmallTag.class, new RelativeSizeSpan(0.8f));
        } else if (tag.equalsIgnoreCase("font")) {
            closeFontSpan(text);
        } else if (tag.equalsIgnoreCase("blockquote")) {
            appendBlankLine(text);
            replaceSpan(text, QuoteTag.class, new QuoteSpan());
        } else if (tag.equalsIgnoreCase("tt")) {
            replaceSpan(text, MonospaceTag.class, new TypefaceSpan("monospace"));
        } else if (tag.equalsIgnoreCase("a")) {
            closeLink(text);
        } else if (tag.equalsIgnoreCase("u")) {
            replaceSpan(text, UnderlineTag.class, new UnderlineSpan());
        } else if (tag.equalsIgnoreCase("sup")) {
            replaceSpan(text, SuperscriptTag.class, new SuperscriptSpan());
        } else if (tag.equalsIgnoreCase("sub")) {
            replaceSpan(text, SubscriptTag.class, new SubscriptSpan());
        } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h'
                && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            appendBlankLine(text);
            closeHeading(text);
        } else if (tag.equalsIgnoreCase("img")) {
            // the image was already added at the start tag
        } else {
            // Unrecognised tags are dropped silently when no TagHandler was supplied, although
            // their text content is still appended.
            if (tagHandler != null) {
                tagHandler.handleTag(false, tag, text, xmlReader);
            }
        }
    }

    /**
     * Block-level start tags append the blank line before placing a marker, so the marker lands
     * after the separator; inline start tags only place a marker at the current end.
     */
    private void handleStartTag(String tag, Attributes attributes) {
        if (tag.equalsIgnoreCase("br")) {
            // We don't need to handle this. TagSoup will ensure that there's a </br> for each <br>
            // so we can safely emite the linebreaks when we handle the close tag.
        } else if (tag.equalsIgnoreCase("p")) {
            appendBlankLine(text);
        } else if (tag.equalsIgnoreCase("div")) {
            appendBlankLine(text);
        } else if (tag.equalsIgnoreCase("strong")) {
            openSpan(text, new BoldTag());
        } else if (tag.equalsIgnoreCase("b")) {
            openSpan(text, new BoldTag());
        } else if (tag.equalsIgnoreCase("em")) {
            openSpan(text, new ItalicTag());
        } else if (tag.equalsIgnoreCase("cite")) {
            openSpan(text, new ItalicTag());
        } else if (tag.equalsIgnoreCase("dfn")) {
            openSpan(text, new ItalicTag());
        } else if (tag.equalsIgnoreCase("i")) {
            openSpan(text, new ItalicTag());
        } else if (tag.equalsIgnoreCase("big")) {
            openSpan(text, new BigTag());
        } else if (tag.equalsIgnoreCase("small")) {
            openSpan(text, new SmallTag());
        } else if (tag.equalsIgnoreCase("font")) {
            openFontSpan(text, attributes);
        } else if (tag.equalsIgnoreCase("blockquote")) {
            appendBlankLine(text);
            openSpan(text, new QuoteTag());
        } else if (tag.equalsIgnoreCase("tt")) {
            openSpan(text, new MonospaceTag());
        } else if (tag.equalsIgnoreCase("a")) {
            openLink(text, attributes);
        } else if (tag.equalsIgnoreCase("u")) {
            openSpan(text, new UnderlineTag());
        } else if (tag.equalsIgnoreCase("sup")) {
            openSpan(text, new SuperscriptTag());
        } else if (tag.equalsIgnoreCase("sub")) {
            openSpan(text, new SubscriptTag());
        } else if (tag.length() == 2 && Character.toLowerCase(tag.charAt(0)) == 'h'
                && tag.charAt(1) >= '1' && tag.charAt(1) <= '6') {
            appendBlankLine(text);
            // For "h3", tag.charAt(1) - '1' gives level 2, and closeHeading then uses
            // HEADING_SIZES[2] = 35.
            openSpan(text, new HeadingLevel(tag.charAt(1) - '1'));
        } else if (tag.equalsIgnoreCase("img")) {
            // The image is inserted completely at the start tag, so the end tag has nothing left
            // to do.
            appendImage(text, attributes, imageResolver);
        } else {
            if (tagHandler != null) {
                tagHandler.handleTag(true, tag, text, xmlReader);
            }
        }
    }

    private static void appendLineBreak(SpannableStringBuilder text) {
        text.append("\n");
    }

    /**
     * Alternating start and end offsets of colored font elements that close while an anchor is
     * open. openLink creates the list and closeLink sets it back to null, so font colors outside
     * an anchor are not recorded; being static, it is shared by all instances.
     */
    private static List linkRanges;

    /**
     * Starts a fresh range list, marks where the anchor starts and stores the onclick attribute
     * (possibly null) in a static field for closeLink; opening another anchor before this one
     * closes replaces both values.
     */
    private static void openLink(SpannableStringBuilder text, Attributes attrs) {
        linkRanges = new ArrayList();
        String href = attrs.getValue("", "href");

        if (href == null) {
            href = "";
        }

        int len = text.length();
        text.setSpan(new LinkTarget(href), len, len, Spannable.SPAN_MARK_MARK);

        pendingOnClick = attrs.getValue("", "onclick");

    }

    /**
     * Link span that runs the onclick script through the static renderer when a script is present,
     * and otherwise opens the href with URLSpan's default behaviour; with both empty, a click only
     * marks the link as visited.
     */
    static class ScriptUrlSpan extends URLSpan {
        String scriptCode;
        boolean visited = false;

        public ScriptUrlSpan(String url, String scriptCode) {
            super(url);
            this.scriptCode = scriptCode;
        }

        @Override
        public void onClick(View widget) {
            if (!Utils.isEmpty(scriptCode)) {
                renderer.doLua(scriptCode);
            } else if (!Utils.isEmpty(getURL())) {
                super.onClick(widget);
            }
            // Marking the link visited and invalidating the widget makes the next draw use the
            // visited color from updateDrawState.
            visited = true;
            widget.invalidate();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
            if (!visited) {
                ds.setColor(Color.parseColor("#0000FF"));
            } else {
                ds.setColor(Color.parseColor("#800080"));
            }
        }
    }

    private static void closeFontSpan(SpannableStringBuilder text) {
        int len = text.length();
        Object obj = findLastSpan(text, FontAttributes.class);
        int where = text.getSpanStart(obj);
        text.removeSpan(obj);

        if (where != len) {
            FontAttributes attrs = (FontAttributes) obj;
            if (!TextUtils.isEmpty(attrs.color)) {
                if (attrs.color.startsWith("@")) {
                    Resources res = Resources.getSystem();
                    String name = attrs.color.substring(1);
                    int colorRes = res.getIdentifier(name, "color", "android");
                    if (colorRes != 0) {
                        ColorStateList colors = res.getColorStateList(colorRes);
                        text.setSpan(new TextAppearanceSpan(null, 0, 0, colors, null), where, len,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                } else {
                    int c = parseColor(attrs.color); // Use HTML.getTextColor() to
                    // get the form or the
                    // contextual color.
                    if (c != -1) {
                        // OR-ing in full alpha makes the color opaque, so "red" (0xFF0000) becomes
                        // 0xFFFF0000.
                        text.setSpan(new ForegroundColorSpan(c | 0xFF000000), where, len,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // Recorded whenever a color attribute is present, even one that did not resolve,
                // so that closeLink can set the font color again after the link span is added.
                if (linkRanges != null) {
                    linkRanges.add(where);
                    linkRanges.add(len);
                }
            }

            if (attrs.face != null) {
                text.setSpan(new TypefaceSpan(attrs.face), where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (attrs.hasSize()) {
                text.setSpan(new AbsoluteSizeSpan(attrs.getFontPixelSize(), false), where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * The onclick script of the anchor currently open, passed from openLink to closeLink.
     */
    private static String pendingOnClick;

    /**
     * The pending script is read and reset first, so it is used up even when the anchor is empty
     * and no span is created.
     */
    private static void closeLink(SpannableStringBuilder text) {
        String script = pendingOnClick;
        pendingOnClick = "";

        int len = text.length();
        Object obj = findLastSpan(text, LinkTarget.class);
        int where = text.getSpanStart(obj);
        text.removeSpan(obj);

        if (where != len) {
            LinkTarget a = (LinkTarget) obj;
            if (a.href != null) {

                text.setSpan(new ScriptUrlSpan(a.href, script), where, len,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // linkRanges holds pairs: an even index is a start and the next odd index is its
                // end. For ranges [2, 5], i = 0 sets start to 2, and at i = 1 the first
                // ForegroundColorSpan over 2..5 is removed and an equal one is set over exactly
                // 2..5, so it comes after the link span in span order.
                if (linkRanges != null && !linkRanges.isEmpty()) {
                    int start = 0;
                    for (int i = 0; i < linkRanges.size(); i++) {
                        // there are two content:start and end in the linkRanges.
                        if (i % 2 == 0) {
                            start = (Integer) linkRanges.get(i);
                            continue;
                        }
                        ForegroundColorSpan[] spans = text.getSpans(start,
                                (Integer) linkRanges.get(i),
                                ForegroundColorSpan.class);

                        if (spans != null && spans.length > 0) {
                            int foregroundColor = spans[0].getForegroundColor();
                            text.removeSpan(spans[0]);
                            text.setSpan(new ForegroundColorSpan(foregroundColor), start, (Integer) linkRanges.get(i),
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
        // Cleared on every path, so font colors closed after this anchor are no longer recorded.
        linkRanges = null;
    }

    /**
     * Trailing newlines (the blank line added by the end tag) are cut from the range before size
     * and bold are applied, so the heading style stops at its last visible character. For example,
     * "Title\n\n" starting at offset 0 is styled over 0..5.
     */
    private static void closeHeading(SpannableStringBuilder text) {
        int len = text.length();

        Object obj = findLastSpan(text, HeadingLevel.class);
        int where = text.getSpanStart(obj);
        text.removeSpan(obj);

        while (len > where && text.charAt(len - 1) == '\n') {
            len--;
        }

        if (where != len) {
            HeadingLevel h = (HeadingLevel) obj;
            text.setSpan(new AbsoluteSizeSpan(Utils.getFontSize(HEADING_SIZES[h.level]), false),
                    where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new StyleSpan(Typeface.BOLD), where, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Runs the entire parse synchronously through the callbacks and rethrows IO and SAX exceptions
     * as RuntimeException. It then normalises paragraph-style spans: of the spans this class
     * creates, only QuoteSpan is one, but spans added by a TagHandler are handled too.
     */
    public Spanned parseHtml() {
        xmlReader.setContentHandler(this);
        try {
            xmlReader.parse(new InputSource(new StringReader(html)));
        } catch (IOException e) {
            // We are reading from a string. There should not be IO problems.
            throw new RuntimeException(e);
        } catch (SAXException e) {
            // TagSoup doesn't throw parse exceptions.
            throw new RuntimeException(e);
        }

        // Fix flags and range for paragraph-type markup.
        Object[] obj = text.getSpans(0, text.length(), ParagraphStyle.class);
        for (int i = 0; i < obj.length; i++) {
            int start = text.getSpanStart(obj[i]);
            int end = text.getSpanEnd(obj[i]);

            // If the last line of the range is blank, back off by one.
            if (end - 2 >= 0) {
                if (text.charAt(end - 1) == '\n' &&
                        text.charAt(end - 2) == '\n') {
                    end--;
                }
            }

            if (end == start) {
                text.removeSpan(obj[i]);
            } else {
                text.setSpan(obj[i], start, end, Spannable.SPAN_PARAGRAPH);
            }
        }

        return text;
    }

    // Unused, but in SAX, you're supposed to be able to implement this instead
    // of characters() for performance.
    @Override
    public void ignorableWhitespace(char[] ch, int start, int length)
            throws SAXException {
    }

    @Override
    public void processingInstruction(String target, String data)
            throws SAXException {
    }

    @Override
    public void setDocumentLocator(Locator locator) {
    }

    @Override
    public void skippedEntity(String name)
            throws SAXException {
    }

    @Override
    public void startDocument()
            throws SAXException {
    }

    @Override
    public void endDocument()
            throws SAXException {
    }

    @Override
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
    }

    @Override
    public void endPrefixMapping(String prefix)
            throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes)
            throws SAXException {
        handleStartTag(localName, attributes);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        handleEndTag(localName);
    }

    /**
     * Collapses whitespace the way HTML does: each run of spaces and newlines becomes one space,
     * and whitespace is dropped right after a space or newline already in the text, or at the very
     * start. Starting from empty text, "  a \n b" yields "a b". Tabs and other characters are
     * copied unchanged.
     */
    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {
        StringBuilder sb = new StringBuilder();

        /*
         * Ignore whitespace that immediately follows other whitespace;
         * newlines count as spaces.
         */

        for (int i = 0; i < length; i++) {
            char c = ch[i + start];

            if (c == ' ' || c == '\n') {
                char pred;
                int len = sb.length();

                if (len == 0) {
                    len = text.length();

                    // Empty output counts as following a newline, so leading whitespace in the
                    // document is dropped.
                    if (len == 0) {
                        pred = '\n';
                    } else {
                        pred = text.charAt(len - 1);
                    }
                } else {
                    pred = sb.charAt(len - 1);
                }

                if (pred != ' ' && pred != '\n') {
                    sb.append(' ');
                }
            } else {
                sb.append(c);
            }
        }

        text.append(sb);
    }

}
