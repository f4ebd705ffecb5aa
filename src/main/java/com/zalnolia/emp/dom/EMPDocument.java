/*
 * Holds the page a render shows: its Document, the root GUI element, the page style text, a
 * StyleRepository, an ElementIndex and the shared DefaultEventRegistry. The load methods run
 * Analysis and replace that state only when a GUI root was found. loadDocumentInSlot parses
 * another document into a per-slot style repository and splices its root into the current tree.
 * Queries turn DOM elements into Lua Metatables through LuaMetatable.getInstance, and loading,
 * tree edits and queries are synchronized on this instance.
 */
package com.zalnolia.emp.dom;

import com.zalnolia.emp.DefaultEventRegistry;
import com.zalnolia.emp.ElementIndex;
import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.WindowRegistry;
import com.zalnolia.emp.data.Resources;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.gui.GUIRepository;
import com.zalnolia.emp.lua.LuaMetatable;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.lua.port.Metatable;
import com.zalnolia.emp.render.EMPRender;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Document--对所有被访问的元素生成Metatable元表
 */
public class EMPDocument {

	private EMPRender render = null;
	private Resources resources = null;	
	private Document document = null;
	private Element rootElement = null;	
	/**
	 * Set by each successful load and copied first into every slot repository by
	 * loadDocumentInSlot.
	 */
	private String globalStyle = null; // 页面样式，供新建窗口的时候共享数据
	private StyleRepository styleRepository = new StyleRepository();	
	/**
	 * The same singleton that Analysis.indexElement feeds with each attribute it sees.
	 */
	private DefaultEventRegistry eventManager;
	private ElementIndex elementFinder;

	/**
	 * 构造函数
	 * 
	 * @param render
	 *            render
	 * @param resources
	 *            resources
	 */
	public EMPDocument(EMPRender render, Resources resources) {
		this.render = render;
		this.resources = resources;
		this.eventManager = DefaultEventRegistry.getInstance();
		this.elementFinder = new ElementIndex(render);
	}

	/**
	 * 判断节点的属性是否等于指定值
	 * 
	 * @param attribute
	 *            属性名
	 * @param value
	 *            属性值
	 * @param element
	 *            节点
	 * @return boolean 真或是假
	 */
	private boolean matchesAttribute(String attribute, String value, Element element) {
		// hasAttribute is checked because getAttribute returns an empty string for a missing
		// attribute, which would otherwise match an empty value.
		return element.hasAttribute(attribute) && element.getAttribute(attribute).equals(value);
	}

	/**
	 * @param node
	 *            当前节点
	 * @return Element 表示元素节点的接口
	 */
	public static Element getNextElement(Node node) {
		return ElementNavigator.nextElement(node);
	}

	/**
	 * @param node
	 *            当前节点
	 * @return Element 表示元素节点的接口
	 */
	public static Element getPreviousElement(Node node) {
		return ElementNavigator.previousElement(node);
	}

	/**
	 * 
	 * @param nodelist
	 * @return 当前节点中是否包含子元素
	 */

	public static boolean isHasChildElement(NodeList nodelist) {
		return ElementNavigator.isSingleElement(nodelist);
	}

	
	public ElementIndex getElementFinder() {
		return this.elementFinder;
	}
	
	/**
	 * 得到当前Document
	 * 
	 * @return Document
	 */
	public synchronized Document getDocument() {
		return document;
	}

	/**
	 * 加载Document
	 * 
	 * @param document
	 *            Document
	 */
	public synchronized Analysis loadDocument(Document document) {
		Analysis an = null;
		if (document != null) {
			// an is never null here because document is non-null. State is replaced only if a GUI
			// root was found; otherwise the old page stays, and the Analysis is still returned.
			an = Analysis.analysisDocument(render, document);
			if (an.mElementView != null) {
				this.document = null;
				this.document = document;
				this.rootElement = null;
				this.rootElement = an.mElementView;
				// Old styles are dropped before the new page style is added, so the repository
				// holds only this page's style.
				this.styleRepository.clear();
				this.globalStyle = an.mStyle.toString();
				this.appendStyle(an.mStyle.toString());
			}
		}
		return an;
	}
	
