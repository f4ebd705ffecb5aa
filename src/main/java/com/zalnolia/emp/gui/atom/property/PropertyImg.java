/*
 * Holds a text control's left and right side images. checkImg reads the leftimg/rightimg
 * attributes, their optional five-number position lists and their display modes from a DOM
 * element. applyImage later puts the images on a TextView. A cached Drawable is set at once
 * through CompoundDrawableHelper; otherwise AndroidResources loads the image with a
 * LeftImageBgSetter or RightImageBgSetter callback. Those callbacks read and write this object's
 * drawables, rects and radii through the static accessors. checkImg must run first, because it
 * stores the element that findBgStyle and ReComposeElement read.
 */
package com.zalnolia.emp.gui.atom.property;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.zalnolia.emp.CompoundDrawableHelper;
import com.zalnolia.emp.ElementDrawCompose;
import com.zalnolia.emp.LeftImageBgSetter;
import com.zalnolia.emp.RightImageBgSetter;
import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.atom.InputText;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;

/**
 * 图片相关属性提供更新项改变相关属性操作
 *
 */
public class PropertyImg {

    // 图片绘制控制
    boolean hasPos = false;//是否有pos特征
    /**
     * Set by checkImg; findBgStyle and ReComposeElement dereference it.
     */
    private Element element = null;
    /**
     * Read by checkImgMode for the editing and unlessEditing modes.
     */
    boolean editing = false;
    // left
    private String leftImgPath = null;
    /**
     * Null when no valid leftimgmode was given; applyImage then always shows the left image.
     */
    public IMGMODE mLeftImgMode = null;
    private Drawable leftDrawable = null;
    /**
     * Set only when hasPos is on and leftimgpos holds exactly five comma-separated digit strings,
     * each scaled by Utils.defaultToScreen.
     */
    private int[] leftImgPos = null;
    private Rect leftRect = null;
    private Rect leftDrawableRect = null;
    // right
    private String rightImgPath = null;
    // 描述图片在什么情况下添加
    public IMGMODE mRightImgMode = null;
    private Drawable rightDrawable = null;
    private int[] rightImgPos = null;
    private Rect rightRect = null;
    private Rect rightDrawableRect = null;

    /**
     * Corner radii, four entries starting at zero; applyImage replaces the array with one side's
     * corners taken from the BgStyle.
     */
    private int[] borderRadius = new int[]{0, 0, 0, 0};

    /**
     * 远程图片地址带有w、h参数时使用该尺寸，否则按size的宽高比缩放
     */
    private Rect computeSize(Rect rect, Rect size, String imgPath) {
        // -1 marks a dimension not found in the image path.
        int imgH = -1;
        int imgW = -1;

        // Only http and ewp_local paths are parsed; https paths also start with "http" and so pass
        // this test.
        if (imgPath.startsWith("http") || imgPath.startsWith("ewp_local")) {
            // The whole path must match: scheme, "://", anything, "?", then only w=/h= pairs
            // joined by & or &amp;. Any other query parameter disables the size lookup.
            Pattern p = Pattern
                    .compile("(http|https|ewp_local)(:\\/\\/)([\\w\\W]*)(\\?)(((&|&amp;){0,1}[wh]=)([\\d]*))*");
            Matcher imgMtch = p.matcher(imgPath);
            if (imgMtch.matches()) {
                p = Pattern.compile("([wh]=)([\\d]*)");
                Matcher temMtch = p.matcher(imgPath);
                while (temMtch.find()) {
                    String str = imgPath.substring(temMtch.start(),
                            temMtch.end());
                    // A bare "w=" or "h=" with no digits has length 2 and is skipped.
                    if (str.length() == 2)
                        continue;
                    if (str.startsWith("w="))
                        imgW = Utils.defaultToScreen(Integer.parseInt(str
                                .substring(2)));
                    else if (str.startsWith("h="))
                        imgH = Utils.defaultToScreen(Integer.parseInt(str
                                .substring(2)));
                }
            }
        }
        // Only right and bottom are assigned, so the result has these sizes only when rect starts
        // at left 0, top 0. Example: "?w=40&h=20" gives the scaled 40 by 20.
        if (imgW != -1 && imgH != -1) {
            rect.right = imgW;
            rect.bottom = imgH;
        } else {
            // Without both sizes, the height is kept and the width follows size's aspect ratio:
            // height 30 with size 60x20 gives right 90. size must have a non-zero height.
            rect.right = rect.height() * size.width() / size.height();
            rect.bottom = rect.height();
        }
        return rect;
    }


