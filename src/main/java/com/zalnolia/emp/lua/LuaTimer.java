/*
 * Schedules a Lua callback on a java.util.Timer: repea of 0 runs the task once after delay ms, any
 * other value repeats every mill ms; callers keep the Timer to stop it.
 */
package com.zalnolia.emp.lua;

import com.zalnolia.emp.LuaCallbackTimer;
import com.zalnolia.emp.LuaTimerTask;

import java.util.Timer;

public class LuaTimer {
	
	public static Timer startTimer(int index,int cb,int mill,int repea,int delay){
		EMPLua lua = EMPLuaFactory.getEMPLua(index);
		// start timer
		LuaTimerTask task = new LuaTimerTask(lua,cb);
		Timer timer = new LuaCallbackTimer(cb,lua);
		if(repea==0){
			timer.schedule(task,delay);
		} else {
			timer.schedule(task,delay,mill);
		}
		return timer;
	}
	
	public static void stopTimer(Timer timer){
		if(timer!=null){
			timer.cancel();
		}
	}
	
}
