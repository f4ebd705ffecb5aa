/*
 * Walks a parsed page Document, collecting scripts into mScriptList, page styles into mStyle, and
 * referenced script and CSS sources into maps. An element that GUIRepository recognises becomes
 * mElementView, and its subtree is indexed. Each constructor stores its caches or parent before
 * calling initDocument, which reads them, so that order must stay. Instances are built only
 * through the static analysisDocument methods, which return null for a null document.
 */
package com.zalnolia.emp.dom;

import com.zalnolia.emp.DefaultEventRegistry;
import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.ElementPosition;
import com.zalnolia.emp.FileData;
import com.zalnolia.emp.GlobalStyleStore;
import com.zalnolia.emp.gui.GUIRepository;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Document解析类，收集页面的脚本、样式和元素索引
 */
public class Analysis {

	private EMPRender render = null;

	/**
	 * Scripts in document order; inline ones have a null name, and src ones carry the converted
	 * src.
	 */
	public List mScriptList = new ArrayList();
	/**
	 * Style text from inline and src style elements and from non-global links, each followed by a
	 * newline; clear sets it to null.
	 */
	public StringBuffer mStyle = new StringBuffer();
	/**
	 * Root GUI element found by initDocument, or null when none was found.
	 */
	public Element mElementView = null;

	Map elementMap = new HashMap();

	/**
	 * Set only by the parent-taking constructor. Its stored position is the base for the new tree,
	 * and its id excuses a duplicate-id alert.
	 */
	private Element parentElement = null;

	/**
	 * Both maps go from converted source to loaded text and are created lazily, so they stay null
	 * when the page had no such references; a source that could not be read maps to null.
	 */
	private Map outLinkScriptList = null;
	private Map outLinkCSSList = null;

	/**
	 * Caller-supplied maps from source to preloaded text; each hit is removed after use, so a
	 * source is served from a cache only once.
	 */
	private Map scriptCache = null;
	private Map styleCache = null;

	private DefaultEventRegistry eventManager;

	/**
	 * 构造函数
	 */
	private Analysis(EMPRender render, Document document) {
		this.render = render;
		this.eventManager = DefaultEventRegistry.getInstance();
		mElementView = this.initDocument(document.getDocumentElement());
	}

	/**
	 * 构造函数--缓存脚本
	 */
	private Analysis(EMPRender render, Document document, Map scriptCache) {
		this.scriptCache = scriptCache;
		this.render = render;
		this.eventManager = DefaultEventRegistry.getInstance();
		mElementView = this.initDocument(document.getDocumentElement());
	}
	
	/**
	 * 构造函数--缓存所有
	 */
	private Analysis(EMPRender render, Document document, Map styleCache, Map scriptCache) {
		this.styleCache = styleCache;
		this.scriptCache = scriptCache;
		this.render = render;
		this.eventManager = DefaultEventRegistry.getInstance();
		mElementView = this.initDocument(document.getDocumentElement());
	}

	/**
	 * 构造函数
	 */
	private Analysis(EMPRender render, Document document, Element parent) {
		this.parentElement = parent;
		this.render = render;
		this.eventManager = DefaultEventRegistry.getInstance();
		mElementView = this.initDocument(document.getDocumentElement());
	}

	/**
	 * Recursively visits an element and its subtree; position is this element's ElementPosition,
	 * and each child element gets a new one below it.
	 */
	private void indexElement(org.w3c.dom.Element element, ElementPosition position) {
		NamedNodeMap nnMap = element.getAttributes();
		String attrName = null;
		String attrValue = null;

		for (int i = 0, num = nnMap.getLength(); i < num; i++) {
			Node attr = nnMap.item(i);
			attrName = attr.getNodeName();
			attrValue = attr.getNodeValue();

			// 事件注册
			eventManager.addElement(attrName, element);

			// Element Id
			if ("id".equals(attrName)) {
				
				// 把所有的id建立索引
				if (render.getEMPDocument().getElementFinder().getIdIndex().containsKey(attrValue)) {
					// 当id不唯一时
					
					if (EMPConfig.newInstance().isDevelopmentMode()) {
						// Duplicates keep the first element in the index; in development mode an
						// alert is raised unless the id equals the parent element's id.
						if (parentElement == null || (parentElement != null && !parentElement.getAttribute("id").equalsIgnoreCase(attrValue))) {
							render.errorAlert("id不唯一：" + attrValue);
						}
					}
					
				} else {
					// The id index belongs to the render's EMPDocument, so uniqueness is checked
					// against everything already indexed there.
					render.getEMPDocument().getElementFinder().getIdIndex().put(attrValue, element);
				}

			}

			// Writing back an existing attribute does not add entries, so the loop bound num stays
			// valid.
			element.setAttribute(attrName, Utils.insteadOfSpecillCharacter(attrValue, false));
		}

		NodeList nodeList = element.getChildNodes();
		// Only element children are counted, starting at 1, so text nodes do not shift the
		// numbering: in <a>x<b/><c/></a>, b gets 1 and c gets 2.
		int bMenuSN = 0;
		for (int i = 0, num = nodeList.getLength(); i < num; i++) {
			Node node = nodeList.item(i);
			short nodeType = node.getNodeType();

			if (nodeType == Node.ELEMENT_NODE) {

				bMenuSN++;
				ElementPosition newPostion = new ElementPosition(position, bMenuSN);
				// Stored under the same user_data_element_index key that initDocument uses for the
				// root.
				node.setUserData("user_data_element_index", newPostion, null);
				indexElement((org.w3c.dom.Element) node, newPostion);

			} else if (nodeType == Node.TEXT_NODE) {
				if (!Utils.isEmpty(node.getNodeValue())) {
					node.setNodeValue(Utils.insteadOfSpecillCharacter(node.getNodeValue(), false));
				}
			}
		}
	}

