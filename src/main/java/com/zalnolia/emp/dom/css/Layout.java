/*
 * Abstract base for per-element layout styles: each instance binds an XML element, its view and
 * the render, turns CSS-like style keys into fields and repositories, and computes a display
 * rectangle. init must run first, and only after the parent element's layout has registered itself
 * under "user_data_style", because init reads that parent, inherits font and spacing values
 * through copy, and fills styles from the style repository. adjustCoordinate then positions the
 * rectangle and stores it as the display space. onApplyStyle and requestPosition later push
 * visibility, fixed positioning and the resolved rectangle into the Android view's layout
 * parameters.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import com.zalnolia.emp.AlphaUtils;
import com.zalnolia.emp.ElementDrawCompose;
import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.LayoutUtils;
import com.zalnolia.emp.WindowRegistry;
import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.dom.StyleRepository;
import com.zalnolia.emp.gui.AndroidProperty;
import com.zalnolia.emp.gui.Brother;
import com.zalnolia.emp.gui.atom.Body;
import com.zalnolia.emp.gui.atom.Br;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.compose.RepositoryAdjustTask;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 页面层叠样式表的基类 <br>
 * 为了保证程序的健壮性，在事后申请子View的空间
 *
 */
public abstract class Layout extends Style {

    /**
     * <pre>
     * absolute positioning       -3
     * line feed                  -1
     * page top                   -2
     * </pre>
     */
    public static final int DEFAULT_VALUE = -1;
    /**
     * The three negative constants are the align values that setStyleByName produces for
     * "position": -1 for a fixed element that is first in body, -2 for a fixed element that is
     * last, -3 for "toplevel". onApplyStyle moves the view to the body for any negative value.
     */
    public static final int MATCH_PARENT = -2;
    public static final int WRAP_CONTENT = -3;

    /**
     * 伪样式类是否生效 默认情况下不生效。在安装时候专门设置
     */
    private boolean mSupportPseudoClass = false;

    /**
     * 是否不显示
     */
    private boolean mDisplayNone = false;

    /**
     * 是否隐藏
     */
    private boolean mVisibilityHidden = false;

    /**
     * Subtracted from the top coordinate in requestPosition when the view uses AbsoluteLayout
     * parameters.
     */
    protected int mBodyFixedTop = 0 ;//若top 属性为负数，则view需要对top进行做调整
    /**
     * Set by the parent's reportChildLayout from its border widths and subtracted in
     * requestPosition, so the child is offset inside the parent's border. A zero width is never
     * reported, so an earlier non-zero value stays.
     */
    protected int mParentBorderPaddingTop = 0 ;
    protected int mParentBorderPaddingLeft = 0;

    /**
     * 字体颜色
     */
    public String mFontColor = null;

    /**
     * 字体大小
     */
    public String mFontSize = null;

    /**
     * 字体粗细
     */
    public String mFontWeight = null;
    public String mFontStyle = null;

    /**
     * 饰空间
     */
    public Rect mPaddingRect = new Rect();

    /**
     * 边空间
     */
    public Rect mMarginRect = new Rect();

    /**
     * 页面内容变化后需要刷新
     */
    private boolean mNeedRefresh = false;

    /**
     * 行间距
     */
    private int mLineSpacing = 0;

    /**
     * 列间距
     */
    private int mRowSpacing = 0;

    /**
     * 横向间距。左右依赖的divPanel使用。
     */
    protected int mSpacingX = 0;

    /**
     * 纵向间距。上下依赖的divPanel使用。
     */
    public int mSpacingY = 0;

    /**
     * 显示区域
     */
    protected Rect mDisplaySpace = null;

    /**
     * 显示区域
     */
    protected Rect mNativeSpace = null;

    /**
     * 父布局区域
     */
    protected Rect mParentSpace = null;

    /**
     * 已用间距
     */
    protected Rect mUsedSpace = null;


    /**
     * Only read through getLineNumber here; nothing in this class assigns it.
     */
    public int mLineNumber = 0;



    /**
     * 保存子区块（行）的集合
     */
    protected ArrayList mChildRowBlocks = new ArrayList<>();

    /**
     * 索引值
     */
    private String mRepositoryIndex = null;

    /**
     * 风格样式本地库
     */
    private Map mRepository = new HashMap<>();

    /**
     * 风格样式库 容器层索引用于存放样式库
     */
    protected Map mInheritRepository = new HashMap<>();

    /**
     * 默认的css风格样式库
     */
    private Map mDefaultRepository = new HashMap<>();


    /**
     * View对应的元素
     */
    public Element mElement = null;

