package com.zalnolia.emp.js;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.zalnolia.emp.JsVideoCallback;
import com.zalnolia.emp.gui.video.GUIVideo;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

import org.json.JSONObject;

/**
 * 功能描述：视频操作组件接口 注意页面关闭时需要显式地执行dispose方法！
js示例：
var videoplayer;
//调用接口加载要播放的视频，文件名为1.mp4 文件路径为mobile/m_o2o/video/1.mp4  回调函数为playbackStarted
//在使用play执行播放操作前一定要先成功执行完毕load操作
function showdach(){
var isload=empJs.video.load("mobile/m_o2o/video/1.mp4", "videoplayer.videoCallback");
alert("加载"+isload);
//设置播放区域坐标
videoplayer.x=100;
videoplayer.y=50;

videoplayer.width=150;
videoplayer.height=150;
videoplayer.play(false);
}

//回调函数
videoplayer={
x: 0,
y: 0,
width: 0,
height: 0,
play: function(resume) {
if (resume) {
empJs.video.resume();
} else {
empJs.video.play(JSON.stringify(this));
}
},
pause: function() {
empJs.video.pause();
},
stop : function() {
empJs.video.stop();
},
videoCallback: function(errorid) {
alert("error==="+errorid);
}
};


 *   
 */
public class JsVideo {

	private WebView webView = null;
	private EMPRender render=null;
	private GUIVideo video=null;
	private String callbackName=null;
    final String code1="1";
	final String code2="2";
	final String code3="3";
	final String code4="4";	
	final String code5="5";	
	final String code6="6";	
	
	
    
	public JsVideo(WebView webView, EMPRender render) {
		super();
		this.webView = webView;
  this.render=render;
	}
	
	/**
	 * 描述： 加载视频资源
	 *  url    基于Flash_Home的相对路径  格式为：“资源文件夹/xxx/xxx.mp4”，例如 “mobile/m_trs/video/1.mp4”
	 *  callback   回调函数 为函数回调的全局路径  格式为 ：“视频实例名/回调函数”
	 * @return Boolean  表示加载视频资源成功与否
	 */
	 @JavascriptInterface
	 @SuppressLint("JavascriptInterface") public Object load(String url,String callback) {
		 video=render.loadVideo(url);
		 this.callbackName=callback;
		 return video != null;		 
	}
	
/**
 * 描述：暂停正在播放的视频 
 * @return void    
 */
@JavascriptInterface
public void pause(){
	if (video != null)
		video.pause();
}

/**
 *描述： 播放视频，播放方位数据为传来的json数据
 *             json数据格式为：“x”：“xxx”,"y":"yyy","width":"w","height":"h"
 *  otherPramas 播放方位数据的json字符串
 * @return void 
 */
@JavascriptInterface
public void play(String otherPramas) {
	int x = 0, y = 0, viewWidth = 0, viewHeight = 0;
	try {
		JSONObject json = new JSONObject(otherPramas);
		Object tmp = null;
		
		if (json.has("x")) {
			tmp = json.get("x"); 
			if (tmp instanceof Integer)
				x = (Integer) tmp;
		}
		if (json.has("y")) {
			tmp = json.get("y");
			if (tmp instanceof Integer)
				y = (Integer) tmp;
		}
		
		if (json.has("width")) {
			tmp = json.get("width");
			if (tmp instanceof Integer)
				viewWidth = (Integer) tmp;
		}
		
		if (json.has("height")) {
			tmp = json.get("height");
			if (tmp instanceof Integer)
				viewHeight = (Integer) tmp;
		}

	} catch (Exception e) {
		Utils.printException(e);
	}
	
	setVideoBounds(x, y, viewWidth, viewHeight);
}

/**
 * 描述：停止播放视频
  * @return void 
 */
@JavascriptInterface
public void stop(){
	if (video != null)
		video.stop();
}

/**
 * 描述：释放视频资源 
 * @return void 
 */
@JavascriptInterface
public void dispose(){
	if (video != null)
		video.dispose();
}

/**
 * 描述：恢复刚刚暂停的视频
 * @return void 
 */
@JavascriptInterface
public void resume(){
	if (video != null)
		video.resume();
}
	
private void setVideoBounds(final int x, final int y,
		final int viewWidth, final int viewHeight) {
	if (video != null)
		video.playAt(x, y, viewWidth, viewHeight, new JsVideoCallback(this));
}
	
	public static WebView getWebView(JsVideo jsVideo) {
		return jsVideo.webView;
	}
	
	public static String getCallbackName(JsVideo jsVideo) {
		return jsVideo.callbackName;
	}
	
	
}
