/*
 * Runs each share function from Lua on a freshly started app and checks what it hands on. WeChat
 * gets a request captured in WXAPIFactory.lastReq, and its answer comes back through
 * WXEntryActivity as a toast. QQ starts an activity whose data URI the QZone web view loads. Sina
 * authorizes through a web view, takes its token from the redirect, and then posts, which is
 * recorded in Weibo.statuses and Sina.ss.
 */
package com.zalnolia.emp.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.selnovel.directbank.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalnolia.emp.share.QZoneShareActivity;
import com.zalnolia.emp.share.SinaShare;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import weibo.sina.Sina;
import weibo.sina.Weibo;
import weibo.sina.WebOauth;

/** Sharing from Lua to WeChat, QQ/QZone and Sina Weibo; WeChat's answer. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Returns once startApp has shown the start page, so the share object is ready for Lua.
     */
    static MainActivity startWithShare() throws Exception {
        return MainActivityTest.startApp();
    }

    @Test
    public void weChatGetsThePageAndItsAnswerIsShown() throws Exception {
        startWithShare();
        // These tests count a null result from loadString as a Lua chunk that ran without error.
        assertNull(MainActivity.mEmpLua.loadString("share:shareToWX('Rates', 'New rates', 'http://127.0.0.1:4002/rates')"));
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals("Rates", req.message.title);
        assertEquals("New rates", req.message.description);
        assertEquals("http://127.0.0.1:4002/rates", req.message.mediaObject.webpageUrl);
        // shareToWX sends to the chat scene; shareToWXF, below, differs only in sending to the
        // timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertTrue(req.message.thumbData.length > 0);
        assertNull(MainActivity.mEmpLua.loadString("share:shareToWXF('Rates', 'New rates', 'http://127.0.0.1:4002/rates')"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

        // WeChat answers through the app's WXEntryActivity, which reports and closes.
        Intent answer = new Intent().putExtra("errCode", BaseResp.ErrCode.ERR_OK);
        // Only create() runs, which is enough for the activity to read errCode, show its toast and
        // finish.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        answer.putExtra("errCode", BaseResp.ErrCode.ERR_USER_CANCEL);
        // The same intent is reused with errCode overwritten, so ERR_USER_CANCEL has to give the
        // failure toast.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqAndSinaOpenTheirPages() throws Exception {
        MainActivity activity = startWithShare();
        assertNull(MainActivity.mEmpLua.loadString("share:shareToQQ('Rates', 'New rates', 'http://127.0.0.1:4002/rates')"));
        Intent qzone = shadowOf(activity).getNextStartedActivity();
        Uri page = qzone.getData();
        // The share text travels as the url, title and desc query parameters of the started
        // intent's data URI.
        assertEquals("http://127.0.0.1:4002/rates", page.getQueryParameter("url"));
        assertEquals("Rates", page.getQueryParameter("title"));
        assertEquals("New rates", page.getQueryParameter("desc"));
        QZoneShareActivity shareQZone = Robolectric.buildActivity(QZoneShareActivity.class, qzone).create().get();
        WebView shown = MainActivityTest.find(shareQZone.getWindow().getDecorView(), WebView.class);
        assertEquals(page.toString(), shadowOf(shown).getLastLoadedUrl());

        // Sina: the Sina view asks Weibo to authorize the app; Weibo's answer sets the token.
        SinaShare.CONSUMER_KEY = "appkey";
        // CONSUMER_KEY is set before the share starts so that the authorize URL carries it as
        // client_id.
        assertNull(MainActivity.mEmpLua.loadString("share:shareToSina('Rates', 'New rates', 'http://127.0.0.1:4002/rates')"));
        Intent sina = shadowOf(activity).getNextStartedActivity();
        SinaShare shareSina = Robolectric.buildActivity(SinaShare.class, sina).create().get();
        assertEquals("http://127.0.0.1:4002/rates", Sina.link);
        WebOauth oauth = MainActivityTest.find(shareSina.getWindow().getDecorView(), WebOauth.class);
        Uri authorize = Uri.parse(shadowOf(oauth).getLastLoadedUrl());
        assertEquals("appkey", authorize.getQueryParameter("client_id"));
        String redirect = authorize.getQueryParameter("redirect_uri");
        // This acts as Weibo's redirect: the client reads access_token from the fragment and then
        // removes the OAuth view from its parent.
        shadowOf(oauth).getWebViewClient().shouldOverrideUrlLoading(oauth, redirect + "#access_token=T1&expires_in=3600");
        assertEquals("T1", Weibo.getInstance().getAccessToken().getToken());
        assertNull(oauth.getParent());

        // Signed in, the Sina view posts the share once; the answer marks it in Sina.ss.
        String key = "New rates" + "http://127.0.0.1:4002/rates" + "Rates";
        // The post finishes off the main thread, so this polls for up to 500 × 10 ms = 5 s. The
        // key joins description, link and title with no separators.
        for (int i = 0; i < 500 && !Sina.ss.contains(key); i++) {
            Thread.sleep(10);
        }
        // A single entry shows that the share was posted exactly once.
        assertEquals(Arrays.asList("Rates New rates http://127.0.0.1:4002/rates"), Weibo.statuses);
        assertEquals(Arrays.asList(key), Sina.ss);
    }
}
