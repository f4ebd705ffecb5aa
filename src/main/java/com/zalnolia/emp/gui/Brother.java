package com.zalnolia.emp.gui;

import java.util.List;

/**
 * <p/>
 * 作用: 数据交互需要的内部接口.
 */
public interface Brother {

    /**
     * 所有需要数据交互的组件都需要实现的方法
     * @return 相关组件列表
     */
    public List getBrother();
}
