/*
 * Queued instruction that converts SLT content through the render's Lua state. It keeps the result
 * and the page's tracking id for later reads through getSltResult and getPageId. The page id is
 * looked up from the SHA-1 of the raw input before conversion, so it identifies the original
 * content, not the converted text.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.InstructTask;
import com.zalnolia.emp.security.adapter.HMacAdapter;
import com.zalnolia.emp.tool.Utils;
import com.zalnolia.emp.track.EMPTrackPage;

/**
 * SLT解析
 *
 */
public class SltParserTask  extends InstructTask {

    private EMPRender render = null;
    private String sltResult = null;
    private int sltMode = 0;
    private String pageId = null;

    public SltParserTask(EMPRender render, String s, int sltMode) {
        super(s);
        this.render = render;
        this.sltMode = sltMode;
    }

    @Override
    public Object process(Object map){
        return parseSlt((String) map);
    }

    public String getSltResult(){
        return sltResult;
    }

    public String parseSlt(String s){

        String pageKey = null;
        if(s == null){
            pageKey = null;
        }else{
            pageKey = new String(HMacAdapter.SHA1(s.getBytes()));
        }
        pageId = EMPTrackPage.getInstance().getPageID(pageKey);

        // Input that Utils.isEmpty accepts skips conversion and is returned as is, leaving
        // sltResult null.
        if(!Utils.isEmpty(s)){
            Utils.printLog("SLTParserTask-doRun", "zzzzzz SLTParser thread id: "
                    + Thread.currentThread().getId()
                    + "\n~~~~~~~~~~~~~~~~~~~~~~~content:begin~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~\n"
                    + s
                    + "\n~~~~~~~~~~~~~~~~~~~~~~~content:end~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");

            // sltMode is passed straight to the Lua parser unchanged.
            sltResult = render.getEMPLua().doSLTParser(s, sltMode);

            // The converted text replaces the input as the returned value.
            s = sltResult;
        }

        return s;
    }

    /**
     * 获取记录的 pageId
     * @return
     */
    public String getPageId(){
        return pageId;
    }

}