    /**
     * empRender 继承此属性的类可以获取window，tabWidget等容器
     */
    protected EMPRender mEMPRender = null;

    /**
     * 样式仓库接口
     */
    protected StyleRepository mStyleRepository = null;

    /**
     * 对应的界面组件
     */
    public View mView = null;

    /**
     * 父布局
     */
    public Layout mParentLayout = null;

    /**
     * next control add to next line;
     * to solve problem of float
     */
    public boolean mIsNextControlNewLine = false;

    /**
     * Not read or written anywhere in this class.
     */
    protected boolean mHasRightChild = false;

    /**
     * 初始化流式元素默认值
     */
    private void initDefaultRepository() {
        // Fallbacks consulted last by getStyleByName, through getDefaultStyleByName, after the
        // superclass defaults.
        mDefaultRepository.put("display", "block");
        mDefaultRepository.put("visibility", "visible");
    }

    /**
     * 调整坐标并记录显示区域
     *
     */
    public final void adjustCoordinate(Rect letLayoutRect, Rect parentRect,
                                       Rect parentUsedRect) {
        // 因为子对象没有父指针，所以各级父边界都需传递到底
        applyCoordinate(letLayoutRect, parentRect, parentUsedRect);
        // The incoming layout rectangle and used rectangle are copied, but the parent rectangle is
        // stored by reference, so later changes to the caller's parentRect show through
        // getParentSpace.
        mNativeSpace = new Rect(letLayoutRect);
        mUsedSpace = new Rect(parentUsedRect);
        mParentSpace = parentRect;
        if (mParentLayout != null) {
            // Lets the parent push its border widths into this layout's border-padding fields
            // before requestPosition uses them.
            mParentLayout.reportChildLayout(this);
        }
        // 是否被过滤 禁止调整位置
        if (mDisplayNone) {
            // A display:none element whose location is not fixed takes no space of its own: its
            // rectangle is moved onto the origin of the previous sibling's display space.
            if (!fixLocation()) {
                Element preElement = ElementNavigator.previousElement(mElement);
                Rect parentLayoutRect = new Rect();
                if (preElement != null) {
                    Layout previousLayout = (Layout) preElement
                            .getUserData("user_data_style");
                    if (previousLayout == null) {
                        // With no previous layout or no computed display space, the empty rect
                        // makes offsetTo move the rectangle to (0,0).
                        parentLayoutRect = new Rect();
                    } else if (previousLayout.getDisplaySpace() == null) {
                        parentLayoutRect = new Rect();
                    } else {
                        parentLayoutRect = previousLayout.getDisplaySpace();
                    }
                    View preview = (View) preElement.getUserData("user_data_view");
                    if (preview instanceof Br) {
                        // A hidden element that follows a line break carries the break forward to
                        // the next control.
                        mIsNextControlNewLine = true ;
                    }

                    // Neither axis fixed moves both coordinates. Only Y fixed takes just the
                    // previous left. Whenever X is fixed, including both fixed, the else branch
                    // keeps left and takes the previous top.
                    if (!fixY() && !fixX()) {
                        letLayoutRect.offsetTo(parentLayoutRect.left,
                                parentLayoutRect.top);

                    } else if (!fixX()) {
                        letLayoutRect.offsetTo(parentLayoutRect.left,
                                letLayoutRect.top);
                    } else {
                        letLayoutRect.offsetTo(letLayoutRect.left ,
                                parentLayoutRect.top);
                    }
                }

            }
        } else {
            // Float views skip adjustPosition and keep the rectangle as passed in.
            if (!isFloatView()) {
                // 可以调整位置的图层
                adjustPosition(letLayoutRect, parentRect, parentUsedRect);
            }

        }

        // Recorded after positioning, so the display space reflects any move made above. getWidth,
        // getHeight, zoom and requstLayout read it.
        mDisplaySpace = new Rect(letLayoutRect);
        baleStyle(letLayoutRect);
        // 清除宏效果
        clearEffect(47);
    }

    /**
     * 调整每个置
     */
    public abstract void adjustPosition(Rect letLayoutRect, Rect parentRect, Rect parentUsedRect);

    /**
     * 子类向父类报告自身需要的区域
     */
    public abstract void adjustSpace(Rect letLayoutRect, Rect parentRect);


    /**
     * The task runs on the render's Lua thread; mEMPRender must already be set by init.
     */
    public void adjustRepository(RepositoryAdjustTask task) {
        task.executeOnLuaThread(mEMPRender);
    }

