/*
 * Maps a DOM element to the Android control class that renders it. A key is either the node name
 * alone or the node name joined to its "type" attribute with a hyphen. The static block fills the
 * shared map once, when the class is loaded. get(Element) rebuilds the same key from an element,
 * so a lookup matches only if registration used the same name and type. Several names share one
 * class, such as "b" and "strong" both mapping to B, and "llv" and "div" both mapping to Div.
 */
package com.zalnolia.emp.gui;

import com.zalnolia.emp.SwitchLayout2;
import com.zalnolia.emp.chart.atom.DivPlot;
import com.zalnolia.emp.chart.atom.DivTips;
import com.zalnolia.emp.chart.atom.InputCake;
import com.zalnolia.emp.chart.atom.Li;
import com.zalnolia.emp.chart.atom.ULBallPlot;
import com.zalnolia.emp.chart.atom.ULXscale;
import com.zalnolia.emp.chart.atom.ULYscale;
import com.zalnolia.emp.chart.chartrela.PlotZone;
import com.zalnolia.emp.gui.atom.A;
import com.zalnolia.emp.gui.atom.B;
import com.zalnolia.emp.gui.atom.Body;
import com.zalnolia.emp.gui.atom.Br;
import com.zalnolia.emp.gui.atom.Div;
import com.zalnolia.emp.gui.atom.DivMap;
import com.zalnolia.emp.gui.atom.DivWebView;
import com.zalnolia.emp.gui.atom.Form;
import com.zalnolia.emp.gui.atom.I;
import com.zalnolia.emp.gui.atom.Img;
import com.zalnolia.emp.gui.atom.InputButton;
import com.zalnolia.emp.gui.atom.InputCheckbox;
import com.zalnolia.emp.gui.atom.InputElevator;
import com.zalnolia.emp.gui.atom.InputHidden;
import com.zalnolia.emp.gui.atom.InputPassword;
import com.zalnolia.emp.gui.atom.InputRadio;
import com.zalnolia.emp.gui.atom.InputReset;
import com.zalnolia.emp.gui.atom.InputSegment;
import com.zalnolia.emp.gui.atom.InputSubmit;
import com.zalnolia.emp.gui.atom.InputSwitch;
import com.zalnolia.emp.gui.atom.InputText;
import com.zalnolia.emp.gui.atom.Label;
import com.zalnolia.emp.gui.atom.Option;
import com.zalnolia.emp.gui.atom.RichText;
import com.zalnolia.emp.gui.atom.Select;
import com.zalnolia.emp.gui.atom.Table;
import com.zalnolia.emp.gui.atom.TableScrollTable;
import com.zalnolia.emp.gui.atom.Td;
import com.zalnolia.emp.gui.atom.TextArea;
import com.zalnolia.emp.gui.atom.Th;
import com.zalnolia.emp.gui.atom.Tr;
import com.zalnolia.emp.tool.Utils;

import java.util.HashMap;

import org.w3c.dom.Element;

/**
 * Android 子控件注册表<br/>
 */
public class GUIRepository {

    /**
     * Raw map from key string to control Class; because addGUIView is public, registrations made
     * after class loading can add entries or replace these.
     */
    private static final HashMap views = new HashMap();

    static {
        addGUIView("body", Body.class);
        addGUIView("br", Br.class);
        addGUIView("form", Form.class);
        addGUIView("llv", Div.class);
        addGUIView("div", Div.class);
        // Typed registrations for "div" live beside the untyped one under separate keys: "div"
        // maps to Div, while "div-webview" maps to DivWebView.
        addGUIView("div", "webview", DivWebView.class);
        addGUIView("div", "map", DivMap.class);
        addGUIView("table", Table.class);
        addGUIView("tr", Tr.class);
        addGUIView("td", Td.class);
        addGUIView("th", Th.class);
        addGUIView("label", Label.class);
        addGUIView("a", A.class);
        addGUIView("b", B.class);
        addGUIView("strong", B.class);
        addGUIView("i", I.class);
        addGUIView("em", I.class);
        addGUIView("img", Img.class);
        addGUIView("select", Select.class);
        addGUIView("option", Option.class);
        addGUIView("input", "text", InputText.class);
        addGUIView("textarea", TextArea.class);
        addGUIView("input", "password", InputPassword.class);
        addGUIView("input", "button", InputButton.class);
        addGUIView("input", "reset", InputReset.class);
        addGUIView("input", "submit", InputSubmit.class);
        addGUIView("input", "checkbox", InputCheckbox.class);
        addGUIView("input", "radio", InputRadio.class);
        addGUIView("input", "segment", InputSegment.class);
        addGUIView("input", "switch", InputSwitch.class);
        addGUIView("input", "hidden", InputHidden.class);
        addGUIView("input", "elevator", InputElevator.class);
        addGUIView("richtext", RichText.class);
        addGUIView("group", SwitchLayout2.class);
        addGUIView("table", "scrolltable", TableScrollTable.class);
        addGUIView("input", "cake", InputCake.class);
        addGUIView("div", "plot", DivPlot.class);
        addGUIView("div", "plotzone", PlotZone.class);
        addGUIView("div", "tips", DivTips.class);
        addGUIView("ul", "yscale", ULYscale.class);
        addGUIView("ul", "xscale", ULXscale.class);
        addGUIView("ul", "ballplot", ULBallPlot.class);
        addGUIView("li", Li.class);
    }

    /**
     * <p/>
     * 作用: 向注册表添加控件类型(无type).
     *
     * @param name  节点名称.
     * @param trans 绑定类型.
     */
    public final static void addGUIView(String name, Class trans) {
        // The empty type yields the bare name as key, so this is the same as registering under the
        // name alone.
        addGUIView(name, "", trans);
    }

    /**
     * <p/>
     * 作用: 向注册表添加控件类型.
     *
     * @param name  节点名称.
     * @param type  节点type属性.
     * @param trans 绑定类型.
     */
    public final static void addGUIView(String name, String type, Class trans) {
        String key = assembledKey(name, type);
        // A null class is ignored rather than stored; a second registration with an existing key
        // replaces the first, since HashMap.put overwrites.
        if (trans != null) {
            views.put(key, trans);
        }
    }

    /**
     * <p/>
     * 作用: 拼接注册表key
     */
    public final static String assembledKey(String name, String type) {
        final String split = "-";
        // For name "input" and type "text" this returns "input-text"; when Utils.isEmpty reports
        // the type as empty, it returns just "input".
        if (!Utils.isEmpty(type)) {
            return name.concat(split).concat(type);
        }
        return name;
    }

    /**
     * <p/>
     * 作用: Element获取注册表key
     */
    public final static String assembledKey(Element element) {
        return assembledKey(element.getNodeName(), element.getAttribute("type"));
    }

    /**
     * <p/>
     * 作用:根据Key获取控件类
     */
    public final static Class get(String key) {
        // Returns null for any key that was never registered, so callers must handle a missing
        // control class.
        return (Class) views.get(key);
    }

    /**
     * <p/>
     * 作用:通过拼接Key获取控件类
     */
    public final static Class get(String name, String type) {
        return get(assembledKey(name, type));
    }

    /**
     * <p/>
     * 作用:通过Element获取控件类
     */
    public final static Class get(Element element) {
        // There is no fallback to the bare name: a div with type "unknown" builds "div-unknown",
        // which is not registered, so null comes back instead of Div.
        return get(element.getNodeName(), element.getAttribute("type"));
    }
}
