/*
 * Lays out a table row as a RowLayout, stacking rows vertically: the first at its margin, each
 * later one starting at the used space's bottom. adjustSpace sizes the row to its content height,
 * then walks the child elements in document order, reports each cell's width to the TableLayout
 * (offset by 10000 for fixed widths) and stretches each cell to the row's content height.
 * readjustSpace(widths) later resizes the row and pushes the table's stored column widths back
 * into the cells. Both steps do nothing unless setTableLayout has supplied a table.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.gui.atom.Tr;
import com.zalnolia.emp.tool.ControlConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TrLayout extends RowLayout {

	/**
	 * Owning table, exposed to cells through initDefaultRepository so TdLayout.getDefaultSpace can
	 * read the column widths.
	 */
	private TableLayout table = null;
	/**
	 * Row height minus vertical padding, set in adjustSpace and reused by readjustSpace for each
	 * cell.
	 */
	private int contentHeight = 0;

	public TrLayout(Tr tr) {
		super(-3,
				Utils.defaultToScreenPositive(ControlConfig.Tr.DEF_HEIGHT));
	}

	TableLayout initDefaultRepository() {
		return table;
	}

	@Override
	public void adjustPosition(Rect displaySpace, Rect computed,
			Rect usedSpace) {
		if (usedSpace.bottom == 0 && usedSpace.right == 0) {
			displaySpace.offsetTo(mMarginRect.left, mMarginRect.top);
			usedSpace.set(displaySpace);
		} else {
			// Rows always start at the left margin; the used space then grows edge by edge to
			// cover the new row.
			displaySpace.offsetTo(mMarginRect.left, usedSpace.bottom);
			usedSpace.left = Math.min(displaySpace.left, usedSpace.left);
			usedSpace.right = Math.max(displaySpace.right, usedSpace.right);
			usedSpace.top = Math.min(displaySpace.top, usedSpace.top);
			usedSpace.bottom = Math.max(displaySpace.bottom, usedSpace.bottom);
		}
	}

	@Override
	public void adjustSpace(Rect displaySpace, Rect computed) {
		super.adjustSpace(displaySpace, computed);
		// Collapses to the content unless a fixed height holds the content plus bottom padding.
		// Example: fixed height 60, content height 50, padding 5 gives 60 >= 55, so 60 stays.
		if (!fixHeight()
				|| (computed.height() != 0 && displaySpace
						.height() < computed.height() + mPaddingRect.bottom)) {
			if (computed.height() == 0) {
				displaySpace.bottom = displaySpace.top;
			} else {
				displaySpace.bottom = computed.bottom + mPaddingRect.bottom;
			}
		}
		// Clamped at zero so padding larger than the row never yields a negative content height.
		contentHeight = ((displaySpace.height() - mPaddingRect.top - mPaddingRect.bottom) > 0) ? (displaySpace
				.height()
				- mPaddingRect.top - mPaddingRect.bottom)
				: 0;
		if (table != null) {
			NodeList nodeList = mElement.getChildNodes();
			int nodeLength = nodeList.getLength();
			// Counts only children with a TdLayout, so text nodes and other elements do not shift
			// column numbers.
			int colIndex = 0;
			for (int index = 0; index < nodeLength; index++) {
				Node node = nodeList.item(index);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Layout layout = (Layout) ((Element) node)
							.getUserData("user_data_style");
					if (layout == null) {
						continue;
					}
					if (layout != null && layout instanceof TdLayout) {
						int contentWidth = ((TdLayout) layout).getDisplaySpace()
								.width();
						// fixed-width columns are reported with an offset of 10000
						if (((TdLayout) layout).fixWidth()) {
							// Example: a fixed-width cell 80 wide is reported as 10080, which
							// TdLayout turns back into 80 with % 10000.
							table.reportTdWidth(colIndex, contentWidth + 10000);
						} else {
							table.reportTdWidth(colIndex, contentWidth);
						}
						((TdLayout) layout).readjustSpace(contentWidth,
								contentHeight);
						colIndex++;
					}
				}
			}
		}
	}

	@Override
	public String getStyleByName(String styleProp) {
		String ret = super.getStyleByName(styleProp);
		if ("left".equals(styleProp)) {
			ret = "0px";
		} else if ("top".equals(styleProp)) {
			ret = String.valueOf(getDisplaySpace().top).concat("px");
		}
		return ret;
	}

	@Override
	public void onApplyStyle(Element element, View view, BaleRepository style) {
		if (style.containsKey("display")) {
			// A true display value hides the view with GONE; false shows it.
			view.setVisibility(style.getBoolean("display") ? View.GONE
					: View.VISIBLE);
		}
		Rect displaySpace = style.getRect(null);
		if (displaySpace != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params instanceof AbsoluteLayout.LayoutParams) {
				AbsoluteLayout.LayoutParams absoluteParam = (AbsoluteLayout.LayoutParams) params;
				absoluteParam.x = displaySpace.left;
				// y is moved up by the parent's top border padding, and the width always fills the
				// parent.
				absoluteParam.y = displaySpace.top - mParentBorderPaddingTop;
				absoluteParam.height = displaySpace.height();
				absoluteParam.width = ViewGroup.LayoutParams.FILL_PARENT;
			} else if (params instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) params;
				linearParam.height = displaySpace.height();
				linearParam.width = ViewGroup.LayoutParams.FILL_PARENT;
			}
			view.requestLayout();
			style.put(null, null);
		}
	}

	protected void readjustSpace(int widths) {
		if (table != null) {
			if (getDisplaySpace().width() != widths) {
				// The row width is set to exactly the given value.
				getDisplaySpace().right = getDisplaySpace().left + widths;
			}
			Map<Integer, Integer> widthList = table.getTdWidthList();
			int colIndex = 0;
			NodeList nodeList = mElement.getChildNodes();
			int nodeLength = nodeList.getLength();
			for (int index = 0; index < nodeLength; index++) {
				Node node = nodeList.item(index);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Layout layout = (Layout) ((Element) node)
							.getUserData("user_data_style");
					if (layout != null && layout instanceof TdLayout) {
						// The table must hold a width for every cell index, since unboxing a
						// missing entry throws.
						int itemWidth = widthList.get(colIndex);
						((TdLayout) layout).readjustSpace(itemWidth,
								contentHeight);
						colIndex++;
					}
				}
			}
		}
	}

	@Override
	public void reportChildLayout(Layout childLayout) {
		// The parent element's layout is read from its "user_data_style" user data.
		Layout parentLayout = (Layout) ((Element) mElement.getParentNode())
				.getUserData("user_data_style");
		if (parentLayout == null) {
			return;
		}
		if (parentLayout != null && parentLayout instanceof TableLayout) {
			// A BgStyle is looked up first, then the style found under Filter.class is used as a
			// BgStyle.
			BgStyle bgStyle = (BgStyle) parentLayout
					.findStyle(BgStyle.class);
			if (bgStyle == null) {
				bgStyle = (BgStyle) parentLayout
						.findStyle(Filter.class);
			}
			if (bgStyle != null) {
				// When the decoration check passes, non-zero border widths at index 0 and 1 become
				// the child's parent border padding left and top, which the cell and row
				// onApplyStyle subtract.
				if (bgStyle.orDecorate(7680)) {

					int[] borderWidth = bgStyle
							.getBorderWidths();
					if (borderWidth[0] != 0) {
						childLayout
								.setParentBorderPaddingLeft(borderWidth[0]);
					}
					if (borderWidth[1] != 0) {
						childLayout.setParentBorderPaddingTop(borderWidth[1]);
					}
				}
			}
		}
	}

	@Override
	public void requestLayout() {
		// Unlike onApplyStyle, this uses the row's own display width instead of filling the
		// parent.
		ViewGroup.LayoutParams params = mView.getLayoutParams();
		Rect displaySpace = mDisplaySpace;
		// Without layout params or a display space, the error is reported through errorAlert and
		// the view is left unchanged.
		if (params == null || displaySpace == null) {
			this.mEMPRender.errorAlert("节点尚未添加到ViewGroup中， 因此LayoutParams为空！！");
			return;
		}
		if (params instanceof AbsoluteLayout.LayoutParams) {
			AbsoluteLayout.LayoutParams absoluteParam = (AbsoluteLayout.LayoutParams) params;
			absoluteParam.x = displaySpace.left;
			absoluteParam.y = displaySpace.top;
			absoluteParam.height = displaySpace.height();
			absoluteParam.width = displaySpace.width();
		} else if (params instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) params;
			linearParam.height = displaySpace.height();
			linearParam.width = displaySpace.width();
		}
		mView.requestLayout();
	}

	@Override
	public Style setStyleByName(String cssProp, String cssVal) {
		// Width cannot be set on a row; null is returned instead.
		if (cssProp.equals("width")) {
			return null;
		}
		return super.setStyleByName(cssProp, cssVal);
	}

	public void setTableLayout(TableLayout table) {
		this.table = table;
	}
}
