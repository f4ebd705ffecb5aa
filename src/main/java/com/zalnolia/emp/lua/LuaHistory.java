/*
 * Lets Lua scripts manage page history, the mCache Stack of URLs held by the EMPRender for a key.
 * add pushes a URL; clear pops a number of levels or empties the stack; get moves back or trims
 * the stack and returns the new top; length reports the size. get changes the stack as it reads,
 * so any nonzero index pops entries.
 */
package com.zalnolia.emp.lua;

import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.util.Stack;

public class LuaHistory
{

    /**
     * 把form or html add 至缓存堆栈
     * 
     * @param key
     *            堆栈标示
     * @param url
     *            地址
     */
    public static void add(int key, String url) {

        if (!Utils.isEmpty(url)) {
            EMPRender.get(key).mCache.add(url);
        }

    }

    /**
     * 清除缓存堆栈中的数据
     * 
     * @param key
     *            堆栈标示
     * @param level
     *            清除层级数，超出范围时清除所有
     */
    public static void clear(int key, int level) {

        int historyLength = EMPRender.get(key).mCache.size();

        // Zero, negative values and values above the size all empty the stack; with size 3, level
        // 2 pops two and leaves one.
        if (level > 0 && level <= historyLength) {
            for (int i = 0; i < level; ++i) {

                EMPRender.get(key).mCache.pop();

            }
        } else {
            EMPRender.get(key).mCache.clear();
        }

    }

    public static String get(int key, int index) {

        return get(EMPRender.get(key), index);

    }

    public static String get(EMPRender render, int index) {

        String topURI = null;
        Stack<String> cache = render.mCache;
        // A negative index pops one entry per step but never the last one; with size 2 and index
        // -3 it pops once, then returns null with one entry left.
        if (index < 0) {
            int step = Math.abs(index);
            for (int i = 0; i < step; ++i) {
                int depth = cache.size();
                if (depth > 1) {
                    cache.pop();
                } else {
                    return topURI;
                }
            }
        } else if (index > 0) {

            // A positive index trims the stack to that many entries: size 5 and index 2 pops 3 and
            // returns the second URL pushed; an index at or above the size pops nothing, and index
            // 0 just returns the top.
            int len = cache.size() - index;
            for (int i = 0; i < len; ++i) {
                cache.pop();
            }

        }

        if (!cache.isEmpty()) {
            topURI = cache.peek();
        }
        return topURI;
    }

    public static int length(int key) {

        Stack<String> cache = EMPRender.get(key).mCache;
        return cache.isEmpty() ? 0 : cache.size();

    }

}
