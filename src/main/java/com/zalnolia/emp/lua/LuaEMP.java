/*
 * Replaces the inner markup of the element a LuaMetatable wraps, through that element's render,
 * then flags the root layout for refresh; exceptions are logged and swallowed.
 */
package com.zalnolia.emp.lua;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

public class LuaEMP
{
    public static void tableLoading(LuaMetatable metatble, final String value) {
        try {
            EMPRender render = metatble.getEMPRender();

            render.setInnerHTML(value, metatble, true);
            render.getEMPDocument().getRootLayout().setNeedRefresh(true);
        } catch (Exception e) {
            Utils.printException(e);
        }
    }
}
