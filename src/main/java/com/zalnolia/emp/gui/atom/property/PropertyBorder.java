/*
 * Turns a "border" attribute into decorate flags and a border-radius on the BgStyle given at
 * construction. For table rows and cells, the enclosing table's attribute is used instead.
 * checkBorderProperty reads the element's own attribute. checkTrBorderProperty and
 * checkTdBorderProperty climb to the table: the row's parent, or the cell's grandparent. They add
 * flags only to rows or cells at the first or last position, then copy the table's border-radius
 * onto the style. All three methods write into the same BgStyle, so the caller calls the one that
 * matches the element.
 */
package com.zalnolia.emp.gui.atom.property;

import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.dom.css.BgStyle;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

/**
 * 负责布局的边框(border)获取，查看
 *
 */
public class PropertyBorder {

    /**
     * Style that every check method changes in place, so it must belong to the element being
     * checked.
     */
    private BgStyle bgStyle;

    public PropertyBorder(BgStyle bgStyle) {
        this.bgStyle = bgStyle;
    }

    /**
     * 检查控件是否包含border属性
     */
    public void checkBorderProperty(Element ele) {
        if (ele.hasAttribute("border")) {
            String border = ele.getAttribute("border");
            // Only the exact strings "0" and "1" change anything; any other value, such as "2",
            // leaves the decorations as they were.
            if (border.equals("0")) {
                bgStyle.removeDecorate(8160);
            } else if (border.equals("1")) {
                bgStyle.addDecorate(8160);
            }
        }
    }

    /**
     * Table里面Td通过Tabel的border来控制Td的border
     */
    public void checkTdBorderProperty(Element td) {
        // Assumes the cell sits directly in a row, and that row directly in the table; both
        // parents are cast to Element.
        Element tr = (Element) td.getParentNode();
        Element tabel = (Element) tr.getParentNode();

        // A missing border attribute counts as non-zero, so edge flags are added by default; only
        // "0" suppresses them.
        boolean borderZero = false;
        if (tabel.hasAttribute("border")) {
            String border = tabel.getAttribute("border");
            borderZero = border.equals("0") ? true : false;
        }

        if (!borderZero) {
            // No earlier sibling row means this is the first row; within it, the first and last
            // cells each get their own flag.
            Element youTr = ElementNavigator.previousElement(tr);
            if (youTr == null) {
                Element youTd = ElementNavigator.previousElement(td);
                if (youTd == null) {
                    bgStyle.addDecorate(32);
                }
                if (ElementNavigator.nextElement(td) == null) {
                    bgStyle.addDecorate(64);
                }
            }

            // The same test for the last row: no following sibling row, then the first and last
            // cells are flagged.
            Element zuoTr = ElementNavigator.nextElement(tr);
            if (zuoTr == null) {
                Element youTd = ElementNavigator.previousElement(td);
                if (youTd == null) {
                    bgStyle.addDecorate(128);
                }
                if (ElementNavigator.nextElement(td) == null) {
                    bgStyle.addDecorate(256);
                }
            }

            //外面层追加圆角
            Layout style = (Layout) tabel.getUserData("user_data_style");
            // The radius comes from the table's Layout stored under "user_data_style"; a missing
            // style or an empty value leaves this cell's radius unchanged.
            String radiusStr = null;
            if (style != null)
                radiusStr = style.getStyleByName("border-radius");

            if (!Utils.isEmpty(radiusStr)) {
                bgStyle.setStyleByName("border-radius", radiusStr);
            }

        }
    }

    /**
     * Table里面Tr通过Tabel的border来控制Tr的border
     */
    public void checkTrBorderProperty(Element tr) {
        Element tabel = (Element) tr.getParentNode();

        boolean borderZero = false;
        if (tabel.hasAttribute("border")) {
            String border = tabel.getAttribute("border");
            borderZero = border.equals("0") ? true : false;
        }

        if (!borderZero) {
            // Unlike cells, a first or last row gets its flag without any per-cell position test.
            Element youTr = ElementNavigator.previousElement(tr);
            if (youTr == null) {
                bgStyle.addDecorate(96);
            }

            Element zuoTr = ElementNavigator.nextElement(tr);
            if (zuoTr == null) {
                bgStyle.addDecorate(384);
            }

            //外面层追加圆角
            Layout style = (Layout) tabel.getUserData("user_data_style");
            String radiusStr = null;
            if (style != null)
                radiusStr = style.getStyleByName("border-radius");

            if (!Utils.isEmpty(radiusStr)) {
                bgStyle.setStyleByName("border-radius", radiusStr);
            }

        }
    }
}
