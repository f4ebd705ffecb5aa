/*
 * File operations for page script. isExist and read look files up through the render's resource
 * reader, while remove and write are limited to FILEROOT/write-resources/ by isInsideFolder. Each
 * result goes back by building a script that assigns the callback expression to a variable and
 * calls it, and runScript runs that script on the UI thread.
 */
package com.zalnolia.emp.js;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalnolia.emp.JsFileEvalTask;
import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 文件操作组件
 */
public class JsFile {
	private WebView webView = null;
	final String code1="1";
	final String code2="2";
	final String code3="3";
	final String code4="4";
	 private EMPRender render=null;
	/**
	 * @param webView
	 */
	public JsFile(WebView webView,EMPRender render) {
		super();
		this.webView = webView;
		this.render=render;
	}

	/**
	 * @return the webView
	 */
	public static WebView getWebView(JsFile jsFile) {
		return jsFile.webView;
	}

	/**
	 * 执行JS
	 * @param script
	 */
	private void runScript(String script) {
		// Empty scripts are skipped. The cast requires the WebView's context to be an Activity.
		if (!Utils.isEmpty(script)) {
			final String open = script;
			Context context = webView.getContext();
			((Activity) context).runOnUiThread(new JsFileEvalTask(this,open));
		}
	}

	/**
	 * 描述：判断文件是否存在于只读资源中
	 * 参数：
	 *  path 文件路径 写资源需要以write-resources为起始
	 *      或者  资源包名/文件路径
	 *  callback 回调函数
	 *
	 *@return 函数回调的及返回值类型如下
	 *  error  错误码  1：path为空 2 参数为空
	 *  isExsit是否存在
	 */
	@JavascriptInterface
	public void isExist(String path, String callback) {
		// Error codes: "0" means the lookup ran, code1 means the path was null, code2 means it was
		// empty. A missing file still reports "0", with false.
		String error = "0";
		boolean isExsit = true;
		if (path == null) {
			error = code1;// null
			isExsit=false;
		} else if (!Utils.isEmpty(path)) {
			byte[] myfile=render.getResources().readLocalFile(path);
			if( myfile != null ){
				error = "0";
				isExsit=true;
			}else{
				isExsit=false;
			}
		} else {
			error = code2;// 参数为空
			isExsit=false;
		}

		if (!Utils.isEmpty(callback)) {
			// The callback is pasted in as JavaScript source, so it must be a function name or
			// expression.
			final String open = "var isexistmp = " + callback + "; ";
			String script = open;
			if (isExsit) {
				script = script.concat(" isexistmp(" + error + " ,true);");
			} else {
				script = script.concat(" isexistmp(" + error + " ,false);");
			}
			runScript(script);
		}

	}

