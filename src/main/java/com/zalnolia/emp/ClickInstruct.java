/*
 * Instruction task that turns a message into a click on the builder's back-cache listener. process
 * casts the object it receives to a String and passes it to performClick. performClick calls
 * onClick with a null view and 0, and always returns null.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.android.AndroidEMPBuilder;
import com.zalnolia.emp.render.InstructTask;

public  class ClickInstruct extends InstructTask{

    final AndroidEMPBuilder builder;
    public ClickInstruct(AndroidEMPBuilder builder,String message){
        super(message);
        this.builder=builder;
    }

    @Override
    public Object process(Object object) {
        String message=(String)object;
        return performClick(message);
    }

    public String performClick(String trId){
        AndroidEMPBuilder.getBackCacheListener(builder).onClick(null, 0);
        return null;

    }
}
