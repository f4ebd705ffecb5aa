// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi, old libammsdk layout), which
// no registry serves. WXAPIFactory makes it.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
