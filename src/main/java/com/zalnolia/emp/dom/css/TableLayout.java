/*
 * Sizes a table and shares out its column widths. getDefaultSpace walks each TR's TD children and
 * records, per column, the widest CSS width in tdWidths, stored as width plus 10000. adjustSpace
 * then sizes the table, decodes and trims those widths, stretches the last column to the rest, and
 * calls readjustSpace on every TrLayout. It then clears the map, so getDefaultSpace must run
 * before adjustSpace in each pass.
 */
package com.zalnolia.emp.dom.css;

import android.graphics.Rect;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 记录各列TD的宽，固定宽度的TD以10000+实际宽表示，否则以实际宽表示
 */
public class TableLayout extends ScrollLayout {

	/**
	 * Keys are 0-based column indexes and values are widths; fixed widths carry the +10000 marker.
	 */
	private HashMap tdWidths = new HashMap();

	public TableLayout(int defaultWidth, int defaultHeight) {
		super(defaultWidth, defaultHeight);
	}

	public void adjustPosition(Rect currentLayoutSpace, Rect parentLayoutSpace, Rect usedSpace) {
		adjustBlockPosition(currentLayoutSpace, parentLayoutSpace, usedSpace);
	}
	
	public void adjustSpace(Rect adjustSpace, Rect tmpSpace) {
		//记录调整前的宽度
		int parentWidth = adjustSpace.width();
		super.adjustSpace(adjustSpace, tmpSpace);
		
		int szSum = 0;
		for (int j = 0; j < tdWidths.size(); j++) {
			//固定宽度的TD以10000加实际宽的方式被记录，这里还原成实际宽
			szSum += (Integer)tdWidths.get(j) % 10000;
		}
		//未定义宽的表格，按TD总宽展开，但不超过原宽
		if(!fixWidth()){
			// Example: fixed columns of 100 and 150 give szSum 250. A shrink-wrapped width of 200
			// widens to 250, and an earlier width of 240 then caps it at 240.
			if(szSum>adjustSpace.width())
			{
				adjustSpace.right = adjustSpace.left+szSum;
			}
			if(adjustSpace.width()>parentWidth)
			{
				adjustSpace.right = adjustSpace.left+parentWidth;
			}
		}	
		int SzWidth = 0;
		int j = 0;
		// Every column but the last: fixed widths are decoded; other widths are cut to the
		// remaining table width when they overflow and room is left.
		for (; j < tdWidths.size()- 1; j++) {
			int tdWidth =(Integer)tdWidths.get(j)%10000;
			if((Integer)tdWidths.get(j) > 10000){
				tdWidths.put(j, tdWidth);
			}else{
				//越界时裁剪到剩余宽度
				if(SzWidth + tdWidth > adjustSpace.width() && adjustSpace.width()-SzWidth > 0){
					tdWidths.put(j, adjustSpace.width() - SzWidth);
				}
			}
			SzWidth +=(Integer)tdWidths.get(j);
		}
		//最后一个td：固定宽度且已占满时保留其宽，否则拉伸至剩余宽度
		if(tdWidths.containsKey(j)){
			int tdWidth = (Integer)tdWidths.get(j)%10000;
			if((Integer)tdWidths.get(j) > 10000 && SzWidth+tdWidth>=adjustSpace.width()){
				tdWidths.put(j,tdWidth);
			}
			else{
				tdWidths.put(j,adjustSpace.width()-SzWidth);
			}
		}
	
		//通知各tr按表格宽度重新调整
		NodeList nodeList = mElement.getChildNodes();
		int nodeLength = nodeList.getLength();
		for (int i = 0; i < nodeLength; i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				Layout layout = (Layout) element.getUserData("user_data_style");
				if (layout != null && layout instanceof TrLayout) {
					((TrLayout) layout).readjustSpace(adjustSpace.width());
				}

			}
		}
		//之后不再用了，清空
		tdWidths.clear();
	}

	public Rect getDefaultSpace(Rect parentLayoutSpace, Rect tmpSpace) {
		//收集子TD中定义的固定宽度
		NodeList nodeList = mElement.getChildNodes();
		int nodeLength = nodeList.getLength();
		for (int i = 0; i < nodeLength; i++) {
			Node node = nodeList.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element element = (Element) node;
				Layout layout = (Layout) element.getUserData("user_data_style");
				if (layout != null && layout instanceof TrLayout) {
					NodeList tdNodeList = element.getChildNodes();
					int tdNodeListLength = tdNodeList.getLength();
					int tdIndex = 0;
					for (int j = 0; j < tdNodeListLength; j++) {
						Node tdNode = tdNodeList.item(j);
						if (tdNode.getNodeType() == Node.ELEMENT_NODE) {
							Element tdElement = (Element) tdNode;
							Layout tdLayout = (Layout) tdElement.getUserData("user_data_style");
							if (tdLayout != null && tdLayout instanceof TdLayout) {
								if (tdLayout.fixWidth()) {
									// tdIndex counts only TD layouts, so columns line up by TD
									// order within each row.
									reportTdWidth(tdIndex, ((TdLayout) tdLayout).getCssScreenWidth() + 10000);
								}
								tdIndex++;
							}
						}
					}
				}
			}
		}
		return super.getDefaultSpace(parentLayoutSpace, tmpSpace);
	}

	public HashMap getTdWidthList() {
		return tdWidths;
	}

	/**
	 * Runs only the inherited sizing, skipping the column distribution and the TR updates.
	 */
	public final void refreshSpace(Rect adjustSpace,Rect tmpSpace){
		super.adjustSpace(adjustSpace, tmpSpace);	
	}

	/**
	 * Keeps the largest width reported for each column. Example: 10100 then 10080 leaves 10100.
	 */
	protected void reportTdWidth(int currentIndex, int tdWidth) {
		Integer value;
		if (tdWidths.containsKey(currentIndex)) {
			value = (Integer) tdWidths.get(currentIndex);
			if (value < tdWidth) {
				tdWidths.put(currentIndex, tdWidth);
			}
		} else
			tdWidths.put(currentIndex, tdWidth);
	}

}