	/**
	 * 解析Document
	 * 
	 * @param document
	 *            Document
	 * @return Analysis
	 */
	public static Analysis analysisDocument(EMPRender render, Document document) {
		return (document == null ? null : new Analysis(render, document));
	}

	/**
	 * 解析Document，使用脚本缓存
	 * 
	 * @param document
	 *            Document
	 * @return Analysis
	 */
	public static Analysis analysisDocument(EMPRender render, Document document, Map scriptCache) {
		return document == null ? null : new Analysis(render, document, scriptCache);
	}
	
	/**
	 * 解析Document，使用样式和脚本缓存
	 * 
	 * @param document
	 *            Document
	 * @return Analysis
	 */
	public static Analysis analysisDocument(EMPRender render, Document document, Map styleCache, Map scriptCache) {
		return document == null ? null : new Analysis(render, document, styleCache, scriptCache);
	}

	/**
	 * 解析Document，元素位置取自父节点
	 * 
	 * @param document
	 *            Document
	 * @return Analysis
	 */
	public static Analysis analysisDocument(EMPRender render, Document document, Element parent) {
		// parent should already carry a user_data_element_index position, since the new tree's
		// positions are built beneath it.
		return document == null ? null : new Analysis(render, document, parent);
	}

	/**
	 * 清除数据
	 */
	public void clear() {
		// After clear, mStyle is null, so the instance must not be read or parsed again.
		this.render = null;
		this.mStyle.setLength(0);
		this.mStyle = null;
		mElementView = null;
		System.gc();
	}

	public Map getOutLinkCSSList() {
		return this.outLinkCSSList;
	}

	public Map getOutLinkScriptList() {
		return this.outLinkScriptList;
	}

