// Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.openapi, old libammsdk
// layout), which no registry serves: a web page to share.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