    /**
     * 坐标代入更新
     */
    public void applyCoordinate(Rect letLayoutRect, Rect parentRect,
                                Rect parentUsedRect) {
    }

    /**
     * 判断当前活动的样式库内是否存在样式
     *
     */
    public boolean checkInRepository(String pKey) {
        // Only the local repository is checked, not inherited or default values. copy uses this so
        // a child's own declarations win over inherited ones.
        return this.mRepository.containsKey(pKey);
    }

    public void copy(Layout pCopyer) {
        copy(pCopyer, true);
    }

    /**
     * 属性过滤栏
     *
     * @param pCopyer
     *            需要拷贝属性的目标
     * @param pCheck
     *            是否参考对方容器
     */
    protected void copy(Layout pCopyer, boolean pCheck) {
        // Copies this layout's values onto the target, with the field pairings written here:
        // padding becomes the target's margin, row spacing its X spacing, line spacing its Y
        // spacing.
        pCopyer.mMarginRect.set(mPaddingRect);
        pCopyer.mSpacingX = mRowSpacing;
        pCopyer.mSpacingY = mLineSpacing;
        // 以下暂时不成迭代 只考虑当前对象
        if (!pCheck || !pCopyer.checkInRepository("color")) {
            if (!Utils.isEmpty(mFontColor)) {
                mInheritRepository.put("color", mFontColor);
                pCopyer.setStyleByName("color", mFontColor);
            }
        }

        if (!pCheck
                || !pCopyer.checkInRepository("font-size")) {
            if (!Utils.isEmpty(mFontSize)) {
                mInheritRepository.put("font-size", mFontSize);
                pCopyer.setStyleByName("font-size", mFontSize);
            }
        }

        if (!pCheck
                || !pCopyer.checkInRepository("font-weight")) {
            if (!Utils.isEmpty(mFontWeight)) {
                mInheritRepository.put("font-weight",
                        mFontWeight);
                pCopyer.setStyleByName("font-weight",
                        mFontWeight);
            }
        }

        if (!pCheck
                || !pCopyer.checkInRepository("font-style")) {
            if (!Utils.isEmpty(mFontStyle)) {
                mInheritRepository.put("font-style",
                        mFontStyle);
                pCopyer.setStyleByName("font-style",
                        mFontStyle);
            }
        }

    }

    public boolean fixBottom() {
        return false;
    }

    public boolean fixHeight() {
        return false;
    }

    // 不允许被隐藏
    public boolean fixLocation() {
        return false;
    }

    public boolean fixSize() {
        return false;
    }

    public boolean fixTop() {
        return false;
    }

    public boolean fixWidth() {
        return false;
    }

    public boolean fixX() {
        return false;
    }

    public boolean fixY() {
        return false;
    }

    public ArrayList getChildRowBlocks() {
        return mChildRowBlocks;
    }

    /**
     * <pre>
     * 获取默认显示大小,父布局大小,剩余大小
     * 使用子类内部属性并带入剩余空间返回默认坐标区域
     * 剩余空间在内部被修改并依然返回
     * </pre>
     *
     * @return
     */
    public abstract Rect getDefaultSpace(Rect parentLayoutRect,
                                         Rect remainRect);

    /**
     * 获取默认样式
     *
     * @param pKey
     *            Css标签名称
     *
     * @return
     */
    @Override
    public String getDefaultStyleByName(String pKey) {
        // Superclass defaults take priority, and the local defaults from initDefaultRepository are
        // only a fallback.
        if (super.getDefaultStyleByName(pKey) != null)
            return super.getDefaultStyleByName(pKey);

        return (String) this.mDefaultRepository.get(pKey);
    }

    /**
     * 获取元素的显示空间
     */
    public final Rect getDisplaySpace() {
        return mDisplaySpace;
    }

    /**
     * 获取EMPRander引用
     *
     * @return EMPRander
     */
    public EMPRender getEMPRender() {
        return mEMPRender;
    }

    /**
     * 获取View对应的元素
     *
     * @return
     */
    public Element getElement() {
        return mElement;
    }

    /**
     *
     * 获取高度
     *
     */
    public int getHeight() {

        // Before adjustCoordinate has run there is no display space, so the size falls back to the
        // view's current measured height, which may be zero before Android lays it out.
        if (mDisplaySpace != null) {
            return mDisplaySpace.height();
        }
        return mView.getHeight();
    }

    @Override
    public String getIllegalStyleByName(String pKey) {
        return super.getIllegalStyleByName(pKey);
    }

    public int getLineNumber() {
        return mLineNumber;
    }

    public Rect getNativeSpace() {
        return mNativeSpace;
    }

