/*
 * A singleton that finds resource bytes, paths and bitmaps and hands them to callers. newInstance
 * builds the instance and initializes the preference store and FileManager, and initOffline sets
 * the static offline controller that most lookups query first. Synchronous reads go through
 * loadResourceData in a fixed order: offline data, write-resources, temp-resources (in development
 * mode with caching), assets and then raw resources. getStyleImage follows its own chain and may
 * finish later through a task passed to the renderer. Paths built under temp-resources are checked
 * with isInsideFolder before anything is read or written there.
 */
package com.zalnolia.emp.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.zalnolia.emp.LocalResourceTask;
import com.zalnolia.emp.MapPicTask;
import com.zalnolia.emp.NamedSpec;
import com.zalnolia.emp.OfflineResourceTask;
import com.zalnolia.emp.RequestConfig;
import com.zalnolia.emp.ServerFileTask;
import com.zalnolia.emp.data.offline.OfflineController;
import com.zalnolia.emp.data.offstore.OffStoreDownload;
import com.zalnolia.emp.dom.Screen;
import com.zalnolia.emp.gui.atom.atomrela.HandleRes;
import com.zalnolia.emp.net.CryptoHttpManager;
import com.zalnolia.emp.net.HttpManager;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.InstructTask;
import com.zalnolia.emp.tool.BitmapManager;
import com.zalnolia.emp.tool.EMPConfig;
import com.zalnolia.emp.tool.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * 获取文件资源工具类。首先尝试使用离线加载的方式读取数据，失败则使用文件读取。<br>
 * <p/>
 * 文件读取：首先从sd卡中读取资源文件，sd卡中不存在资源文件
 * 则在assets/影像/视频/音频/文档目录中读取资源文件。图片数据缓存于BitmapManager。
 * </p>
 */
public class AndroidResources implements Resources {

    /**
     * Null until newInstance is called with a non-null context and render; getInstance returns it
     * as is.
     */
    private static AndroidResources instance = null;

    /*
     * (non-Javadoc)
     * @see com.zalnolia.emp.data.Resources#createLoadTask(java.lang.String, boolean)
     */
    @Override
    public final InstructTask createLoadTask(String src, boolean sign) {
        // An empty source yields no task at all, so callers must handle null.
        return Utils.isEmpty(src) ? null : new LocalResourceTask(this, src, sign);
    }

