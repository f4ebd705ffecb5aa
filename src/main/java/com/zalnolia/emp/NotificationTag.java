/*
 * Builds log tags by prefixing a class's simple name, e.g. NotificationReceiver gives
 * Androidpn_NotificationReceiver.
 */
package com.zalnolia.emp;

/**
 * 生成日志标签
 *
 */
public class NotificationTag {

    public static String getTag(Class clazz) {
        return "Androidpn_" + clazz.getSimpleName();
    }

}
