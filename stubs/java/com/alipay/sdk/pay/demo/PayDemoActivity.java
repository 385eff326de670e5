// Stand-in for the Alipay demo payment screen (com.alipay.sdk.pay.demo), written from the
// project's calls (MyOrderListActivity, OrderDetailFragment start it for a result). Alipay isn't
// here, so it answers unpaid: it finishes at once with RESULT_CANCELED. Only test code sets
// answerPaid; then it answers as the callers take a paid order: result 2 (with data) to the order
// detail screen ("orderdetail_topay"), else result 1 with PAYPOSITION and the order given in
// PAY_ORDER as ACCEPAMOUNTDATA.
package com.alipay.sdk.pay.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.Toast;

public class PayDemoActivity extends Activity {
	/** Test code only: answer as paid. */
	public static boolean answerPaid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		if (!answerPaid) {
			Toast.makeText(this, "支付宝支付暂不可用", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		} else if (in.getBooleanExtra("orderdetail_topay", false)) {
			setResult(2, new Intent());
		} else {
			Parcelable order = in.getParcelableExtra("PAY_ORDER");
			setResult(1, new Intent().putExtra("PAYPOSITION", in.getIntExtra("PAYPOSITION", 0))
					.putExtra("ACCEPAMOUNTDATA", order));
		}
		finish();
	}
}
