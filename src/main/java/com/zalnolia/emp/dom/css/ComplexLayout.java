/*
 * Adds left, right, top and bottom offsets to the row layout. Each offset is kept in screen units,
 * with -1 meaning unset, and setting one side clears its opposite. adjustPosition sends children
 * with any fixed axis to computeUsedXY, computeUsedX or computeUsedY; these move the child's
 * space, grow the parent's used space and append or widen entries in the row-block list shared
 * through the parent. Children with no fixed axis use the inherited row flow. applyCoordinate then
 * turns the offsets into final coordinates, while setStyle, setStyleByName, requstLayout and
 * onSetStyle carry offset changes made at runtime through to the view.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;

import org.w3c.dom.Element;

/****************************************
 * Desc：一些控件的布局类
 ****************************************/
public class ComplexLayout extends RowLayout {

    public ComplexLayout(int defaultWidth, int defaultHeight) {
        super(defaultWidth, defaultHeight);
    }

    /**
     * Offsets in screen pixels; -1 marks a side as unset, and the getters below report that as 0.
     */
    private int left = -1;
    private int right = -1;
    private int top = -1;
    private int bottom = -1;

    /**
     * 块元素的定位，布局后下一个控件总是另起一行
     */
    public void adjustBlockPosition(Rect space, Rect parentSpace, Rect usedSpace) {
        // Row blocks come from the parent so that siblings see each other's rows; a layout without
        // a parent works on a throwaway list, and mLineNumber restarts at the count of rows
        // already laid out.
        ArrayList<Rect> childRowBlock = null;
        Rect lastRowBlock = null;
        if (mParentLayout == null) {
            childRowBlock = new ArrayList<Rect>();
            lastRowBlock = new Rect();
        } else {
            childRowBlock = mParentLayout.getChildRowBlocks();
            mLineNumber = childRowBlock.size();
            if (mLineNumber != 0) {
                lastRowBlock = childRowBlock.get(childRowBlock.size() - 1);
            } else {
                lastRowBlock = new Rect();
            }
        }

        // A fully positioned block keeps its coordinates. An X-only block keeps its left and
        // starts below the used space. A Y-only block keeps its top but moves to the left margin.
        // An unpositioned block goes to the margin corner on the first row, or one spacing below
        // the used space, e.g. used bottom 120 with mSpacingY 10 puts its top at 130.
        if (fixLocation()) {
            computeUsedXY(space, parentSpace, usedSpace, childRowBlock,
                    lastRowBlock);
        } else if (fixX()) {
            if (usedSpace.bottom == 0) {
                space.offsetTo(space.left, mMarginRect.top);
            } else {
                space.offsetTo(space.left, usedSpace.bottom + mSpacingY);
            }
            usedSpace.set(space);
        } else if (fixY()) {
            space.offsetTo(mMarginRect.left, space.top);
            usedSpace.set(space);
        } else {
            if (usedSpace.bottom == 0) {
                space.offsetTo(mMarginRect.left, mMarginRect.top);
            } else {
                space.offsetTo(mMarginRect.left, usedSpace.bottom + mSpacingY);
            }
            usedSpace.set(space);
        }
        // Tells the next sibling's computeUsedX or computeUsedY to start a new line.
        mIsNextControlNewLine = true;
        // Every block that is not absolutely placed opens a new row; the row block collapses to
        // zero height on a fixed Y axis or to zero width on a fixed X axis, so it records only the
        // extent along the free axis.
        if (!fixLocation()) {
            mLineNumber++;
            Rect newRowBlock = new Rect(space);
            if (fixY()) {
                newRowBlock.bottom = newRowBlock.top;
            }
            if (fixX()) {
                newRowBlock.right = newRowBlock.left;
            }
            childRowBlock.add(newRowBlock);
        }
    }

