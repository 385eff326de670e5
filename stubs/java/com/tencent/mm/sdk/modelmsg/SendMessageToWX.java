// Stand-in for the WeChat open SDK's SendMessageToWX (com.tencent.mm.sdk), written from the
// project's calls: a request to share a message to a chat or to Moments, and its answer.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {
	private SendMessageToWX() {
	}

	public static class Req extends BaseReq {
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}

	public static class Resp extends BaseResp {
		public static final int TYPE = 2;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
