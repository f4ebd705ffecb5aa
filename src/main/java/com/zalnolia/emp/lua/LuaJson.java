/*
 * Converts between Lua tables and JSON text through JsonConverter and Gson's parser. Malformed
 * JSON is logged and gives null; if toLuaValue returns anything other than a CLEntity, the final
 * cast throws ClassCastException.
 */
package com.zalnolia.emp.lua;

import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.zalnolia.emp.JsonConverter;
import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.tool.Utils;

public class LuaJson
{
    public static String jsonFromObject(CLEntity table) {
        return JsonConverter.toJsonString(table);
    }

    public static CLEntity objectFromJSON(String json) {
        Object luaValue = null;
        try {
            JsonParser jsonParser = new JsonParser();
            luaValue = JsonConverter.toLuaValue(jsonParser.parse(json));

        } catch (JsonSyntaxException e) {
            Utils.printException(e);
        }
        return (CLEntity) luaValue;
    }
}