    @Override
    public void adjustPosition(Rect space, Rect parentSpace, Rect usedSpace) {
        // Only children with at least one fixed axis leave the inherited flow.
        if (fixX() || fixY()) {
            ArrayList<Rect> childRowBlock = null;
            Rect lastRowBlock = null;
            if (mParentLayout == null) {
                childRowBlock = new ArrayList<Rect>();
                lastRowBlock = new Rect();
            } else {
                childRowBlock = mParentLayout.getChildRowBlocks();
                mLineNumber = childRowBlock.size();
                if (mLineNumber != 0) {
                    lastRowBlock = childRowBlock.get(childRowBlock.size() - 1);
                } else {
                    lastRowBlock = new Rect();
                }
            }

            if (fixLocation()) {
                computeUsedXY(space, parentSpace, usedSpace, childRowBlock,
                        lastRowBlock);
            } else if (fixX()) {
                computeUsedX(space, parentSpace, usedSpace, childRowBlock,
                        lastRowBlock);
            } else if (fixY()) {
                computeUsedY(space, parentSpace, usedSpace, childRowBlock,
                        lastRowBlock);
            }
        } else {
            super.adjustPosition(space, parentSpace, usedSpace);
        }

    }

    @Override
    public void applyCoordinate(Rect space, Rect parentSpace, Rect usedSpace) {
        // left takes precedence over right. right counts from the parent's right edge, e.g. parent
        // width 480, space width 100 and right 20 give x 360, except that a float view treats
        // right as its right-edge coordinate; top and bottom follow the same pattern and are
        // skipped when isFixed().
        int x = space.left;
        if (left != -1) {
            x = left;
        } else if (right != -1) {
            x = isFloatView() ? right - space.width()
                    : parentSpace.width() - space.width() - right;
        }
        int y = space.top;
        if (!isFixed()) {
            if (top != -1) {
                y = top;
            } else if (bottom != -1) {
                y = isFloatView() ? bottom - space.height()
                        : parentSpace.height() - space.height() - bottom;
            }
        }
        space.offsetTo(x, y);
    }

    /**
     * X轴和Y轴均固定的状态下计算Space
     *
     * @param space
     * @param actualSpace
     * @param usedSpace
     * @param childRowBlocks
     * @param lastRowBlock
     */
    protected void computeUsedXY(Rect space, Rect actualSpace, Rect usedSpace,
            ArrayList<Rect> childRowBlocks, Rect lastRowBlock) {
        // An absolutely placed child never moves; only usedSpace grows. If the child starts below
        // all used space, usedSpace is reset to the child with its top pulled up to the old bottom
        // plus spacing, and an empty row block is added. If the child straddles the used bottom,
        // the bottom and right are extended; otherwise the two rects are unioned.
        if (usedSpace.bottom < space.top) {
            int top = usedSpace.bottom + mSpacingY;
            usedSpace.set(space);
            usedSpace.top = top;
            childRowBlocks.add(new Rect());
        } else {
            if (usedSpace.bottom > space.top
                    && usedSpace.bottom < space.bottom) {
                usedSpace.bottom = space.bottom;
                if (usedSpace.right < space.right) {
                    usedSpace.right = space.right;
                }
            } else {
                usedSpace.union(space);
            }
        }
    }

