/*
 * Wraps one DOM element for Lua scripts, pairing it with the view and layout kept in the element's
 * user data and routing script calls to the DOM, the layout and the GUI factory. Tree edits change
 * the DOM first; then, if the parent is in the document, they assign position indexes, refresh the
 * parent and give the child's wrapper its new view. Event listeners live in static maps keyed by
 * element, so every wrapper of the same element shares them, and each change copies a map's
 * listener ids into the element's user data under the event name. View work is queued as GUI tasks
 * through post, and showLoading blocks until setLoading clears its flag.
 */
package com.zalnolia.emp.lua;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.zalnolia.emp.ElementNavigator;
import com.zalnolia.emp.ElementPosition;
import com.zalnolia.emp.MatrixAnimation;
import com.zalnolia.emp.SpinnerLayout;
import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.dom.css.Style;
import com.zalnolia.emp.dom.css.TableLayout;
import com.zalnolia.emp.AddViewTask;
import com.zalnolia.emp.RemoveViewTask;
import com.zalnolia.emp.StartAnimationTask;
import com.zalnolia.emp.SetMapTypeTask;
import com.zalnolia.emp.SetMapScrollEnabledTask;
import com.zalnolia.emp.SetMapZoomEnabledTask;
import com.zalnolia.emp.AddAnnotationTask;
import com.zalnolia.emp.SetCenterTask;
import com.zalnolia.emp.StyleRefreshTask;
import com.zalnolia.emp.TableLayoutCompose;
import com.zalnolia.emp.gui.Brother;
import com.zalnolia.emp.gui.GUIFactory;
import com.zalnolia.emp.gui.GUIPropertyAdjustment;
import com.zalnolia.emp.gui.GUIView;
import com.zalnolia.emp.gui.InterceptGesture;
import com.zalnolia.emp.gui.Property;
import com.zalnolia.emp.gui.animation.animationrela.GUIAnimation;
import com.zalnolia.emp.gui.atom.DivMap;
import com.zalnolia.emp.gui.atom.DivWebView;
import com.zalnolia.emp.gui.atom.InputSubmit;
import com.zalnolia.emp.gui.atom.Tr;
import com.zalnolia.emp.gui.atom.atomrela.GUIGesture;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.lua.port.Metatable;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lua-facing wrapper around one DOM element. The view and layout are read from the element's user
 * data when the element is set; appendChild and insertBefore set it again on the child's wrapper
 * once laid out. Until then a wrapper made before the view exists keeps a null view, and most
 * setters do nothing.
 */
public class LuaMetatable implements Metatable {

	/**
	 * Static registries, one per event type, keyed by Element; each value maps a caller's self
	 * string to its listener id. Because they are static and keyed by the element, a fresh wrapper
	 * from getInstance sees listeners added through an earlier wrapper of the same element. A
	 * repeated self string replaces the earlier id.
	 */
	private static HashMap clickListeners = new HashMap();
	private static HashMap changeListeners = new HashMap();
	private static HashMap focusListeners = new HashMap();
	private static HashMap blurListeners = new HashMap();
	private static HashMap touchStartListeners = new HashMap();
	private static HashMap touchEndListeners = new HashMap();
	private static HashMap touchMoveListeners = new HashMap();
	private static HashMap touchCancelListeners = new HashMap();

	/**
	 * The GUI factory is taken from the render once, in the constructor, so render must be
	 * non-null there.
	 */
	private EMPRender render = null;
	private GUIFactory guiFactory = null;

	private Element element = null;
	/**
	 * Both view and layout come from the element's user data and stay null until the element has
	 * been laid out and setElement runs again.
	 */
	private View view = null;
	private Layout layout = null;
	private GUIGesture gesture = null;
	/**
	 * Per-wrapper transform; a new wrapper of the same element starts again from the identity
	 * matrix in getMatrix.
	 */
	private CLEntity matrix = null;
	
	/**
	 * Volatile so the loop in showLoading sees the false written by setLoading from another
	 * thread.
	 */
	private volatile boolean loading = false;
	/**
	 * Length in milliseconds of each wait slice in the showLoading loop.
	 */
	public final long THREAD_SLEEP_TIME = 30l;

	public LuaMetatable(EMPRender render, Element element) {
		this.render = render;
		this.guiFactory = this.render.getGUIFactory();
		// Reads the view and layout for this element straight away, so a wrapper made after layout
		// is usable at once.
		this.setElement(element);
	}
	
