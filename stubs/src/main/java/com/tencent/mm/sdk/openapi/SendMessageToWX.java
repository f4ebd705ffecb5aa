// Stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi, old libammsdk
// layout), which no registry serves: a message for a chat (session) or the timeline (moments).
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0;
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}

	public static class Resp extends BaseResp {
	}
}