    /**
     * @return the mRepositoryIndex
     */
    public String getOnPopWindow() {
        // Returns the style repository index set by setOnPopWindow, as a string, or null when none
        // was set.
        return mRepositoryIndex;
    }

    /**
     * 返回父空间区域
     *
     * @return
     */
    public final Rect getParentSpace() {
        return mParentSpace;
    }

    /**
     * 获取样式库
     *
     * @return
     */
    public Map getRepository() {
        return mRepository;
    }

    /**
     * 获取样式值
     *
     * @param pKey
     *            键
     *
     * @return 被调对象
     */
    public String getStyleByName(String pKey) {
        // Lookup order: superclass illegal-style value, local repository, values inherited from
        // the parent, then defaults. The first non-null result wins.
        String style = getIllegalStyleByName(pKey);
        if (style == null) {
            style = (String) mRepository.get(pKey);

        }

        if (style == null) {
            style = (String) mInheritRepository.get(pKey);
        }

        if (style == null) {
            style = getDefaultStyleByName(pKey);
        }

        // For example, url(a.png) becomes (a.png) after dropping the prefix, then a.png after dropping the
        // first and last characters.
        if (pKey.equals("background-image") && style != null
                && style.startsWith("url(")) {
            style = style.substring(3);
            style = style.substring(1, style.length() - 1);
        }

        // Empty values are normalised to null, so callers test only for null.
        return Utils.isEmpty(style) ? null : style;
    }

    /**
     * 获得已用区域宽度与高度
     */
    public Rect getUsedSpace() {
        // Returns a copy, so callers cannot change the stored used space; it throws if
        // adjustCoordinate has not run yet, because mUsedSpace is still null.
        return new Rect(mUsedSpace);
    }

    /**
     * 可视
     *
     * @return
     */
    public int getVisibility() {
        int result = View.VISIBLE;
        // visibility:hidden takes precedence over display:none: hidden gives INVISIBLE (space
        // kept), display:none alone gives GONE.
        if (mDisplayNone || mVisibilityHidden) {
            if (mVisibilityHidden) {
                result = View.INVISIBLE;
            } else {
                result = View.GONE;
            }
        } else {
            result = View.VISIBLE;
        }
        return result;
    }

    /**
     *
     * 获取宽度
     *
     */
    public int getWidth() {
        if (mDisplaySpace != null) {
            return mDisplaySpace.width();
        }
        return mView.getWidth();
    }

    /**
     *
     * 初始化布局并填充样式
     *
     * @param pEMPRender
     * @param pXmlElement
     */
    public void init(EMPRender pEMPRender, Element pXmlElement) {
        this.mEMPRender = pEMPRender;
        mElement = pXmlElement;
        this.mView = (View) pXmlElement.getUserData("user_data_view");
        // Registering this layout on the element lets child elements' init find it as their parent
        // layout, and lets adjustCoordinate find a previous sibling's layout.
        this.mElement.setUserData("user_data_style", this, null);

        Node parentNode = pXmlElement.getParentNode();
        if (parentNode != null) {
            mParentLayout = (Layout) parentNode
                    .getUserData("user_data_style");
        }

        // 实时处理XML继承后的属性值
        onInheritStyle();
        // 获得样式仓库
        mStyleRepository = mEMPRender.getEMPDocument().getStyleRepository();
        // 弹出窗口模式，使用对应索引的样式仓库
        if (null != mRepositoryIndex) {
            // 获得索引值
            int index = Integer.parseInt(mRepositoryIndex);
            mStyleRepository = WindowRegistry.getStyleRepositories().get(index);
        }
        // 接受样式声明
        mStyleRepository.onFillStyle(mElement, this, mEMPRender.getEMPDocument());

        BgStyle bgStyle = (BgStyle)findStyle(BgStyle.class);
        if (bgStyle != null) {
            bgStyle.setElement(mElement);
        }

        // Defaults are installed last; they are only read on lookup, so the order does not affect
        // filled styles.
        initDefaultRepository();

    }

    /**
     * 伪样式类是否生效 默认情况下不生效。在安装时候专门设置
     *
     * @return the mSupportPseudoClass
     */
    public boolean isSupportPseudoClass() {
        return mSupportPseudoClass;
    }

    /**
     * 根据 enable 属性设置容器的可用状态
     */
    @Override
    public void onAdjustStyle(Element pXmlElement, BaleRepository pDifferent) {
        View view = (View) pXmlElement.getUserData("user_data_view");
        // Enabled state is only applied to container views that carry an "enable" attribute and
        // while ElementDrawCompose.isRendering() returns false.
        if (view != null && pXmlElement.hasAttribute("enable") && !ElementDrawCompose.isRendering() && view instanceof ViewGroup) {
            AndroidProperty.setEnabled(pXmlElement, view);
        }
    }

