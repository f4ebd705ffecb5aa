/*
 * Queue task that loads its buffer into the dispatcher's Lua engine and returns the string that
 * loadBuffer gives back.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.InstructTask;

class LuaBufferTask extends InstructTask {
    final InstructDispatcher dispatcher;

    LuaBufferTask(InstructDispatcher dispatcher, Object buffer) {
        super(buffer);
        this.dispatcher = dispatcher;
    }

    @Override
    public String process(Object object) {
        return dispatcher.lua.loadBuffer(object);
    }
}
