/*
 * Header refresh listener for TableScrollTable that waits 1000 ms on the table before
 * PreRefreshRunnable finishes the refresh and runs the preurl script.
 */
package com.zalnolia.emp;

import com.zalnolia.emp.gui.atom.TableScrollTable;

class PreRefreshListener implements TableScrollTable.OnRefreshListener {

    final AndroidGUIFactory factory;
    final String preUrl;

    PreRefreshListener(AndroidGUIFactory factory, String s) {
        this.factory = factory;
        preUrl = s;
    }

    @Override
    public void onRefresh(TableScrollTable table) {
        table.postDelayed(new PreRefreshRunnable(this, table), 1000);
    }

}
