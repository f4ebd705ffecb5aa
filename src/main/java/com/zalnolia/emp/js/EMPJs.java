/*
 * Builds the JavaScript-to-Java bridge for one WebView page: the constructor registers Java
 * objects with addJavascriptInterface under names such as EMPAudio and EMPFile, then evaluates
 * javascript: URLs that define JS wrapper classes and global instances forwarding each call to
 * those objects. Callbacks cross the bridge as function names produced by the injected getFuncName
 * helper, so the Java side can later invoke them by evaluating text such as "onDone(1);".
 * installHelpers runs first so getFuncName is defined in the page before any wrapper that refers
 * to it. The getters hand the WebView, render, camera, contact and database objects to the bridge
 * classes built with this instance.
 */
package com.zalnolia.emp.js;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.webkit.WebView;

import com.zalnolia.emp.CameraJsBridge;
import com.zalnolia.emp.ContactJsBridge;
import com.zalnolia.emp.DatabaseJsBridge;
import com.zalnolia.emp.SmsJsBridge;
import com.zalnolia.emp.data.SqlDB;
import com.zalnolia.emp.net.NetUtils;
import com.zalnolia.emp.render.EMPRender;
import com.zalnolia.emp.tool.Utils;

/**
 * EMP JS<br>
 * JS 是用来在EMP 应用中嵌入扩展的JAVA实现的实现, 通过改类的对象和EMPJsFactory 进行交互,完成
 * EMP JS 扩展
 * 
 */
@SuppressLint("JavascriptInterface")
public class EMPJs {
    /**
     * Request code that JsCamera.open passes to startActivityForResult and that
     * JsCamera.onActivityResult checks before it reacts.
     */
    public static final int CAMERA_REQUEST_CODE = 1001;
    /**
     * Static handler shared with JsCamera.onActivityResult, which sends it what=1 when the result
     * code is -1 and what=2 otherwise; while it is null, camera results are ignored.
     */
    public static Handler mCameraHandler;
    /** 网络 */
    private JsHttp http;
    /** 地理位置 */
    private JsGPS gps;
    /** 加速计 */
    private JsAccelerometer accelerometer;
    /** 手机通讯录 */
    private JsContact contact;
    /** 数据库对象 */
    private SqlDB database;
    /** 底层渲染器 */
    private WebView webView = null;
    /**
     * Passed to JsAudio, JsFile, JsHttp, JsLocation and JsVideo, and exposed through getEmpRender.
     */
    private EMPRender render = null;
    /** 文件路径对象 */
    private JsFile file;
    /** 摄像头对象 */
    private JsCamera camera;
    /** 音频对象 */
    private JsAudio audio;
    /** 视频对象 */
    private JsVideo video;
    /** 手机设备对象 */
    private JsDevice device;
    /** 页面位置替换 */
    private JsLocation location;
    final String typeOne = "1";
    final String typeTwo = "2";
    final String typeThree = "3";
    final String typeFour = "4";
    final String tagOne = "1";
    final String tagTwo = "2";
    final String tagThree = "3";
    final String tagFour = "4";
    final String tagFive = "5";
    final String tagSix = "6";
    final String tagSeven = "7";
    final String tagEight = "8";

    /**
     * 构造函数
     * 
     * @param webview
     *            底层浏览器对象
     * @param render
     *            渲染器对象
     */
    public EMPJs(WebView webview, EMPRender render) {
        // Both fields must be set before the install calls, since every install method uses
        // webView and several pass render on.
        this.webView = webview;
        this.render = render;
        /* 注入各类帮助函数 */
        installHelpers();
        /* 注入加速器 */
        installAccelerometer();
        /* 注入音频播放 */
        installAudio();
        /* 注入摄像机 */
        installCamera();
        /* 注入联系人 */
        installPersonAndContact();
        /* 注入数据库 */
        installDatabase();
        /* 注入设备对象 */
        installDevice();
        /* 注入文件操作 */
        installFile();
        /* 注入GPS */
        installGeolocation();
        /* 注入HTTP */
        installHttp();
        /* 注入页面位置替换 */
        installLocation();
        /* 注入发送短信 */
        installSms();
        /* 注入视频播放 */
        installVideo();

    }

