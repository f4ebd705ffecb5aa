/*
 * Renders a newly received document into the element a Metatable points at, either replacing its
 * children or appending to them. compose analyses the document against that element, adds its
 * styles to the style repository, moves the new children under the element, lays the element out
 * and queues elements for drawing. onFinished hands the queue to the GUI factory and lowers the
 * static rendering flag that compose raised. The analysed script list is returned, after
 * waitForFinish when it is not empty.
 */
package com.zalnolia.emp;

import android.view.View;

import com.zalnolia.emp.dom.Analysis;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIElement;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.lua.port.Metatable;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.compose.Compose;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 将新文档绘制到Metatable所指元素中的组件。
 */
public class MetatableCompose extends Compose {
	
	private static boolean rendering = false;
	
	private Metatable metatable = null;
	
	/** 是否为追加模式 */
	private boolean appendMode = false;
	
	private String popWindowId = null;

	public MetatableCompose(EMPRender er) {
		super(er);
	}
	
	@Override
	public Object process(Object content) {
		return compose((Document) content);
	}
	
	@Override
	public Object compose(Document document) {
		Element element = metatable.getElement();
		// 不是追加模式时，要先清空子结点
		if (!appendMode) {
			this.document.refreshElementFinder(element, false);
		}
        
        List scriptList = null;
		Element newElement = null;
		
		// 元数据 + 新document + 样式表 -> 新element
        if (document != null) {
        	Analysis analysis = Analysis.analysisDocument(render, document, element);
        	this.document.getStyleRepository().addStyle(analysis.mStyle.toString());
            
        	scriptList = analysis.mScriptList;
        	newElement = analysis.mElementView;
        	analysis.clear();
        }
        
        if (metatable != null && newElement != null) {
        	// 文档树结合
        	Element element2 = metatable.getElement();
        	
        	Document ownerDocument = element2.getOwnerDocument();
            
        	Layout layout = (Layout) element2.getUserData("user_data_style");
            View view = (View) element2.getUserData("user_data_view");
            if(layout != null && view != null) {
            	// The new tree belongs to another document, so it is adopted into the target's
            	// owner document before its nodes can be appended there.
            	newElement = (Element)ownerDocument.adoptNode(newElement);
                if (!appendMode) {
                	// 清理现场，用于在界面上删除原来的内容
                    element2.setUserData("user_data_clear", view, null);
                    while (element2.getFirstChild() != null ) {
                    	element2.removeChild(element2.getFirstChild());
                    }
                }
                
                // 逐个追加子结点，避免增加层级
                NodeList nodeList = newElement.getChildNodes();
                // getChildNodes is live and appendChild moves each node out of newElement, so
                // item(0) is always the next unmoved child and the loop ends once newElement is
                // empty.
                while (nodeList.getLength() > 0) {
                	element2.appendChild(nodeList.item(0));
                }
                
                layout.setEffect(8);
                if (layout.getOnPopWindow() != null) {
                    // popWindowId is not reset by this class, so later compose calls on the same
                    // instance keep applying it in applyAttributes.
                    this.popWindowId = layout.getOnPopWindow();
                }
                if (guiFactory != null) {
                	guiFactory.addGUITask(new CloseKeyboardTask(this));
                }
                rendering = true;
                // 元数据、新树、新样式全部准备好了，可以布局。
                layoutElement(element2, layout.getParentSpace(), layout.getUsedSpace());
                
                // 使metatable指向新的树。
                metatable.setElement(element2);
            } else {
            	// Without a layout or view on the target, nothing is laid out and the scripts are
            	// not returned.
            	return null;
            }
        }
        
        if ((scriptList != null) && !scriptList.isEmpty()) {
            waitForFinish();
        }
        
        return scriptList;
	}
	
	@Override
	protected void applyAttributes(Element element, GUIView out, Layout layout) {
		super.applyAttributes(element, out, layout);
		if (this.popWindowId != null) {
            // popWindowId must hold an integer string, since it is parsed on every attribute
            // application.
            layout.setOnPopWindow(Integer.parseInt(this.popWindowId));
        }
	}

	@Override
	public void onFinished() {
		Iterator iterator = guiTasks.iterator();
		while (iterator.hasNext()) {
			Element element = (Element) iterator.next();
			guiFactory.onDrawElement(new GUIElement(element), fullRedraw);
		}
		rendering = false;
		guiTasks.clear();
	}

	/**
	 * Shared by both drawElement overloads; an element is queued once, at its first position.
	 */
	protected List guiTasks = new ArrayList();
	
	/**
     * 将Element加入待绘制队列。
     */
	@Override
    protected void drawElement(Layout layout, Element element) {
		if (!guiTasks.contains(element)) {
			guiTasks.add(element);
		}
    }
    
    /**
     * 这里的Element队列只做完整渲染队列<b>详见ElementDrawCompose.java</b>
     */
    @Override
    protected void drawElement(Layout layout, Element element, boolean hasChild) {
    	if (!guiTasks.contains(element)) {
			guiTasks.add(element);
		}
    }

	public static boolean isRendering() {
		return rendering;
	}

	public void setMetatable(Metatable metatable) {
		this.metatable = metatable;
	}

	public void setAppendMode(boolean append) {
		this.appendMode = append;
	}
}
