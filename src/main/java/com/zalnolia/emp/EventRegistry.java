/*
 * Keeps one integer handler value per event type (onclick, onchange, onblur, onfocus) and a list
 * of elements that registered any of them. Unknown event names are ignored by every method. Reads
 * for them, or for events never set, return 0.
 */
package com.zalnolia.emp;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;

public abstract class EventRegistry {
	/**
	 * Keyed by EventType, with boxed Integer values.
	 */
	private HashMap handlers;
	private ArrayList elements;
	
	enum EventType {
		ONCLICK,
		ONCHANGE,
		ONBLUR,
		ONFOCUS;
		
		static EventType fromName(String name) {
			EventType eventType = null;
			if (name.equals("onclick")) {
				eventType = EventType.ONCLICK;
			} else if (name.equals("onchange")) {
				eventType = EventType.ONCHANGE;
			} else if (name.equals("onblur")) {
				eventType = EventType.ONBLUR;
			} else if (name.equals("onfocus")) {
				eventType = EventType.ONFOCUS;
			}
			return eventType;
		}
	}
	
	public EventRegistry() {
		handlers = new HashMap();
		elements = new ArrayList();
	}
	
	public int getValue(String name) {
		EventType eventType = EventType.fromName(name);
		if (null == eventType) {
			return 0;
		}
		if (null == handlers.get(eventType)) {
			return 0;
		}
		return ((Integer)handlers.get(eventType)).intValue();
	}
	
	public ArrayList getElements() {
		return elements;
	}
	
	public void clearElements() {
		elements.clear();
	}
	
	public void removeHandler(String name) {
		EventType eventType = EventType.fromName(name);
		if (null != eventType) {
			handlers.remove(eventType);			
		}
	}

	public void setValue(String name, int value) {
		EventType eventType = EventType.fromName(name);
		if (null != eventType) {
			// A zero value is never stored and does not clear an existing one; removeHandler does
			// that.
			if (value != 0) {
				handlers.put(eventType, value);
			}
		}
	}
	
	public void addElement(String name, Element self) {
		EventType eventType = EventType.fromName(name);
		if (null != eventType) {
			// Each element is kept once, however many events it registers.
			if (!elements.contains(self)) {
				elements.add(self);
			}
		}
	}
}
