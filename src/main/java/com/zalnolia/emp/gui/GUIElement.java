package com.zalnolia.emp.gui;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Android GUI使用数据结构
 * 对应一个XML元素,将XML元素和Android组件绑定
 */
public class GUIElement {
	
	private final Element element;

    private final Object view;
    
    private final Object style;
    
    private final Object animation;
    
    private final Object removeChild;
    
    private final Object parentView;
    
    private final Object parentClear;
    
    /**
     * 是否是根元素
     */
    private boolean rootElement;
	
	/**
	 * Values are read once here. Later changes to the element's user data are not reflected.
	 */
	public GUIElement(Element element) {
		this.element = element;
		
		//Get element's View
		view = element.getUserData("user_data_view");
        //Get element's Style
		style = element.getUserData("user_data_style");
        //Get element's Animation
		animation = element.getUserData("user_data_animation");
        //Get changed child
        removeChild = element.getUserData("user_data_removeChild");
        // The removed child is consumed on read. A second GUIElement built for the same element
        // gets null.
        element.setUserData("user_data_removeChild", null, null);
        //Get parent View
        Node parent = element.getParentNode();
        // A parent that is not an Element, such as the document node, leaves parentView and
        // parentClear null.
        if (parent != null && parent instanceof Element) {
            Element parentElement = (Element) parent;

            parentView = parentElement.getUserData("user_data_view");

            parentClear = parentElement.getUserData("user_data_clear");
        } else {
            parentView = null;
            parentClear = null;
        }
	}
	
	/**
	 * The one-argument constructor leaves rootElement false.
	 */
	public GUIElement(Element element, boolean isRootElement) {
		this(element);
		rootElement = isRootElement;
	}
	/**
	 * 获取Android组件对象
	 * @return Android组件对象
	 */
	public Object getView() {
		return view;
	}
	/**
	 * 获取Android Style对象
	 * @return Android Style对象
	 */
	public Object getStyle() {
		return style;
	}
	/**
	 * 获取Android Animation对象
	 * @return Android Animation对象
	 */
	public Object getAnimation() {
		return animation;
	}
	
	/**
	 * 获取XML元素对象
	 * @return XML元素对象
	 */
	public Element getElement() {
		return element;
	}
	
	public boolean isRootElement() {
		return rootElement;
	}

	/**
	 * get父节点View
	 * @return 父节点View
	 */
	public Object getParentView() {
		return parentView;
	}

    /**
	 * 子元素被移除
	 */
	public Object getRemove() {
		return removeChild;
	}

    /**
     * 获取父View的清除策略
     * @return 父View的清除策略
     */
    public Object getParentClear() {
        return parentClear;
    }
}
