// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi, old libammsdk layout),
// which no registry serves. There is no WeChat app here: a request sent to it is kept in lastReq,
// and WeChat's answer is read from the intent WeChat starts the app's wxapi.WXEntryActivity with
// (int extra "errCode", a BaseResp.ErrCode value).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	public static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("errCode")) {
					return false;
				}
				SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
				resp.errCode = intent.getIntExtra("errCode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
