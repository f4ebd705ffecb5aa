/*
 * Paging listener that hands a page error to the render's Lua state as a table callback, which is
 * disposed after the call.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.lua.java.CLEntity;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.compose.Compose;

/**
 * 分页回调监听
 */
public class RenderTablePageListenerAlt implements Compose.OnPageListener {

    final EMPRender render;
    final int callbackId;
    final int resultType;

    public RenderTablePageListenerAlt(EMPRender render, int callbackId, int resultType) {
        this.render = render;
        this.callbackId = callbackId;
        this.resultType = resultType;
    }

    @Override
    public void onError(int errorCode, String result) {
        // Id 0 skips reporting. For result type 0 the table carries the error code and text. For
        // other types it is sent empty, with the type passed alongside.
        if (callbackId != 0) {
            CLEntity errorObject = new CLEntity();
            if (resultType == 0){
                errorObject.put("resultCode", errorCode);
                errorObject.put("resultBuf", result);
            }
            EMPRender.getLuaOf(render).callbackTableAndDispose(callbackId, resultType, errorObject);
        }
    }
}
