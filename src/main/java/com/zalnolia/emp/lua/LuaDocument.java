/*
 * Static entry points that let a Lua script work on the DOM of the page whose EMPRender is looked
 * up by the integer key. Each method gets the render with EMPRender.get(key), takes its
 * EMPDocument and delegates the call to it; lookups return Metatable wrappers for the script to
 * act on. The listener methods set or clear one document-level handler per event type, named by a
 * Lua function id. Only createElement and getElementsByName catch exceptions and return null; in
 * every other method an exception reaches the caller.
 */
package com.zalnolia.emp.lua;

import com.zalnolia.emp.dom.EMPDocument;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.lua.port.Metatable;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import org.w3c.dom.Element;

public class LuaDocument
{
    public static Metatable createElement(int key, String tagName, CLEntity attributes) {
        LuaMetatable metatable = null;
        try {
            EMPRender luaRender = EMPRender.get(key);
            EMPDocument empdoc = luaRender.getEMPDocument();
            // Attributes are copied pair by pair by index through getKey and getValue, so an
            // entity with three pairs sets three attributes; a null entity leaves the element
            // without attributes.
            Element newElement = empdoc.createElement(tagName, null);

            if (attributes != null) {
                int attrNum = attributes.getSize();

                for (int index = 0; index < attrNum; index++) {
                    newElement.setAttribute(attributes.getKey(index), attributes.getValue(index));
                }
            }

            // The element is only wrapped together with the render; nothing in this method appends
            // it to the document tree.
            metatable = LuaMetatable.getInstance(luaRender, newElement);
        } catch (Exception e) {
            // Any failure, including an unusable key, is logged and null is returned.
            Utils.printException(e);
        }
        return metatable;
    }

    /**
     * Registers function as the document's click handler; each remove method takes no id and
     * clears the handler of its type.
     */
    public static void setOnClickListener(int key, int function) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        empdoc.addOnClick(function);
    }

    public static void removeOnClickListener(int key) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        empdoc.removeOnClick();
    }

    public static void setOnBlurListener(int key, int function) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        empdoc.addOnBlur(function);
    }

    public static void removeOnBlurListener(int key) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        empdoc.removeOnBlur();
    }

    public static void setOnFocusListener(int key, int function) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        empdoc.addOnFocus(function);
    }

    public static void removeOnFocusListener(int key) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        empdoc.removeOnFocus();
    }

    public static void setOnChangeListener(int key, int function) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        empdoc.addOnChange(function);
    }

    public static void removeOnChangeListener(int key) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        empdoc.removeOnChange();
    }

    public static Metatable getElementById(int key, String value) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        // The document's result is returned directly; this and the other plain lookups have no
        // exception handling.
        return empdoc.getElementById(value);
    }

    public static Metatable[] getElementsByClassName(int key, String value) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        return empdoc.getElementsByClassName(value);
    }

    public static Metatable[] getElementsByTagName(int key, String value) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        return empdoc.getElementsByTagName(value);
    }

    public static Metatable[] getElementsByName(int key, String value) {
        Metatable[] metatables = null;
        try {
            EMPRender luaRender = EMPRender.get(key);
            EMPDocument empdoc = luaRender.getEMPDocument();

            // Only this lookup guards against a missing EMPDocument, returning null instead of
            // throwing.
            if (empdoc != null) {
                return empdoc.getElementsByName(value);
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
        return metatables;
    }

    /**
     * properties is passed through unchanged; the matching rules belong to
     * EMPDocument.getElementsByProperty.
     */
    public static Metatable[] getElementsByProperty(int key, CLEntity properties) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        return empdoc.getElementsByProperty(properties);
    }

    /**
     * The event lookups return all event elements, those with a given listener, or those whose
     * name attribute equals value.
     */
    public static Metatable[] getAllEventElements(int key) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        return empdoc.getAllEventMetatables();
    }

    public static Metatable[] getEventElementsByListener(int key, String value) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        return empdoc.getEventMetatables(value);
    }

    public static Metatable[] getEventElementsByName(int key, String value) {
        EMPRender luaRender = EMPRender.get(key);
        EMPDocument empdoc = luaRender.getEMPDocument();
        return empdoc.getMetatablesByNameAttribute(value);
    }
}
