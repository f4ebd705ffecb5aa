/*
 * Queue task that treats its key as Lua source, loads it with the dispatcher's Lua engine and
 * returns the string that loadString gives back.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.InstructTask;

class StringLoadTask extends InstructTask {
    final InstructDispatcher dispatcher;

    StringLoadTask(InstructDispatcher dispatcher, String object) {
        super(object);
        this.dispatcher = dispatcher;
    }

    @Override
    public Object process(Object object) {
        return resolveString((String) object);
    }

    public String resolveString(String object) {
        return dispatcher.lua.loadString(object);
    }
}