    /**
     * 在X轴固定，Y轴未知的状态下计算Space
     *
     * @param space
     * @param parentSpace
     * @param usedSpace
     * @param childRowBlocks
     * @param lastRowBlock
     */
    protected void computeUsedX(Rect space, Rect parentSpace, Rect usedSpace,
            ArrayList<Rect> childRowBlocks, Rect lastRowBlock) {
        // With usedSpace still empty, the child goes to the top margin and opens the first row.
        if (usedSpace.right == 0 && usedSpace.bottom == 0) {
            space.offsetTo(space.left, mMarginRect.top);
            usedSpace.set(space);
            mLineNumber++;
            Rect newRowBlock = new Rect(space);
            newRowBlock.right = newRowBlock.left;
            childRowBlocks.add(newRowBlock);
        } else {
            // The child may sit beside the used space when it starts at or right of the used right
            // edge and ends within the parent width. It still drops to a new line when the
            // previous element's layout asked for one; otherwise it aligns with the used top and
            // stretches the last row block vertically.
            if (usedSpace.right <= space.left && space.right <= parentSpace.width()) {
                // 简单的识别浮动块元素
                Element preElement = ElementNavigator
                        .previousElement(mElement);
                if (preElement != null
                        && ((Layout) preElement
                                .getUserData("user_data_style")).mIsNextControlNewLine) {
                    space.offsetTo(space.left, usedSpace.bottom + mSpacingY);
                    usedSpace.set(space);
                    mLineNumber++;
                    Rect newRowBlock = new Rect(space);
                    newRowBlock.right = newRowBlock.left;
                    childRowBlocks.add(newRowBlock);
                } else {
                    space.offsetTo(space.left, usedSpace.top);
                    usedSpace.union(space);
                    // An empty last row block becomes this child's rect, a zero-height one takes
                    // the child's vertical extent, and otherwise the block grows to cover both.
                    if (lastRowBlock.width() == 0
                            && lastRowBlock.height() == 0) {
                        lastRowBlock.union(space);
                    } else {
                        if (lastRowBlock.height() == 0) {
                            lastRowBlock.top = space.top;
                            lastRowBlock.bottom = space.bottom;
                        } else {
                            lastRowBlock.top = Math.min(lastRowBlock.top,
                                    space.top);
                            lastRowBlock.bottom = Math.max(lastRowBlock.bottom,
                                    space.bottom);
                        }
                    }
                }
            } else {
                // A child that overlaps the used space or overflows the parent drops one spacing
                // below the used space and opens a new row.
                space.offsetTo(space.left, usedSpace.bottom + mSpacingY);
                usedSpace.set(space);
                mLineNumber++;
                Rect newRowBlock = new Rect(space);
                newRowBlock.right = newRowBlock.left;
                childRowBlocks.add(newRowBlock);
            }
        }
    }

    /**
     * 在Y轴固定，X轴未知的状态下计算Space
     *
     * @param space
     * @param parentSpace
     * @param usedSpace
     * @param childRowBlocks
     * @param lastRowBlock
     */
    protected void computeUsedY(Rect space, Rect parentSpace, Rect usedSpace,
            ArrayList<Rect> childRowBlocks, Rect lastRowBlock) {
        // A bottom-anchored child keeps its place, widens the used space and opens a row.
        if (fixBottom()) {
            usedSpace.union(space);
            mLineNumber++;
            Rect newRowBlock = new Rect(space);
            newRowBlock.bottom = newRowBlock.top;
            childRowBlocks.add(newRowBlock);
        } else {
            // 简单的识别浮动块元素
            Element preElement = ElementNavigator.previousElement(mElement);
            if (preElement != null
                    && ((Layout) preElement
                            .getUserData("user_data_style")).mIsNextControlNewLine) {
                // After a previous element that forces a new line, the child moves to the left
                // margin. The used space then runs from one spacing below the old bottom down to
                // the child's bottom, clamped so the bottom never sits above the top.
                int bottom = usedSpace.bottom + mSpacingY;
                space.offsetTo(mMarginRect.left, space.top);
                usedSpace.set(space);
                usedSpace.top = bottom;
                if (usedSpace.bottom < usedSpace.top) {
                    usedSpace.bottom = usedSpace.top;
                }
                mLineNumber++;
                Rect newRowBlock = new Rect(space);
                newRowBlock.bottom = newRowBlock.top;
                childRowBlocks.add(newRowBlock);
            } else {
                // When the child's top is above the used bottom, it is placed one spacing to the
                // right of the used space and wraps to the margin if that passes the parent width,
                // e.g. used right 300, spacing 8 and child width 200 give right 508, which wraps
                // in a 480-wide parent.
                if (usedSpace.bottom > space.top) {
                    space.offsetTo(usedSpace.right + mSpacingX, space.top);
                    if (space.right > parentSpace.width()) {
                        int bottom = usedSpace.bottom + mSpacingY;
                        space.offsetTo(mMarginRect.left, space.top);
                        usedSpace.set(space);
                        usedSpace.top = bottom;
                        if (usedSpace.bottom < usedSpace.top) {
                            usedSpace.bottom = usedSpace.top;
                        }
                        mLineNumber++;
                        Rect newRowBlock = new Rect(space);
                        newRowBlock.bottom = newRowBlock.top;
                        childRowBlocks.add(newRowBlock);
                    } else {
                        // The child joins the current row: the used space widens to it and grows
                        // down if needed, and the row block widens horizontally the same way
                        // computeUsedX stretches it vertically.
                        usedSpace.right = space.right;
                        if (usedSpace.bottom < space.bottom) {
                            usedSpace.bottom = space.bottom;
                        }

                        if (lastRowBlock.width() == 0
                                && lastRowBlock.height() == 0) {
                            lastRowBlock.union(space);
                        } else {
                            if (lastRowBlock.width() == 0) {
                                lastRowBlock.left = space.left;
                                lastRowBlock.right = space.right;
                            } else {
                                lastRowBlock.left = Math.min(lastRowBlock.left,
                                        space.left);
                                lastRowBlock.right = Math.max(
                                        lastRowBlock.right, space.right);
                            }
                        }
                    }
                } else {
                    // A child starting at or below the used bottom begins a new row at the left
                    // margin.
                    int bottom = usedSpace.bottom + mSpacingY;
                    space.offsetTo(mMarginRect.left, space.top);
                    usedSpace.set(space);
                    usedSpace.top = bottom;
                    mLineNumber++;
                    Rect newRowBlock = new Rect(space);
                    newRowBlock.bottom = newRowBlock.top;
                    childRowBlocks.add(newRowBlock);
                }
            }
        }
    }

