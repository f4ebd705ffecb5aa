package com.zalnolia.emp.gui;

/**
 * 可自行处理点击事件的GUISelfOnClick
 */
public interface GUISelfClickHandler extends GUISelfOnClick {

    /**
     * @return 是否已处理点击
     */
    public boolean handleClick();
}
