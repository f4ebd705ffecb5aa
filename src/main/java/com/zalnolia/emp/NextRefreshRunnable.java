/*
 * Ends the table's footer refresh, and runs the owner's nexturl script through doLua only when
 * onFooterRefreshComplete returns true.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.TableScrollTable;

class NextRefreshRunnable implements Runnable {

    final NextRefreshListener owner;
    final TableScrollTable table;

    NextRefreshRunnable(NextRefreshListener owner, TableScrollTable table) {
        this.owner = owner;
        this.table = table;
    }

    @Override
    public void run() {
        if (table.onFooterRefreshComplete())
            owner.factory.mEMPRender.doLua(owner.nextUrl);
    }

}