    /**
     * 安装帮助函数
     */
    private void installHelpers() {
        /* 注入一个获得函数名称的函数 */
        String getFuncName = "function getFuncName(func)";
        // JS source is built by concatenation into one line and evaluated in one loadUrl call.
        getFuncName += "{";
        getFuncName += " var funcName = String(func);";
        // String(func) gives the function's source text; the regex keeps only the name between
        // "function" and "(", so "function onDone(r){...}" becomes "onDone".
        getFuncName += " return funcName.replace(/^function(\\s|\\n)+(.+)\\((.|\\n)+$/,'$2');";
        getFuncName += "};";

        // A javascript: URL runs the snippet in the currently loaded page, defining getFuncName as
        // a page-global function.
        webView.loadUrl("javascript:" + getFuncName);
    }

    /**
     * 安装加速器
     */
    private void installAccelerometer() {
        // The Java object is kept in the field and exposed to the page as EMPAccelerometer.
        accelerometer = new JsAccelerometer(webView);
        webView.addJavascriptInterface(accelerometer, "EMPAccelerometer");
        // This local String shadows the field of the same name, so from here on the method works
        // with script text, not the Java object.
        String accelerometer = "function Accelerometer(){};";
        accelerometer += "Accelerometer.prototype.startAccelerometer"
            + " = function(callback, interval)";
        accelerometer += "{";
        // The interval is in seconds; JsAccelerometer converts it to milliseconds.
        accelerometer += " EMPAccelerometer.startAccelerometer("
            + "getFuncName(callback), interval);";
        accelerometer += "};";
        accelerometer += "Accelerometer.prototype.stopAccelerometer"
            + " = function(callback)";
        accelerometer += "{";
        accelerometer += " EMPAccelerometer.stopAccelerometer"
            + "(getFuncName(callback));";
        accelerometer += "};";
        // Global instance, so page code calls accelerometer.startAccelerometer(fn, 0.5) directly.
        accelerometer += "var accelerometer = new Accelerometer();";

        webView.loadUrl("javascript:" + accelerometer);
    }

    /**
     * 安装音频
     */
    private void installAudio() {
        // Audio is a constructor, so new Audio(path, cb) calls EMPAudio.load at once.
        audio = new JsAudio(webView, render);
        webView.addJavascriptInterface(audio, "EMPAudio");
        String audio = "function Audio(path, callback)";
        audio += "{";
        // JsAudio holds a single player, so every Audio object controls whichever file was loaded
        // last.
        audio += " EMPAudio.load(path, getFuncName(callback));";
        audio += "};";

        audio += "Audio.prototype.play = function(count)";
        audio += "{";
        audio += " EMPAudio.play(count);";
        audio += "};";

        audio += "Audio.prototype.stop = function()";
        audio += "{";
        audio += " EMPAudio.stop();";
        audio += "};";

        audio += "Audio.prototype.pause = function()";
        audio += "{";
        audio += " EMPAudio.pause();";
        audio += "};";

        audio += "Audio.prototype.resume = function()";
        audio += "{";
        audio += " EMPAudio.resume();";
        audio += "};";

        audio += "Audio.prototype.dispose = function()";
        audio += "{";
        audio += " EMPAudio.dispose();";
        audio += "};";

        // The volume getters pass only a callback name; JsAudio answers by calling it with (0,
        // value).
        audio += "Audio.prototype.getMaxVolume = function(maxvolcallback)";
        audio += "{";
        audio += " EMPAudio.getMaxVolume(getFuncName(maxvolcallback));";
        audio += "};";

        audio += "Audio.prototype.getMinVolume = function(minvolcallback)";
        audio += "{";
        audio += " EMPAudio.getMinVolume(getFuncName(minvolcallback));";
        audio += "};";

        audio += "Audio.prototype.getVolume = function(volumecallback)";
        audio += "{";
        audio += " EMPAudio.getVolume(getFuncName(volumecallback));";
        audio += "};";

        // The volume is read as a percentage from 0 to 100, which JsAudio.setVolume maps to stream
        // volume steps.
        audio += "Audio.prototype.setVolume = function(volume, volumecallback)";
        audio += "{";
        audio += " EMPAudio.setVolume(volume, getFuncName(volumecallback));";
        audio += "};";

        webView.loadUrl("javascript:" + audio);
    }