	/**
	 * 把记录到Document里面的脚本和样式在本页面中加载一份
	 */
	public synchronized Analysis loadDocumentInSlot(Document document, int slot) {
		if (document == null) {
			return null;
		}
		
		Analysis an = Analysis.analysisDocument(render, document);
		StyleRepository styleRepository = new StyleRepository();
		WindowRegistry.getStyleRepositories().put(slot, styleRepository);
		// Needs a prior successful load, since globalStyle is null until then; the slot repository
		// gets the current page style first and the new document's style after it.
		styleRepository.addStyle(this.globalStyle.toString());
		styleRepository.addStyle(an.mStyle.toString());		
		
		Element newElement = an.mElementView;
		Document oldDoc = this.document;
		// Needs a GUI root in the new document. The old root is removed and appended again after
		// the new root, so both end up under the current document element with the new one first.
		if (oldDoc != null && !newElement.getOwnerDocument().equals(oldDoc)) {
			Element oldElement = this.rootElement;
			this.removeElement(oldElement);
			this.appendElement(newElement);
			this.appendElement(oldElement);
		}
		return an;
	}

	/**
	 * 加载Document，使用脚本缓存
	 * 
	 * @param document
	 *            Document
	 */
	public synchronized Analysis loadDocumentWithScripts(Document document, Map scriptCache) {
		Analysis an = null;
		if (document != null) {
			an = Analysis.analysisDocument(render, document, scriptCache);
			// Same replacement rule as loadDocument, except that scripts found in scriptCache are
			// taken from it instead of from resources.
			if (an.mElementView != null) {
				this.document = null;
				this.document = document;
				this.rootElement = null;
				this.rootElement = an.mElementView;
				this.styleRepository.clear();
				this.globalStyle = an.mStyle.toString();
				this.appendStyle(an.mStyle.toString());
			}
		}

		return an;
	}
	
	/**
	 * 加载Document，脚本和样式都使用缓存
	 * 
	 * @param doc
	 *            Document
	 */
	public synchronized Analysis loadDocumentWithResources(Document doc, Map styleCache, Map scriptCache) {
		Analysis an = null;
		if (doc != null) {
			an = Analysis.analysisDocument(render, doc, styleCache, scriptCache);
			// Both caches are consumed entry by entry as matching sources are found.
			if (an.mElementView != null) {
				this.document = null;
				this.document = doc;
				this.rootElement = null;
				this.rootElement = an.mElementView;
				this.styleRepository.clear();
				this.globalStyle = an.mStyle.toString();
				this.appendStyle(an.mStyle.toString());
			}
		}

		return an;
	}

	/**
	 * 得到当前的rootElement元素
	 * 
	 * @return Element
	 */
	public synchronized Element getRootElement() {
		return this.rootElement;
	}

	/**
	 * 得到rootElement的布局
	 */
	public synchronized Layout getRootLayout() {
		// Null until a Layout has been stored on the root under user_data_style.
		return this.rootElement == null ? null : (Layout) this.rootElement.getUserData("user_data_style");
	}

	/**
	 * 新建元素
	 * 
	 * @param tagName
	 *            元素名称
	 * @return Element
	 */
	public synchronized Element createElement(String tagName, String tagNS) {
		Document doc = document;
		if (doc == null) {
			return null;
		}

		// Returns null when no document is loaded; otherwise the tag name is first combined with
		// tagNS by GUIRepository.assembledKey.
		Element newElement = doc.createElement(GUIRepository.assembledKey(tagName, tagNS));

		return newElement;
	}

	/**
	 * 追加元素到当前的rootElement
	 * 
	 * @param newElement
	 *            新的节点
	 */
	public synchronized void appendElement(Element newElement) {
		Document doc = document;
		if (doc == null || newElement == null) {
			return;
		}

		// adoptNode moves an element from another document into this one, detaching it from its
		// old parent; it is then appended under the document element, not under rootElement.
		newElement = (Element) doc.adoptNode(newElement);
		doc.getDocumentElement().appendChild(newElement);
	}

