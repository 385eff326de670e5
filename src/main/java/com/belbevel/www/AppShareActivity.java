/*
 * Shares a fixed web page to the WeChat timeline when the user taps the share button, using the
 * WeChat SDK. stepToWeixinShareApp registers the app ID, checks that WeChat is installed, builds
 * the page message with a thumbnail and sends it.
 */
package com.belbevel.www;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.elrolix.www.basic.BasicActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Description 微信分享
 */
public class AppShareActivity extends BasicActivity {

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	@Override
	protected int getLayoutResId() {
		return R.layout.share_window;
	}

	@Override
	protected void findViews() {
		findViewById(R.id.weixin_friend).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stepToWeixinShareApp();
					}
				});
	}

	protected void stepToWeixinShareApp() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
		api.registerApp(WX_APP_ID);
		boolean wxAppInstalled = api.isWXAppInstalled();
		// Stops with a toast, sending nothing, if the SDK reports WeChat as not installed.
		if(!wxAppInstalled){
			toast("未安装微信或者不是最新的微信版本，请更新微信后重试！");
		}else{
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://appapi.example-shop.example/home/magazine";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "示例平台_管理驱动营销，做最专业的石材互联网商业圈";
			msg.description = "示例平台_管理驱动营销，做最专业的石材互联网商业圈";
			try {
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.wx_share);
				// Scales the icon to 80x80 for the thumbnail and then recycles the full-size
				// bitmap; any failure here is printed and the page is shared without a thumbnail.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 80, 80, true);
				bmp.recycle();
				msg.setThumbImage(thumbBmp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("web");
			req.message = msg;
			// WXSceneTimeline posts to Moments rather than to a chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		}
	}

	private String buildTransaction(final String type) {
		// Appends the current millisecond time to the type, for example "web" followed by the
		// timestamp, so each request gets a distinct transaction string; a null type gives the
		// timestamp alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

	}

}