	/**
	 * Static accessor for the private view; the result is null for a wrapper made before the
	 * element's view existed.
	 */
	public static View viewOf(LuaMetatable lm) {
		return lm.view;
	}

	public static Element elementOf(LuaMetatable lm) {
		return lm.element;
	}

	private void clearTouchStartListeners() {
		// Empties the shared map before dropping it, then clears the user data entry even when no
		// map existed, so later event dispatch finds no touchstart list.
		if (touchStartListeners.containsKey(element)) {
			HashMap dataMap = (HashMap) touchStartListeners.get(element);
			dataMap.clear();
			touchStartListeners.remove(element);
		}
		element.setUserData("touchstart", null, null);
	}

	/**
	 * Touch registration always calls onBindEventList, unlike the click, change, focus and blur
	 * setters, which skip it when the element has a same-named attribute.
	 */
	private void addTouchStartListener(int listener, String self) {
		HashMap dataMap = null;
		if (touchStartListeners.containsKey(element)) {
			dataMap = (HashMap) touchStartListeners.get(element);
		} else {
			dataMap = new HashMap();
			touchStartListeners.put(element, dataMap);
		}
		dataMap.put(self, listener);
		// The user data holds a copied snapshot of the ids, so it must be rewritten after every
		// change to the map.
		ArrayList<Integer> newList = new ArrayList<Integer>(dataMap.values());
		element.setUserData("touchstart", newList, null);
		guiFactory.onBindEventList(element);
	}

	private void log(String msg) {
		Utils.print(LuaMetatable.class.getSimpleName(), "", msg);
	}

	@Override
	public void addEventListener(String type, int listener, String self) {
		// Only the four touch event types are handled here; any other type string is ignored.
		if ("touchstart".equals(type)) {
			addTouchStartListener(listener, self);
		} else if ("touchend".equals(type)) {
			addTouchEndListener(listener, self);
		} else if ("touchmove".equals(type)) {
			addTouchMoveListener(listener, self);
		} else if ("touchcancel".equals(type)) {
			addTouchCancelListener(listener, self);
		}
	}

	@Override
	public int appendChild(LuaMetatable child) {
		try {
			// A null child and a failed DOM append both give 0; 1 means the node was attached,
			// whether or not the view was refreshed.
			if (child == null) {
				return 0;
			}
			Element subNode = child.element;
			Node oldChild = element.appendChild(subNode);
			if (oldChild == null) {
				return 0;
			}
			// Detached parents only get the DOM change: no index, no refresh, and the child's
			// wrapper keeps its old view and layout.
			if (render.getEMPDocument().isInDocument(element)) {
				ElementPosition parentIndex = (ElementPosition) element
						.getUserData("user_data_element_index");
				// The new child's index is one past its previous element sibling, or 1 if it has
				// none; a previous sibling at index 4 gives 5.
				int curIndex = 1;
				Node previous = ElementNavigator.previousElement(subNode);
				if (previous != null) {
					curIndex = ((ElementPosition) previous
							.getUserData("user_data_element_index")).getIndex() + 1;
				}
				ElementPosition currentIndex = new ElementPosition(parentIndex,
						curIndex);
				// 设置html节点的属性
				subNode.setUserData("user_data_element_index", currentIndex,
						null);
				// 解析节点内部
				ElementNavigator.indexElements(render, subNode, currentIndex);
				// 刷新节点
				layout.setEffect(8);
				render.refreshElement(element);
				render.getEMPDocument().getRootLayout().setNeedRefresh(true);
				// the child's wrapper takes the view and layout the refresh gave it
				child.setElement(subNode);
			}
			return 1;
		} catch (Exception e) {
			Utils.printException(e);
		}
		return 0;
	}

	public CLEntity getAllAnnotations() {
		CLEntity result = null;
		// Returns null for any view that is not a map, including a null view.
		if (view instanceof DivMap) {
			result = ((DivMap) view).getAllAnnotations();
		}
		return result;
	}

	@Override
	public String getAttribute(String name) {
		// An empty or null name skips the DOM lookup; an empty attribute value is reported as
		// null, never as an empty string.
		String value = null;
		if (!Utils.isEmpty(name)) {
			value = element.getAttribute(name);
		}
		log("getAttribute " + name + " " + value);
		if (!Utils.isEmpty(value)) {
			return value;
		}
		return null;
	}

