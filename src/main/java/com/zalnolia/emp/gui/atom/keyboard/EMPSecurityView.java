/*
 * Accepts one text item at a time and deletes one item.
 */
package com.zalnolia.emp.gui.atom.keyboard;

public interface EMPSecurityView{

    void addOneInfo(String oneText);

    void deleteOneInfo();
}
