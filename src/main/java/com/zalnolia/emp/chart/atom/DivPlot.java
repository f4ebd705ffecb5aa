/*
 * Chart container that splits its frame into a y-axis strip on the left, an x-axis strip along the
 * bottom and a plot zone filling the rest, sized from the fonts and label text of the scale
 * elements. drawSelf measures the strips with adjustYScaleRect and adjustXScaleRect. For the first
 * element of each list it then takes the view and Layout stored as user data, sets the Layout's
 * display space to the computed rectangle, updates the element and asks the view to draw. The plot
 * zone is linked to both scale views, and the x-scale is linked back to the plot zone when the
 * bound element has selectedtype 1.
 */
package com.zalnolia.emp.chart.atom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.zalnolia.emp.chart.chartrela.PlotZone;
import com.zalnolia.emp.chart.layout.PlotLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.atom.Div;
import com.zalnolia.emp.tool.Utils;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 创建图表的容器
 *
 */
public class DivPlot extends Div {

    // Y轴刻度的标签的高度
    private double mYScaleTextHeight = 0;
    // x轴应用选值策略
    private boolean mXNeedBlock = false;

    public DivPlot(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }
    
    public Element getElement() {
        return mElement;
    }
    
    @Override
    public void onBindElement(Element element) {
        String seleccted = element.getAttribute("selectedtype");
        if(seleccted != null && !"".equals(seleccted)){
            // Only the value 1 turns on x-axis blocking; any other number leaves the flag false.
            if(Integer.parseInt(seleccted) == 1){
                mXNeedBlock = true;
            }
        }
    }

    @Override
    public Layout onBuildLayout() {
        return new PlotLayout(this);
    }

    /**
     * 创建图表
     *
     * @param yScaleList Y轴的集合
     * @param xScaleList X轴的集合
     * @param plotZoneList 曲线的集合
     * @param frameRect DivPlot的大小
     */
    public void drawSelf(List<Element> yScaleList, List<Element> xScaleList, List<Element> plotZoneList, Rect frameRect) {
        // Y轴的X坐标、Y坐标可以为0。实际应用中，可以求得最大刻度的文字的宽度。高取决于DivPlot的高
        Rect yScaleRect = new Rect();
        // x轴应该是一个完全加工的矩形。不能扩展。如果需要压缩，应该根据求得的Y刻度来计算。
        Rect xScaleRect = new Rect();
        // 图表区域
        Rect plotZoneRect = new Rect();
        yScaleRect.left = 0;
        yScaleRect.top = 0;
        yScaleRect.bottom = frameRect.height();
        // 找到最大刻度的宽，作为Y轴刻度的宽。可能有多个Y轴
        for (int i = 0; i < yScaleList.size(); i++) {
            // The widest label over all y-scales sets the strip width; right starts at 0, so it
            // never ends up negative.
            yScaleRect.right = Math.max(yScaleRect.right, adjustYScaleRect(yScaleList.get(i), frameRect).right);
        }

        xScaleRect.left = yScaleRect.width();
        xScaleRect.right = frameRect.width();
        xScaleRect.bottom = frameRect.height();
        // 找到X轴刻度的最高值；x刻度的下边，就是frameRect.height();
        for (int i = 0; i < xScaleList.size(); i++) {
            // The first scale seeds top, then min keeps the smallest top over all scales, giving
            // the tallest x strip.
            xScaleRect.top = (i == 0) ? adjustXScaleRect(xScaleList.get(i), yScaleRect, frameRect).top : xScaleRect.top;
            xScaleRect.top = Math.min(xScaleRect.top, adjustXScaleRect(xScaleList.get(i), yScaleRect, frameRect).top);
        }

        // 缩小Y轴高度。从下端部为xScaleRect的高
        yScaleRect.bottom = (int) (yScaleRect.height() - xScaleRect.height() + mYScaleTextHeight);

        // 图表区域的位置确定
        plotZoneRect.left = yScaleRect.width();
        plotZoneRect.top = 0;
        plotZoneRect.right = yScaleRect.width() + xScaleRect.width();
        // Example: a 400x300 frame with a widest y label of 40 and an x strip 25 high gives a plot
        // zone with left 40, right 400 (40 + 360) and bottom 275, while the y strip's bottom
        // became 300 - 25 + 20 = 295 for a 20-pixel label, so the y-axis runs one label height
        // past the plot zone's bottom.
        plotZoneRect.bottom = frameRect.height() - xScaleRect.height();

        // Only the first element of each list is laid out and drawn, and it must carry its view
        // and Layout under user_data_view and user_data_style.
        ULYscale ulYscale = (ULYscale) yScaleList.get(0).getUserData("user_data_view");
        Layout yscaleLayout = (Layout) yScaleList.get(0).getUserData("user_data_style");
        yscaleLayout.getDisplaySpace().set(yScaleRect);
        yscaleLayout.baleStyle(yScaleRect);
        yscaleLayout.getEMPRender().getGUIFactory().onUpdateElement(yScaleList.get(0));
        ulYscale.drawElement(yScaleRect, yScaleList);

        ULXscale ulXscale = (ULXscale) xScaleList.get(0).getUserData("user_data_view");
        Layout xscaleLayout = (Layout) xScaleList.get(0).getUserData("user_data_style");
        xscaleLayout.getDisplaySpace().set(xScaleRect);
        xscaleLayout.baleStyle(xScaleRect);
        xscaleLayout.getEMPRender().getGUIFactory().onUpdateElement(xScaleList.get(0));
        ulXscale.drawElement(xScaleRect, xScaleList);

        PlotZone plotzone = (PlotZone) plotZoneList.get(0).getUserData("user_data_view");
        plotzone.setYScale(ulYscale);
        plotzone.setXScale(ulXscale);
        Layout plotZoneLayout = (Layout) plotZoneList.get(0).getUserData("user_data_style");
        plotZoneLayout.getDisplaySpace().set(plotZoneRect);
        plotZoneLayout.baleStyle(plotZoneRect);
        plotZoneLayout.getEMPRender().getGUIFactory().onUpdateElement(plotZoneList.get(0));
        plotzone.drawElement(plotZoneRect, plotZoneList);

        if(mXNeedBlock){
            ulXscale.setPlotZone(plotzone);
        }
    }