    /**
     * 给View附加样式
     */
    @Override
    public void onApplyStyle(Element pXmlElement, View pView, BaleRepository pDifferent) {
        // ----------------------------[基本属性部分]

        if (pDifferent.containsKey("visibility")) {
            // A "visibility" change takes precedence; "display" is only considered when no
            // visibility change is present in the same batch.
            boolean visibilityHidden = pDifferent.getBoolean(("visibility"));
            pView.setVisibility((visibilityHidden) ? View.INVISIBLE : View.VISIBLE);
        } else if (pDifferent.containsKey("display")) {
            boolean displayHidden = pDifferent.getBoolean(("display"));

            // Any running animation is cleared before the view becomes GONE.
            if(pView != null && pView.getAnimation() != null) {
                pView.clearAnimation();
            }

            pView.setVisibility((displayHidden) ? View.GONE : View.VISIBLE);
        }


        Rect scope =  pDifferent.getRect(null);
        // Negative position types, as produced by setStyleByName for fixed and toplevel, detach
        // the view from its current parent and hand it, with its rectangle, to the Body view of
        // the parent element.
        if(pDifferent.containsKey("position") && scope != null) {
            Element body = (Element)pXmlElement.getParentNode();

            int positionType = pDifferent.getInt(("position"));
            if (positionType < 0) {//固定定位

                ViewParent parent = pView.getParent();
                if (parent != null) {
                    ViewGroup parentVG = (ViewGroup)parent;

                    parentVG.removeView(pView);//将原本的view从父布局中移除，
                }

                Body bodyTmp = (Body) body.getUserData("user_data_view");
                bodyTmp.addPositionView(pXmlElement, positionType, scope);
            }
        }

        // Runs for every batch, so size changes apply even without a position change.
        requestPosition(pXmlElement, pView, pDifferent);
    }

    /**
     * 继承样式 <br>
     * Layout仓库 看来需要1维化，3维没必要，门户无法全面制导。
     */
    public void onInheritStyle() {

        // Inheritance only happens when the parent set effect flag 8, which setStyleByName sets
        // for the font, padding and spacing keys.
        if (mParentLayout != null
                && mParentLayout.isEffect(8)) {
            mParentLayout.copy(this);
        }

    }

    /**
     * 将边框宽度报告给子布局
     *
     * @param pChild
     *            子布局
     */
    public void reportChildLayout(Layout pChild) {
        BgStyle bgStyle = (BgStyle)findStyle(BgStyle.class);
        if (bgStyle == null) {
            // Falls back to a Filter style when no BgStyle is present; its border widths are used
            // the same way.
            bgStyle = (BgStyle)findStyle(Filter.class);
        }
        // Border widths are only reported from a container view whose background style passes
        // orDecorate(7680). Index 0 is taken as left and index 1 as top.
        if (mView != null && mView instanceof ViewGroup && bgStyle != null && bgStyle.orDecorate(7680)) {
            int[] widths = bgStyle.getBorderWidths();
            int paddingLeft = widths[0];
            int paddingTop = widths[1];
            if (paddingLeft != 0) {
                pChild.setParentBorderPaddingLeft(paddingLeft);
            }
            if (paddingTop != 0) {
                pChild.setParentBorderPaddingTop(paddingTop);
            }
        }
    }