	/**
	 * 初始化Document结构树
	 * 
	 * @param element
	 *            节点
	 * @return Element 根节点
	 */
	public Element initDocument(Element element) {
		// Script, style and link elements are consumed as resources and yield null. A recognised
		// GUI element becomes the root. Any other element is searched through its child elements,
		// and when several children return a root, the later one wins.
		String nodeName = element.getNodeName();
		String nodeValue = null;

		Element rootElemnet = null;

		if (nodeName.equals("script")) {
			String value = element.getAttribute("src");
			// Without src, the element's own text is the script; it is stored with no name and not
			// added to outLinkScriptList.
			if (Utils.isEmpty(value)) {
				value = Utils.insteadOfSpecillCharacter(element.getTextContent(), false);
				nodeValue = value;
				this.mScriptList.add(new FileData(null, value.getBytes()));
			} else {
				value = Utils.insteadOfSpecillCharacter(value, false);
				byte[] vs = null;
				// A cached entry is used and removed; otherwise the file is read from the render's
				// resources.
				if (this.scriptCache != null && this.scriptCache.get(value) != null) {
					nodeValue = (String) this.scriptCache.get(value);
					this.mScriptList.add(new FileData(value, nodeValue.getBytes()));
					this.scriptCache.remove(value);
				} else {
					vs = render.getResources().readResFile(value);
					// An unreadable file adds nothing to mScriptList but is still recorded in
					// outLinkScriptList with null text.
					if (vs != null) {
						nodeValue = new String(vs);
						this.mScriptList.add(new FileData(value, vs));						
					}
					if (!value.startsWith("RYTL")) {
						Utils.printLog("Analysis-lua-src", "~~~~~~~~~~~~~~~~~src:" + value + "--script:begin--~~~~~~~~~~~~~\n"
								+ (vs == null ? "NULL" : nodeValue)
								+ "\n~~~~~~~~~~~~~~~~~~~~~script:end~~~~~~~~~~~~~~~~~~~~~");
					}
				}

				if (this.outLinkScriptList == null) {
					this.outLinkScriptList = new HashMap();
				}
				this.outLinkScriptList.put(value, nodeValue);
			}
		} else if (nodeName.equals("style")) {
			String value = element.getAttribute("src");
			if (Utils.isEmpty(value)) {
				value = Utils.insteadOfSpecillCharacter(element.getTextContent(), false);
				nodeValue = value;
			} else {
				value = Utils.insteadOfSpecillCharacter(value, false);
				if (this.styleCache != null && this.styleCache.get(value) != null) {
					nodeValue = (String) this.styleCache.get(value);
					this.styleCache.remove(value);
				} else {
					nodeValue = render.getResources().readResFileToStr(value);
				}
				

				if (this.outLinkCSSList == null) {
					this.outLinkCSSList = new HashMap();
				}
				this.outLinkCSSList.put(value, nodeValue);
			}
			
			// Empty or unreadable style text is not appended to mStyle.
			if (!Utils.isEmpty(nodeValue)) {
				// In development mode, a full-width semicolon or colon triggers an alert quoting
				// the rule around the first one.
				if ((nodeValue.contains("；") || nodeValue.contains("：")) && EMPConfig.newInstance().isDevelopmentMode()) {
					
					String flag = "；";
					int start = nodeValue.indexOf(flag);
					
					// The first full-width semicolon is preferred; the first full-width colon is
					// used only when there is no semicolon.
					if (start == -1) {
						flag = "：";
						start = nodeValue.indexOf(flag);
					}
					
					String preStyle = nodeValue.substring(0, start);
					String nextStyle = nodeValue.substring(start);
					
					// The quote starts one character before the last dot ahead of the flag and
					// ends just past the next closing brace. For .a{color：red}, preStyle is
					// .a{color of length 8, so the dot at 0 gives start 0, and the brace at 4 in
					// nextStyle gives end 4+8+1=13.
					int errorStart = Math.max(preStyle.lastIndexOf(".") - 1, 0);
					int errorEnd = nextStyle.indexOf("}") + preStyle.length() + 1;
					
					String info = "样式有误：'" + flag + "'\n" + nodeValue.substring(errorStart, errorEnd);
					
					render.errorAlert(info);
				}
				this.mStyle.append(nodeValue).append("\n");
			}
		} else if (nodeName.equals("link")) {
			// Only links with a non-empty ref and a type of exactly text/css are loaded, and the
			// source comes from the ref attribute.
			String value = element.getAttribute("ref");
			String type = element.getAttribute("type");
			if (!Utils.isEmpty(value) && !Utils.isEmpty(type) && type.equals("text/css")) {
				value = Utils.insteadOfSpecillCharacter(value, false);

				// Global links go to the shared GlobalStyleStore and to outLinkCSSList, but are
				// not appended to this page's mStyle.
				if ("true".equals(element.getAttribute("global"))) {
					GlobalStyleStore store = GlobalStyleStore.getInstance();
					if (this.styleCache != null && this.styleCache.get(value) != null) {
						nodeValue = (String) this.styleCache.get(value);
						this.styleCache.remove(value);
						store.addStyleSheet(value, nodeValue);
					} else {
						nodeValue = render.getResources().readResFileToStr(value);
						store.addStyleSheet(value, nodeValue);
					}

					if (this.outLinkCSSList == null) {
						this.outLinkCSSList = new HashMap();
					}
					this.outLinkCSSList.put(value, nodeValue);
					Utils.printLog("Analysis-global-style-ref", "~~~~~~~~~~~~~~~~~global-ref:" + value + "--global-style:begin--~~~~~~~~~~~~~\n"
							+ nodeValue + "\n~~~~~~~~~~~~~~~~~~~~~global-style:end~~~~~~~~~~~~~~~~~~~~~");
				} else {
					if (this.styleCache != null && this.styleCache.get(value) != null) {
						nodeValue = (String) this.styleCache.get(value);
						this.styleCache.remove(value);						
					} else {
						nodeValue = render.getResources().readResFileToStr(value);
					}

					if (this.outLinkCSSList == null) {
						this.outLinkCSSList = new HashMap();
					}
					this.outLinkCSSList.put(value, nodeValue);

					Utils.printLog("Analysis-style-ref", "~~~~~~~~~~~~~~~~~ref:" + value + "--style:begin--~~~~~~~~~~~~~\n"
							+ nodeValue
							+ "\n~~~~~~~~~~~~~~~~~~~~~style:end~~~~~~~~~~~~~~~~~~~~~");
					this.mStyle.append(nodeValue).append("\n");
				}
				
			}
		} else if (!(GUIRepository.get(element) == null)) {
			// A recognised GUI element ends the search on this branch; its subtree is indexed
			// rather than scanned for resources.
			rootElemnet = element;

			ElementPosition position = null;

			// A root under a parent continues the parent's positions, while a standalone root
			// starts at position 1 and stores it on itself.
			if (this.parentElement != null) {
				position = (ElementPosition) this.parentElement.getUserData("user_data_element_index");
			} else {
				position = new ElementPosition(null, 1);
				element.setUserData("user_data_element_index", position, null);
			}

			this.indexElement(element, position);

		} else {
			NodeList nodeList = element.getChildNodes();

			int num = nodeList.getLength();
			// Zero children yields null, and a single child is searched only when
			// ElementNavigator.isSingleElement accepts the list.
			if (num > 1 || ElementNavigator.isSingleElement(nodeList)) {
				for (int i = 0; i < num; i++) {
					Node node = nodeList.item(i);

					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element e = initDocument((Element) node);
						if (e != null) {
							rootElemnet = e;
						}
					}

				}
			}
		}
		return rootElemnet;
	}
}
