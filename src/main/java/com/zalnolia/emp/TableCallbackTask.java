/*
 * Queue task that loads its key as a Lua string, then calls back into Lua with a table when
 * finished. onFinished invokes the stored callback reference with the table reference and a new
 * CLEntity. A callback reference of 0 means there is no callback, so the call is skipped.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.InstructTask;

class TableCallbackTask extends InstructTask {
    final InstructDispatcher dispatcher;
    final int callbackRef;
    final int tableRef;

    TableCallbackTask(InstructDispatcher dispatcher, String object, int ref, int entity) {
        super(object);
        this.dispatcher = dispatcher;
        callbackRef = ref;
        tableRef = entity;
    }

    @Override
    public Object process(Object object) {
        return resolveString((String) object);
    }

    public String resolveString(String object) {
        return dispatcher.lua.loadString(object);
    }

    @Override
    public void onFinished() {
        if (callbackRef != 0) {
            CLEntity thizEntity = new CLEntity();
            dispatcher.lua.callbackTableAndDispose(callbackRef, tableRef, thizEntity);
        }
    }
}
