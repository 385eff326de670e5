package com.belbevel.Util;

import android.content.Context;

import com.belbevel.www.weixin.PayConstants;
import com.cylelio.utils.CurstomUtils;
import com.elrolix.www.api.Md5Enctypt;
import com.garvito.www.bean.OrderBean;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付: hands an order's payment to WeChat. WeChat's answer comes back to the paying screen
 * through onNewIntent with the boolean extra "WEIXINPAY_SUCCESS".
 */
public final class PayUtils {

	private static PayUtils payUtils = new PayUtils();

	private PayUtils() {
	}

	public static PayUtils getInstance() {
		return payUtils;
	}

	/**
	 * Sends a signed pay request for the order (its ORDER_NO as the trade number, its id also in
	 * extData), or tells the user that WeChat is missing.
	 */
	public void weixinPay(Context context, OrderBean order) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, PayConstants.APP_ID);
		api.registerApp(PayConstants.APP_ID);
		if (!api.isWXAppInstalled()) {
			CurstomUtils.getInstance().showToast(context, "未安装微信或者不是最新的微信版本，请更新微信后重试！");
			return;
		}
		PayReq req = new PayReq();
		req.appId = PayConstants.APP_ID;
		req.partnerId = PayConstants.MCH_ID;
		req.prepayId = order.getOrderId();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = UUID.randomUUID().toString().replace("-", "");
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		req.extData = order.getOrderId();
		// The parameters in key order, then the API key; MD5 in upper case.
		String content = "appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package="
				+ req.packageValue + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId
				+ "&timestamp=" + req.timeStamp + "&key=" + PayConstants.API_KEY;
		req.sign = Md5Enctypt.Md5(content).toUpperCase();
		api.sendReq(req);
	}
}