    private BgStyle findBgStyle() {
        // Reads the Layout stored under "user_data_style" on the element saved by checkImg.
        return (BgStyle) ((Layout) element.getUserData("user_data_style")).findStyle(BgStyle.class);
    }

    /**
     * Clears the view's compound drawables; a null view is ignored.
     */
    private void resetDrawables(TextView checkBox, boolean keepLeft) {
        if (checkBox != null) {
            Drawable left = keepLeft ? checkBox.getCompoundDrawables()[0] : null;
            //如果表单控件是输入框并且默认左padding是0，则设置默认padding
            if (left == null && checkBox instanceof InputText && ControlConfig.InputText.DEF_PADDING_LEFT == 0) {

                checkBox.setPadding(Utils.defaultToScreen(((InputText) checkBox).mPaddingLeft), checkBox.getPaddingTop(),
                        checkBox.getPaddingRight(), checkBox.getPaddingBottom());

            }
            // Clears the images; with keepLeft, a left image already shown stays.
            checkBox.setCompoundDrawables(left, null, null, null);
        }
    }

    /**
     * With a cached left drawable, both sides are set together, reusing the current right
     * drawable. Otherwise the image loads through LeftImageBgSetter, which is given width before
     * height.
     */
    private void applyLeftImage(TextView checkBox, int height, int width) {
        if (!Utils.isEmpty(leftImgPath)) {
            if (leftDrawable != null) {
                CompoundDrawableHelper.setCompoundDrawables(checkBox, leftDrawable, null,
                        rightDrawable, null);
            } else
                AndroidResources.getInstance().getStyleImage(
                        leftImgPath, new LeftImageBgSetter(this, width, height, checkBox));
        }
    }

    /**
     * Mirrors applyLeftImage for the right side, loading through RightImageBgSetter when nothing
     * is cached.
     */
    private void applyRightImage(TextView checkBox, int height, int width) {
        if (!Utils.isEmpty(rightImgPath)) {
            if (rightDrawable != null) {
                CompoundDrawableHelper.setCompoundDrawables(checkBox, leftDrawable, null,
                        rightDrawable, null);
            } else {
                AndroidResources.getInstance().getStyleImage(
                        rightImgPath, new RightImageBgSetter(this, width, height, checkBox));
            }
        }
    }

    /**
     * Rebuilds and redraws the stored element's layout with a new ElementDrawCompose bound to its
     * style's renderer.
     */
    public void ReComposeElement() {
        Layout style = (Layout) element.getUserData("user_data_style");
        ElementDrawCompose edc = new ElementDrawCompose(style.getEMPRender());
        edc.buildLayout(element);
        edc.run();
    }

    /**
     * 判断显示规则是否符合
     */
    public boolean checkImgMode(IMGMODE mode) {
        // never, null and any other value fall through to false.
        if ((IMGMODE.always).equals(mode))
            return true;
        else if ((IMGMODE.editing).equals(mode)) {
            if (editing == true)
                return true;
            else
                return false;
        } else if ((IMGMODE.unlessEditing).equals(mode)) {
            if (editing == true)
                return false;
            else
                return true;
        } else {
            return false;
        }
    }

