// Stand-in for the Alipay demo payment screen (com.alipay.sdk.pay.demo), written from the
// project's calls (MyOrderListActivity, OrderDetailFragment start it for a result). Alipay isn't
// here, so it answers unpaid: it finishes at once with RESULT_CANCELED. Only test code sets
// answerPaid; then it answers as the callers take a paid order: result 2 (with data) to the order
// detail screen ("orderdetail_topay"), which signs for the goods itself; else it signs for the
// order given in PAY_ORDER (userreceivedgoods, PAY_TYPE 2) and returns result 1 with PAYPOSITION
// and the signed order as ACCEPAMOUNTDATA.
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.elrolix.www.api.Api;
import com.garvito.www.bean.OrderBean;

public class PayDemoActivity extends Activity {
	/** Test code only: answer as paid. */
	public static boolean answerPaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent in = getIntent();
		if (!answerPaid) {
			Toast.makeText(this, "支付宝支付暂不可用", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else if (in.getBooleanExtra("orderdetail_topay", false)) {
			setResult(2, new Intent());
		} else {
			OrderBean order = in.getParcelableExtra("PAY_ORDER");
			Api.getInstance().acceptAmount(order.getOrderId(), order.getRec(), OrderBean.PAY_ZHIFUBAO,
					new VolleyCallBack<OrderBean>(OrderBean.class, 0) {
						@Override
						public void onCallBack(JsonUtils.Result<OrderBean> result) {
							if (result.errorCode == JsonUtils.Result.OK) {
								setResult(1, new Intent().putExtra("PAYPOSITION", in.getIntExtra("PAYPOSITION", 0))
										.putExtra("ACCEPAMOUNTDATA", result.getData()));
							}
							finish();
						}
					});
			return;
		}
		finish();
	}
}
