/*
 * A WebView that turns on JavaScript, file access and DOM storage, installs its chrome and page
 * clients plus a script bridge from EMPJsFactory, picks a default zoom from screen density, and
 * loads its address at the end of construction. While spinnerVisible is true, onDraw paints a
 * rotating arc over the page, centred in the visible area, and requests another frame on every
 * draw. onDraw places the arc using the scroll offsets that onScrollChanged records. When the page
 * content is taller than the view, touch handling asks the parent not to intercept gestures
 * between a down and the matching up or cancel. Static accessors expose the context, the intercept
 * flag and the spinner flag.
 */
package com.zalnolia.emp.gui.atom.atomrela;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zalnolia.emp.JsDialogChromeClient;
import com.zalnolia.emp.OfflineWebViewClient;
import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.js.EMPJs;
import com.zalnolia.emp.js.EMPJsFactory;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

/**
 * The lint suppression covers enabling JavaScript in the constructor. The fields below hold the
 * spinner's colours, angles and frame timing. lastFrameTime starts at -1, so the first draw always
 * passes the interval check.
 */
@SuppressLint("SetJavaScriptEnabled")
public class GUIWebView extends WebView {
    /**
     * 上下文
     */
    private Context context = null;

    /**
     * 触摸拦截
     */
    private boolean touchIntercept = false;

    /**
     * 使能Spinner
     */
    private boolean spinnerVisible = true;

    /**
     * Spinner绘制区域
     */
    private RectF arcRect = null;

    /**
     * 上次时间
     */
    private long lastFrameTime = -1;

    /**
     * 画笔
     */
    private Paint paint = null;

    /**
     * X轴坐标
     */
    private int scrollX = 0;

    /**
     * Y轴坐标
     */
    private int scrollY = 0;

    /**
     * 轨迹色
     */
    private int trackColor = 0xFF000000;

    /**
     * 图标色
     */
    private int arcColor = 0xFF999999;

    /**
     * 粗细
     */
    private int strokeWidth = Utils.defaultToScreen(3);

    /**
     * 帧时间
     */
    private long frameInterval = 5;

    /**
     * 角速度
     */
    private int angleStep = 3;

    /**
     * 起始角度
     */
    private int startAngle = 0;

    /**
     * 角度
     */
    private int sweepAngle = 60;

    /**
     * 地址
     */
    private String url;

    /**
     * Js
     */
    private EMPJs js;

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param render  渲染
     * @param url     地址
     */
    public GUIWebView(Context context, EMPRender render, String url) {
        super(context);
        this.context = context;
        this.url = url;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(strokeWidth);
        this.arcRect = new RectF();
        // These settings are applied before the clients and the bridge are attached, and all of
        // them are applied before loadContent issues the first request.
        this.getSettings().setJavaScriptEnabled(true);
        this.getSettings().setAllowFileAccess(true);
        this.getSettings().setDomStorageEnabled(true);
        this.getSettings().setSavePassword(false);
        initChromeClient();
        initWebViewClient();
        this.js = EMPJsFactory.newEMPJs(this, render);
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int density = dm.densityDpi;
        // For example, 320 dpi picks FAR, 160 dpi picks MEDIUM and 120 dpi picks CLOSE, so every
        // density falls into exactly one branch.
        if (density > 240) {
            this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        } else if (density > (120) && density <= (240)) {
            this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        } else if (density <= (120)) {
            this.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
        }
        // Loading runs last, so the settings, clients and bridge already apply to the first page.
        loadContent();
    }

    /**
     * 初始WebChrome客户端
     */
    private void initChromeClient() {
        this.setWebChromeClient(new JsDialogChromeClient(this));
    }

    /**
     * 初始Web客户端
     */
    private void initWebViewClient() {
        this.setWebViewClient(new OfflineWebViewClient(this));
    }