	/**
	 * 从当前的rootElement移除元素
	 * 
	 * @param element
	 *            要移除的节点
	 */
	public synchronized void removeElement(Element element) {
		Document doc = document;
		if (doc == null || element == null) {
			return;
		}

		// Elements of other documents are ignored; the element must be a direct child of the
		// document element, or DOM removeChild throws.
		if (element.getOwnerDocument().equals(doc)) {
			doc.getDocumentElement().removeChild(element);
		}
	}

	/**
	 * 得到当前存储所有Metatable的Metatable[]
	 * 
	 * @return Metatable[]
	 */
	public synchronized Metatable[] getAllEventMetatables() {
		Metatable[] array = null;
		// Returns null, not an empty array, when the registry has no elements; otherwise it
		// returns one Metatable per registered element, in registry order.
		List registry = this.eventManager.getElements();
		if (registry != null && registry.size() > 0) {
			array = new Metatable[registry.size()];
			for (int i = 0; i < registry.size(); i++) {
				Element item = (Element) registry.get(i);
				Metatable tb = LuaMetatable.getInstance(render, item);
				array[i] = tb;
			}
		}

		return array;
	}

	/**
	 * 得到相对应的节点根据事件名
	 * 
	 * @param name
	 *            事件名
	 * @return Metatable[]
	 */
	public synchronized Metatable[] getEventMetatables(String name) {
		List registry = this.eventManager.getElements();
		List array = null;

		if (registry != null && registry.size() > 0) {
			array = new ArrayList();
			for (int i = 0; i < registry.size(); i++) {
				Element item = (Element) registry.get(i);
				boolean bObserve = false;
				// Matches when any of onclick, onchange, onfocus or onblur equals name exactly, so
				// an element with onclick="pay" is returned for pay.
				if (this.matchesAttribute("onclick", name, item)) {
					bObserve = true;
				}
				if (this.matchesAttribute("onchange", name, item)) {
					bObserve = true;
				}
				if (this.matchesAttribute("onfocus", name, item)) {
					bObserve = true;
				}
				if (this.matchesAttribute("onblur", name, item)) {
					bObserve = true;
				}

				if (bObserve) {
					Metatable tb = LuaMetatable.getInstance(render, item);
					array.add(tb);
				}
			}
		}

		// No matches gives null rather than an empty array.
		if (array != null && array.size() > 0) {
			Metatable[] datas = new Metatable[array.size()];
			datas = (Metatable[]) array.toArray(datas);
			return datas;
		}

		return null;
	}

	/**
	 * focus事件监听注册
	 * 
	 * @param handlerID
	 *            监听事件ID
	 */
	public void addOnFocus(int handlerID) {
		// Handlers are set on the shared registry by event name, not per element.
		this.eventManager.setValue("onfocus", handlerID);
	}

	/**
	 * 移除focus事件的所有监听
	 */
	public void removeOnFocus() {
		this.eventManager.removeHandler("onfocus");
	}

	/**
	 * blur事件监听注册
	 * 
	 * @param handlerID
	 *            监听事件ID
	 */
	public void addOnBlur(int handlerID) {
		this.eventManager.setValue("onblur", handlerID);
	}

	/**
	 * 移除blur事件的所有监听
	 */
	public void removeOnBlur() {
		this.eventManager.removeHandler("onblur");
	}

	/**
	 * change事件监听注册
	 * 
	 * @param handlerID
	 *            监听事件ID
	 */
	public void addOnChange(int handlerID) {
		this.eventManager.setValue("onchange", handlerID);
	}

	/**
	 * 移除change事件的所有监听
	 */
	public void removeOnChange() {
		this.eventManager.removeHandler("onchange");
	}

	/**
	 * click事件监听注册
	 * 
	 * @param handlerID
	 *            监听事件ID
	 */
	public void addOnClick(int handlerID) {
		this.eventManager.setValue("onclick", handlerID);
	}

	/**
	 * 移除click事件的所有监听
	 */
	public void removeOnClick() {
		this.eventManager.removeHandler("onclick");
	}