    /**
     * 安装拍照功能
     */
    private void installCamera() {
        // The page sees a CameraJsBridge built on this instance rather than the JsCamera itself;
        // getCamera exposes the JsCamera kept here.
        camera = new JsCamera(webView);
        webView.addJavascriptInterface(new CameraJsBridge(this), "EMPCamera");
        String camera = "function Camera(){};";
        camera += "Camera.prototype.open = function(callback)";
        camera += "{";
        camera += " EMPCamera.open(getFuncName(callback));";
        camera += "};";
        camera += "var camera = new Camera();";

        webView.loadUrl("javascript:" + camera);
    }

    /**
     * 安装联系人和通讯录
     */
    private void installPersonAndContact() {
        // EMPContact is registered before the scripts that refer to it are evaluated.
        installContactBridge();
        // Person is a plain data constructor; Contact.add and Contact.del read its six fields by
        // name.
        String contact = "function Person(firstName, middleName"
            + ", lastName, phoneNumber, email, address)";
        contact += "{this.firstName = firstName;";
        contact += " this.middleName = middleName;";
        contact += " this.lastName = lastName;";
        contact += " this.phoneNumber = phoneNumber;";
        contact += " this.email = email;";
        contact += " this.address = address;};";

        // Person is defined in its own evaluation before the Contact script is built and run.
        webView.loadUrl("javascript: " + contact);

        contact = "function Contact(){};";

        contact += "Contact.prototype.open = function(callback)";
        contact += "{";
        contact += " EMPContact.open(getFuncName(callback));";
        contact += "};";

        contact += "Contact.prototype.add = function(array, callback)";
        contact += "{";
        // Makes one bridge call per array element, each with the same callback name; an empty
        // array makes no call at all.
        contact += " for(var i=0; i<array.length; i++)";
        contact += " {";
        contact += "  EMPContact.add(array[i].firstName, "
            + "array[i].middleName, array[i].lastName, ";
        contact += "    array[i].phoneNumber, array[i].email, "
            + "array[i].address, getFuncName(callback));";
        contact += " }";
        contact += "};";

        /** 注入删除联系人的JS */
        contact += "Contact.prototype.del = function(array, callback)";
        contact += "{";
        // Deletion passes the same six fields as add, so the caller supplies Person objects here
        // too.
        contact += " for(var i=0; i<array.length; i++)";
        contact += " {";
        contact += "  EMPContact.del(array[i].firstName, array[i].middleName,"
            + " array[i].lastName, ";
        contact += "    array[i].phoneNumber, array[i].email, "
            + "array[i].address, getFuncName(callback));";
        contact += " }";
        contact += "};";

        contact += "var contact = new Contact();";

        webView.loadUrl("javascript: " + contact);
    }

    /**
     * 安装通讯录<br>
     *  
     */
    private void installContactBridge() {
        // The JsContact is kept for getContact, while the page talks to the ContactJsBridge
        // registered below.
        contact = new JsContact(webView);
        webView.addJavascriptInterface(new ContactJsBridge(this), "EMPContact");
    }

    /**
     * 安装数据库支持
     */
    private void installDatabase() {
        // The SqlDB is opened on the WebView's context with the file name "database.sql" before
        // the bridge exists, so getDatabase never returns null once construction finishes.
        database = new SqlDB(webView.getContext(), "database.sql");

        webView.addJavascriptInterface(new DatabaseJsBridge(this), "EMPDatabase");
        // Despite its name, this variable holds the database script.
        String contact = "function Database(name, callback)";
        contact += "{";
        contact += " EMPDatabase.open(name, getFuncName(callback))";
        contact += "}";

        contact += "Database.prototype.close = function(name)";
        contact += "{";
        contact += " EMPDatabase.close(name);";
        contact += "};";

        // exec takes a handle value together with the SQL text and forwards both unchanged.
        contact += "Database.prototype.exec = function(handle, sql)";
        contact += "{";
        contact += " EMPDatabase.exec(handle, sql);";
        contact += "};";

        // DB is a key/value API separate from the handle-based Database; the global database
        // variable holds a DB, not a Database.
        contact += "function DB(){};";
        contact += "DB.prototype.getData = function(key, callback)";
        contact += "{";
        contact += " EMPDatabase.getData(key, getFuncName(callback));";
        contact += "};";

        contact += "DB.prototype.addData = function(key, value, callback)";
        contact += "{";
        contact += " EMPDatabase.addData(key, value, getFuncName(callback));";
        contact += "};";

        contact += "DB.prototype.insertData = function(key, value, callback)";
        contact += "{";
        contact += " EMPDatabase.insertData(key, value, "
            + "getFuncName(callback));";
        contact += "};";

        contact += "DB.prototype.updateData = function(key, value, callback)";
        contact += "{";
        contact += " EMPDatabase.updateData(key, value, "
            + "getFuncName(callback));";
        contact += "};";

        contact += "var database = new DB();";

        webView.loadUrl("javascript:" + contact);
    }

