/*
 * Queued instruction that resets the render when processed and, once finished, turns the render's
 * back action on again. process returns null.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.InstructTask;

public class RenderRefreshTask extends InstructTask {
    final EMPRender render;

    public RenderRefreshTask(EMPRender render, Boolean flag) {
        super(flag);
        this.render = render;
    }

    @Override
    public Object process(Object map){
        return runRenderTask((Boolean)map);
    }

    public String runRenderTask(Boolean flag) {
        EMPRender.resetRender(render);
        return null;
    }

    @Override
    public void onFinished() {
        EMPRender.setBackEnabled(render, true);
    }

}