    /**
     * 在不能稳定的性质调整时，例如嵌套过滤dg会有出现各种位置不正确的情况(通过更新ViewGroup.LayoutParams
     * 则非常好)
     */
    public void requestLayout() {
        ViewGroup.LayoutParams layoutParams = mView.getLayoutParams();
        Rect displaySpace = getDisplaySpace();

        // Needs both attached layout parameters and a computed display space; otherwise nothing is
        // moved and an error alert is raised through the render.
        if (layoutParams != null && displaySpace != null) {
            // AbsoluteLayout gets position and size; RelativeLayout gets only size; other
            // parameter types are left unchanged but still re-laid out.
            if (layoutParams instanceof AbsoluteLayout.LayoutParams) {
                ((AbsoluteLayout.LayoutParams) layoutParams).x = displaySpace
                        .left;
                ((AbsoluteLayout.LayoutParams) layoutParams).y = displaySpace.top;
                ((AbsoluteLayout.LayoutParams) layoutParams).height = displaySpace
                        .height();
                ((AbsoluteLayout.LayoutParams) layoutParams).width = displaySpace
                        .width();
            } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                ((RelativeLayout.LayoutParams) layoutParams).width = displaySpace.width();
                ((RelativeLayout.LayoutParams) layoutParams).height = displaySpace.height();
            }
            mView.requestLayout();
        } else {
            mEMPRender.errorAlert("节点尚未添加到ViewGroup中， 因此LayoutParams为空！！");
        }

    }

    /**
     * 调用各自父元素的requestLayout函数重新布局
     *
     * @param pXmlElement
     *            页面标签对应的xml元素节点
     * @param pView
     *            页面组件
     * @param pDifferent
     *            存放页面样式的直接工具库
     */
    protected void requestPosition(Element pXmlElement, View pView,
                                   BaleRepository pDifferent) {

        Rect scope = pDifferent.getRect(null);

        // 改变大小
        if (scope != null) {
            ViewGroup.LayoutParams layoutParams = pView.getLayoutParams();

            // A view without parameters gets plain size-only parameters, so its position is left
            // to its parent.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(scope.width(),
                        scope.height());
                pView.setLayoutParams(layoutParams);
            } else {
                if (layoutParams instanceof AbsoluteLayout.LayoutParams) {
                    // Example: scope left 20 with parent border 2 gives x 18; scope top 50, body
                    // fixed top 0 and parent border 3 give y 47.
                    int leftScope = scope.left - mParentBorderPaddingLeft;
                    int topScope = scope.top - mBodyFixedTop - mParentBorderPaddingTop;
                    ((AbsoluteLayout.LayoutParams) layoutParams).x = leftScope;
                    ((AbsoluteLayout.LayoutParams) layoutParams).y = topScope;
                    ((AbsoluteLayout.LayoutParams) layoutParams).height = scope
                            .height();
                    ((AbsoluteLayout.LayoutParams) layoutParams).width = scope
                            .width();
                } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    ((RelativeLayout.LayoutParams) layoutParams).width = scope
                            .width();
                    ((RelativeLayout.LayoutParams) layoutParams).height = scope
                            .height();
                }
            }
            pView.requestLayout();
            // Called after the rectangle has been applied, with null as both key and value.
            pDifferent.put(null, null);
        }
    }

    public void requstLayout() {
        // Rebuilds a rectangle at the origin with the current display size and reruns
        // adjustCoordinate with the saved parent and used spaces. adjustCoordinate must have run
        // once before, or mDisplaySpace is null here.
        Rect _let = new Rect();
        _let.right = mDisplaySpace.width();
        _let.bottom = mDisplaySpace.height();
        this.adjustCoordinate(_let, mParentSpace, mUsedSpace);
    }

    public void setBodyFixedTop(int bodyFixedTop) {
        mBodyFixedTop = bodyFixedTop;
    }

    /**
     * 设置View对应的元素
     *
     * @param pXmlele
     */
    public void setElement(Element pXmlele) {
        this.mElement = pXmlele;
    }

    public void setNeedRefresh(boolean needRefresh) {
        // With a render present the flag is reset at once and the element refreshed, so it only
        // stays true when no render is attached.
        mNeedRefresh = needRefresh;
        // 根布局：变化的元素刷新后从根重新布局，其后的元素随之移动
        if (mNeedRefresh && mEMPRender != null) {
            mNeedRefresh = false;
            mEMPRender.refreshElement(mElement);
        }
    }

    /**
     * @param pRepositoryIndex
     *            the mRepositoryIndex to set
     */
    public void setOnPopWindow(int pRepositoryIndex) {
        this.mRepositoryIndex = String.valueOf(pRepositoryIndex);
    }

    public void setParentBorderPaddingLeft(int parentBorderPaddingLeft) {
        mParentBorderPaddingLeft = parentBorderPaddingLeft;
    }

    public void setParentBorderPaddingTop(int parentBorderPaddingTop) {
        mParentBorderPaddingTop = parentBorderPaddingTop;
    }

    /**
     * 设置样式 最后一个参数为 "true" 时放入样式库
     */
    public void setStyle(String pKey, String... pValue) {
        // The first value is stored in the local repository only when more than one value is given
        // and the last is "true".
        String value = pValue[0];
        if (pValue.length > 1) {
            String cache = pValue[pValue.length - 1];
            if (cache.equals("true")) {
                this.mRepository.put(pKey, value);
            }
        }

        // 视图缩放
        if ("view_scale".equals(pKey) && pValue.length >= 2) {
        	String sx = pValue[0];
        	String sy = pValue[1];
			
        	float scaleX = Float.valueOf(sx);
        	float scaleY = Float.valueOf(sy);
        	
        	zoom(scaleX, scaleY, true);
        	LayoutUtils.zoomChildLayouts(mElement, scaleX, scaleY);
		}
    }

    /**
     * 增加样式
     *
     * @param pKey
     *            Css标签名称
     * @param pValue
     *            值
     *
     * @return
     */
    @Override
    public Style setStyleByName(final String pKey, final String pValue) {
        // Keys the superclass handles stop here, so they never reach the layout-specific branches
        // below.
        Style cacheOut = super.setStyleByName(pKey, pValue);
        if (cacheOut != null) {
            return cacheOut;
        }

        if (pKey.equals("visibility")) {
            // Setting visibility clears display:none, so getVisibility reports INVISIBLE rather
            // than GONE afterwards.
            mVisibilityHidden = pValue.equalsIgnoreCase("hidden");
            mDisplayNone = false;
            baleStyle(pKey, mVisibilityHidden);
            return this;
        } else if (pKey.equals("display") && !containsStyle("visibility")) { // 与visibility共同存在时，性能差异过大[锁死显示消失]
            mDisplayNone = pValue.equalsIgnoreCase("none");

            mElement.setAttribute("hide", String.valueOf(mDisplayNone));

            //添加display:none马上回调
            baleStyle(pKey, mDisplayNone);
            return this;
        } else if (pKey.equals("position")) {
            Node body = mElement.getParentNode();
            // Only direct children of body take part in positioning, yet "position" is reported as
            // handled even when the parent is not body.
            if (body.getNodeName().equals("body")) {
                boolean isFirstElement = false;
                boolean isLastElement = false;


                // 兄弟view需要向上查找，元素需相邻，
                 if (mView instanceof Brother) {
                     String tagName = mElement.getTagName();
                     String type = mElement.getAttribute("type");
                     String name = mElement.getAttribute("name");

                    Element ele = ElementNavigator.previousElement(mElement);

                    //相同类型为同一组，如单选按钮组，必须在一起，是否为第一个元素，最后一个
                    while (ele != null) {
                        String tTage = ele.getTagName();
                        String tType = ele.getAttribute("type");
                        String tName = ele.getAttribute("name");
                        if (tagName.equals(tTage) && type.equals(tType) && name.equals(tName)) {

                        } else{
                            break;
                        }
                        ele = ElementNavigator.previousElement(ele);
                    }
                    isFirstElement = ele == null ;
                    ele = ElementNavigator.nextElement(mElement);
                    while (ele != null) {
                        String tTage = ele.getTagName();
                        String tType = ele.getAttribute("type");
                        String tName = ele.getAttribute("name");
                        if (tagName.equals(tTage) && type.equals(tType) && name.equals(tName)) {

                        } else{
                            break;
                        }
                        ele = ElementNavigator.nextElement(ele);
                    }
                     isLastElement = ele == null;
                } else {
                    // Other views are first or last only when they have no previous or next
                    // element at all.
                    Element ele = ElementNavigator.previousElement(mElement);
                    isFirstElement = ele == null;
                    ele = ElementNavigator.nextElement(mElement);
                    isLastElement = ele == null;
                }

                int align = 0;
                if (pValue.equals("fixed")) {
                    // 固定定位
                    if (isLastElement) {
                        align = MATCH_PARENT;
                    }
                    // Checked after the last-element case, so an element that is both first and
                    // last gets DEFAULT_VALUE (-1) and forces the next control onto a new line.
                    if (isFirstElement) {
                        align = DEFAULT_VALUE;
                    }
                    if (align == DEFAULT_VALUE) {
                        if (!mIsNextControlNewLine) {
                            mIsNextControlNewLine = true ;
                        }
                    }
                } else if (pValue.equals("toplevel")) {
                    align = WRAP_CONTENT; //浮动
                }

                // Values other than "fixed" or "toplevel", and a fixed element that is neither
                // first nor last, are stored as align 0, which onApplyStyle does not treat as a
                // negative position.
                baleStyle(pKey, align);
            }
            return this;
        }

        if (pKey.equals("color")) {
            mFontColor = pValue;
            // Effect flag 8 makes child layouts inherit these values through onInheritStyle and
            // copy.
            this.setEffect(8);
        } else if (pKey.equals("font-size")) {
            mFontSize = pValue;
            this.setEffect(8);
        } else if (pKey.equals("font-weight")) {
            mFontWeight = pValue;
            this.setEffect(8);
        }
        else if (pKey.equals("font-style")) {
            mFontStyle = pValue;
            this.setEffect(8);
        } else if (pKey.equals("padding-left")) {
            mPaddingRect.left = Utils.defaultToScreen(pValue);
            this.setEffect(8);
        } else if (pKey.equals("padding-top")) {
            mPaddingRect.top = Utils.defaultToScreen(pValue);
            this.setEffect(8);
        } else if (pKey.equals("padding-right")) {
            mPaddingRect.right = Utils.defaultToScreen(pValue);
            this.setEffect(8);
        } else if (pKey.equals("padding-bottom")) {
            mPaddingRect.bottom = Utils.defaultToScreen(pValue);
            this.setEffect(8);
        } else if (pKey.equals("line-spacing")) {
            mLineSpacing = Utils.defaultToScreen(pValue);
            this.setEffect(8);
        } else if (pKey.equals("row-spacing")) {
            mRowSpacing = Utils.defaultToScreen(pValue);
            this.setEffect(8);
        } else {
            // Null tells callers the key was not recognised here.
            return null;
        }
        return this;
    }

    /**
     * 设置样式
     *
     * @param pKey
     *            名称
     * @param pValue
     *            属性
     * @param pPutInToRepository
     *            是否放入仓库
     */
    public Style setStyleByName(final String pKey, final String pValue,
                                final boolean pPutInToRepository) {
        // The value is stored before it is applied, so checkInRepository already sees it during
        // the call.
        if (pPutInToRepository)
            this.mRepository.put(pKey, pValue);

        return this.setStyleByName(pKey, pValue);
    }

    /**
     * 设置样式并刷新界面
     */
    public void setStyleRefreshUI(String pKey, String... pValue) {
        String value = pValue[0];
    	if ("view_scale".equals(pKey)){
    		// Only a two-value scale pushes the zoomed display spaces into the views: this layout
    		// first, then its children.
    		if (pValue.length == 2) {
    			requestLayout();
				LayoutUtils.requestChildLayouts(mElement);
			}
        }else if ("view_alpha".equals(pKey)) {
			// Non-numeric input makes Float.valueOf throw NumberFormatException.
			float alpha = Float.valueOf(value);
			AlphaUtils.setElementAlpha(mElement, alpha);
		}
    }

    /**
     * 设置伪样式类开关
     *
     * @param pmSupportPseudoClass
     *            the mSupportPseudoClass to set
     */
    public void setSupportPseudoClass(boolean pmSupportPseudoClass) {
        this.mSupportPseudoClass = pmSupportPseudoClass;
    }

    /**
     * 视图缩放：参数centered 为 true 时以区域中心进行缩放，否则按坐标整体缩放
     */
	public void zoom(float sx, float sy, boolean centered) {
		int left, right, top, bottom;
		int oldWidth, oldHeight;
		float newWidth, newHeight;

		// mDisplaySpace is changed in place and must exist, so adjustCoordinate must have run
		// first.
		oldWidth = this.mDisplaySpace.width();
		oldHeight = this.mDisplaySpace.height();

		newWidth = oldWidth * sx;
		newHeight = oldHeight * sy;

		if (centered) {
			left = mDisplaySpace.left;
			top = mDisplaySpace.top;

			// Example: display (10,10)-(110,60), sx 1.5, sy 2 gives new size 150x100; left becomes
			// 10-25=-15, right ceil(135)=135, top 10-25=-15, bottom 85, keeping the same centre.
			left -= (int) Math.floor((newWidth - oldWidth) / 2);
			right = (int) Math.ceil(newWidth + left);

			top -= (int) Math.floor((newHeight - oldHeight) / 2);
			bottom = (int) Math.ceil(top + newHeight);

			this.mDisplaySpace.left = left;
			this.mDisplaySpace.right = right;
			this.mDisplaySpace.top = top;
			this.mDisplaySpace.bottom = bottom;
		} else {
			// Without centring, every edge is multiplied by the factor: the same rectangle with sx
			// 1.5, sy 2 becomes (15,20)-(165,120). Floor on left/top and ceil on right/bottom
			// never shrink the area through rounding.
			this.mDisplaySpace.left = (int) Math
					.floor(this.mDisplaySpace.left * sx);
			this.mDisplaySpace.right = (int) Math
					.ceil(this.mDisplaySpace.right * sx);
			this.mDisplaySpace.top = (int) Math
					.floor(this.mDisplaySpace.top * sy);
			this.mDisplaySpace.bottom = (int) Math
					.ceil(this.mDisplaySpace.bottom * sy);
		}
	}

}