    /**
     * 安装设备
     */
    private void installDevice() {
        // Only device.time goes through EMPDevice; the other device fields are fixed values
        // written into the script.
        device = new JsDevice();
        webView.addJavascriptInterface(device, "EMPDevice");
        // This script already starts with "javascript:", so it goes to loadUrl without a prefix.
        String device = "javascript: var device = new Object();";
        // Each value is embedded between single quotes and is read once, at install time.
        device += " device.name = '" + Utils.getDeviceName() + "';";
        device += " device.platform = '" + Utils.getPlatform() + "';";
        device += " device.version = '" + Utils.getVersion() + "';";
        device += " device.uuid = '" + Utils.getIMEI() + "';";
        device += " device.time = function()";
        device += " {";
        device += "  EMPDevice.time();";
        device += " };";

        webView.loadUrl(device);
    }

    /**
     * 安装文件目录
     */
    private void installFile() {
        // File operations go through EMPFile, which also receives the render.
        file = new JsFile(webView, render);
        webView.addJavascriptInterface(file, "EMPFile");
        String file = "function File(){};";
        // Each File method passes its arguments plus the callback name; results come back only
        // through that callback.
        file += "File.prototype.write ="
            + " function(fileName, data, callback)";
        file += "{";
        file += " EMPFile.write(fileName, data, getFuncName(callback));";
        file += "};";
        file += "File.prototype.read = "
            + "function(fileName, fileType, callback)";
        file += "{";
        file += " EMPFile.read(fileName, fileType, getFuncName(callback));";
        file += "};";
        file += "File.prototype.remove = function(fileName, callback)";
        file += "{";
        file += " EMPFile.remove(fileName, getFuncName(callback));";
        file += "};";
        file += "File.prototype.isExist = function(fileName, callback)";
        file += "{";
        file += " EMPFile.isExist(fileName, getFuncName(callback));";
        file += "};";
        // The page reaches these methods through the global file instance.
        file += "var file = new File();";

        webView.loadUrl("javascript:" + file);
    }

    /**
     * 网络
     */
    private void installHttp() {
        // Registered as EMPTmpHttp; page code uses the global EMPHttp wrapper defined below.
        http = new JsHttp(webView, render);
        webView.addJavascriptInterface(http, "EMPTmpHttp");
        String httpStr = "javascript: function EMPJsHttp(){}; ";
        // The connection type is computed once at install, so later network changes do not update
        // this property.
        httpStr += "EMPJsHttp.prototype.connectType" + " = '"
            + NetUtils.connectType(webView.getContext())
            + "';";
        httpStr += "EMPJsHttp.prototype.httpPostASync"
            + " = function(url, callback, param)";
        httpStr += "{";
        httpStr += " EMPTmpHttp.httpPostASync"
            + "(url, getFuncName(callback), param);";
        httpStr += "};";
        httpStr += "EMPJsHttp.prototype.isReachable"
            + " = function(url, callback)";
        httpStr += "{";
        httpStr += " EMPTmpHttp.isReachable"
            + "(url, getFuncName(callback));";
        httpStr += "};";
        // The global EMPHttp wrapper is the name page code uses for these HTTP calls.
        httpStr += "var EMPHttp = new EMPJsHttp();";

        webView.loadUrl(httpStr);
    }