	@Override
	public LuaMetatable[] getChildren() {
		// Returns null when the element has no child nodes at all, but an empty array when it has
		// only non-element children such as text.
		LuaMetatable[] ret = null;
		NodeList list = element.getChildNodes();
		int len = list.getLength();
		if (len > 0) {
			List<LuaMetatable> child = new ArrayList<LuaMetatable>();
			for (int i = 0; i < len; i++) {
				Node node = list.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element sub = (Element) node;
					// A group child is flattened one level: its element children are listed in its
					// place, while a group nested inside it is listed as itself.
					if ("group".equals(sub.getTagName())) {
						NodeList subList = sub.getChildNodes();
						int subLen = subList.getLength();
						if (subLen > 0) {
							for (int j = 0; j < subLen; j++) {
								Node subNode = subList.item(j);
								if (subNode.getNodeType() == Node.ELEMENT_NODE) {
									Element curSub = (Element) subNode;
									// Each call builds new wrappers, so callers get fresh objects
									// that share only the element and its user data.
									child.add(getInstance(render, curSub));
								}
							}
						}
					} else {
						child.add(getInstance(render, sub));
					}
				}
			}
			int subLen = child.size();
			ret = new LuaMetatable[subLen];
			for (int j = 0; j < subLen; j++) {
				ret[j] = child.get(j);
			}
		}
		return ret;
	}

	public String getCustomAttribute(String key) {
		// Like getAttribute but without the name check or logging; an empty value still comes back
		// as null.
		String result = element.getAttribute(key);
		if (!Utils.isEmpty(result)) {
			return result;
		}
		return null;
	}

	public EMPRender getEMPRender() {
		return render;
	}
	
	@Override
	public Element getElement() {
		return element;
	}

	public GUIAnimation getGUIAnimation() {
		// Kept in the element's user data rather than a field, so every wrapper of the same
		// element gets the same animation object.
		GUIAnimation animation = (GUIAnimation) element
				.getUserData("user_data_animation");
		if (animation == null) {
			animation = new GUIAnimation(this);
			element.setUserData("user_data_animation", animation, null);
		}
		return animation;
	}

	public GUIGesture getGUIGesture() {
		// Cached in this wrapper and also stored on the element, so a second wrapper of the same
		// element creates its own gesture and replaces the stored one.
		if (gesture == null) {
			gesture = new GUIGesture(this);
			element.setUserData("gesturelistener", gesture, null);

			// Only views that can intercept gestures are told about it; a null view just skips
			// this step.
			if (view instanceof InterceptGesture) {
				((InterceptGesture) view).setGUIGesture(gesture);
			}
		}
		return gesture;
	}

	public Layout getLayout() {
		return layout;
	}

	public CLEntity getMatrix() {
		if (matrix == null) {
			// Starts as the 3 by 3 identity, keyed by row and column, so the first setMatrix
			// animates from no transform.
			matrix = new CLEntity();
			matrix.put("m11", 1);
			matrix.put("m21", 0);
			matrix.put("m31", 0);
			matrix.put("m12", 0);
			matrix.put("m22", 1);
			matrix.put("m32", 0);
			matrix.put("m13", 0);
			matrix.put("m23", 0);
			matrix.put("m33", 1);
		}
		return matrix;
	}

	@Override
	public LuaMetatable getParent() {
		// Skips one group level, matching getChildren. Returns null when the parent is not an
		// Element.
		Node parentNode = element.getParentNode();
		// 如果 parentNode 是 group ，继续向上查找
		if (parentNode instanceof Element && "group".equals(parentNode.getNodeName())) {
			// Only one group level is skipped, so a parent that is a group inside a group is
			// returned as that outer group.
			parentNode = parentNode.getParentNode();
		}
		if (!(parentNode instanceof Element)) {
			return null;
		}
		return getInstance(render, (Element) parentNode);
	}

	@Override
	public String getPropertyByName(String name) {
		String result = null;
		// Returns an empty string, not null, when the view is missing or the name is empty; the
		// name is then lowercased for matching.
		if (view == null || Utils.isEmpty(name)) {
			return "";
		}
		name = name.toLowerCase(Locale.getDefault());
		if (name.equals("enable")) {
			String valueEnable = element.getAttribute(name);
			// A missing enable attribute reads as true; otherwise parseBoolean normalises it, so
			// TRUE gives true and yes gives false.
			if (Utils.isEmpty(valueEnable)) {
				valueEnable = "true";
			} else {
				boolean bEnable = Boolean.parseBoolean(valueEnable);
				valueEnable = String.valueOf(bEnable);
			}
			result = valueEnable;
		} else {
			if (name.equals("tagname")) {
				result = element.getNodeName();
			} else if (name.equals("hide")) {
				// Hide is derived from the display style: only block reads as not hidden, so an
				// empty display from a missing layout reads as true.
				String display = getStyleByName("display");
				if (display.equals("block")) {
					display = "false";
				} else {
					display = "true";
				}
				result = display;
			} else {
				// The view's own property value wins; the element attribute is the fallback, then
				// the empty string.
				if (view instanceof Property) {
					result = ((Property) view).getPropertyValue(name);
				}
				if (Utils.isEmpty(result)) {
					result = element.getAttribute(name);
				}
				if (Utils.isEmpty(result)) {
					result = "";
				}
			}
		}
		// 获得属性值
		return result;
	}

	@Override
	public String getStyleByName(String name) {
		String result = null;
		// Empty string, never null, for a missing layout, an empty name or a style the layout does
		// not know.
		if (layout != null && !Utils.isEmpty(name)) {
			result = layout.getStyleByName(name);
		}
		return (result == null ? "" : result);
	}

	public Object[] getUserLocation() {
		Object[] result = null;
		if (view instanceof DivMap) {
			result = ((DivMap) view).getUserLocation();
		}
		return result;
	}

	public View getView() {
		return view;
	}

	public void addAnnotation(final String latitude, final String longitude,
			final String title, final String info) {
		// The map methods below queue a task only when the view is a map; for any other or missing
		// view they do nothing.
		if (view instanceof DivMap) {
			post(new AddAnnotationTask(this, latitude, longitude, title, info));
		}
	}

	public void setCenter(final double latitude, final double longitude) {
		if (view instanceof DivMap) {
			post(new SetCenterTask(this, latitude, longitude));
		}
	}

	public void setMapType(String type) {
		if (view instanceof DivMap) {
			post(new SetMapTypeTask(this, type));
		}
	}

	public void setMapZoomEnabled(int i) {
		if (view instanceof DivMap) {
			post(new SetMapZoomEnabledTask(this, i));
		}
	}

	public void setMapScrollEnabled(int i) {
		if (view instanceof DivMap) {
			post(new SetMapScrollEnabledTask(this, i));
		}
	}

	public int insertBefore(LuaMetatable lNew, LuaMetatable lRef) {
		try {
			Element newChild = null;
			Node refChild = null;
			if (lNew == null) {
				return 0;
			} else {
				newChild = lNew.element;
			}
			// With no reference node this behaves as appendChild, the same as DOM insertBefore
			// with a null reference.
			if (lRef == null) {
				return appendChild(lNew);
			} else {
				refChild = lRef.element;
			}
			Node oldChild = element.insertBefore(newChild, refChild);
			if (oldChild == null) {
				return 0;
			}
			if (render.getEMPDocument().isInDocument(element)) {
				ElementPosition parentIndex = (ElementPosition) element
						.getUserData("user_data_element_index");
				// The new node takes the reference node's current index, read before renumbering;
				// a reference at 3 gives the new node 3.
				ElementPosition previous = (ElementPosition) refChild
						.getUserData("user_data_element_index");
				ElementPosition currentIndex = new ElementPosition(parentIndex,
						previous.getIndex());
				// 设置html节点的属性
				newChild.setUserData("user_data_element_index", currentIndex,
						null);
				// 重新编号
				Node sibling = refChild;
				while (sibling != null) {
					if (sibling.getNodeType() == Node.ELEMENT_NODE) {
						ElementPosition siblingPosition = (ElementPosition) sibling
								.getUserData("user_data_element_index");
						siblingPosition
								.setIndex(siblingPosition.getIndex() + 1);
					}
					sibling = sibling.getNextSibling();
				}
				// 解析节点内部
				ElementNavigator.indexElements(render, newChild, currentIndex);
				// 刷新节点
				layout.setEffect(8);
				render.refreshElement(element);
				render.getEMPDocument().getRootLayout().setNeedRefresh(true);
				// Gives the new child's wrapper the view and layout the refresh created.
				lNew.setElement(newChild);
			}
			return 1;
		} catch (Exception e) {
			Utils.printException(e);
		}
		return 0;
	}

	/**
	 * Both post methods only queue the runnable with the GUI factory; the view work runs when the
	 * factory runs the task.
	 */
	public void post(Runnable r) {
		guiFactory.addGUITask(r);
	}

	public void postDelayed(Runnable r, long delay) {
		guiFactory.addGUITaskDelayed(r, delay);
	}

	public int removeChild(LuaMetatable child) {
		// A null child counts as removed and returns 1; a node that is not a child makes the DOM
		// throw, which is caught and gives 0.
		if (child == null) {
			return 1;
		}
		try {
			Node oldChild = element.removeChild(child.element);
			if (oldChild != null) {
				if (render.getEMPDocument().isInDocument(element)) {
					// The child's view is read before the element finder is updated, then parked
					// on the parent under user_data_removeChild for the refresh that follows.
					GUIView subView = (GUIView) child.element
							.getUserData("user_data_view");
					element.setUserData("user_data_removeChild", subView, null);
					render.getEMPDocument().refreshElementFinder(child.element, true);
					// 刷新节点
					render.refreshElement(element);
				}
				return 1;
			}
		} catch (Exception e) {
			Utils.printException(e);
		}
		return 0;
	}

	@Override
	public void removeEventListener(String type) {
		if ("touchstart".equals(type)) {
			clearTouchStartListeners();
		} else if ("touchend".equals(type)) {
			clearTouchEndListeners();
		} else if ("touchmove".equals(type)) {
			clearTouchMoveListeners();
		} else if ("touchcancel".equals(type)) {
			clearTouchCancelListeners();
		}
	}

	@Override
	public void removeOnBlurListener(String self) {
		HashMap dataMap = null;
		// Removal only acts on a non-empty map; afterwards the remaining ids are copied back to
		// the element's user data, possibly as an empty list.
		if (blurListeners.containsKey(element)) {
			dataMap = (HashMap) blurListeners.get(element);
			if (dataMap != null && dataMap.size() > 0) {
				dataMap.remove(self);
				blurListeners.put(element, dataMap);
				ArrayList<Integer> newList = new ArrayList<Integer>(
						dataMap.values());
				element.setUserData("onblur", newList, null);
			}
		}
	}

	@Override
	public void removeOnChangeListener(String self) {
		HashMap dataMap = null;
		if (changeListeners.containsKey(element)) {
			dataMap = (HashMap) changeListeners.get(element);
			if (dataMap != null && dataMap.size() > 0) {
				dataMap.remove(self);
				changeListeners.put(element, dataMap);
				ArrayList<Integer> newList = new ArrayList<Integer>(
						dataMap.values());
				element.setUserData("onchange", newList, null);
			}
		}
	}

	@Override
	public void removeOnClickListener(String self) {
		HashMap dataMap = null;
		if (clickListeners.containsKey(element)) {
			dataMap = (HashMap) clickListeners.get(element);
			if (dataMap != null && dataMap.size() > 0) {
				dataMap.remove(self);
				clickListeners.put(element, dataMap);
				ArrayList<Integer> newList = new ArrayList<Integer>(
						dataMap.values());
				element.setUserData("onclick", newList, null);
			}
		}
	}

	@Override
	public void removeOnFocusListener(String self) {
		HashMap dataMap = null;
		if (focusListeners.containsKey(element)) {
			dataMap = (HashMap) focusListeners.get(element);
			if (dataMap != null && dataMap.size() > 0) {
				dataMap.remove(self);
				focusListeners.put(element, dataMap);
				ArrayList<Integer> newList = new ArrayList<Integer>(
						dataMap.values());
				element.setUserData("onfocus", newList, null);
			}
		}
	}

	@Override
	public void setAttribute(String name, String value) {
		log("setAttribute " + name + " " + value);
		// Empty names or values are ignored, so this call cannot clear an attribute.
		if (!Utils.isEmpty(name) && !Utils.isEmpty(value)) {
			element.setAttribute(name, value);
		}
	}

	public void setCustomAttribute(String key, String value) {
		// Unlike setAttribute, the value is written without checking for emptiness.
		log("setCustomAttribute " + key + " " + value);
		element.setAttribute(key, value);
	}

	@Override
	public void setElement(Element e) {
		// Called by the constructor and again by appendChild and insertBefore after layout, so
		// view and layout track the element's current user data.
		element = e;
		view = (View) element.getUserData("user_data_view");
		layout = (Layout) element.getUserData("user_data_style");
	}

	@Override
	public void setInnerHTML(String html) {
		// A web view takes the html directly; other view groups go through the render, and the
		// root layout is then flagged for refresh.
		if (!Utils.isEmpty(html) && view instanceof DivWebView) {
			((DivWebView) view).setInnerHTML(html);
		} else if (!Utils.isEmpty(html) && view instanceof ViewGroup) {
			render.setInnerHTML(html, this, false);
			render.getEMPDocument().getRootLayout().setNeedRefresh(true);
		}
	}

	@Override
	public void setOnBlurListener(int listener, String self) {
		HashMap dataMap = null;
		if (blurListeners.containsKey(element)) {
			dataMap = (HashMap) blurListeners.get(element);
		} else {
			dataMap = new HashMap();
			blurListeners.put(element, dataMap);
		}
		dataMap.put(self, listener);
		ArrayList<Integer> newList = new ArrayList<Integer>(dataMap.values());
		element.setUserData("onblur", newList, null);
		// The bind call is skipped when the element has an onblur attribute; the same rule holds
		// for change, click and focus below.
		if (!element.hasAttribute("onblur")) {
			guiFactory.onBindEventList(element);
		}
	}

	@Override
	public void setOnChangeListener(int listener, String self) {
		HashMap dataMap = null;
		if (changeListeners.containsKey(element)) {
			dataMap = (HashMap) changeListeners.get(element);
		} else {
			dataMap = new HashMap();
			changeListeners.put(element, dataMap);
		}
		dataMap.put(self, listener);
		ArrayList<Integer> newList = new ArrayList<Integer>(dataMap.values());
		element.setUserData("onchange", newList, null);
		if (!element.hasAttribute("onchange")) {
			guiFactory.onBindEventList(element);
		}
	}

	@Override
	public void setOnClickListener(int listener, String self) {
		HashMap dataMap = null;
		if (clickListeners.containsKey(element)) {
			dataMap = (HashMap) clickListeners.get(element);
		} else {
			dataMap = new HashMap();
			clickListeners.put(element, dataMap);
		}
		dataMap.put(self, listener);
		ArrayList<Integer> newList = new ArrayList<Integer>(dataMap.values());
		element.setUserData("onclick", newList, null);
		if (!element.hasAttribute("onclick")) {
			guiFactory.onBindEventList(element);
		}
	}

	@Override
	public void setOnFocusListener(int listener, String self) {
		HashMap dataMap = null;
		if (focusListeners.containsKey(element)) {
			dataMap = (HashMap) focusListeners.get(element);
		} else {
			dataMap = new HashMap();
			focusListeners.put(element, dataMap);
		}
		dataMap.put(self, listener);
		ArrayList<Integer> newList = new ArrayList<Integer>(dataMap.values());
		element.setUserData("onfocus", newList, null);
		if (!element.hasAttribute("onfocus")) {
			guiFactory.onBindEventList(element);
		}
	}
	
	public void setTouchListener(int inst,int self){
		// Only logs; no listener is stored.
		Utils.printLog("LuaMetatable", "zzzz ------------LuaMetatable setTouchListener");
	}

	@Override
	public void setPropertyByName(String name, String value) {
		// Nothing is written unless the element already has both a view and a layout.
		if (layout == null || view == null || Utils.isEmpty(name)
				|| value == null) {
			return;
		}
		// The attribute is written first, so name and tagname are stored but reach neither the
		// view nor the factory.
		element.setAttribute(name, value);
		if (name.equals("name") || name.equals("tagname")) {
			return;
		}
		if (view instanceof GUIPropertyAdjustment) {
			GUIPropertyAdjustment gp = (GUIPropertyAdjustment) view;
			// A view that reports the change as handled also gets its element refreshed; the steps
			// below still run.
			if (gp.luaPropertyAdjustment(name, value)) {
				render.refreshElement(element);
			}
		}
		if (name.equals("hide")) {
			// Hide maps to display: true gives none, anything else gives block, and it is applied
			// through setStyleByName.
			boolean hide = Boolean.parseBoolean(value);
			if (hide) {
				value = "none";
			} else {
				value = "block";
			}
			setStyleByName("display", value);
		} else {
			guiFactory.onUpdateProperty(element, name, value);
		}
	}

	@Override
	public void setStyleByName(String name, String value) {
		if (layout == null || view == null || Utils.isEmpty(name)
				|| Utils.isEmpty(value)) {
			return;
		}
		try {
			// Position names skip layout.setStyleByName: the value goes into the layout directly
			// and a queued task applies it to the view.
			if (name.equals("left") || name.equals("right")
					|| name.equals("top") || name.equals("bottom")) {
				Layout oldStyle = getLayout();
				oldStyle.setStyle(name, value, "true");
				post(new StyleRefreshTask(this, oldStyle, name, value));
				return;
			}
			// A null style means the layout did not take the value, so no refresh is done.
			Style style = layout.setStyleByName(name, value, true);
			if (style == null) {
				return;
			}
			// A table row changing display rebuilds its whole table, but only when the parent
			// element's layout is a table layout.
			if (view instanceof Tr && "display".equals(name)) {
				Node parentNode = element.getParentNode();
				Element parent = (Element) parentNode;
				Layout parentStyle = (Layout) parent
						.getUserData("user_data_style");
				if (parentStyle == null) {
					return;
				}
				if (!(parentStyle instanceof TableLayout)) {
					return;
				}
				TableLayoutCompose compose = new TableLayoutCompose(render);
				compose.buildLayout(parent);
				compose.run();
				return;
			}
			// Effects are checked in order, so a style reporting 2 or 8 is refreshed here even if
			// it also reports 1 or 16; for a Brother view each listed element is refreshed instead
			// of this one.
			if (style.isEffect(2)
					|| style.isEffect(8)) {
				if (view instanceof Brother) {
					List<Element> blist = ((Brother) view).getBrother();
					for (Element curBrother : blist) {
						render.refreshElement(curBrother);
					}
				} else {
					render.refreshElement(element);
				}
				return;
			}
			// Effect 1 needs no further work.
			if (style.isEffect(1)) {
				return;
			}
			// Effect 16 re-derives style and properties for the element, then updates the element,
			// or each element listed by a Brother view, through the factory.
			if (style.isEffect(16)) {
				layout.reAdjustStyleAndProperty(element);
				if (view instanceof Brother) {
					List<Element> blist = ((Brother) view).getBrother();
					for (Element curBrother : blist) {
						guiFactory.onUpdateElement(curBrother);
					}
				} else {
					guiFactory.onUpdateElement(element);
				}
				return;
			}
		} catch (Exception e) {
			Utils.printException(e);
		}
	}

	@Override
	public void showLoading() {
		// A spinner stored on the element means loading is already shown, so a second call returns
		// at once.
		Object spinnerObj = element.getUserData("user_data_loading");
		if (spinnerObj != null) {
			return;
		}
		Context context = view.getContext();
		SpinnerLayout spinnerLayout = new SpinnerLayout(context);
		// The spinner copies the view's layout params, so it takes the same place in the parent.
		ViewGroup.LayoutParams layout = view.getLayoutParams();
		if (layout != null) {
			spinnerLayout.setLayoutParams(layout);
		}
		// The spinner is recorded before the parent is found, so it stays recorded even when no
		// parent is found and this method returns early.
		element.setUserData("user_data_loading", spinnerLayout, null);
		Object parentObj = view.getParent();
		ViewGroup parent = null;
		// With no parent view yet, the parent element's view from user data is used instead.
		if (parentObj == null) {
			parentObj = element.getParentNode();
			parent = (ViewGroup) ((Element) parentObj)
					.getUserData("user_data_view");
		} else {
			parent = (ViewGroup) parentObj;
		}
		if (parent == null) {
			return;
		}
		// The flag is set before the task is queued, so a task that runs at once can clear it
		// before the loop starts.
		loading = true;
		post(new AddViewTask(this, parent, spinnerLayout));
		// 同步操作
		while (loading) {
			synchronized (this) {
				try {
					LuaMetatable.this.wait(THREAD_SLEEP_TIME);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	@Override
	public void stopLoading() {
		// Nothing is done if showLoading never stored a spinner; this method does not clear the
		// stored entry.
		Object spinnerObj = element.getUserData("user_data_loading");
		if (spinnerObj == null) {
			return;
		}
		Object parentObj = view.getParent();
		ViewGroup parent = null;
		if (parentObj == null) {
			parentObj = element.getParentNode();
			parent = (ViewGroup) ((Element) parentObj)
					.getUserData("user_data_view");
		} else {
			parent = (ViewGroup) parentObj;
		}
		if (parent == null) {
			return;
		}
		// Removal is queued, not done here, and this call does not wait for it.
		post(new RemoveViewTask(this, (SpinnerLayout) spinnerObj, parent));
	}

	public void setMatrix(CLEntity value) {
		// 原始矩阵
		float[] fromMatrix = Utils.getMatrixFormClEntity(getMatrix());
		// 目标矩阵
		float[] toMatrix = Utils.getMatrixFormClEntity(value);
		matrix = value;
		// 动画开始
		Rect displayArea = layout.getDisplaySpace();
		MatrixAnimation animation = new MatrixAnimation();
		animation.setMatrices(fromMatrix, toMatrix, displayArea.width() / 2,
				displayArea.height() / 2);
		// A 100 ms animation whose end state is kept after it finishes.
		animation.setDuration(100);
		animation.setFillAfter(true);

		// False for a null view, so the matrix is still stored but nothing animates.
		if (view instanceof View) {
			post(new StartAnimationTask(this, view, animation));
		}

	}

	@Override
	public void submit() {
		// Only a submit input reacts; for any other view this does nothing.
		if (view instanceof InputSubmit) {
			((InputSubmit) view).selfClick(render);
		}
		return;
	}

	@Override
	public String toString() {
		return "LuaMetatable : " + element.getNodeName() + "   nodeType: "
				+ element.getNodeType();
	}

	private void clearTouchEndListeners() {
		if (touchEndListeners.containsKey(element)) {
			HashMap dataMap = (HashMap) touchEndListeners.get(element);
			dataMap.clear();
			touchEndListeners.remove(element);
		}
		element.setUserData("touchend", null, null);
	}

	private void addTouchEndListener(int listener, String self) {
		HashMap dataMap = null;
		if (touchEndListeners.containsKey(element)) {
			dataMap = (HashMap) touchEndListeners.get(element);
		} else {
			dataMap = new HashMap();
			touchEndListeners.put(element, dataMap);
		}
		dataMap.put(self, listener);
		ArrayList<Integer> newList = new ArrayList<Integer>(dataMap.values());
		element.setUserData("touchend", newList, null);
		guiFactory.onBindEventList(element);
	}

	private void clearTouchMoveListeners() {
		if (touchMoveListeners.containsKey(element)) {
			HashMap dataMap = (HashMap) touchMoveListeners.get(element);
			dataMap.clear();
			touchMoveListeners.remove(element);
		}
		element.setUserData("touchmove", null, null);
	}

	private void addTouchMoveListener(int listener, String self) {
		HashMap dataMap = null;
		if (touchMoveListeners.containsKey(element)) {
			dataMap = (HashMap) touchMoveListeners.get(element);
		} else {
			dataMap = new HashMap();
			touchMoveListeners.put(element, dataMap);
		}
		dataMap.put(self, listener);
		ArrayList<Integer> newList = new ArrayList<Integer>(dataMap.values());
		element.setUserData("touchmove", newList, null);
		guiFactory.onBindEventList(element);
	}

	// Ends the wait loop in showLoading once the loading view task has run.
	public static boolean setLoading(LuaMetatable metatable, boolean loading) {
		metatable.loading = loading;
		return loading;
	}

	public static void cleanMetatables() {
		// Empties every listener registry for all elements, but leaves the lists already copied
		// into element user data.
		clickListeners.clear();
		changeListeners.clear();
		focusListeners.clear();
		blurListeners.clear();
		touchStartListeners.clear();
		touchEndListeners.clear();
		touchMoveListeners.clear();
		touchCancelListeners.clear();
	}

	private void clearTouchCancelListeners() {
		if (touchCancelListeners.containsKey(element)) {
			HashMap dataMap = (HashMap) touchCancelListeners.get(element);
			dataMap.clear();
			touchCancelListeners.remove(element);
		}
		element.setUserData("touchcancel", null, null);
	}

	private void addTouchCancelListener(int listener, String self) {
		HashMap dataMap = null;
		if (touchCancelListeners.containsKey(element)) {
			dataMap = (HashMap) touchCancelListeners.get(element);
		} else {
			dataMap = new HashMap();
			touchCancelListeners.put(element, dataMap);
		}
		dataMap.put(self, listener);
		ArrayList<Integer> newList = new ArrayList<Integer>(dataMap.values());
		element.setUserData("touchcancel", newList, null);
		guiFactory.onBindEventList(element);
	}

	
	/**
	 * Always builds a new wrapper; state shared between wrappers lives only in the element's user
	 * data and the static listener maps.
	 */
	public static LuaMetatable getInstance(EMPRender render,Element e) {
		return new LuaMetatable(render, e);
	}
	
}