	/**
	 * 将解析得到的css样式放到styleRepository中
	 * 
	 * @param style
	 *            样式字符串
	 */
	public void appendStyle(String style) {
		this.styleRepository.addStyle(style);
	}

	/**
	 * 当页面的元素发成变化时，更新id和name索引；element为空时清空索引
	 * @param element
	 * @param delete 如果ID相同的情况下，删除原ID
	 */
	public void refreshElementFinder(Element element, boolean delete) {
		// A null element clears both the class and id indexes; otherwise the element's entries are
		// removed, with delete passed to both calls.
		if (element == null) {
			this.elementFinder.clearClassIndex();
			this.elementFinder.clearIdIndex();
		} else {
			this.elementFinder.removeElement(element, delete);
			this.elementFinder.removeIdEntries(element, delete);
		}
		
	}
	
	/**
	 * 判断当前的Element是否被绘制到真实页面布局中，即是否属于本页面
	 * @param element
	 */
	public boolean isInDocument(Element element) {
		Element viewElement = this.rootElement;
		if (this.rootElement == null) {
			return false;
		}
		
		// Walks up by identity: true for the root and its descendants, false once a parent is null
		// or not an element, as at the Document node.
		while (element != null) {
			if (element == viewElement) {
				return true;
			}
			
			Node parentElement = element.getParentNode();
			if (parentElement == null) {
				return false;
			}
			
			if (parentElement.getNodeType() != Node.ELEMENT_NODE) {
				return false;
			}
			element = (Element) parentElement;
		}
		return false;
	}

	/**
	 * 根据id查找元素
	 * @param id 元素id
	 */
	public synchronized Metatable getElementById(String id) {
		// Lookups go through elementFinder against the current document, which is null before any
		// successful load.
		return this.elementFinder.getById(this.document, id);
	}
	
	/**
	 * 根据class属性过滤
	 * 
	 * @param className
	 *            查找的class属性
	 * @return metatable[]
	 */
	public synchronized Metatable[] getElementsByClassName(String className) {
		return this.elementFinder.getOrderedByClass(this.document, className);
	}

	/**
	 * 根据name属性过滤
	 * 
	 * @param name
	 *            查找的name属性
	 * @return metatable[]
	 */
	public synchronized Metatable[] getElementsByName(String name) {
		return this.elementFinder.findByClass(this.document, name);
	}
	
	/**
	 * getElementsByProperty方法：根据属性过滤的方法
	 * @param clEntity
	 */
	public synchronized Metatable[] getElementsByProperty(CLEntity clEntity) {
		return this.elementFinder.queryElements(this.document, clEntity);
	}
	
	/**
	 * getElementsByTagName：根据标签名过滤
	 * @param name
	 *            查找的标签名
	 * @return metatable[]
	 */
	public synchronized Metatable[] getElementsByTagName(String name) {
		return this.elementFinder.findByTagName(this.document, name);
	}
	
	/**
	 * 在已注册事件的元素中根据name属性过滤
	 * 
	 * @param name
	 *            查找的name属性
	 * @return metatable[]
	 */
	public synchronized Metatable[] getMetatablesByNameAttribute(String name) {
		List registry = this.eventManager.getElements();
		List array = null;

		if (registry != null && registry.size() > 0) {
			array = new ArrayList();
			for (int i = 0; i < registry.size(); i++) {
				Element item = (Element) registry.get(i);
				boolean bObserve = false;

				// Scans only the registry's elements, not the whole document, and the name must
				// match exactly.
				if (this.matchesAttribute("name", name, item)) {
					bObserve = true;
				}

				if (bObserve) {
					Metatable tb = LuaMetatable.getInstance(render, item);
					array.add(tb);
				}
			}
		}

		if (array != null && array.size() > 0) {
			Metatable[] datas = new Metatable[array.size()];
			datas = (Metatable[]) array.toArray(datas);
			return datas;
		}

		return null;
	}
	
	/**
	 * 获得样式仓库
	 * 
	 * @return StyleRepository
	 */
	public StyleRepository getStyleRepository() {
		return styleRepository;
	}
}
