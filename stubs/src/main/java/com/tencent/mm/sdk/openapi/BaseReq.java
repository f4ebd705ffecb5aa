// Stand-in for the WeChat SDK's BaseReq (com.tencent.mm.sdk.openapi, old libammsdk layout), which
// no registry serves.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
