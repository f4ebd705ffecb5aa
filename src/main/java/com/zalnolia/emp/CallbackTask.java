package com.zalnolia.emp;

import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.InstructTask;

import java.util.List;

/**
 * Runs the queued Lua callbacks for one touch event.
 */
class CallbackTask extends InstructTask
{
  final TouchListener owner;
  final List callbackIds;
  final EMPLua lua;

  CallbackTask(TouchListener paramTouchListener, String paramString, List paramList, EMPLua paramEMPLua)
  {
    super(paramString);
    this.owner = paramTouchListener;
    this.callbackIds = paramList;
    this.lua = paramEMPLua;
  }

  @Override
  public Object process(Object paramObject) {
    return runCallbacks((String)paramObject);
  }

  public String runCallbacks(String paramString) {
    int i = this.callbackIds.size();
    for (int j = 0; j < i; j++) {
      int k = ((Integer)this.callbackIds.get(j)).intValue();
      // The state is read when the task runs, not when it was queued. Each id must be an Integer.
      CLEntity localCLEntity = this.owner.touchState.getData();
      this.lua.callback(k, localCLEntity);
    }
    return null;
  }
}