    /**
     * 安装页面位置替换
     */
    private void installLocation() {
        // Registered as EMPTmpLocation; page code uses the global EMPLocation wrapper.
        location = new JsLocation(webView, render);
        webView.addJavascriptInterface(location, "EMPTmpLocation");
        String httpStr = "javascript: function EMPJsLocation(){}; ";
        httpStr += "EMPJsLocation.prototype.replace"
            + " = function(url, callback, param)";
        httpStr += "{";
        httpStr += " EMPTmpLocation.replace"
            + "(url, getFuncName(callback), param);";
        httpStr += "};";
        // replaceContent sends page content instead of a URL, with its callback name.
        httpStr += "EMPJsLocation.prototype.replaceContent"
            + " = function(content, callback)";
        httpStr += "{";
        httpStr += " EMPTmpLocation.replaceContent"
            + "(content, getFuncName(callback));";
        httpStr += "};";
        httpStr += "var EMPLocation = new EMPJsLocation();";

        webView.loadUrl(httpStr);
    }

    /**
     * GPS
     */
    private void installGeolocation() {
        // accuracy is passed through unchanged after the callback name.
        gps = new JsGPS(webView);
        webView.addJavascriptInterface(gps, "EMPGeolocation");
        String geo = "function Geolocation(){};";
        geo += "Geolocation.prototype.getCurrentLocation = "
            + "function(callback, accuracy)";
        geo += "{";
        geo += " EMPGeolocation.getCurrentLocation"
            + "(getFuncName(callback), accuracy);";
        geo += "};";
        geo += "var geolocation = new Geolocation();";

        webView.loadUrl("javascript:" + geo);
    }

    /**
     * 安装短信
     */
    private void installSms() {
        // The SMS bridge gets this instance rather than a separate Js object kept in a field.
        webView.addJavascriptInterface(new SmsJsBridge(this), "EMPSms");
        String sms = "function Sms(){};";
        sms += "Sms.prototype.send = function(phoneNum, content, callback)";
        sms += "{";
        sms += " EMPSms.send(phoneNum, content, getFuncName(callback));";
        sms += "};";
        sms += "var sms = new Sms();";

        webView.loadUrl("javascript:" + sms);
    }

    /**
     * 安装视频
     */
    private void installVideo() {
        // Video is a constructor like Audio, so new Video(path, cb) loads at once through
        // EMPVideo.
        video = new JsVideo(webView, render);
        webView.addJavascriptInterface(video, "EMPVideo");
        String videoStr = "function Video(path, callback)";
        videoStr += "{";
        videoStr += " EMPVideo.load(path, getFuncName(callback));";
        videoStr += "};";

        videoStr += "Video.prototype.play = function(count)";
        videoStr += "{";
        // Despite its name, count is a position object; {x:10, y:20, width:320, height:240} is
        // sent as the string "{x:10,y:20,width:320,height:240}", whose keys are unquoted.
        videoStr += " var objson = count; ";
        videoStr += " var pos = '{x:' + objson.x + ',y:' + objson.y"
            + " + ',width:' + objson.width + ',height:' + objson.height + '}';";
        videoStr += " EMPVideo.play(pos);";
        videoStr += "};";

        videoStr += "Video.prototype.stop = function()";
        videoStr += "{";
        videoStr += " EMPVideo.stop();";
        videoStr += "};";

        videoStr += "Video.prototype.pause = function()";
        videoStr += "{";
        videoStr += " EMPVideo.pause();";
        videoStr += "};";

        videoStr += "Video.prototype.resume = function()";
        videoStr += "{";
        videoStr += " EMPVideo.resume();";
        videoStr += "};";

        videoStr += "Video.prototype.dispose = function()";
        videoStr += "{";
        videoStr += " EMPVideo.dispose();";
        videoStr += "};";

        webView.loadUrl("javascript:" + videoStr);
    }

    /**
     * These getters give the bridge classes built with this instance access to the shared objects.
     */
    public EMPRender getEmpRender() {
        return render;
    }

    public WebView getWebView() {
        return webView;
    }

    public JsCamera getCamera() {
        return camera;
    }

    public JsContact getContact() {
        return contact;
    }

    public SqlDB getDatabase() {
        return database;
    }
}
