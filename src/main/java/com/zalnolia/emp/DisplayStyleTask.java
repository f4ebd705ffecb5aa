/*
 * Repository adjust task that, when executed, sets the display style of a Layout to a stored
 * value, passing true to setStyleByName.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.dom.css.Layout;
import com.zalnolia.emp.render.compose.RepositoryAdjustTask;

public final class DisplayStyleTask extends RepositoryAdjustTask {

    final Layout layout;
    final String displayValue;

    public DisplayStyleTask(Layout l, String value) {
        layout = l;
        displayValue = value;
    }

    @Override
    public void execute() {
        layout.setStyleByName("display", displayValue, true);
    }

}