    /**
     * 加载内容
     */
    private void loadContent() {
        // The url must be non-null. For example, "local:page.html" becomes "page.html", is read
        // through AndroidResources and is loaded as an HTML string with a null base URL.
        String realUrl = url.trim();
        if (realUrl.startsWith("local:")) {
            realUrl = realUrl.substring(6);
            loadDataWithBaseURL(null, AndroidResources.getInstance().readLocalFileToStr(realUrl), "text/html", "utf-8", "");
        } else {
            // A leading slash makes the address relative to the configured server URI, so
            // "/a.html" becomes the server URI followed by "/a.html". Only http or https results
            // are loaded; any other address leaves the view empty.
            if (realUrl.startsWith("/")) {
                realUrl = EMPConfig.newInstance().getServerUri().concat(realUrl);
            }
            if (URLUtil.isNetworkUrl(realUrl)) {
                loadUrl(realUrl);
                invalidate();
            }
        }
    }

    /**
     * 设置触摸拦截器
     *
     * @param intercept 使能拦截器
     */
    public void setTouchIntercept(boolean intercept) {
        touchIntercept = intercept;
    }

    /**
     * 重写绘制方法
     *
     * @param canvas 画布
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (spinnerVisible) {
            // The spinner box is a third of the shorter side. For example, a 900x600 view gives
            // size 200, left 350+scrollX and top 200+scrollY. Adding the scroll offsets keeps the
            // box in the visible area as the page scrolls.
            int size = Math.min(getWidth(), getHeight()) / 3;
            float l = (getWidth() - size) / 2.0f + scrollX;
            float t = (getHeight() - size) / 2.0f + scrollY;
            float r = l + size;
            float b = t + size;
            arcRect.set(l, t, r, b);
            // A frame that arrives less than frameInterval ms after the last drawn one paints no
            // spinner. Math.abs also lets a backwards clock change pass the check.
            if (Math.abs(System.currentTimeMillis() - lastFrameTime) >= frameInterval) {
                paint.setColor(arcColor);
                // A full circle in arcColor is drawn first, then a 60-degree arc in trackColor on
                // top. The arc's start advances 3 degrees per drawn frame and wraps to 0 at 360,
                // so one turn takes 120 drawn frames.
                canvas.drawCircle(l + (r - l)/2, t + (b - t)/2, arcRect.width()/2, paint);
                paint.setColor(trackColor);
                canvas.drawArc(arcRect, startAngle, sweepAngle, false, paint);
                startAngle += angleStep;
                if (startAngle >= 360) {
                    startAngle = 0;
                }
                lastFrameTime = System.currentTimeMillis();
            }
            // Posting an invalidate on every draw keeps the animation running for as long as
            // spinnerVisible stays true.
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The content height is scaled to screen pixels before it is compared with the view
        // height.
        int contentHeigth = (int) (this.getContentHeight() * this.getScale());
        if (contentHeigth > this.getHeight()) {
            ViewParent parent = this.getParent();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // On down, the parent is told not to take the gesture so the page can scroll.
                    // Up or cancel hands control back to the parent. The result of super is still
                    // returned.
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }


        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * @param l    left
     * @param t    top
     * @param oldl oldl
     * @param oldt oldt
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The offsets are stored for onDraw before super runs.
        this.scrollX = l;
        this.scrollY = t;
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * 获取上下文
     *
     * @param webView
     *
     * @return
     */
    public static Context getContext(GUIWebView webView) {
        return webView.context;
    }

    /**
     * 是否触摸拦截
     *
     * @param webView
     *
     * @return 是否触摸拦截
     */
    public static boolean isTouchIntercept(GUIWebView webView) {
        return webView.touchIntercept;
    }

    /**
     * 设置Spinner
     *
     * @param webView
     * @param spinnerVisible
     *
     * @return 是否可视
     */
    public static boolean setSpinnerVisible(GUIWebView webView, boolean spinnerVisible) {
        // Returns the value just assigned. Changing the flag schedules no redraw by itself; it
        // takes effect on the next draw.
        return webView.spinnerVisible = spinnerVisible;
    }
}
