/*
 * Receives the replies that the WeChat SDK sends back to the app after a share. On creation, and
 * again for each new intent, the activity passes the intent to handleIntent on the SDK handle,
 * which calls back onReq or onResp here. onResp turns the SDK error code into a local result code,
 * passes it to ShareSDK.shareToWXBack and closes the activity.
 */
package com.selnovel.directbank.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalnolia.emp.share.ShareSDK;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * @Title: WXEntryActivity.java
 * @Package com.selnovel.directbank.wxapi
 * @Description: 分享到微信
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI mIWXAPI;// 微信api

    /**
     * Local result codes passed to ShareSDK. ERR_UNKNOWN covers every SDK code not matched in
     * onResp.
     */
    int ERR_OK = 0;//正确
    int ERR_USER_CANCEL = 1;//用户直接点击取消
    int ERR_AUTH_DENIED = 2;//用户不授权
    int ERR_UNKNOWN = -1;//其他错误

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIWXAPI = WXAPIFactory.createWXAPI(this, ShareSDK.mWXAppId, false);

        mIWXAPI.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so later getIntent calls return this intent rather than the
        // launch intent.
        setIntent(intent);
        mIWXAPI.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {

            default:
                break;
        }
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        int result;
        // Example: a cancelled share arrives as BaseResp.ErrCode.ERR_USER_CANCEL, so result is 1
        // and shareToWXBack(1) is called.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = ERR_OK;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = ERR_USER_CANCEL;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = ERR_AUTH_DENIED;
                break;
            default:
                result = ERR_UNKNOWN;
                break;
        }
        responseCallback(result);
    }

    public void responseCallback(int result) {
        ShareSDK.shareToWXBack(result);
        finish(); 
    }

}