    @Override
    public boolean fixBottom() {
        return bottom != -1;
    }

    @Override
    public boolean fixLocation() {
        return fixX() && fixY();
    }

    @Override
    public boolean fixTop() {
        return top != -1;
    }

    @Override
    public boolean fixX() {
        return left != -1 || right != -1;
    }

    @Override
    public boolean fixY() {
        return top != -1 || bottom != -1;
    }

    /**
     * These four getters return 0 for an unset side so callers can subtract them directly.
     */
    public int getBottom() {
        return bottom == -1 ? 0 : bottom;
    }

    /**
     * 定位状态下，未固定宽高时根据定位值计算默认宽高
     */
    @Override
    public Rect getDefaultSpace(Rect space, Rect parentSpace) {
        // Without an explicit width, a fixed X axis with default width -2 or -3 stretches the
        // width between the offsets, e.g. space width 480 with left 20 and right 0 gives 460; a
        // result of zero or less keeps the inherited width. The height is derived the same way,
        // but the difference is used even when it is zero or negative.
        Rect defaultSpace = super.getDefaultSpace(space, parentSpace);
        if (!fixWidth()) {
            if (fixX()
                    && (mDefaultWidth == -3 || mDefaultWidth == -2)) {
                int width = space.width() - getLeft() - getRight();
                if (width > 0) {
                    defaultSpace.right = width;
                }
            }
        }

        if (!fixHeight()) {
            if (fixY()
                    && (mDefaultHeight == -3 || mDefaultHeight == -2)) {
                defaultSpace.bottom = space.height() - getTop() - getBottom();
            }
        }

        return defaultSpace;
    }

    public int getLeft() {
        return left == -1 ? 0 : left;
    }

    public int getRight() {
        return right == -1 ? 0 : right;
    }

    @Override
    public String getStyleByName(String name) {
        String result = null;
        // Offsets are read back from the current display space rather than from the stored fields,
        // converted from screen to default units; right and bottom are the distances from the
        // parent's far edges, and 0 is reported when there is no display space yet.
        if ("left".equals(name)) {
            result = (mDisplaySpace != null ? Utils.screenToDefault(mDisplaySpace.left)
                    : 0) + "px";
        } else if ("right".equals(name)) {
            result = (mDisplaySpace != null ? Utils.screenToDefault(mParentSpace.width()
                    - mDisplaySpace.right)
                    : 0) + "px";
        } else if ("top".equals(name)) {
            result = (mDisplaySpace != null ? Utils.screenToDefault(mDisplaySpace.top)
                    : 0) + "px";
        } else if ("bottom".equals(name)) {
            result = (mDisplaySpace != null ? Utils.screenToDefault(mParentSpace.height()
                    - mDisplaySpace.bottom)
                    : 0) + "px";
        }
        if (Utils.isEmpty(result)) {
            result = super.getStyleByName(name);
        }
        return result;
    }

