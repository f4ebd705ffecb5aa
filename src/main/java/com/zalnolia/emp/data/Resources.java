package com.zalnolia.emp.data;

import android.graphics.Bitmap;

import com.zalnolia.emp.gui.atom.atomrela.HandleRes;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.render.InstructTask;

/*******************************************************************************
 * <PRE>
 * 类名(解释型或描述性命名):Resources.java
 *
 * 功能描述: 资源文件管理
 * </PRE>
 *******************************************************************************/
public interface Resources {

    /**
     * 创建资源加载任务
     *
     * @param resPath 资源地址
     * @param isOnline 是否在线
     * @return 资源加载任务
     */
    public InstructTask createLoadTask(String resPath, boolean isOnline);

    /**
     * <p>
     * 根据资源完整地址,下载资源并将保存到本地
     * </p>
     *
     * @param urlString 资源地址
     * @param path 本地的路径
     * @return 保存资源路径
     */
    public String downloadAndSaveFile(String urlString, String path);

    /**
     * 获取资源文件Bitmap对象
     *
     * @param bitmapName 文件名
     * @return Bitmap图片对象
     */
    public Bitmap getBitmap(String bitmapName);

    /**
     * 获取指定宽高的资源文件Bitmap对象
     *
     * @param bitmapName 文件名
     * @return Bitmap图片对象
     */
    public Bitmap getBitmap(String bitmapName, float width, float height);

    /**
     * <p>
     * 获取渲染引擎类
     * </p>
     *
     * @return 渲染引擎类
     */
    public EMPRender getEMPRender();

    /**
     * <p>
     * 获取已存在的本地文件的地址
     * </p>
     *
     * @param url 本地文件名称
     * @return 已存在的本地文件的地址
     */
    public Object getLocalFilePath(String url);

    /**
     * <p>
     * 获取已存在的本地文件的地址
     * </p>
     *
     * @param url 本地文件名称
     * @return 已存在的本地文件的地址
     */
    public String getLocalFilePathToStr(String url);

    /**
     * <p>
     * 加载Style中的图片
     * </p>
     *
     * @param attachTo 要赋图片的对象
     * @param url 图片完整的加载路径
     */
    public void getStyleImage(String url, HandleRes attachTo);

    /**
     * <p>
     * 读取客户端本地文件
     * </p>
     *
     * @param url 文件地址
     * @return 文件数据
     */
    public byte[] readLocalFile(String url);

    /**
     * <p>
     * 读取客户端本地文件并转成字符串
     * </p>
     *
     * @param url 文件地址
     * @return 文件数据转成字符串
     */
    public String readLocalFileToStr(String url);

    /**
     * <p>
     * 读取资源文件
     * </p>
     *
     * @param url 文件地址
     * @return 文件数据
     */
    public byte[] readResFile(String url);

    /**
     * <p>
     * 读取H5资源文件
     * </p>
     *
     * @param url 文件地址
     * @return 文件数据
     */
    public byte[] readResFileH5(String url);

    /**
     * <p>
     * 读取H5资源文件并转成字符串
     * </p>
     *
     * @param url 文件地址
     * @return 字符串数据
     */
    public String readResFileH5ToStr(String url);

    /**
     * <p>
     * 读取资源文件并转成字符串
     * </p>
     *
     * @param url 文件地址
     * @return 字符串数据
     */
    public String readResFileToStr(String url);

    /**
     * <p>
     * 读取服务器文件
     * </p>
     *
     * @param url 文件地址
     * @return 文件数据
     */
    public byte[] readServerFile(String url);

    /**
     * <p>
     * 读取服务器文件并转成字符串
     * </p>
     *
     * @param url 文件地址
     * @return 字符串数据
     */
    public String readServerFileToStr(String url);

}
