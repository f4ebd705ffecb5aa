/*
 * Positions an element's child elements according to its emp_align and emp_valign declarations.
 * setStyleByName parses those two declarations into Android Gravity values and bales them.
 * onAdjustStyle reacts only when the bale repository holds either key. It then reads the container
 * Layout's row rectangles and computes one horizontal shift per row, plus one vertical shift for
 * the block of all non-empty rows. Each eligible ComplexLayout child is moved by those shifts, its
 * rectangle is stored back through baleStyle, and the GUI is refreshed unless a composer is
 * rendering. Finally the row list is cleared.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;

import com.zalnolia.emp.ElementDrawCompose;
import com.zalnolia.emp.MetatableCompose;
import com.zalnolia.emp.dom.BaleRepository;
import com.zalnolia.emp.gui.Brother;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AlignStyle extends Style {
	/**
	 * 装饰.
	 */
	private int decorateFlags = 0;
	/**
	 * 父节点决定.
	 */
	public static final int CONTAINER_ALIGN = 2;
	/**
	 * 父节点决定.
	 */
	public static final int CONTAINER_VALIGN = 4;
	/**
	 * 水平方向的align.
	 */
	private int horizontalAlign = Gravity.NO_GRAVITY;// 0
	/**
	 * 垂直方向的align.
	 */
	private int verticalAlign = 0;

	@Override
	public void onApplyStyle(Element element, View view,
			BaleRepository baleRep) {

	}

	/**
	 * 装饰.
	 * 
	 * @param decorate
	 */
	public void addDecorate(int decorate) {
		decorateFlags |= decorate;
	}

	/**
	 * 去除装饰.
	 * 
	 * @param decorate
	 */
	public void removeDecorate(int decorate) {
		decorateFlags &= ~decorate;
	}

	/**
	 * 是否存在有装饰.
	 * 
	 * @param decorate
	 * @return
	 */
	public boolean orDecorate(int decorate) {
		// True when any bit of decorate is set, so for a combined mask such as CONTAINER_ALIGN |
		// CONTAINER_VALIGN one matching bit is enough.
		return (decorateFlags & decorate) > 0;
	}

	@Override
	public Style setStyleByName(String name, String value) {
		// The base class gets the first chance; a non-null result means it consumed the
		// declaration, and the alignment fields stay untouched.
		Style destStyle = super.setStyleByName(name, value);
		if (destStyle != null) {
		} else {
			destStyle = this;
			if ("emp_align".equals(name)) {
				// The reset happens before matching. An unrecognized value such as "justify"
				// therefore leaves no horizontal alignment and bales nothing, yet the method still
				// returns this as if handled.
				horizontalAlign = Gravity.NO_GRAVITY;
				if ("left".equals(value)) {
					horizontalAlign = Gravity.LEFT;
					baleStyle(name, horizontalAlign);
					setEffect(48);
				} else if ("center".equals(value)) {
					horizontalAlign = Gravity.CENTER_HORIZONTAL;
					baleStyle(name, horizontalAlign);
					setEffect(48);
				} else if ("right".equals(value)) {
					horizontalAlign = Gravity.RIGHT;
					baleStyle(name, horizontalAlign);
					setEffect(48);
				}
			} else if ("emp_valign".equals(name)) {
				verticalAlign = 0;
				if ("top".equals(value)) {
					verticalAlign = Gravity.TOP;
					baleStyle(name, verticalAlign);
					setEffect(48);
				} else if ("middle".equals(value)) {
					verticalAlign = Gravity.CENTER_VERTICAL;
					baleStyle(name, verticalAlign);
					setEffect(48);
				} else if ("bottom".equals(value)) {
					verticalAlign = Gravity.BOTTOM;
					baleStyle(name, verticalAlign);
					setEffect(48);
				}
			} else {
				// Null tells the caller that neither the base class nor this class recognized the
				// name.
				destStyle = null;
			}
		}
		return destStyle;
	}

	@Override
	public void onAdjustStyle(Element element, BaleRepository baleRep) {
		// Children are moved only when an alignment declaration was baled for this element.
		if (baleRep.containsKey("emp_align")
				|| baleRep.containsKey("emp_valign")) {
			alignChildren(element);
		}
	}

	/**
	 * 计算水平方向的偏移量.
	 * 
	 * @param childSpace
	 *            组件的空间
	 * @param parentSpace
	 *            父组件的子节点空间
	 * @param pd
	 *            父组件的padding
	 * @return 组件的偏移量
	 */
	private int computeHorizontalOffset(Rect childSpace, Rect parentSpace,
			Rect pd) {
		// Offset from the left edge of the parent space. For width 300, padding 10/10 and a row
		// 100 wide: LEFT gives 10, CENTER gives 10+((300-20-100)>>1) = 100, RIGHT gives 190.
		int offset = 0;
		if (horizontalAlign == Gravity.LEFT) {
			offset += pd.left;
		} else if (horizontalAlign == Gravity.CENTER_HORIZONTAL) {
			// + ((父组件内容宽度 - 当前行的宽度) / 2)
			offset += pd.left + (parentSpace.width() - pd.left - pd.right
					- childSpace.width() >> 1);
		} else if (horizontalAlign == Gravity.RIGHT) {
			offset += pd.left + (parentSpace.width() - pd.left - pd.right
					- childSpace.width());
		}
		return offset;
	}

	/**
	 * 计算垂直方向的偏移量.
	 * 
	 * @param childSpace
	 *            组件的空间
	 * @param parentSpace
	 *            父组件的子节点空间
	 * @param pd
	 *            父组件的padding
	 * @return 组件的偏移量
	 */
	private int computeVerticalOffset(Rect childSpace, Rect parentSpace,
			Rect pd) {
		// Unlike the horizontal case, the top padding is always included, so an unset
		// verticalAlign of 0 yields pd.top rather than 0. For height 200, padding 10/10 and rows
		// 60 tall, middle gives 10+((200-20-60)>>1) = 70 and bottom gives 130.
		int offset = pd.top;
		if (verticalAlign == Gravity.TOP) {
			offset += 0;
		} else if (verticalAlign == Gravity.CENTER_VERTICAL) {
			offset += (parentSpace.height() - pd.top - pd.bottom
					- childSpace.height() >> 1);
		} else if (verticalAlign == Gravity.BOTTOM) {
			offset += (parentSpace.height() - pd.top - pd.bottom
					- childSpace.height());
		}
		return offset;
	}

	/**
	 * 调整子节点的位置.
	 * 
	 * @param element
	 */
	private void alignChildren(Element element) {
		// The element's style user data is cast to Layout. Its rows must already be laid out:
		// rowBlocks holds one Rect per row in row order, so index i matches line number i+1.
		Layout containerStyle = (Layout) element.getUserData("user_data_style");
		// element的padding的矩形
		Rect pd = containerStyle.mPaddingRect;
		Rect containerSpace = containerStyle.mDisplaySpace;
		ArrayList rowBlocks = containerStyle.getChildRowBlocks();
		// 布局内所有children占得的矩形
		Rect rowSpace = null;
		int verticalOffset = 0;
		if (rowBlocks != null && rowBlocks.size() != 0) {
			// One horizontal delta per row; a row that is skipped below keeps 0.
			int[] horizontalOffsets = new int[rowBlocks.size()];
			for (int i = 0; i < horizontalOffsets.length; i++) {
				Rect rowBlock = (Rect) rowBlocks.get(i);
				// 如果行高不为零.
				if (rowBlock.height() != 0) {
					// Rows of zero height are left out of the union, so an empty row cannot
					// stretch the block that is aligned vertically.
					if (rowSpace == null) {
						// 如果查询到的是第一个，则赋值将第一个的值赋值给所有children占得的矩形
						rowSpace = new Rect(rowBlock);
					} else {
						rowSpace.left = Math.min(rowSpace.left, rowBlock.left);
						rowSpace.right = Math
								.max(rowSpace.right, rowBlock.right);
						rowSpace.top = Math.min(rowSpace.top, rowBlock.top);
						rowSpace.bottom = Math.max(rowSpace.bottom,
								rowBlock.bottom);
					}
				}
				if (rowBlock.width() != 0) {
					// The target left minus the current left. A row at left 10 that should go
					// right, with target 190, moves by 180.
					horizontalOffsets[i] = computeHorizontalOffset(rowBlock,
							containerSpace, pd)
							- rowBlock.left;
				}
			}
			if (rowSpace != null) {
				// A single delta for the whole block: the target top minus the union's current
				// top. It stays 0 if every row had zero height.
				verticalOffset = computeVerticalOffset(rowSpace, containerSpace, pd)
						- rowSpace.top;
			}
			// Adjust children.
			NodeList children = element.getChildNodes();
			int childCount = children.getLength();
			for (int i = 0; i < childCount; i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE) {
					Element ele = (Element) child;
					View gui = ((View) ((Element) child)
							.getUserData("user_data_view"));
					if (gui instanceof Brother) {
						// For a Brother view, only the element at index 0 of its brother list is
						// repositioned. The others are just refreshed and skipped.
						if (((Brother) gui).getBrother().indexOf(ele) != 0) {
							// The refresh is suppressed while either composer is rendering, as at
							// every onUpdateElement call below.
							if (!ElementDrawCompose.isRendering()
									&& !MetatableCompose.isRendering()) {
								containerStyle.getEMPRender()
										.getGUIFactory().onUpdateElement(
												ele);
							}
							continue;
						}
					}
					Layout childStyle = (Layout) ((Element) child)
							.getUserData("user_data_style");
					if (childStyle != null) {
						if (childStyle instanceof ComplexLayout) {
							ComplexLayout layoutStyle = (ComplexLayout) childStyle;
							// 当前行, 从1开始, 0表示无行
							int rowIndex = childStyle.getLineNumber();
							// A line number of 0 means the child sits on no row. Children whose
							// location is fixed are left where they are.
							if (!layoutStyle.fixLocation() && rowIndex != 0) {
								// 当前Element的展示区域
								Rect childSpace = childStyle
										.getDisplaySpace();
								// 0..n - 1
								Rect lineRect = (Rect) rowBlocks
										.get(rowIndex - 1);
								// fixX children move only vertically, fixY children only
								// horizontally, and all others on both axes.
								if (layoutStyle.fixX()) {
									// The first offset is a net shift by verticalOffset. The
									// second adds the gap between row and child height, computed
									// with empty padding: for a 40-high row and a 20-high child,
									// middle adds 10 and bottom adds 20.
									if (verticalAlign != 0) {
										// 设置上top.
										childSpace
												.offset(0,
														childSpace.top
																+ verticalOffset
																- childSpace
																		.top);
										// 在当前行内的垂直偏移.
										childSpace
												.offset(
														0,
														childSpace.top
																+ computeVerticalOffset(
																		childSpace,
																		lineRect,
																		new Rect())
																- childSpace.top);
										// 设置样式.
										layoutStyle.baleStyle(childSpace);
										if (!ElementDrawCompose.isRendering()
												&& !MetatableCompose
														.isRendering())
											containerStyle.getEMPRender()
													.getGUIFactory()
													.onUpdateElement(ele);
									}
								} else if (layoutStyle.fixY()) {
									// 0 equals Gravity.NO_GRAVITY, which remains when emp_align
									// was absent or unrecognized.
									if (horizontalAlign != 0) {
										// The net shift is the row's own delta, so every child on
										// a row moves together and keeps its spacing.
										childSpace.offset(
												childSpace.left
														+ horizontalOffsets[rowIndex - 1]
														- childSpace.left,
												0);
										// 设置样式.
										layoutStyle.baleStyle(childSpace);
										if (!ElementDrawCompose.isRendering()
												&& !MetatableCompose
														.isRendering())
											containerStyle.getEMPRender()
													.getGUIFactory()
													.onUpdateElement(ele);
									}
								} else {
									// 设置left.
									if (horizontalAlign != 0) {
										// Same horizontal shift as the fixY path, followed by the
										// same two vertical shifts as the fixX path.
										childSpace
												.offset(childSpace.left
																+ horizontalOffsets[rowIndex - 1]
																- childSpace.left,
														0);
									}
									// 设置上top.
									if (verticalAlign != 0) {
										// 设置上top.
										childSpace
												.offset(0,
														childSpace.top
																+ verticalOffset
																- childSpace.top);
										// 在当前行内的垂直偏移.
										childSpace
												.offset(
														0,
														childSpace.top
																+ computeVerticalOffset(
																		childSpace,
																		lineRect,
																		new Rect())
																- childSpace.top);
									}
									// 设置样式.
									layoutStyle.baleStyle(childSpace);
									// Unlike the two single-axis paths, this one bales and
									// refreshes even when neither alignment is set.
									if (!ElementDrawCompose.isRendering()
											&& !MetatableCompose.isRendering())
										containerStyle.getEMPRender()
												.getGUIFactory()
												.onUpdateElement(
														ele);
								}
							}
						}
					}
				}
			}
			/** 释放资源 */
			containerStyle.getChildRowBlocks().clear();
		}
	}

}