    public int getTop() {
        return top == -1 ? 0 : top;
    }

    /**
     * 定位状态下，需要干预
     *
     * @param name
     */
    protected void onSetStyle(String name) {
        // Only views inside an AbsoluteLayout are moved. Their x and y are the display position
        // minus the parent's border and padding, and y also subtracts the body's fixed top height.
        // Setting bottom additionally raises the view above its siblings.
        ViewGroup.LayoutParams params = mView.getLayoutParams();
        if (params != null && (params instanceof AbsoluteLayout.LayoutParams)) {
            AbsoluteLayout.LayoutParams absoluteParams = (AbsoluteLayout.LayoutParams) params;
            Rect displaySpace = getDisplaySpace();
            absoluteParams.x = displaySpace.left - mParentBorderPaddingLeft;
            absoluteParams.y = displaySpace.top - mBodyFixedTop
                    - mParentBorderPaddingTop;
            if (name.equals("bottom")) {
                mView.bringToFront();
            }
            mView.requestLayout();
        }
    }

    @Override
    public void requstLayout() {
        // Acts only after setStyleByName has flagged effect 1 for an offset: it reapplies the
        // offsets, bales the style and asks the GUI factory to update the element.
        if (isEffect(1)) {
            applyCoordinate(mDisplaySpace, getParentSpace(), getUsedSpace());
            baleStyle(mDisplaySpace);
            mEMPRender.getGUIFactory().onUpdateElement(mElement);
        }
    }

    @Override
    public void setStyle(String cssText, String... values) {
        // Unlike setStyleByName, this moves the display rect at once and reads only the first
        // value. right and bottom are resolved against the parent's current size, e.g. parent
        // height 800, rect height 50 and bottom 30 give y 720.
        super.setStyle(cssText, values);
        String value = values[0];
        Rect rect = getDisplaySpace();
        int x = rect.left;
        int y = rect.top;
        boolean needOffset = false;
        if (cssText.equals("left")) {
            right = -1;
            left = Utils.defaultToScreen(value);
            x = left;
            needOffset = true;
        } else if (cssText.equals("top")) {
            bottom = -1;
            top = Utils.defaultToScreen(value);
            y = top;
            needOffset = true;
        } else if (cssText.equals("right")) {
            left = -1;
            right = Utils.defaultToScreen(value);
            x = mParentLayout.getWidth() - rect.width() - right;
            needOffset = true;
        } else if (cssText.equals("bottom")) {
            top = -1;
            bottom = Utils.defaultToScreen(value);
            y = mParentLayout.getHeight() - rect.height() - bottom;
            needOffset = true;
        }
        if (needOffset) {
            rect.offsetTo(x, y);
            baleStyle(null);
        }
    }

    @Override
    public Style setStyleByName(String cssText, String value) {
        // Offsets are handled only when the superclass returns null for the name, and returning
        // this marks the name as consumed; left and right also record on the parent whether it now
        // has a right-anchored child.
        Style result = super.setStyleByName(cssText, value);
        if (result == null) {
            if (cssText.equals("left")) {
                right = -1;
                left = Utils.defaultToScreen(value);
                setEffect(1);
                mParentLayout.mHasRightChild = false;
                result = this;
            } else if (cssText.equals("top")) {
                bottom = -1;
                top = Utils.defaultToScreen(value);
                setEffect(1);
                result = this;
            } else if (cssText.equals("right")) {
                left = -1;
                right = Utils.defaultToScreen(value);
                setEffect(1);
                mParentLayout.mHasRightChild = true;
                result = this;
            } else if (cssText.equals("bottom")) {
                top = -1;
                bottom = Utils.defaultToScreen(value);
                setEffect(1);
                result = this;
            }
        }
        return result;
    }
    
    @Override
    public void setStyleRefreshUI(String n, String... values) {
    	// The style is updated first, so the view's layout params are computed from the new
    	// display space.
    	super.setStyleRefreshUI(n, values);
    	onSetStyle(n);
    }
}
