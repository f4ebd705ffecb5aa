/*
 * Footer refresh listener for TableScrollTable that waits 1000 ms on the table before
 * NextRefreshRunnable finishes the refresh and runs the nexturl script.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.TableScrollTable;

class NextRefreshListener implements TableScrollTable.OnRefreshListener {

    final AndroidGUIFactory factory;
    final String nextUrl;

    NextRefreshListener(AndroidGUIFactory factory, String s) {
        this.factory = factory;
        nextUrl = s;
    }

    @Override
    public void onRefresh(TableScrollTable table) {
        table.postDelayed(new NextRefreshRunnable(this, table), 1000);
    }

}
