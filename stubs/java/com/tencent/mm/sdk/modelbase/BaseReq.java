// Stand-in for the WeChat open SDK's BaseReq (com.tencent.mm.sdk), written from the project's
// calls: a request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
