/*
 * Ends the table's header refresh, and runs the owner's preurl script through doLua only when
 * onHeaderRefreshComplete returns true.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.TableScrollTable;

class PreRefreshRunnable implements Runnable {

    final PreRefreshListener owner;
    final TableScrollTable table;

    PreRefreshRunnable(PreRefreshListener owner, TableScrollTable table) {
        this.owner = owner;
        this.table = table;
    }

    @Override
    public void run() {
        if (table.onHeaderRefreshComplete())
            owner.factory.mEMPRender.doLua(owner.preUrl);
    }


}
