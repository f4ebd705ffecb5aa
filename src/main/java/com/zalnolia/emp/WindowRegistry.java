package com.zalnolia.emp;

import com.zalnolia.emp.dom.EMPDocument;
import com.zalnolia.emp.dom.StyleRepository;
import com.zalnolia.emp.gui.dialog.GUIWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Static, process-wide HashMaps keyed by window id, with no synchronization.
 */
public class WindowRegistry {

    private static HashMap<Integer, GUIWindow> windows = new HashMap<Integer, GUIWindow>();
    private static HashMap<Integer, StyleRepository> styleRepositories = new HashMap<Integer, StyleRepository>();

    /**
     * 删除一个Window，从HashMap中移除，并删除父节点下相应的 dialog节点
     *
     * @param id window id
     */
    public static GUIWindow removeWindow(EMPDocument empDocument, int id) {
        // The window leaves the map even when its element is not a direct child of the document
        // root. The node and style repository then stay. A root child must have a style repository
        // under the same id.
        GUIWindow window = windows.remove(id);
        if (window != null) {
            Document doc = empDocument.getDocument();
            Element dialogElement = window.getDialogElement();
            Node parent = dialogElement.getParentNode();
            if (parent != null && parent.equals(doc.getDocumentElement())) {
                parent.removeChild(dialogElement);
                styleRepositories.get(id).clear();
                styleRepositories.remove(id);
            }
        }
        return window;
    }

    /**
     * 取得或者创建一个Window，Window存在则直接返回，不存在则创建。
     *
     * @param element       dialog节点
     * @param id            window id
     * @param unresizable   是否不可改变大小
     */
    public static GUIWindow getOrCreateWindow(EMPDocument EMPDocument, Element element, int id, boolean unresizable) {
        // An existing id returns the stored window and ignores element and unresizable. A null
        // element (a window shown again by id) creates none.
        GUIWindow window = windows.get(id);
        if (window == null && element != null) {
            window = new GUIWindow(element, unresizable);
            window.setWindowId(id);
            windows.put(id, window);
        }
        return window;
    }

    /**
     * 查找节点所属的 window，检查所有 window
     *
     * @param element 节点
     */
    public static GUIWindow findWindowByElement(Element element) {
        // Iteration follows HashMap order; each window is checked in turn.
        ArrayList<GUIWindow> windows = getWindowList();
        if (windows != null) {
            Iterator<GUIWindow> iter = windows.iterator();
            while (iter.hasNext()) {
                GUIWindow curWindow = iter.next();
                Element curElement = curWindow.getDialogElement();
                Element e = element;
                // Walks up from element and stops at the first non-element parent, such as
                // the document node.
                while (e != null) {
                    if (e == curElement) {
                        return curWindow;
                    }
                    if (e.getParentNode().getNodeType() != Node.ELEMENT_NODE) {
                        break;
                    }
                    e = (Element) e.getParentNode();
                }
            }
        }
        return null;
    }

    public static ArrayList<GUIWindow> getWindowList() {
        // Returns a new list, so changing it leaves the map untouched.
        ArrayList<GUIWindow> list = new ArrayList<GUIWindow>();
        for (Iterator<Map.Entry<Integer, GUIWindow>> iter = getWindowMap().entrySet()
                .iterator(); iter.hasNext(); ) {
            list.add(iter.next().getValue());
        }
        return list;
    }

    public static HashMap<Integer, GUIWindow> getWindowMap() {
        // The live map itself, shared by all callers.
        return windows;
    }

    /**
     * 根据id判断对应的window是否存在
     *
     * @param id
     * @return true/false
     */
    public static boolean hasWindow(int id) {
        return windows.containsKey(id);
    }

    public static HashMap<Integer, StyleRepository> getStyleRepositories() {
        return styleRepositories;
    }


}
