/*
 * Reads and writes files on the device for the app: raw bytes, AES-encrypted bytes,
 * Java-serialized objects, bundled assets and packaged resources, and it also creates directories,
 * deletes trees and maps file extensions to type strings. Encrypted saves and reads go through
 * AESAdapter with the fixed key and IV held by AESCipher, so `saveFile(name, data, true)` and
 * `readFile(name, true)` form a matching pair around writeFile and readFile. The only shared state
 * is FILEROOT, which stays null until initialize has run with a Context. Error handling varies by
 * method: copyFile, readAssetFile, readAssetFileToStr and readRawResource throw IOException, while
 * the others log through Utils.printException and return null, partial data or nothing.
 */
package com.zalnolia.emp.data;

import android.content.Context;
import android.os.Environment;

import com.zalnolia.emp.security.AESCipher;
import com.zalnolia.emp.security.adapter.AESAdapter;
import com.zalnolia.emp.tool.BitmapManager;
import com.zalnolia.emp.tool.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileManager {

    /**
     * <p>
     * 资源文件根目录
     * </p>
     */
    public static String FILEROOT;

    /**
     * <p>
     * 临时资源文件存根目录
     * </p>
     */
    public static final String TEMPROOT = "temp-resources/";

    /**
     * <p>
     * 可写资源文件存根目录
     * </p>
     */
    public static final String WRITEROOT = "write-resources/";

    /**
     * <p>
     * 图片MIME类型常量
     * </p>
     */
    public static final String MIMETYPE_IMG = "image";

    /**
     * <p>
     * 视频MIME类型常量
     * </p>
     */
    public static final String MIMETYPE_VIDEO = "video";

    /**
     * <p>
     * 音频MIME类型常量
     * </p>
     */
    public static final String MIMETYPE_AUDIO = "audio";

    /**
     * <p>
     * Word MIME类型常量
     * </p>
     */
    public static final String MIMETYPE_DOC = "doc";

    /**
     * <p>
     * PDF MIME类型常量
     * </p>
     */
    public static final String MIMETYPE_PDF = "pdf";

    /**
     * <p>
     * Execl MIME类型常量
     * </p>
     */
    public static final String MIMETYPE_XLS = "xls";

    /**
     * <p>
     * ppt MIME类型常量
     * </p>
     */
    public static final String MIMETYPE_PPT = "ppt";

    /**
     * <p>
     * APK MIME类型常量
     * </p>
     */
    public static final String MIMETYPE_APK = "application/vnd.android.package-archive";

    /**
     * <p>
     * zip MIME类型常量
     * </p>
     */
    public static final String MIMETYPE_ZIP = "zip";

    /**
     * <p>
     * 从保存数据的输入流复制到文件中
     * </p>
     * 
     * @param input 保存数据的输入流
     * @param fileName 保存数据的文件名即文件路径
     * @throws IOException
     */
    public static final void copyFile(InputStream input, String fileName)
            throws IOException {
        if (input == null || Utils.isEmpty(fileName)) {
            return;
        }
        BufferedInputStream bufferedInput = null;
        BufferedOutputStream bufferdOutput = null;

        try {
            File file = new File(fileName);
            // Missing parent directories are created first, because FileOutputStream cannot create
            // them and would fail with FileNotFoundException.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            bufferedInput = new BufferedInputStream(input);
            // 如果存在旧文件,重写覆盖
            bufferdOutput = new BufferedOutputStream(new FileOutputStream(file,
                    false));
            // Copies in 5 KB chunks and writes only the bytes each read produced; a 12,000-byte
            // stream is written as 5120, 5120 and then 1760 bytes, stopping when read returns -1.
            byte[] buffer = new byte[5 * 1024];
            int readCount = 0;
            while ((readCount = bufferedInput.read(buffer)) != -1) {
                bufferdOutput.write(buffer, 0, readCount);
            }
            bufferdOutput.flush();

        } finally {
            // Closing the BufferedInputStream also closes the caller's stream, so the caller gives
            // up the input to this method; both streams are closed even when the copy throws.
            if (bufferedInput != null) {
                bufferedInput.close();
            }
            if (bufferdOutput != null) {
                bufferdOutput.close();
            }
        }
    }

    /**
     * <p>
     * 创建路径
     * </p>
     * 
     * @param path 路径
     */
    public static final void createPath(String path) {
        File file = new File(path);
        // mkdirs creates every missing intermediate directory; its boolean result is ignored, so a
        // failure here goes unreported.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * <p>
     * 根据路径删除文件,目录则递归删除
     * </p>
     * 
     * @param path 文件路径
     * @return 删除是否成功
     */
    public static final boolean deleteFile(String path) {
        boolean result = false;
        // A path that does not exist returns false without touching the bitmap cache.
        File file = new File(path);
        if (file.exists()) {
            if (file.isFile()) {
                // Cache entries are removed by the bare file name, not the full path, before the
                // file itself is deleted.
                clearBitmapCache(file.getName());
                result = file.delete();
            }
            else if (file.isDirectory()) {
                // Children are deleted first because File.delete fails on a non-empty directory;
                // listFiles can return null on an I/O error, which the check skips. Child results
                // are ignored, so the directory's own delete returning false is what signals a
                // leftover child.
                File[] files = file.listFiles();
                // 递归删除
                if ((files != null) && (files.length > 0)) {
                    for (File subFile : files) {
                        deleteFile(subFile.getPath());
                    }
                }
                result = file.delete();
            }
            else {
                // An existing path that is neither a regular file nor a directory is reported as
                // deleted without any delete call.
                result = true;
            }
        }
        return result;
    }

    /**
     * <p>
     * 获取文件的MIME类型，打开方式
     * </p>
     * 
     * @param file 文件名
     * @return MIME类型，打开方式
     */
    public static final String getMIMEType(File file) {
        // Only the name is used, so the file's directory and its contents play no part in the
        // result.
        String name = file.getName();
        return getMIMEType(name);
    }

    private static void clearBitmapCache(String name) {
        // Both the decoded bitmap cache and the raw image data cache are cleared for the same name
        // key.
        BitmapManager.removeCacheBitmap(name);
        BitmapManager.removeCacheImgData(name);
    }

    /**
     * <p>
     * 获取文件的MIME类型，打开方式
     * </p>
     * 
     * @param name 文件名
     * @return MIME类型，打开方式
     */
    public static final String getMIMEType(String name) {
        String type = "";
        /* 获取文件的后缀名 */
        String end = name.substring(name.lastIndexOf(".") + 1, name.length())
                .toLowerCase();
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = MIMETYPE_AUDIO;
        }
        else if (end.equals("3gp") || end.equals("mp4")) {
            type = MIMETYPE_VIDEO;
        }
        else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = MIMETYPE_IMG;
        }
        else if (end.equals("apk")) {
            type = MIMETYPE_APK;
        }
        else if (end.equals("zip")) {
            type = MIMETYPE_ZIP;
        }
        else if (end.equals("pdf")) {
            type = MIMETYPE_PDF;
        }
        else if (end.equals("doc") || end.equals("docx")) {
            type = MIMETYPE_DOC;
        }
        else if (end.equals("xls") || end.equals("xlsx")) {
            type = MIMETYPE_XLS;
        }
        else if (end.equals("ppt") || end.equals("pptx")) {
            type = MIMETYPE_PPT;
        }
        else {
            /* 其他类型使用通配类型 */
            type = "*/*";
        }
        return type;
    }

    /**
     * <p>
     * 获取sdcard路径
     * </p>
     * 
     * @return sdcard路径
     */
    public static final String getSDCardRoot() {
        // The trailing slash lets callers append a relative name directly; the empty string stands
        // for no mounted card.
        return FileManager.isSDCardExists() ? Environment
                .getExternalStorageDirectory().toString() + "/" : "";
    }

    /**
     * 初始化文件管理工具
     * 
     * @param context 应用的上下文
     */
    public static final void initialize(Context context) {
        // Sets the private files directory with a trailing slash; this must run before any code
        // builds paths from FILEROOT.
        FileManager.FILEROOT = context.getFilesDir().getPath().concat("/");
    }

    /**
     * <p>
     * 判断sdcard是否存在
     * </p>
     * 
     * @return sdcard是否存在
     */
    public static final boolean isSDCardExists() {
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only is treated as absent.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * <p>
     * 读取assert目录下文件
     * </p>
     * 
     * @param context 上下文对象
     * @param fileName 文件名
     * @return 文件的数据
     * @throws IOException
     */
    public static final byte[] readAssetFile(Context context, String fileName)
            throws IOException {
        // An empty name returns null instead of throwing; a name that is not in the assets makes
        // open throw IOException.
        if (Utils.isEmpty(fileName)) {
            return null;
        }
        InputStream input = null;
        byte[] data = null;
        try {
            input = context.getAssets().open(fileName);
            // The buffer is sized from available() and filled by a single read call.
            data = new byte[input.available()];
            input.read(data);
            return data;

        } finally {
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * <p>
     * 读取应用程序资源文件
     * </p>
     * 
     * @param context 上下文对象
     * @param fileName 文件名
     * @return 文件的数据
     * @throws IOException
     */
    public static final String readAssetFileToStr(Context context,
            String fileName) throws IOException {
        InputStream input = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader inputReader = null;
        try {
            // Text is decoded with the platform default charset. Every line, including the last
            // one, gets '\n' appended, so "a\r\nb" becomes "a\nb\n" and an empty asset gives "".
            input = context.getAssets().open(fileName);
            inputStreamReader = new InputStreamReader(input);
            inputReader = new BufferedReader(inputStreamReader);

            StringBuilder sb = new StringBuilder();

            String line;
            while ((line = inputReader.readLine()) != null) {
                sb.append(line).append('\n');
            }

            return sb.toString();

        } finally {
            if (inputReader != null) {
                inputReader.close();
            }
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
            if (input != null) {
                input.close();
            }
        }
    }

    /**
     * <p>
     * 读取文件
     * </p>
     * 
     * @param fileName 文件名
     * @return 文件的数据
     */
    public static final byte[] readFile(String fileName) {
        FileInputStream inputStream = null;
        byte[] data = null;
        try {
            File file = new File(fileName);
            // A missing file returns null. Any other failure is logged, and whatever data holds at
            // that point is returned.
            if (!file.exists()) {
                return data;
            }
            inputStream = new FileInputStream(file);
            data = new byte[inputStream.available()];
            inputStream.read(data);

        } catch (Exception e) {
            Utils.printException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        return data;
    }

    /**
     * <p>
     * 根据本地资源文件文件名,读取文件数据,并识别是否加密
     * </p>
     * 
     * @param fileName 文件名,例如:aaa.png
     * @param encrypt 此文件是否加密
     * @return 资源文件的数据
     */
    public static final byte[] readFile(String fileName, boolean encrypt) {
        byte[] data = null;
        // The flag must match how the file was saved, because this method cannot tell encrypted
        // bytes from plain ones.
        if (encrypt) {
            data = readFileByDecrypt(fileName);
        }
        else {
            data = readFile(fileName);
        }
        return data;
    }

    /**
     * <p>
     * 读取文件
     * </p>
     * 
     * @param context 上下文对象
     * @param fileName 文件名
     * @return 文件的数据
     */
    public static final Object readFileByAD(Context context, String fileName) {
        FileInputStream inputStream = null;
        ObjectInputStream dataIn = null;
        Object data = null;
        try {
            // openFileInput reads from the app's private files directory, so fileName is a plain
            // name without path separators. Any failure, including a missing file or an unknown
            // class, is logged and returns null.
            inputStream = context.openFileInput(fileName);
            dataIn = new ObjectInputStream(inputStream);
            data = dataIn.readObject();

        } catch (Exception e) {
            Utils.printException(e);
        } finally {
            try {
                if (dataIn != null) {
                    dataIn.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Utils.printException(e);
            }
        }
        return data;
    }

    /**
     * <p>
     * 读取加密文件
     * </p>
     * 
     * @param fileName 文件名
     * @return 文件的数据
     */
    public static final byte[] readFileByDecrypt(String fileName) {
        // If decryption throws, data still holds the undecrypted bytes read from disk, and those
        // are returned.
        byte[] data = readFile(fileName);
        if (data != null) {
            try {
                // 解密
                data = AESAdapter.decrypt(data, AESCipher.customerKey_,
                        AESCipher.customerIv_);
            }
            catch (Exception e) {
                Utils.printException(e);
            }
        }
        return data;
    }

    /**
     * <p>
     * 读取资源目录下资源文件
     * </p>
     * 
     * @param context 上下文对象
     * @param fileName 文件名 (例如：aaa.png)
     * @return 路径和文件数据组成的数组 : 0 读取的地址 : 1 文件数据
     * @throws IOException
     */
    public static final Object[] readRawResource(Context context,
            String fileName) throws IOException {
        // Always returns a two-element array of {path, bytes}; invalid input gives {"", null}
        // instead of throwing.
        if (context == null || Utils.isEmpty(fileName)) {
            return new Object[] { "", null };
        }
        // 文件名(路径和读取的数据)
        String filePath = "";
        byte[] datas = null;

        // 输入输出流
        InputStream inputStream = null;
        ByteArrayOutputStream outputStream = null;

        try {
            String name;
            // 如果存在后缀名,去掉后缀名
            int index = fileName.lastIndexOf('.');
            if (index != -1) {
                name = fileName.substring(0, index);
                // 转为小写
                name = name.toLowerCase();
            }
            else {
                name = fileName;
            }

            // 查询res/drawable资源位置
            filePath = "res/drawable/" + fileName;
            int id = Utils.getResourcesId(context, name, "drawable");
            if (id == 0) {
                // 查询res/sound资源位置
                filePath = "res/sound/" + fileName;
                id = Utils.getResourcesId(context, name, "sound");
                if (id == 0) {
                    // 查询res/raw资源位置
                    filePath = "res/raw/" + fileName;
                    id = Utils.getResourcesId(context, name, "raw");
                }
            }
            if (id != 0) {
                inputStream = context.getResources().openRawResource(id);
                // 将数据读取到内存
                outputStream = new ByteArrayOutputStream();
                // The resource is read into memory in 1 KB chunks, and the full byte array is
                // taken at the end.
                byte[] buffer = new byte[1024];
                int readedLength;
                while ((readedLength = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readedLength);
                }
                // 从内存读取到缓存变量中
                datas = outputStream.toByteArray();
            }
            else {
                // When no folder matched, the path is cleared so the result is {"", null}.
                filePath = "";
            }

        } finally {
            if (outputStream != null) {
                // 关闭内存流
                outputStream.close();
            }
            if (inputStream != null) {
                // 关闭输入流
                inputStream.close();
            }
        }

        return new Object[] { filePath, datas };
    }

    /**
     * <p>
     * 保存文件
     * </p>
     * 
     * @param fileName 文件名
     * @param data 文件的数据
     */
    public static final void saveFile(String fileName, byte[] data) {
        // do nothing
        if ((fileName == null) || fileName.equals("") || (data == null)) {
            // A null or empty name, or null data, does nothing; data must be non-null even for the
            // directory case.
            return;
        }
        // 文件名以"/"结尾
        else if (fileName.endsWith("/")) {
            // 创建文件夹
            createPath(fileName);
        }
        else {
            // 写入文件
            writeFile(fileName, data);
        }
    }

    /**
     * <p>
     * 保存文件并识别是否加密
     * </p>
     * 
     * @param fileName 文件名
     * @param data 数据
     * @param encrypt 此文件是否加密
     */
    public static final void saveFile(String fileName, byte[] data,
            boolean encrypt) {
        // The encrypted branch always writes a file and has no directory case for names ending in
        // "/".
        if (encrypt) {
            saveFileByEncrypt(fileName, data);
        }
        else {
            saveFile(fileName, data);
        }
    }

    /**
     * <p>
     * 保存文件
     * </p>
     * 
     * @param context 上下文对象
     * @param object 数据对象
     * @param fileName 文件名
     */
    public static final void saveFileByAD(Context context, Object object,
            String fileName) {
        FileOutputStream outputStream = null;
        ObjectOutputStream dataOut = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name. An object that is not
            // Serializable makes writeObject throw NotSerializableException, an IOException that
            // is logged here.
            outputStream = context.openFileOutput(fileName,
                    Context.MODE_PRIVATE);
            dataOut = new ObjectOutputStream(outputStream);
            dataOut.writeObject(object);

        } catch (FileNotFoundException e) {
            Utils.printException(e);
        } catch (IOException e) {
            Utils.printException(e);
        } finally {
            try {
                if (dataOut != null) {
                    dataOut.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                Utils.printException(e);
            }
        }
    }

    /**
     * <p>
     * 保存并加密文件
     * </p>
     * 
     * @param fileName 文件名
     * @param data 数据
     */
    public static final void saveFileByEncrypt(String fileName, byte[] data) {
        // A null or empty name or null data does nothing. If encryption fails, the method returns
        // before writing, so any existing file is left unchanged.
        if (!Utils.isEmpty(fileName) && (data != null)) {
            try {
                // 加密
                data = AESAdapter.encrypt(data, AESCipher.customerKey_,
                        AESCipher.customerIv_);
            }
            catch (Exception e) {
                Utils.printException(e);
                return;
            }
            // 写文件
            writeFile(fileName, data);
        }
    }

    /**
     * <p>
     * 保存文件
     * </p>
     * 
     * @param fileName 文件名
     * @param data 数据
     */
    private static final void writeFile(String fileName, byte[] data) {
        FileOutputStream dataOut = null;
        try {
            // 文件对象
            File file = new File(fileName);
            // Parent directories are created only when the file is missing, and createNewFile does
            // nothing for an existing file. FileOutputStream opened without append truncates, so
            // old contents are always replaced. Errors are logged and not thrown, so callers
            // cannot tell whether the write succeeded.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            // 创建文件
            file.createNewFile();

            dataOut = new FileOutputStream(file);
            // 写入文件
            dataOut.write(data);

        } catch (Exception e) {
            Utils.printException(e);
        } finally {
            if (dataOut != null) {
                try {
                    dataOut.close();
                } catch (IOException e) {
                    Utils.printException(e);
                }
            }
        }
    }

}
