/*
 * Starts the system camera so that it saves a photo to a timestamped file on the SD card, then
 * passes the activity result on as a message. open builds the path under "emppic/", creates its
 * directory and starts ACTION_IMAGE_CAPTURE with EXTRA_OUTPUT and EMPJs.CAMERA_REQUEST_CODE. The
 * static onActivityResult reacts only to that request code, and only while EMPJs.mCameraHandler is
 * set. getImgPath returns the path of the most recent capture.
 */
package com.zalnolia.emp.js;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.webkit.WebView;
import android.widget.Toast;

import com.zalnolia.emp.data.FileManager;
import com.zalnolia.emp.tool.Utils;

import java.io.File;
import java.util.Date;

/**
 * 拍照JS跳转桥
 * 
 */
public class JsCamera {
    private WebView webView = null;
    final String tagOne = "1";
    final String tagTwo = "2";
    /**
     * Empty until open runs with an SD card present; each such call overwrites it.
     */
    private String imgPath = "";

    /**
     * 默认构造
     * 
     * @param webview
     *            render
     */
    public JsCamera(WebView webview) {
        this.webView = webview;
    }

    /**
     * 拍照结果处理
     * 
     * @param requestCode
     *            编号
     * @param resultCode
     *            结果编号
     * @param data
     *            接受数据
     */
    public static void onActivityResult(int requestCode, int resultCode,
        Intent data) {

        if (EMPJs.CAMERA_REQUEST_CODE == requestCode && EMPJs.mCameraHandler != null) {
            Message msg = new Message();
            // -1 is Activity.RESULT_OK, so success sends what=1 and cancel or failure sends
            // what=2.
            if (resultCode == -1) {
                msg.what = 1;
                EMPJs.mCameraHandler.sendMessage(msg);
            } else {
                msg.what = 2;
                EMPJs.mCameraHandler.sendMessage(msg);
            }
        }
    }

    /**
     * @return 图像路径
     */
    public String getImgPath() {
        return imgPath;
    }

    /**
     * 跳转到相机页面
     * 
     * @param callback
     *            获得图片之后的回调函数
     */
    public void open(String callback) {
        try {
            // The WebView's context must be an Activity; any other context makes this cast throw,
            // and the catch below logs it.
            Activity obj = (Activity) webView.getContext();
            if (FileManager.isSDCardExists()) {
                // The pattern yyyy-MM-dd-kk-mm-ss has one-second resolution (kk is the hour from 1
                // to 24), so two captures in the same second share a file name.
                imgPath = FileManager.getSDCardRoot() + "emppic/"
                    + DateFormat.format("yyyy-MM-dd-kk-mm-ss",
                        new Date()).toString() + ".jpg";

                File img = new File(imgPath);

                // Creates the emppic directory so the camera app can write the file.
                if (!img.exists()) {
                    File dir = img.getParentFile();
                    dir.mkdirs();
                }

                Uri uri = Uri.fromFile(img);
                Intent intent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                obj.startActivityForResult(intent, EMPJs.CAMERA_REQUEST_CODE);
            } else {
                // Without an SD card the only result is this toast, and imgPath keeps its previous
                // value.
                Toast
                    .makeText(webView.getContext(),
                        "SDCard不存在,相机功能暂时无法使用!", Toast.LENGTH_SHORT)
                    .show();
            }
        } catch (Exception exp) {
            Utils.printException(exp);
        }
    }

}
