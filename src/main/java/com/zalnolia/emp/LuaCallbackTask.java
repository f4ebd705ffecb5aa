/*
 * Queued instruction that delivers a click result to Lua: process ignores its string input, calls
 * the listener's callback with the stored arguments and disposes it, then returns null.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.InstructTask;

class LuaCallbackTask extends InstructTask {

    final LuaRenderClickListener listener;
    final Object[] args;

    LuaCallbackTask(LuaRenderClickListener listener, String s, Object[] args){
        super(s);
        this.listener = listener;
        this.args = args;
    }

    @Override
    public Object process(Object o) {
        return callback((String)o);
    }

    public String callback(String str){
        listener.lua.callbackAndDispose(listener.callbackId, args);
        return null;
    }
}
