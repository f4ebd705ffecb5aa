/*
 * Runs the Lua callbacks attached to one DOM element for one event name, as a queued task. It
 * reads the element's name and value attributes and wraps the element in a Lua metatable. It then
 * calls the globally registered callback for the event, followed by each callback stored in the
 * element's user data under that name, passing each the metatable, name and value.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.LuaMetatable;
import com.zalnolia.emp.render.InstructTask;

import java.util.ArrayList;

import org.w3c.dom.Element;

class ElementCallbackTask extends InstructTask {
    final InstructDispatcher dispatcher;
    final Element element;
    final String name;

    ElementCallbackTask(InstructDispatcher dispatcher, String key, Element element, String name) {
        super(key);
        this.dispatcher = dispatcher;
        this.element = element;
        this.name = name;
    }

    @Override
    public Object process(Object object) {
        return applyAttributes((String) object);
    }

    public String applyAttributes(String key) {
        LuaMetatable meta = LuaMetatable.getInstance(dispatcher.render, element);
        String name = element.getAttribute("name");
        String value = element.getAttribute("value");
        // A pointer of 0 means no global callback is registered for this event name, so that call
        // is skipped.
        int pointer = DefaultEventRegistry.getInstance().getValue(this.name);
        if (pointer != 0) {
            dispatcher.lua.callback(pointer, meta, name, value);
        }

        // 增加整个页面元素的监听
        int size = 0;
        // User data under the event name is treated as a list of Lua callback references; absence
        // or any other type means the element has no listeners of its own.
        Object obj = element.getUserData(this.name);
        if (null != obj && obj instanceof ArrayList<?>) {

            ArrayList<Integer> lists = (ArrayList<Integer>) element.getUserData(this.name);
            size = lists.size();
            for (int i = 0; i < size; i++) {
                // Null and zero entries are skipped, so an emptied slot never triggers a call.
                if (null != lists.get(i) && lists.get(i) != 0) {
                    dispatcher.lua.callback(lists.get(i), meta, name, value);
                }

            }
        }

        return null;
    }
}