    /**
     * 求得Y轴刻度宽
     *
     * @param yScale Y轴的刻度的Element
     * @param frameRect DivPlot 的大小
     * @return 最大刻度的宽度
     */
    private Rect adjustYScaleRect(Element yScale, Rect frameRect) {
        Layout layout = (Layout) yScale.getUserData("user_data_style");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int fontSize = Utils.getNumberFromValue(layout.getStyleByName("font-size"));
        paint.setTextSize(Utils.defaultToScreen(fontSize));
        double curTextHeight = getTextHeight(paint);
        // This field only ever grows: it keeps the tallest y-label line height seen across all
        // calls, including earlier drawSelf calls.
        mYScaleTextHeight = Math.max(mYScaleTextHeight, curTextHeight);
        // With no li items the loop never runs and the returned width stays -1.
        int textWidth = -1;
        // Y轴的刻度项
        NodeList liNode = yScale.getElementsByTagName("li");
        for (int i = 0; i < liNode.getLength(); i++) {
            textWidth = (int) Math.max(textWidth, paint.measureText(liNode.item(i).getTextContent()));
        }

        return new Rect(0, 0, textWidth, frameRect.height());
    }

    /**
     * 求得X轴刻度高
     *
     * @param xScale X轴的刻度的Element
     * @param yScaleRect Y轴的区域大小
     * @param frameRect DivPlot 的大小
     * @return X刻度的位置、高
     */
    private Rect adjustXScaleRect(Element xScale, Rect yScaleRect, Rect frameRect) {

        Layout layout = (Layout) xScale.getUserData("user_data_style");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int fontSize = Utils.getNumberFromValue(layout.getStyleByName("font-size"));
        paint.setTextSize(Utils.defaultToScreen(fontSize));
        double baseTextHeight = getTextHeight(paint);
        // The strip height is the font's line height plus 5 default units converted to screen
        // pixels.
        int textHeight = (int) (baseTextHeight + Utils.defaultToScreen(5));

        return new Rect(yScaleRect.width(), frameRect.height() - textHeight, frameRect.width(), frameRect.height());
    }

    private double getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative above the baseline, so descent minus ascent is the full line height,
        // rounded up to whole pixels.
        return Math.ceil(fm.descent - fm.ascent);
    }
}
