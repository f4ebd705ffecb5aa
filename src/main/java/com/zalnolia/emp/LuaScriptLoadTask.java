/*
 * Queued instruction that reads two local Lua script files and loads them into the given Lua
 * state, RYTL.lua first and SLT2content.lua second. Its string input passes through unchanged.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.data.AndroidResources;
import com.zalnolia.emp.lua.EMPLua;
import com.zalnolia.emp.render.InstructTask;

public class LuaScriptLoadTask extends InstructTask {

    private EMPLua lua = null;
    private final String rytlFileName = "RYTL.lua";
    private final String sltFileName = "SLT2content.lua";


    public LuaScriptLoadTask(EMPLua lua, String s) {
        super(s);
        this.lua = lua;
    }

    @Override
    public Object process(Object map) {
        return loadScripts((String) map);
    }

    public String loadScripts(String str){
        AndroidResources instance = AndroidResources.getInstance();
        String rytlStr = instance.readLocalFileToStr(rytlFileName);
        String sltStr = instance.readLocalFileToStr(sltFileName);

        lua.loadString(rytlStr);
        lua.loadString(sltStr);

        // The input is returned untouched, so the instruction's result equals what it was given.
        return str;
    }

}
