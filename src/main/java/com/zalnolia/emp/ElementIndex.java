/*
 * Keeps id and class lookups over a DOM document and answers queries with Lua metatable wrappers
 * for the matched elements. The id map and the class map are exposed through getters so callers
 * can fill them. The id map holds one element per id, and the class map holds a list of elements
 * per class name, which removeElement trims. Attribute and tag queries walk the live tree rather
 * than the maps. Ordered class lookups sort a class list by each element's stored position only
 * when sortPending was set, and then clear the flag.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.GUIRepository;
import com.zalnolia.emp.lua.LuaMetatable;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.lua.port.Metatable;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementIndex {

	/**
	 * Maps a class name to a List of Elements; getOrderedByClass may reorder a list in place.
	 */
	private Map classIndex = new HashMap();
	/**
	 * Maps an id to an Element; getById wraps the stored element.
	 */
	private Map idIndex = new HashMap();
	/**
	 * Set by callers when class lists may be out of document order; the next getOrderedByClass
	 * consumes it.
	 */
	private boolean sortPending = false;
	private EMPRender render;

	public ElementIndex(EMPRender render) {
		super();
		this.render = render;
	}

	/**
	 * Pre-order walk that tests an element before its element children, so matches come out in
	 * document order. Non-element nodes (type 1 is ELEMENT_NODE) are skipped.
	 */
	private void collectMatches(Element element, CLEntity entity, ArrayList matches) {
		if(this.matchesAttributes(element, entity)) {
			matches.add(LuaMetatable.getInstance(this.render, element));
		}

		NodeList children = element.getChildNodes();
		int count = children.getLength();
		if(count > 0) {
			for(int i = 0; i < count; ++i) {
				Node child = children.item(i);
				if(child.getNodeType() == 1) {
					this.collectMatches((Element)child, entity, matches);
				}
			}
		}

	}

	/**
	 * Restarts the entity's pair iteration, then requires each key's attribute to equal its value
	 * ignoring case. The first mismatch returns false, and an entity with no pairs matches
	 * anything. For example, {type: Button} matches type="button".
	 */
	private boolean matchesAttributes(Element element, CLEntity entity) {
		entity.reset();

		String key;
		String value;
		String attribute;
		do {
			if(!entity.next()) {
				return true;
			}

			key = entity.getKey();
			value = entity.getValue();
			attribute = element.getAttribute(key);
		} while(attribute != null && attribute.equalsIgnoreCase(value));

		return false;
	}

	/**
	 * Returns null when the document or id is null or the id is not indexed; the document is only
	 * checked, and the lookup uses the map.
	 */
	public synchronized Metatable getById(Document document, String id) {
		if(document != null && id != null && this.idIndex.containsKey(id)) {
			Element element = (Element)this.idIndex.get(id);
			if(element != null) {
				return LuaMetatable.getInstance(this.render, element);
			}
		}

		return null;
	}

	public Map getClassIndex() {
		return this.classIndex;
	}

	public void clearClassIndex() {
		this.classIndex.clear();
	}

	/**
	 * With removeSelf true, drops the element from the list of each class it names, then always
	 * repeats this for every descendant element. With removeSelf false, only the descendants are
	 * removed. Lists left empty stay in the map.
	 */
	public void removeElement(Element element, boolean removeSelf) {
		int count;
		if(element != null) {
			if(removeSelf) {
				String classAttribute = element.getAttribute("class");
				if(!Utils.isEmpty(classAttribute)) {
					// Class names are split on commas without trimming, so "a, b" gives "a" and "
					// b".
					String[] classNames = classAttribute.split(",");
					String[] names = classNames;
					count = classNames.length;

					for(int i = 0; i < count; ++i) {
						String className = names[i];
						if(this.classIndex.containsKey(className)) {
							((List)this.classIndex.get(className)).remove(element);
						}
					}
				}
			}

			NodeList children = element.getChildNodes();
			count = children.getLength();
			if(count > 0) {
				for(int i = 0; i < count; ++i) {
					Node child = children.item(i);
					if(child.getNodeType() == 1) {
						this.removeElement((Element)child, true);
					}
				}
			}
		}

	}

	public void setSortPending(boolean sortPending) {
		this.sortPending = sortPending;
	}

	/**
	 * Searches only the top-level element children of the document element that have a
	 * GUIRepository entry, plus their subtrees. Returns null, not an empty array, when the entity
	 * is empty or nothing matches.
	 */
	public synchronized Metatable[] queryElements(Document document, CLEntity entity) {
		Metatable[] result = null;
		if(document != null && entity != null && entity.getSize() > 0) {
			ArrayList matches = new ArrayList();
			NodeList children = document.getDocumentElement().getChildNodes();
			int count = children.getLength();

			for(int i = 0; i < count; ++i) {
				Node child = children.item(i);
				if(child.getNodeType() == 1 && GUIRepository.get((Element)child) != null) {
					this.collectMatches((Element)child, entity, matches);
				}
			}

			int size = matches.size();
			if(size > 0) {
				result = new Metatable[size];
				matches.toArray(result);
			}
		}

		return result;
	}

	/**
	 * Matches elements whose name attribute equals the given value ignoring case, through
	 * queryElements.
	 */
	public synchronized Metatable[] findByClass(Document document, String name) {
		CLEntity entity = new CLEntity();
		entity.put("name", name);
		return this.queryElements(document, entity);
	}

	public Map getIdIndex() {
		return this.idIndex;
	}

	public void clearIdIndex() {
		this.idIndex.clear();
	}

	/**
	 * Removes the id entries for the subtree; with removeSelf false, the element's own id stays
	 * indexed.
	 */
	public void removeIdEntries(Element element, boolean removeSelf) {
		if(element != null) {
			if(removeSelf) {
				String id = element.getAttribute("id");
				if(!Utils.isEmpty(id) && this.idIndex.containsKey(id)) {
					this.idIndex.remove(id);
				}
			}

			NodeList children = element.getChildNodes();
			int count = children.getLength();
			if(count > 0) {
				for(int i = 0; i < count; ++i) {
					Node child = children.item(i);
					if(child.getNodeType() == 1) {
						this.removeIdEntries((Element)child, true);
					}
				}
			}
		}

	}

	/**
	 * Unlike queryElements, returns an empty array when no element has the tag, and null only for
	 * a null document.
	 */
	public synchronized Metatable[] findByTagName(Document document, String tagName) {
		Metatable[] result = null;
		if(document != null) {
			ArrayList matches = new ArrayList();
			NodeList nodes = document.getElementsByTagName(tagName);
			int count = nodes.getLength();

			for(int i = 0; i < count; ++i) {
				Node node = nodes.item(i);
				if(node.getNodeType() == 1) {
					Element element = (Element)node;
					matches.add(LuaMetatable.getInstance(this.render, element));
				}
			}

			result = new Metatable[matches.size()];
			matches.toArray(result);
		}

		return result;
	}

	/**
	 * Returns null when the class is unknown or its list is empty.
	 */
	public synchronized Metatable[] getOrderedByClass(Document document, String className) {
		Metatable[] result = null;
		if(document != null && className != null && this.classIndex.containsKey(className)) {
			ArrayList matches = new ArrayList();
			List elements = (List)this.classIndex.get(className);
			int size;
			if(this.sortPending) {
				// insertion sort by document position
				for(size = 1; size < elements.size(); ++size) {
					// Moves element j left while its predecessor's position compares greater.
					// Every element in the list must carry user_data_element_index user data, as
					// set by ElementNavigator.indexElements.
					for(int j = size; j > 0; --j) {
						ElementPosition previous = (ElementPosition)((Element)elements.get(j - 1)).getUserData("user_data_element_index");
						ElementPosition current = (ElementPosition)((Element)elements.get(j)).getUserData("user_data_element_index");
						// Positions are compared as their underscore-joined strings, e.g. "1_2"
						// sorts before "1_3".
						if(previous.toString().compareTo(current.toString()) <= 0) {
							break;
						}

						Element element = (Element)elements.get(j);
						elements.set(j, elements.get(j - 1));
						elements.set(j - 1, element);
					}
				}

				// Cleared after sorting, so later calls use the already reordered stored list
				// until a caller sets the flag again.
				this.sortPending = false;
			}

			size = elements.size();
			if(size > 0) {
				for(int i = 0; i < size; ++i) {
					Element element = (Element)elements.get(i);
					matches.add(LuaMetatable.getInstance(this.render, element));
				}

				result = new Metatable[size];
				matches.toArray(result);
			}
		}

		return result;
	}
}
