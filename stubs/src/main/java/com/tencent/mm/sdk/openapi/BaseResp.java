// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.openapi, old libammsdk layout), which
// no registry serves. The error codes are those of WeChat's public SDK documentation.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