	/**
	 * 描述：读取指定文件的内容，可指定是读文本还是字节数组
	 *  path 文件的路径，默认的指向是文件管理器路径
	 *  type 文件的内容类型
	 *  text:表示文本 byte[]:数组指向字节数组文件
	 *   callback 回调函数
	 *
	 *@return 函数回调的及返回值类型如下
	 *  error  错误码  1：path为空 2 参数为空  3文件不存在 4文本转换异常 
	 *  data  读出来的文件文本信息或者数组
	 */
	@JavascriptInterface
	public void read(String path, String type, String callback) {
		String data = "";
		String error = "0";
		String open = "var readtmp = " + callback + "; ";
		String script="";
		if (path == null) {
			error = code1;
			script = " readtmp(" + error + " , '" + data + "');";
		} else if (!Utils.isEmpty(path)) {
			byte[] myfile=render.getResources().readLocalFile(path);
			if( myfile != null ){
				error = "0";
				// Only type "text" returns a string. Any other type, including null, returns a JS
				// array of signed byte values: bytes 0x41 and 0xFF become [65, -1].
				if (type != null && type.equals("text")) {
					try {
						data = new String(myfile, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						error = code4;
						data = null;
						Utils.printException(e);
					}
					// 文本内容作为JS字符串字面量传入，需转义
					String quoted = data == null ? "'null'" : JSONObject.quote(data);
					script = " readtmp(" + error + " , " + quoted + ");";
				}else{
					script = " readtmp(" + 0 + " , " + Arrays.toString(myfile) + ");";
				}
			}else{
				// A null result from readLocalFile is reported as code3, the file-not-found code.
				error = code3;
				script = " readtmp(" + error + " , '" + data + "');";
			}
		} else {
			error = code2;
			script = " readtmp(" + error + " , '" + data + "');";
		}

		if (!Utils.isEmpty(callback)) {

			open = open.concat(script);

			runScript(open);
		}

	}
	
	
	/**
	 * 描述：删除指定文件
	 *  path 文件的路径，默认的指向是文件管理器路径
	 *   callback 回调函数
	 *@return 函数回调的及返回值类型如下
	 *  error  错误码  1：path为空
	 */
	@JavascriptInterface
	public void remove(String path, String callback) {
		String error="0";
	   if(path==null){
		   error=code1;
	   }else {
		// Paths are resolved under this root.
		String basePath = FileManager.FILEROOT.concat("write-resources/");
		File myfile = new File(basePath.concat(path));
		try {
			// Paths such as "../x" that resolve outside the root are silently skipped, as is a
			// missing file. Error stays "0" in both cases; only a null path gives 1.
			if (isInsideFolder(basePath, myfile) && myfile.exists()) {
				myfile.delete();
			}
		} catch (IOException e) {
			Utils.printException(e);
		}
	}

		if (!Utils.isEmpty(callback)) {
					String script="var removetmp = " + callback + "; ";	
					script = script.concat("removetmp(" + error + ");");
					runScript(script);
		}
	}
	
	/**
	 * 描述：写一个文件，path指向的是以write-resources为开头的文件路径
	 *  path 文件的路径，写文件操作只允许指向write-resources文件夹
	 *  callback 回调函数
	 *@return 函数回调的及返回值类型如下
	 *   error 错误码  0：正常    1 输入参数为空 
	 */
	@JavascriptInterface
	public void write(String path, String data, String callback) {

		// 写文件操作只允许指向write-resources文件
		boolean error = true;
		// Here true means success: the callback gets 0 on success and 1 for null input, a path
		// outside the root or any exception.
		if (path == null || data == null) {
			error = false;
		} else {
			try {
				String pathString = FileManager.FILEROOT
						.concat("write-resources/");
				// getBytes uses the platform default charset.
				byte[] filestrings = data.getBytes();
				String funcpath = pathString.concat(path);
				if (isInsideFolder(pathString, new File(funcpath))) {
					FileManager.saveFileByEncrypt(funcpath, filestrings);
				} else {
					error = false;
				}

			} catch (Exception e) {
				Utils.printException(e);
				error = false;
			}
		}
		if (!Utils.isEmpty(callback)) {
			String script = "var writemp = " + callback + "; ";

			if (error) {
				script = script.concat(" writemp(0);");
			}else{
				script = script.concat(" writemp(1);");
			}
			runScript(script);
		}
	}

	/**
	 * 判断文件是否位于指定文件夹之内
	 */
	private static boolean isInsideFolder(String folder, File file) throws IOException {
		// Canonical paths resolve ".." and symlinks before the comparison.
		String basePath = new File(folder).getCanonicalPath();
		String filePath = file.getCanonicalPath();
		// Appending the separator stops sibling names from matching. Example: base
		// /r/write-resources and file /r/write-resources2/a give false, because
		// "/r/write-resources2/a" does not start with "/r/write-resources/". The folder itself
		// also gives false.
		return filePath.startsWith(basePath.endsWith(File.separator)
				? basePath : basePath.concat(File.separator));
	}

}
