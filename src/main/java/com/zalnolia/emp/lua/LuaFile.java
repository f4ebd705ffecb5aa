/*
 * File access for Lua scripts: reads go through the resource loader of the page found by the Lua
 * key, while writes and deletes are confined to the write-resources folder under
 * FileManager.FILEROOT. resolveInBase canonicalises the folder and the joined path and rejects any
 * target outside the folder, so writeFile and remove silently do nothing for paths that climb out
 * with "..". Written images are saved plainly, and other types go through
 * FileManager.saveFileByEncrypt. Reads return raw bytes unless the format asks for text, which is
 * decoded as UTF-8.
 */
package com.zalnolia.emp.lua;

import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.security.adapter.HMacAdapter;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;
import com.zalnolia.emp.track.EMPTrackPage;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * lua调用的文件管理类
 */
public class LuaFile
{
    /**
     * 拼接写操作目录下的路径，路径不在该目录内时返回null
     * @param base 写操作目录
     * @param relative 相对于写操作目录的路径
     * @return 完整路径或null
     */
    private static String resolveInBase(String base, String relative) throws IOException {
        // The relative path is joined by plain concatenation, so base must end with a separator;
        // both callers pass a base ending in a slash.
        String full = base.concat(relative);
        String basePath = new File(base).getCanonicalPath();
        String targetPath = new File(full).getCanonicalPath();
        // The separator is added before the prefix test so that a sibling folder such as
        // write-resources2 does not pass; the base folder itself also fails, since its canonical
        // path lacks the trailing separator. Example: base /r/w/ and relative ../x resolve to
        // /r/x, which lacks the prefix /r/w/, so null is returned.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath.concat(File.separator);
        if (!targetPath.startsWith(prefix)) {
            return null;
        }
        // Returns the joined path as written, not its canonical form.
        return full;
    }

    /**
     * 写資源
     * @param filePath 相对于写操作目录的路径
     * @param value 字符串或字节数组
     */
    private static void writeFile(String filePath, Object value) {
        if (filePath != null) {
            try {
                String path = FileManager.FILEROOT.concat("write-resources/");
                String target = resolveInBase(path, filePath);
                if (target == null) {
                    return;
                }
                // A null value becomes an empty byte array, so an empty file is written; a String
                // is encoded with the platform default charset, and any other object is cast to
                // byte[], with a failed cast caught and logged below.
                byte[] data = (value != null) ? ((value instanceof String) ? ((String) value).getBytes() : ((byte[]) value))
                        : (new String()).getBytes();

                // The MIME category is taken from the caller's relative path, not the resolved
                // one.
                if (FileManager.getMIMEType(filePath).equals("image")) {
                    FileManager.saveFile(target, data);
                } else {
                    FileManager.saveFileByEncrypt(target, data);
                }
            } catch (Exception e) {
                Utils.printException(e);
            }
        }
    }

    public static boolean isExist(int key, String path) {
        byte[] dataArray = null;

        if (path != null) {
            try {
                EMPLua luaCore = EMPLuaFactory.getEMPLua(key);
                EMPRender luaRender = luaCore.getEMPRender();
                // isExist reads the whole file with readLocalFile and reports whether data came
                // back; any exception counts as absent.
                dataArray = luaRender.getResources().readLocalFile(path);
            } catch (Exception e) {
                Utils.printException(e);
            }
        }
        return (dataArray != null);
    }

    public static Object read(int key, String path, String format) {
        byte[] dataArray = null;

        if (path != null) {
            try {
                EMPLua luaCore = EMPLuaFactory.getEMPLua(key);
                EMPRender luaRender = luaCore.getEMPRender();
                // read uses readResFile, a different loader from the readLocalFile used by
                // isExist.
                dataArray = luaRender.getResources().readResFile(path);
            } catch (Exception e) {
                Utils.printException(e);
            }
        }
        Object output = dataArray;
        if (dataArray != null) {
            // "text" decodes as UTF-8; "image", null or any other format returns the byte array
            // unchanged, and a null array is returned as null.
            if ((format != null) && format.equals("text")) {
                String tmp = "";

                try {
                    tmp = new String(dataArray, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Utils.printException(e);
                }

                // With tracking on, the SHA1 of the decoded text's bytes is turned into a String
                // and recorded as a page id for this path.
                if (EMPConfig.newInstance().isTrack()) {
                    String pageId = new String(HMacAdapter.SHA1(tmp.getBytes()));
                    EMPTrackPage.getInstance().putPageID(pageId, path);
                }
                output = tmp;
            } else if ((format != null) && format.equals("image")) {
                output = dataArray;
            }
        }
        return output;
    }

    public static void remove(String path) {
        // Empty paths and paths resolving outside the write folder are ignored with no report to
        // the caller.
        if ((Utils.isEmpty(path))) {
            return;
        }

        try {
            String file = resolveInBase(FileManager.FILEROOT.concat("write-resources/"), path);
            if (file == null) {
                return;
            }
            FileManager.deleteFile(file);
        } catch (Exception e) {
            Utils.printException(e);
        }
    }

    public static void write(String url, String content) {
        writeFile(url, content);
    }

    public static void write(String url, byte[] content) {
        writeFile(url, content);
    }

    /**
     * Works like read but loads through readResFileH5, does no tracking and recognises only the
     * "text" format.
     */
    public static Object readH5(int key, String path, String format) {
        byte[] dataArray = null;

        try {
            if (!Utils.isEmpty(path)) {
                EMPLua luaCore = EMPLuaFactory.getEMPLua(key);
                EMPRender luaRender = luaCore.getEMPRender();
                dataArray = luaRender.getResources().readResFileH5(path);
            }
        } catch (Exception e) {
            Utils.printException(e);
        }

        Object output = dataArray;
        if ((dataArray != null) && (!Utils.isEmpty(format)) && (format.equals("text"))) {
            String tmp = "";

            try {
                tmp = new String(dataArray, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Utils.printException(e);
            }

            output = tmp;
        }
        return output;
    }
}