    /**
     * 检查图片属性并保存
     */
    public void checkImg(Element ele) {
        // The element is stored even when it has neither image attribute.
        element = ele;

        if (ele.hasAttribute("leftimg")) {
            leftImgPath = ele.getAttribute("leftimg");

            if (hasPos && ele.hasAttribute("leftimgpos")) {
                String tmp = ele.getAttribute("leftimgpos");
                // Example: "0,0,10,10,5" joins to "0010105", which is all digits with five parts,
                // so it is accepted. "1,2,3" fails the count, and "1,-2,3,4,5" or "1, 2,3,4,5"
                // fail the digit test.
                String[] tmps = tmp.split(",");

                int[] posInt = new int[tmps.length];

                // 只接受用逗号(英文)分割的5个数字
                String tmpPos = "";
                for (int j = 0; j < posInt.length; j++) {
                    tmpPos += tmps[j];
                }
                if (tmpPos.matches("^[0-9]+$") && posInt.length == 5) {
                    for (int i = 0; i < posInt.length; i++) {
                        posInt[i] = Utils.defaultToScreen(tmps[i]);
                    }
                    leftImgPos = posInt;
                }

            }

            if (ele.hasAttribute("leftimgmode")) {
                String mode = ele.getAttribute("leftimgmode");
                // An unrecognised mode string leaves the previous mode in place.
                if (mode != null && parseImgMode(mode) != null) {
                    mLeftImgMode = parseImgMode(mode);
                }
            }
        }
        if (ele.hasAttribute("rightimg")) {
            rightImgPath = ele.getAttribute("rightimg");
            if (hasPos && ele.hasAttribute("rightimgpos")) {
                String temp = ele.getAttribute("rightimgpos");
                String[] temps = temp.split(",");
                int[] posInt = new int[temps.length];
                // 只接受用逗号(英文)分割的5个数字
                Pattern p = Pattern.compile("^[0-9]+$");
                Matcher m;
                String tmpPos = "";
                for (int j = 0; j < posInt.length; j++) {
                    tmpPos += temps[j];
                }
                m = p.matcher(tmpPos);
                // With the ^ and $ anchors, find here tests the same thing as matches does for the
                // left side.
                if (m.find() && posInt.length == 5) {
                    for (int i = 0; i < posInt.length; i++) {
                        posInt[i] = Utils.defaultToScreen(temps[i]);
                    }
                    rightImgPos = posInt;
                }
            }
            if (ele.hasAttribute("rightimgmode")) {
                String mode = ele.getAttribute("rightimgmode");
                if (mode != null && parseImgMode(mode) != null) {
                    mRightImgMode = parseImgMode(mode);
                }
            }
        }
    }

