/*
 * Runs the Lua callbacks registered for one touch phase, as a task that TouchListener queues on
 * the renderer's Lua queue. Each callback id gets the owner's touch-state table, fetched when the
 * task runs.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.InstructTask;

import java.util.List;

class CallbackTask extends InstructTask
{
  final TouchListener owner;
  final List callbackIds;
  final EMPLua lua;

  CallbackTask(TouchListener owner, String key, List callbackIds, EMPLua lua)
  {
    super(key);
    this.owner = owner;
    this.callbackIds = callbackIds;
    this.lua = lua;
  }

  @Override
  public Object process(Object input) {
    return runCallbacks((String)input);
  }

  /**
   * Calls each id in list order and returns null. The touch table is fetched inside the loop from
   * the owner's current state, so callbacks see the state as it stands at run time, not at queue
   * time.
   */
  public String runCallbacks(String input) {
    int callbackCount = this.callbackIds.size();
    for (int i = 0; i < callbackCount; i++) {
      int callbackId = ((Integer)this.callbackIds.get(i)).intValue();
      CLEntity touchData = this.owner.touchState.getData();
      this.lua.callback(callbackId, touchData);
    }
    return null;
  }
}
