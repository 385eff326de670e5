// Stand-in for the WeChat open SDK's WXWebpageObject (com.tencent.mm.sdk), written from the
// project's calls: a web page to share, by URL.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}