    /*
     * (non-Javadoc)
     * @see com.zalnolia.emp.data.Resources#downloadAndSaveFile(java.lang.String, java.lang.String)
     */
    @Override
    public final String downloadAndSaveFile(String filePath, String fileName) {
        // The empty string is the failure result, used both for empty arguments and for any error
        // below.
        String tempPath = "";
        if (Utils.isEmpty(filePath) || Utils.isEmpty(fileName)) {
            return tempPath;
        }
        // For example, fileName "a.png" gives FILEROOT + "temp-resources/a.png".
        tempPath = new StringBuilder(FileManager.FILEROOT).append("temp-resources/").append(fileName)
                .toString();
        // Canonical resolution rejects names such as "../x" that would land outside
        // temp-resources.
        if (!isInsideFolder(FileManager.FILEROOT.concat("temp-resources/"), tempPath)) {
            return "";
        }
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream(1024);
            byte[] fileByte = new HttpManager(context).read(filePath, output, null);
            FileManager.saveFile(tempPath, fileByte);
        } catch (OutOfMemoryError e) {
            tempPath = "";
            Utils.printException(e);
        } catch (Exception e) {
            tempPath = "";
            Utils.printException(e);
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    tempPath = "";
                    Utils.printException(e);
                }
            }
        }
        return tempPath;
    }

    /*
     * (non-Javadoc)
     * @see com.zalnolia.emp.data.Resources#getBitmap(java.lang.String)
     */
    @Override
    public final Bitmap getBitmap(String pathName) {
        if (Utils.isEmpty(pathName)) {
            return null;
        }
        // The normalized name is both the cache key and the name passed to the lookup chain.
        pathName = BitmapManager.getPNGName(pathName);
        // For example, "local: a.png" becomes "a.png" once the prefix is stripped and the rest is
        // trimmed.
        if (pathName.startsWith(AndroidResources.PATH_LOCAL)) {
            pathName = pathName.substring(PATH_LOCAL.length()).trim();
        }
        // On a cache miss, the bytes come from the loadResourceData chain, and BitmapManager
        // decodes them; if no bytes are found, null is returned.
        Bitmap image = BitmapManager.getCacheBitmap(pathName);
        if (image == null) {
            byte[] imgData = readLocalFile(pathName);
            if (imgData != null) {
                image = BitmapManager.createBitmap(pathName, imgData);
            }
        }
        return image;
    }

    /**
     * Same lookup as the single-argument version, but the requested width and height are passed to
     * the decoder.
     */
    @Override
    public final Bitmap getBitmap(String pathName, float w, float h) {
        if (Utils.isEmpty(pathName)) {
            return null;
        }
        pathName = BitmapManager.getPNGName(pathName);
        if (pathName.startsWith(AndroidResources.PATH_LOCAL)) {
            pathName = pathName.substring(PATH_LOCAL.length()).trim();
        }
        Bitmap image = BitmapManager.getCacheBitmap(pathName);
        if (image == null) {
            byte[] imgData = readLocalFile(pathName);
            if (imgData != null) {
                image = BitmapManager.createBitmap(pathName, imgData, w, h);
            }
        }
        return image;
    }

    @Override
    public EMPRender getEMPRender() {
        return render;
    }

    /*
     * (non-Javadoc)
     * @see com.zalnolia.emp.data.Resources#getLocalFilePath(java.lang.String)
     */
    @Override
    public final Object getLocalFilePath(String fileName) {
        String path = getLocalFilePathToStr(fileName);
        if ((path != null) && (!path.equals(""))) {
            // Paths under FILEROOT or starting with "res/" are returned as strings. Anything else
            // is taken as an asset path and opened as an AssetFileDescriptor, and a failed open
            // returns null.
            if (path.contains(FileManager.FILEROOT) || path.startsWith("res/")) {
                // sd路径不能转换为AssetFileDescriptor，只能转换为string路径，通过string
                // path来获取对应inputstream
                return path;
            } else {
                try {
                    // assets路径可以转换为AssetFileDescriptor
                    return context.getAssets().openFd(path);
                } catch (IOException e) {
                    Utils.printException(e);
                }
            }
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * @see com.zalnolia.emp.data.Resources#getLocalFilePathToStr(java.lang.String)
     */
    @Override
    public final String getLocalFilePathToStr(String fileName) {
        // loadResourceData always returns a two-element array, and element 0 is the path where the
        // data was found.
        Object[] resInfo = loadResourceData(fileName);
        return resInfo[0] != null ? (String) resInfo[0] : null;
    }

    /*
     * (non-Javadoc)
     * @see com.zalnolia.emp.data.Resources#getStyleImage(java.lang.String,
     * com.zalnolia.emp.gui.atom.atomrela.HandleRes)
     */
    @Override
    public final void getStyleImage(String url, HandleRes handleRes) {
        // An empty url is reported as a failure through the callback right away.
        if (Utils.isEmpty(url)) {
            handleRes.handleResOnFail(true);
            return;
        }
        // This unwraps CSS url syntax: "url(a.png)" becomes "(a.png)" after substring(3), then
        // "a.png" once the first and last characters are dropped.
        if (url.startsWith("url(")) {
            url = url.substring(3);
            url = url.substring(1, url.length() - 1);
        }

        boolean isLoaded = false;
        // Remote schemes skip the offline, local and development steps entirely.
        if (url.startsWith("http:") || url.startsWith("https:") || url.startsWith("ewp_local:")) {
            // http:// 、 https:// 或 ewp_local: ，远程资源
            loadRemoteResource(url, handleRes);
            return;
        } else if (url.startsWith(AndroidResources.PATH_LOCAL)) {
            // local: 本地资源
            url = url.substring(url.indexOf(AndroidResources.PATH_LOCAL) + PATH_LOCAL.length()).trim();
        }
        // Steps are tried in order: offline task, local read, development task. Each returns true
        // once it has delivered the data or submitted a task, so a true result may still end in a
        // later callback from that task. The fail callback fires here only if all three decline.
        isLoaded = loadOfflineResource(url, handleRes);
        if (!isLoaded) {
            // 离线加载读取资源失败,改为直接从对应的文件夹读取
            isLoaded = loadLocalResource(url, handleRes);
        }
        if (!isLoaded) {
            // 本地读取资源失败,改为使用开发模式直接从服务器读取
            isLoaded = loadDevelopmentResource(url, handleRes);
        }
        if (!isLoaded) {
            // 开发模式加载失败,加载失败
            handleRes.handleResOnFail(true);
            return;
        }
    }

    /*
     * (non-Javadoc)
     * @see com.zalnolia.emp.data.Resources#readLocalFile(java.lang.String)
     */
    @Override
    public final byte[] readLocalFile(String fileName) {
        Object[] resInfo = loadResourceData(fileName);
        // Element 1 of the pair holds the bytes, or null when no source had them.
        return resInfo[1] != null ? (byte[]) resInfo[1] : null;
    }

    /*
     * (non-Javadoc)
     * @see com.zalnolia.emp.data.Resources#readLocalFileToStr(java.lang.String)
     */
    @Override
    public final String readLocalFileToStr(String fileName) {
        byte[] data = readLocalFile(fileName);
        try {
            if (data != null) {
                return new String(data, "UTF-8");
            } else {
                // A missing file raises an alert through the renderer, and the method still
                // returns the empty string.
                render.errorAlert("文件不存在!");
            }
        } catch (UnsupportedEncodingException e) {
            Utils.printException(e);
        }
        return "";
    }

    /*
     * (non-Javadoc)
     * @see com.zalnolia.emp.data.Resources#readResFile(java.lang.String)
     */
    @Override
    public final byte[] readResFile(String shortName) {
        byte[] result = null;
        if (Utils.isEmpty(shortName)) {
            return result;
        }
        // 先从离线加载器获取资源
        RequestConfig config = Offline.findResource(shortName);
        // Offline bytes are used only when a config exists and its isExpired() reports true;
        // otherwise the local lookup chain is tried.
        if (config != null && config.isExpired()) {
            result = Offline.readBytes(config);
        } else {
            // 再从本地读取资源(channel)
            result = readLocalFile(shortName);
            // 采用开发模式
            if (result == null || result.length == 0) {
                if (EMPConfig.newInstance().isDevelopmentMode()) {
                    result = readServerFile(shortName);
                    // With development caching on, the server result is written to temp-resources,
                    // where loadResourceData's temp step will find it next time.
                    if (EMPConfig.newInstance().isCacheForDevelopment()) {
                        String path = FileManager.FILEROOT.concat("temp-resources/").concat(shortName);
                        if (isInsideFolder(FileManager.FILEROOT.concat("temp-resources/"), path)) {
                            FileManager.saveFile(path, result);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 请求h5数据，优先从离线加载器读取
     *
     * @param key 文件名
     * @return 读取到的数据
     */
    @Override
    public final byte[] readResFileH5(String key) {
        byte[] result = null;
        if (Utils.isEmpty(key)) {
            return result;
        }
        // priority 0. load resource by h5 key
        NamedSpec h5config = AndroidResources.Offline.findDataResource(key);
        // The h5 config lookup comes first. Without a usable config, element 1 of the
        // data-resource pair is taken, and null is returned if that is also missing.
        if (h5config != null && h5config.isExpired()) {
            result = AndroidResources.Offline.readBytes(h5config);
        } else {
            // priority 1. load resource by data key
            Object[] array = AndroidResources.Offline.readDataResource(key);
            if (array != null && array[1] != null) {
                result = (byte[]) array[1];
            }
        }
        return result;
    }

    /**
     * 请求h5，优先从离线加载器读取，返回String类型
     *
     * @param shortName 文件名
     * @return 读取到的数据
     */
    @Override
    public final String readResFileH5ToStr(String shortName) {
        // Returns "" rather than null when nothing is found or decoding fails.
        String result = "";
        try {
            byte[] data = readResFileH5(shortName);
            if (data != null) {
                result = new String(data, "UTF-8");
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     * @see com.zalnolia.emp.data.Resources#readResFileToStr(java.lang.String)
     */
    @Override
    public final String readResFileToStr(String shortName) {
        // Returns "" rather than null when readResFile yields nothing or an exception occurs.
        String result = "";
        try {
            byte[] data = readResFile(shortName);
            if (data != null) {
                result = new String(data, "UTF-8");
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
        return result;
    }

    /**
     * 开发模式调用，从服务器下载资源文件
     */
    @Override
    public final byte[] readServerFile(String fileName) {
        byte[] data = null;
        EMPConfig config = EMPConfig.newInstance();
        if (Utils.isEmpty(fileName)) {
            return data;
        }
        try {
            // The request goes to the server URI followed by "/test_s/get_page?", with the
            // parameters sent as a form-encoded body.
            String resourceUri = config.getServerUri().concat("/test_s/get_page").concat("?");
            StringBuilder postParam = new StringBuilder();
            // The leading slash makes the name join "channels" as a path. For example, "a.xml" on
            // a 720×1280 screen gives the body "name=channels/a.xml&platform=<lowercased
            // platform>&resolution=720*1280".
            if (!fileName.startsWith("/")) {
                fileName = "/" + fileName;
            }
            String platform = Utils.getPlatform().toLowerCase();
            String resolution = String.valueOf(Screen.mWidth).concat("*").concat(
                    String.valueOf(Screen.mHeight));
            postParam.append("name=").append("channels").append(fileName).append("&");
            postParam.append("platform=").append(platform).append("&");
            postParam.append("resolution=").append(resolution);

            String body = postParam.toString();
            // Version and app id are sent as null.
            String version = null;
            String appId = null;
            Utils.printLog("download from server uri", resourceUri);
            Utils.printLog("download from server body", body);
            CryptoHttpManager http = new CryptoHttpManager(context);
            Object obj = http.sendPostRequest(resourceUri, body, true, version, appId);

            if (obj != null) {
                // The timeout flag is static state shared with HttpManager. It is cleared here so
                // the next request starts clean, and this result is treated as missing.
                if (HttpManager.mIsTimeout) {
                    HttpManager.mIsTimeout = false;
                    return data;
                }
                // String responses are converted with the platform default charset. Empty strings
                // and responses of any other type give null.
                if (obj instanceof String) {// 返回String类型
                    String reString = (String) obj;
                    if (!Utils.isEmpty(reString)) {
                        data = reString.getBytes();
                    } else {
                        data = null;
                    }
                } else if (obj instanceof byte[]) {// 返回byte[]类型
                    data = (byte[]) obj;
                } else {
                    data = null;
                }
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
        return data;
    }

    /**
     * 开发模式调用，从服务器下载资源文件
     */
    @Override
    public final String readServerFileToStr(String shortName) {
        // Returns "" when the server gives no data or the conversion throws.
        try {
            byte[] data = readServerFile(shortName);
            if (data != null) {
                return new String(data, "UTF-8");
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
        return "";
    }

    /**
     * 加载资源使用的 Context
     */
    private Context context = null;
    /**
     * 初始化时，进行赋值，用于渲染数据
     */
    private EMPRender render = null;

    /**
     * Private, so instances come only from newInstance. Construction also initializes
     * AndroidPreferenceDB and FileManager with the context.
     */
    private AndroidResources(Context m_context, EMPRender m_render) {
        context = m_context;
        render = m_render;
        AndroidPreferenceDB.initialize(context);
        FileManager.initialize(context);
    }

    /**
     * 加载资源数据<br>
     * 先从离线加载器读取数据，如果离线数据不存在，则依次从本地文件、assets及raw资源中读取
     *
     * @param pathName 资源名
     * @return 第一个元素为资源路径，第二个元素为读取到的数据；读取失败时路径为空串，数据为null
     */
    private Object[] loadResourceData(String pathName) {
        // The path defaults to the empty string, so an empty name returns {"", null} without
        // searching.
        String filepath = "";
        if (Utils.isEmpty(pathName)) {
            return new Object[]{filepath, null};
        }
        byte[] data = null;
        try {
            // priority 2. search in the offline resource
            Object[] array = AndroidResources.Offline.readData(pathName);
            if (array != null && array[1] != null) {
                data = (byte[]) array[1];
                filepath = (String) array[0];
            }

            // priority 3. search in the write resource
            if (data == null) {
                String writePath = FileManager.FILEROOT.concat("write-resources/").concat(pathName);
                // Image files are read as-is; every other type goes through readFileByDecrypt.
                if (FileManager.getMIMEType(pathName).equals("image")) {
                    data = FileManager.readFile(writePath);
                } else {
                    data = FileManager.readFileByDecrypt(writePath);
                }
                if (data != null) {
                    filepath = writePath;
                }
            }

            // priority 4. search in the temp resource
            if ((EMPConfig.newInstance().isDevelopmentMode())
                    && (EMPConfig.newInstance().isCacheForDevelopment()) && (data == null)) {
                String tempPath = FileManager.FILEROOT.concat("temp-resources/").concat(pathName);
                data = FileManager.readFile(tempPath);
                if (data != null) {
                    filepath = tempPath;
                }
            }

            // priority 5. search in the assets
            if ((data == null) && (context != null)) {
                String folder = "";

                // The MIME type picks an assets subfolder. For example, if "a.png" is classed as
                // an image, the first attempt is "images/a.png"; types with no listed folder use
                // the bare name.
                File file = new File(pathName);
                if (FileManager.getMIMEType(file).equalsIgnoreCase("image")) {
                    folder = "images/";
                } else if (FileManager.getMIMEType(file).equalsIgnoreCase("audio")) {
                    folder = "audios/";
                } else if (FileManager.getMIMEType(file).equalsIgnoreCase("video")) {
                    folder = "videos/";
                } else if (FileManager.getMIMEType(file).equalsIgnoreCase("pdf") || FileManager.getMIMEType(file).equalsIgnoreCase("doc") || FileManager.getMIMEType(file).equalsIgnoreCase("xls") || FileManager.getMIMEType(file).equalsIgnoreCase("ppt")) {
                    folder = "attach/";
                }
                String assetPath = folder + pathName;
                // If the subfolder read throws, the bare name is retried, but only when a folder
                // was actually prefixed.
                try {
                    data = FileManager.readAssetFile(context, assetPath);
                } catch (IOException e) {
                    if (!assetPath.equals(pathName)) {
                        try {
                            data = FileManager.readAssetFile(context, pathName);
                            assetPath = pathName;
                        } catch (IOException e1) {
                            data = null;
                        }
                    }
                }
                if (data != null) {
                    filepath = assetPath;
                }
            }

            // priority 6. search in the rawResource
            if (data == null) {
                array = FileManager.readRawResource(context, pathName);
                filepath = (String) array[0];
                data = (byte[]) array[1];
            }
        } catch (Exception e) {
            Utils.printException(e);
        }
        return new Object[]{filepath, data};
    }

    /**
     * 开发模式下加载资源。<br>
     * 开发模式下通过异步任务从后台服务器获取资源
     *
     * @param pathName  存放的位置
     * @param handleRes 处理加载的 View
     * @return true 已提交加载任务
     */
    private boolean loadDevelopmentResource(String pathName, HandleRes handleRes) {
        // Works only in development mode. True means a ServerFileTask was submitted with the temp
        // path, not that the data has arrived.
        boolean isLoaded = false;
        if (EMPConfig.newInstance().isDevelopmentMode()) {
            String tempPath = FileManager.FILEROOT.concat("temp-resources/").concat(pathName);
            if (isInsideFolder(FileManager.FILEROOT.concat("temp-resources/"), tempPath)) {
                render.runTask(new ServerFileTask(this, 100, pathName, handleRes, tempPath));
                isLoaded = true;
            }
        }
        return isLoaded;
    }

    /**
     * 判断路径是否位于指定目录之内
     *
     * @param base 目录
     * @param path 路径
     * @return true 位于目录之内
     */
    private static boolean isInsideFolder(String base, String path) {
        // Canonical paths resolve ".." segments before comparing. Appending the separator means
        // the base folder itself and a sibling such as "temp-resources2" do not count as inside.
        // An IOException counts as outside.
        try {
            String basePath = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取离线数据 (异步加载离线数据，通过 handleRes 获得加载到的数据)
     *
     * @param pathName  资源名
     * @param handleRes 处理加载的 View
     * @return true 已提交加载任务
     */
    private boolean loadOfflineResource(String pathName, HandleRes handleRes) {
        // Uses the same isExpired() condition as readResFile. On success the data reaches
        // handleRes later, from the submitted task.
        RequestConfig config = AndroidResources.Offline.findResource(pathName);
        if (config != null && config.isExpired()) {
            render.runTask(new OfflineResourceTask(this, 100, config, handleRes, pathName));
            return true;
        }
        return false;
    }

    /**
     * 本地加载图片
     *
     * @param pathName  资源名
     * @param handleRes 处理加载的 View
     * @return true 加载成功
     */
    private boolean loadLocalResource(String pathName, HandleRes handleRes) {
        // Checks the image-data cache first, then the synchronous lookup chain, and calls the
        // success callback immediately when either has data.
        byte[] result = BitmapManager.getCacheImgData(pathName);
        if (result == null) {
            result = readLocalFile(pathName);
        }
        if (result != null) {
            handleRes.handleResOnSuccess(true, pathName, result);
            return true;
        }
        return false;
    }

    /**
     * 远程加载资源。采用属性handleRes的方式返回读取到的数据。<br>
     * 缓存或临时文件中不存在时，通过异步任务下载。
     *
     * @param pathName  资源地址
     * @param handleRes 返回结果的 View
     */
    private void loadRemoteResource(String pathName, HandleRes handleRes) {
        String style = null;
        if (pathName.contains("&w=") && pathName.contains("&h=")) {
            int pos = pathName.indexOf("&w=");
            style = pathName.substring(pos);
            pathName = pathName.substring(0, pos);
        }
        // The last path segment, such as "a.png", serves as both the cache key and the temp file
        // name.
        String fileName = pathName.substring(pathName.lastIndexOf("/") + 1);
        String tempPath = FileManager.FILEROOT.concat("temp-resources/").concat(fileName);
        if (!isInsideFolder(FileManager.FILEROOT.concat("temp-resources/"), tempPath)) {
            handleRes.handleResOnFail(true);
            return;
        }
        // The cache is tried first, then the temp file, and only then is a MapPicTask submitted to
        // download the image with the extracted style.
        byte[] content = BitmapManager.getCacheImgData(fileName);
        if (content != null) {
            handleRes.handleResOnSuccess(true, fileName, content);
        } else {
            content = FileManager.readFile(tempPath);
            if (content != null) {
                handleRes.handleResOnSuccess(true, fileName, content);
            } else {
                render.runTask(new MapPicTask(this, 100, pathName, style, handleRes, fileName));
            }
        }
    }

    /** 本地资源路径前缀 */
    public static final String PATH_LOCAL = "local:";
    public final static String PATH_ASSETS = "assets:";

    /**
     * A static accessor for an instance's renderer, read straight from the field.
     */
    public static EMPRender getRender(AndroidResources resources) {
        return resources.render;
    }

    public static Context getContext(AndroidResources resources) {
        return resources.context;
    }

    /**
     * 离线化的控制器
     */
    public static OfflineController Offline;

    /**
     * 离线商店下载
     */
    public static OffStoreDownload OFFSTORED;

    /**
     * Logs an error but still returns null when newInstance has not run yet.
     */
    public static AndroidResources getInstance() {
        if (instance == null) {
            Utils.printLog("AnroidResources", "ERROR!---AnroidResources尚未初始化,需要先调用newInstance初始化");
        }
        return instance;
    }

    /**
     * 初始化离线加载
     */
    public static void initOffline(Activity activity, EMPRender render) {
        // Creates the offline-store downloader and the offline controller, then asks the
        // controller to update offline apps. Lookups that query Offline depend on this having run.
        AndroidResources.OFFSTORED = new OffStoreDownload(render);
        AndroidResources.Offline = new OfflineController(activity, render);
        AndroidResources.Offline.updateOfflineApps();
    }

    /**
     * 建立新实例<br/>
     * context 或 render 为空时返回已有实例
     */
    public static AndroidResources newInstance(Context con, EMPRender render) {
        // Null arguments keep the current instance. Otherwise each call builds a new instance that
        // replaces the old one and re-initializes the preference store and FileManager.
        if (con == null || render == null) {
            return instance;
        }
        instance = new AndroidResources(con, render);
        return instance;
    }

}
