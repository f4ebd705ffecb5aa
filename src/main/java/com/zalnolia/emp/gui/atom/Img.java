/*
 * Android image view built on GifView that shows a still image or an animated gif from a source
 * string, configured from a DOM element and from named properties. init reads the src, failed and
 * loading attributes and creates an ImgLayout at the default size. Setting the src property loads
 * the source through AndroidResources, using ImgGifLoader for sources ending in gif and
 * ImgBgLoader for others. Before loading a still image, dealSrc turns w and h query parameters
 * into layout styles. Gif views are kept in a static list shared by every instance so
 * destoryGifRes can release them together, and clicks pause or restart a gif.
 */
package com.zalnolia.emp.gui.atom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ant.liao.GifView;
import com.zalnolia.emp.AdjustableProperty;
import com.zalnolia.emp.GifCallback;
import com.zalnolia.emp.ImgBgCallback;
import com.zalnolia.emp.ImgBgLoader;
import com.zalnolia.emp.ImgGifLoader;
import com.zalnolia.emp.ImgLayout;
import com.zalnolia.emp.ImgSizeAdjuster;
import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.RowLayout;
import com.zalnolia.emp.gui.GUISelfClickHandler;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.Property;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

public class Img extends GifView implements AdjustableProperty,
        GUISelfClickHandler, GUIView, Property {
    /**
     * When true, a click on a gif source pauses or restarts its animation; handleClick and
     * selfClick both test it.
     */
    private boolean tapToggle = true; // 使用默认tapToggle = true;
    private boolean autoPlay = true; // 使用autoPlay
    private String src = null; // 图片url
    public Layout mLayout = null;
    private Drawable drawable = null;
    private byte[] data = null; // Image数据
    private Element element = null; // DOM
    /**
     * Sources for the loading placeholder and the failure image; the element attributes loading
     * and failed replace these defaults in init.
     */
    private String loadingSrc = ControlConfig.Img.DEF_LOADING_IMG;
    private String failedSrc = ControlConfig.Img.DEF_FAILED_IMG;
    /**
     * Tells selfClick whether to pause or restart the gif; setting autoplay to false makes it
     * false.
     */
    private boolean playing = true; // 为gif是否在播放

    public Img(Context context) {
        super(context);
        setFocusable(false); // 不可获得焦点
        setFocusableInTouchMode(false); // 不可通过触摸获得焦点
        setScaleType(ImageView.ScaleType.FIT_XY); // 将图片拉伸至填满控件
        setLoopAnimation(); // 循环播放
    }

    /**
     * These static accessors let code holding an Img read or replace its private drawable, data,
     * src and failed source.
     */
    public static Drawable getDrawable(Img img) {
        return img.drawable;
    }

    public static Drawable setDrawable(Img img, Drawable drawable) {
        img.drawable = drawable;
        return drawable;
    }

    public static String getSrc(Img img) {
        return img.src;
    }

    public static byte[] getData(Img img) {
        return img.data;
    }

    public static byte[] setData(Img img, byte[] data) {
        img.data = data;
        return data;
    }

    /**
     * 将新建的GifView加入到Static List中
     * 
     * @param gifV
     */
    public static void addGifViewToList(GifView gifV) {
        // The list is created lazily and is static, so it is shared by every Img until
        // destoryGifRes clears it.
        if (gifViews == null) {
            gifViews = new ArrayList<GifView>();
        }
        gifViews.add(gifV);
    }

    public static String getFailedSrc(Img img) {
        return img.failedSrc;
    }

    /**
     * 销毁gif资源
     */
    public static void destoryGifRes() {
        if (gifViews != null) {
            for (GifView gv : gifViews) {
                if (gv != null) {
                    // Each destroy is wrapped so a failing view is logged and the remaining views
                    // are still destroyed.
                    try {
                        gv.destroy();
                    } catch (Exception e) {
                        Utils.printException(e);
                    }
                }
            }
            // Emptying the list stops a later call from destroying the same views again.
            gifViews.clear();
        }
    }

    // 保存页面上所有Gif
    private static ArrayList<GifView> gifViews = null;

    /**
     * Queues an ImgSizeAdjuster on the GUI factory of the layout's render rather than resizing
     * directly, so mLayout must already exist from init.
     */
    public void UpdateLayoutParams() {
        mLayout.getEMPRender().getGUIFactory()
                .addGUITask(new ImgSizeAdjuster(this));
    }

    /**
     * For each dimension the parent does not fix, copies the drawable's intrinsic size through
     * screenToOptimal into the parent's style and queues a resize; drawable must be set whenever a
     * dimension is free, and two free dimensions queue two tasks.
     */
    public void UpdateWH(Layout mParent) {
        if (mParent != null) {
            // 更新容器的宽度
            if (!mParent.fixWidth()) {
                int width = Utils.screenToOptimal(drawable
                        .getIntrinsicWidth());
                mParent.setStyleByName("width", String.valueOf(width));
                UpdateLayoutParams();
            }
            // 更新容器的高度
            if (!mParent.fixHeight()) {
                int height = Utils.screenToOptimal(drawable
                        .getIntrinsicHeight());
                mParent.setStyleByName("height", String.valueOf(height));
                UpdateLayoutParams();
            }
        }
    }

    /**
     * 1、加上基本的w、h 2、加上用户设置的w、h
     * 
     * @param src
     * @param layout
     * @return
     */
    protected String dealSrc(String src, Layout layout) {
        // -1 marks a dimension that the query does not give.
        int w = -1;
        int h = -1;
        // Only http, https and ewp_local sources are rewritten; any other string is returned
        // unchanged.
        if (src.startsWith("http") || src.startsWith("ewp_local")) {
            if (Pattern
                    .compile(
                            "(http|https|ewp_local)(:\\/\\/)([\\w\\W]*)(\\?)(((&|&amp;){0,1}[wh]=)([\\d]*))*")
                    .matcher(src).matches()) {
                // 如果已经带有w,h的参数
                Matcher matcher = Pattern.compile("([wh]=)([\\d]*)").matcher(
                        src);
                while (matcher.find()) {
                    String s = src.substring(matcher.start(), matcher.end());
                    // A bare w= or h= with no digits is skipped because parseInt would throw on
                    // the empty number.
                    if (s.length() == 2)
                        continue;
                    if (s.startsWith("w=")) {
                        w = Utils.defaultToScreen(Integer.parseInt(s
                                .substring(2)));
                    } else if (s.startsWith("h=")) {
                        h = Utils.defaultToScreen(Integer.parseInt(s
                                .substring(2)));
                    }
                }
                // Query sizes become nat styles only when the layout's repository has no width or
                // height of its own; in the example, width becomes defaultToScreen(100) followed
                // by nat.
                if (!layout.checkInRepository("width") && w != -1) {
                    layout.setStyleByName("width", String.valueOf(w)
                            + "nat");
                }
                if (!layout.checkInRepository("height") && h != -1) {
                    layout.setStyleByName("height", String.valueOf(h)
                            + "nat");
                }
                src = src.substring(0, src.indexOf("?"));
            } else {
                // When the source has no size query, a fixed-size RowLayout supplies its CSS
                // screen width and height instead.
                if (layout.fixSize() && layout instanceof RowLayout) {
                    w = ((RowLayout) layout).getCssScreenWidth(); // 容器是fixed的，将src规定w=容器的真实宽度;source中的宽度在render后，使用真实宽度计算的
                    h = ((RowLayout) layout).getCssScreenHeight(); // 如果容器是fixed的，将src规定h=容器的真实高度;
                }
            }
            // Sizes are appended only when both are positive, so a missing or zero dimension
            // leaves src as it is.
            if (w > 0 && h > 0) {
                src += "&w=" + w + "&h=" + h;
            }
        }
        return src;
    }

    /**
     * get Gif style to show it
     * 
     * @param variable
     * @param layout
     */
    public void getGif(String variable, Layout layout) {
        // Adds this view to the static gif list before loading so destoryGifRes can release it;
        // the layout argument is not read.
        if (!Utils.isEmpty(variable)) {
            // 将新建的Gif加入到class中的Gif List中，便于在页面销毁的时候
            addGifViewToList(this);
            // 获取图片
            Resources res = AndroidResources.getInstance();
            res.getStyleImage(variable, new ImgGifLoader(this, res));
        }
    }

    /**
     * get Img style to show it
     * 
     * @param variable
     * @param layout
     */
    public void getImage(String variable, final Layout layout) {
        if (!Utils.isEmpty(variable)) {
            if (layout != null) {
                // dealSrc runs only with a layout, because it reads and writes that layout's size
                // styles.
                variable = dealSrc(variable, layout);
            }
            Resources res = AndroidResources.getInstance();
            res.getStyleImage(variable, new ImgBgLoader(this, layout, res));
        }
    }

    @Override
    public String getPropertyValue(String name) {
        return null;
    }

    @Override
    public boolean handleClick() {
        // The click counts as handled only for a src ending in gif while tap toggling is on or
        // autoplay is off, the same test selfClick applies.
        if (!Utils.isEmpty(src)) {
            if (src.endsWith("gif")) {
                if (tapToggle || !autoPlay) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void init(Element dom) {
        this.element = dom;
        // Attributes that are absent keep the current values, so src stays null and the loading
        // and failed sources keep their defaults.
        if (element.hasAttribute("src")) {
            src = element.getAttribute("src");
        }
        if (element.hasAttribute("failed")) {
            failedSrc = element.getAttribute("failed");
        }
        if (element.hasAttribute("loading")) {
            loadingSrc = element.getAttribute("loading");
        }
        // 布局初始化
        mLayout = new ImgLayout(this,
                Utils.defaultToScreenPositive(ControlConfig.Img.DEF_WIDTH),
                Utils.defaultToScreenPositive(ControlConfig.Img.DEF_HEIGHT));
        // The ImgLayout created above uses the configured default size in screen units, and a
        // BgStyle is attached to it.
        BgStyle bs = new BgStyle(8);
        mLayout.setStyle(bs);
    }

    @Override
    public void onBindElement(Element dom) {
    }

    @Override
    public Layout onBuildLayout() {
        return mLayout;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until a drawable, data or background is set, each draw requests the loading image
        // through ImgBgCallback.
        if (drawable == null && data == null && getBackground() == null) {
            // Loading时引用异步加载
            Resources res = AndroidResources.getInstance();
            res.getStyleImage(loadingSrc, new ImgBgCallback(this));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false without passing the event on to GifView.
        return isEnabled() && super.onTouchEvent(event);
    }

    @Override
    public void selfClick(EMPRender empRender) {
        if (!Utils.isEmpty(src)) {
            if (src.endsWith("gif") && (tapToggle || !autoPlay)) {
                // Flips playing, then pauses a running animation or restarts a stopped one.
                if (playing) {
                    playing = playing ? false : true;
                    pauseGifAnimation();
                } else {
                    playing = playing ? false : true;
                    restartGifAnimation();
                }
            }
        }
    }

    @Override
    public boolean setPropertyByName(String name, String value) {
        // A src equal to the current one is ignored so it is not reloaded; a src ending in gif
        // goes to getGif and any other src goes to getImage.
        if (name.equals("src") && value != null && !(value.equals(src))) {
            src = value;
            if (src.endsWith("gif")) {
                getGif(src, mLayout);
            } else {
                getImage(src, mLayout);
            }
        } else if (name.equals("loop")) {
            // -1 loops forever and a positive value sets the loop count; zero and other negative
            // values change nothing, and a non-numeric value makes parseInt throw
            // NumberFormatException.
            int num = Integer.parseInt(value);
            if (num == -1) {
                setLoopAnimation();
            } else if (num > 0) {
                setLoopNumber(num);
            }
        } else if ("autoplay".equals(name)) {
            // Boolean.valueOf is true only for the text true, ignoring case, so any other value,
            // null included, turns autoplay off and installs a GifCallback listener.
            autoPlay = Boolean.valueOf(value);
            if (autoPlay) {
                playing = true;
            } else {
                playing = false;
                // 设置不自动播放，需要加监听，加处理过程
                GifCallback gifcb = new GifCallback(this);
                setListener(gifcb, 3);
            }
        } else if ("istap".equals(name)) {
            tapToggle = Boolean.valueOf(value);
        }
        return false;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // For a gif source, the visibility is also passed to GifView's gif-specific handling.
        if (!Utils.isEmpty(src)) {
            if (src.endsWith("gif")) {
                super.setVisibilityGif(visibility);
            }
        }
    }
}
