/*
 * Callbacks for a fetched resource: its bytes and URL, or failure.
 */
package com.zalnolia.emp.gui.atom.atomrela;

public interface HandleRes {
    void handleResOnSuccess(boolean isHori, String url, byte[] data);

    void handleResOnFail(boolean isHorizontal);
}