    /**
     * valueOf needs the exact, case-sensitive enum name; anything else gives null.
     */
    private static IMGMODE parseImgMode(String mode) {
        try {
            return IMGMODE.valueOf(mode);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public String getLeftDrawablePath() {
        return leftImgPath;
    }

    public Rect getLeftDrawableRect() {
        return leftDrawableRect;
    }

    public String getRightDrawablePath() {
        return rightImgPath;
    }

    public Rect getRightDrawableRect() {
        return rightDrawableRect;
    }

    public boolean isEditing() {
        return editing;
    }

    /**
     * Stores the caller's array itself, not a copy.
     */
    public void setBorderRadius(int[] borderRadius) {
        this.borderRadius = borderRadius;
    }

    /**
     * 设置编辑状态
     */
    public void setEditing(boolean isEditing) {
        editing = isEditing;
    }

    /**
     * 刷新图片
     */
    public void applyImage(TextView addListener, int height, int width) {
        // With no mode, the left image always shows and the radius keeps only corners 0 and 3 of
        // the BgStyle. With a mode, checkImgMode decides, and hiding clears both sides; the
        // right-side block below runs afterwards and may put the right image back.
        if (leftImgPath != null)
            if (mLeftImgMode == null) {
                if (findBgStyle() != null && findBgStyle().getBorderRadius() != null) {
                    borderRadius = new int[]{findBgStyle().getBorderRadius()[0], 0, 0,
                            findBgStyle().getBorderRadius()[3]};
                }
                applyLeftImage(addListener, height, width);
            } else {
                if (checkImgMode(mLeftImgMode)) {
                    applyLeftImage(addListener, height, width);
                } else
                    resetDrawables(addListener, false);
            }
        // Here the radius keeps corners 1 and 2. When both sides have images and no modes, this
        // overwrites the left-side radius, so the field ends up holding the right corners. Hiding
        // keeps the left drawable, so it does not undo the left side's result.
        if (rightImgPath != null) {
            if (mRightImgMode == null) {
                if (findBgStyle() != null && findBgStyle().getBorderRadius() != null) {
                    borderRadius = new int[]{0, findBgStyle().getBorderRadius()[1],
                            findBgStyle().getBorderRadius()[2], 0};
                }
                applyRightImage(addListener, height, width);
            } else {
                if (checkImgMode(mRightImgMode)) {
                    applyRightImage(addListener, height, width);
                } else
                    resetDrawables(addListener, true);
            }
        }
    }

    /**
     * Must be set before checkImg, which reads the position lists only when this is on.
     */
    public void setIsHavePos(boolean isHavePos) {
        hasPos = isHavePos;
    }

    public void setLeftImgMode(IMGMODE leftImgMode) {
        mLeftImgMode = leftImgMode;
    }

    public void setRightImgMode(IMGMODE rightImgMode) {
        mRightImgMode = rightImgMode;
    }

    // Accessors for the image setters (LeftImageBgSetter, RightImageBgSetter).

    public static String getLeftImgPath(PropertyImg img) {
        return img.leftImgPath;
    }

    public static String getRightImgPath(PropertyImg img) {
        return img.rightImgPath;
    }

    public static int[] getLeftImgPos(PropertyImg img) {
        return img.leftImgPos;
    }

    public static int[] getRightImgPos(PropertyImg img) {
        return img.rightImgPos;
    }

    public static Drawable getLeftDrawable(PropertyImg img) {
        return img.leftDrawable;
    }

    public static void setLeftDrawable(PropertyImg img, Drawable drawable) {
        img.leftDrawable = drawable;
    }

    public static Drawable getRightDrawable(PropertyImg img) {
        return img.rightDrawable;
    }

    public static void setRightDrawable(PropertyImg img, Drawable drawable) {
        img.rightDrawable = drawable;
    }

    public static Rect getLeftRect(PropertyImg img) {
        return img.leftRect;
    }

    public static void setLeftRect(PropertyImg img, Rect rect) {
        img.leftRect = rect;
    }

    public static Rect getRightRect(PropertyImg img) {
        return img.rightRect;
    }

    public static void setRightRect(PropertyImg img, Rect rect) {
        img.rightRect = rect;
    }

    /**
     * Returns the same field as getLeftDrawableRect.
     */
    public static Rect getLeftDrawableRect2(PropertyImg img) {
        return img.leftDrawableRect;
    }

    public static void setLeftDrawableRect(PropertyImg img, Rect rect) {
        img.leftDrawableRect = rect;
    }

    public static Rect getRightDrawableRect2(PropertyImg img) {
        return img.rightDrawableRect;
    }

    public static void setRightDrawableRect(PropertyImg img, Rect rect) {
        img.rightDrawableRect = rect;
    }

    public static int[] getBorderRadius2(PropertyImg img) {
        return img.borderRadius;
    }

    public static void setBorderRadius2(PropertyImg img, int[] borderRadius) {
        img.borderRadius = borderRadius;
    }

    public static BgStyle getBgStyle(PropertyImg img) {
        return img.findBgStyle();
    }

    public static Element getElement(PropertyImg img) {
        return img.element;
    }

    /**
     * Lets the setters call the private computeSize.
     */
    public static Rect computeSizeOf(PropertyImg img, Rect rect, Rect size, String imgPath) {
        return img.computeSize(rect, size, imgPath);
    }

    /**
     * 图片显示模式
     */
    public enum IMGMODE {never, editing, unlessEditing, always};

}
