/*
 * Shows one merger order and its members. initData takes the AttempterBean passed as MERGER_ORDER
 * and asks the server for it by attemperNo. The response fills the route, the departure date and
 * the settled/total amount, and initPartenerUI then builds one row per member. The first server
 * item replaces mMergerOrderBean, and that bean is what the apply button hands to
 * ApplyAddMergerOrder before this screen finishes. Addresses returned through onActivityResult are
 * kept in mStartAddress and mStopAddress and redrawn by initAddress. The server callback writes to
 * views bound in findViews, so those views must exist before the response arrives.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.AttempterBean;
import com.garvito.www.bean.OrderBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MergerOrderAreaDetailActivity extends BasicActivity implements
		View.OnClickListener {

	private AddressBean mStartAddress;

	private AddressBean mStopAddress;

	private TextView mApplyFor;

	private TextView mStartCityTv;

	private TextView mStartNameTv;

	private TextView mStopCityTv;

	private TextView mStopNameTv;

	private TextView mDepartueTimeTv;

	private TextView mSettleQualityTv;

	private TextView mFullPriceTv;

	private LinearLayout mFullPricell;

	private TextView mGoodInfoTv;

	private TextView mHintTv;

	private OrderBean mMergerDetail;

	private LinearLayout mMergerInfoll;

	/**
	 * Holds every server item after the first; initPartenerUI draws one row per entry.
	 */
	private ArrayList<AttempterBean> mergers;

	private ProgressDialog pd;

	/**
	 * Starts as the MERGER_ORDER extra. A successful load replaces it with the first server item,
	 * so every later read sees the server copy.
	 */
	private AttempterBean mMergerOrderBean;

	/**
	 * These are result codes for back(). DISBAND_MERGER has the same value as
	 * Activity.RESULT_CANCELED, so a caller that reads only the code can't tell it from a plain
	 * back press.
	 */
	protected static final int DISBAND_MERGER = 0;

	protected static final int COMPLETE_MERGER = 1;

	private String mOrderNO;

	private int mRec;

	/**
	 * The list position that back() sends as POSITION. -1 means there is none to report; the field
	 * starts at 0.
	 */
	private int mPos;

	private ColorStateList highLightColor;

	private int top;

	private int left;

	private int radiu;

	/**
	 * Request codes that onActivityResult matches to decide whether to fill the start or the stop
	 * address.
	 */
	private final int REQUEST_START = 0, REQUEST_STOP = 1;
	
	/**
	 * Decides the status area of every member row: while this is true, the area is hidden.
	 */
	private boolean mType = true;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_to_merger_order_detail;
	}

	@Override
	protected void findViews() {
		highLightColor = getResources().getColorStateList(
				R.color.white_blue_selector);
		mStartCityTv = (TextView) findViewById(R.id.tv_start_city);
		mStartNameTv = (TextView) findViewById(R.id.tv_start_name);
		mStopCityTv = (TextView) findViewById(R.id.tv_stop_city);
		mStopNameTv = (TextView) findViewById(R.id.tv_stop_name);
		mApplyFor = (TextView) findViewById(R.id.tv_applyfor);
		mDepartueTimeTv = (TextView) findViewById(R.id.tv_deparuetime);
		mSettleQualityTv = (TextView) findViewById(R.id.settle_weight);
		mFullPriceTv = (TextView) findViewById(R.id.tv_full_price);
		mFullPricell = (LinearLayout) findViewById(R.id.ll_full_price);
		mGoodInfoTv = (TextView) findViewById(R.id.ll_goodinfo);
		mHintTv = (TextView) findViewById(R.id.tv_hint);
		mMergerInfoll = (LinearLayout) findViewById(R.id.mergerinfo);
	}

	@Override
	protected void initData() {
		// Pixel sizes converted by dip2px: 8 is the vertical padding and 16 the horizontal padding
		// used in highLightView, and 40 goes to radiu.
		top = CurstomUtils.getInstance().dip2px(getApplicationContext(), 8);
		left = CurstomUtils.getInstance().dip2px(getApplicationContext(), 16);
		radiu = CurstomUtils.getInstance().dip2px(this, 40);
		Intent intent = getIntent();
		if (intent != null) {
			// Without this extra nothing is loaded, and the views keep their layout text.
			mMergerOrderBean = intent.getParcelableExtra("MERGER_ORDER");
			if (mMergerOrderBean!=null) {
				getSigleMergerOrderFromServer(mMergerOrderBean.attemperNo);
			}
		}
	}

	public void getSigleMergerOrderFromServer(String orderCode) {
		Api.getInstance().getAttemper(orderCode, new VolleyCallBack<AttempterBean>(AttempterBean.class, VolleyCallBack.ARR) {
			@Override
			public void onCallBack(JsonUtils.Result<AttempterBean> result) {
				if (result.errorCode == JsonUtils.Result.OK) {
					// The first item is the merger order, the others its members with their goods.
					List<AttempterBean> datas = result.getDataList();
					// An OK result with an empty list throws here. A single item leaves mergers
					// empty, which clears the member rows.
					mMergerOrderBean = datas.get(0);
					mStartCityTv.setText(mMergerOrderBean.startCity);
					mStopCityTv.setText(mMergerOrderBean.stopCity);
					mDepartueTimeTv.setText(getServerTime(mMergerOrderBean.deliverTime));
					// The settled part goes through formateDoubleWithTwoDig, but the total comes
					// from getGoodWeight as raw double text. For example, settleNumber 3.5 and a
					// heavy number of 10 show 3.5/10.0吨.
					mSettleQualityTv.setText(formateDoubleWithTwoDig(mMergerOrderBean.settleNumber) + "/" + getGoodWeight(mMergerOrderBean));
					// Copied into a new list so that mergers isn't left as a view backed by the
					// server's list.
					mergers = new ArrayList<AttempterBean>(datas.subList(1, datas.size()));
					initPartenerUI(mergers);
				} else {
					toast(result.errorMsg);
				}
			}
		});
	}

	public String getServerTime(String date) {
		// Drops six leading and two trailing characters and parses the rest as epoch milliseconds.
		// Null input, input shorter than eight characters, or a non-numeric middle throws. The
		// result is formatted in the device's default time zone.
		String substring = date.substring(6, date.length() - 2);
		long mi = Long.valueOf(substring);
		return DateFormat.format("yyyy年MM月dd日", new Date(mi)).toString();
	}
	@Override
	protected void initViews() {
		// The dialog can't be dismissed by tapping outside it; mergerOrderComplet and
		// disbandMergerByOrderNo both show it.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		mGoodInfoTv.setSelected(true);
		mFullPricell.setVisibility(View.GONE);
		findViewById(R.id.ll_goodinfo).setOnClickListener(this);
		findViewById(R.id.ll_apply_info).setOnClickListener(this);
		mApplyFor.setOnClickListener(this);
	}

	/**
	 * Keeps up to two decimals and drops trailing zeros: 3.0 gives 3 and 12.5 gives 12.5.
	 */
	private String formateDoubleWithTwoDig(Double value) {
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(value);
	}

	/**
	 * Returns the unit for an OrderBean: 吨 when isMeasureByHoldCar is true, otherwise 平方米.
	 */
	private String getDanWei(OrderBean orderBean) {
		return orderBean.isMeasureByHoldCar() ? "吨" : "平方米";
	}

	@SuppressLint("InflateParams")
	private void initPartenerUI(ArrayList<AttempterBean> mergers) {
		// Cleared first so that a repeated load replaces the member rows instead of adding to
		// them. An empty list leaves the area blank.
		mMergerInfoll.removeAllViews();
		if (!mergers.isEmpty()) {
			for (int i = 0; i < mergers.size(); i++) {
				// Inflated without a parent, so the item root's own layout params are ignored and
				// the MATCH_PARENT params passed to addView apply instead.
				View child = getLayoutInflater().inflate(
						R.layout.item_merger_order_ll, null);
				ImageView userLogo = (ImageView) child
						.findViewById(R.id.iv_user_logo);
				TextView srcHint = (TextView) child.findViewById(R.id.tv_src_hint);
				TextView partenerName = (TextView) child
						.findViewById(R.id.tv_partener_name);
				View statusll = child.findViewById(R.id.status_ll);
				statusll.setVisibility(mType?View.GONE:View.VISIBLE);
				TextView goodName = (TextView) child
						.findViewById(R.id.tv_good_name);
				TextView goodPay = (TextView) child
						.findViewById(R.id.tv_good_pay);
				TextView goodWeight = (TextView) child
						.findViewById(R.id.tv_good_weight);
				TextView goodType = (TextView) child
						.findViewById(R.id.tv_good_type);
				TextView hint = (TextView) child.findViewById(R.id.hint);
				TextView goodLabel = (TextView) child.findViewById(R.id.tv_good_label);
				LinearLayout statusLayout = (LinearLayout) child
						.findViewById(R.id.status_ll);
				AttempterBean mergerOrderBean = mergers.get(i);
				// Only the label, name, goods type and amount are filled. The pay and label views
				// are set to INVISIBLE, so they still take up space.
				setMergerHint(srcHint, mergerOrderBean);
				partenerName.setText(mergerOrderBean.originatorName);
				goodType.setText(getGoodType(mergerOrderBean));
				goodWeight.setText(getGoodWeight(mergerOrderBean));
				goodLabel.setVisibility(View.INVISIBLE);
				goodPay.setVisibility(View.INVISIBLE);
			
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				mMergerInfoll.addView(child, params);
			}
		}
	}

	private void highLightView(TextView v) {
		// Padding is set after the background because setting a background can replace the view's
		// padding with the drawable's padding.
		v.setBackgroundResource(R.drawable.high_light_order_shape);
		v.setTextColor(highLightColor);
		v.setPadding(left, top, left, top);
	}

	/**
	 * The checks run in order and the first match wins. The originator check uses the merger's
	 * originatorName; the applying and joined checks use the member's own originatorCode. If
	 * nothing matches, srcHint keeps its layout text.
	 */
	private void setMergerHint(TextView srcHint, AttempterBean mergerOrderBean) {
		// A member's CREATE_USER_CODE and CREATE_USER_NAME are its own; the merger's lists, which
		// each member carries, tell its part.
		if (mergerOrderBean.isOriginator(mMergerOrderBean.originatorName)) {
			srcHint.setText("发起人:");
		} else if (mergerOrderBean.isApplying(mergerOrderBean.originatorCode)) {
			srcHint.setText("申请人:");
		} else if (mergerOrderBean.isJoined(mergerOrderBean.originatorCode)) {
			srcHint.setText("拼单人:");
		}
	}

	private String getGoodWeight(AttempterBean mergerOrderBean) {
		// The number is appended as raw double text: a heavy 10 gives 10.0吨, and a light 2.5 gives
		// 2.5平方米.
		return mergerOrderBean.isHeavy() ? mergerOrderBean.number + "吨"
				: mergerOrderBean.number + "平方米";
	}

	private String getGoodType(AttempterBean mergerOrderBean) {
		return mergerOrderBean.isHeavy() ? "重货" : "轻货";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result with no data changes nothing. Any other result redraws both address rows, so
		// the row not returned shows retry text until an address arrives for it.
		if (data != null) {
			if (requestCode == REQUEST_START) {
				mStartAddress = data.getParcelableExtra("DATA");
			}
			if (requestCode == REQUEST_STOP) {
				mStopAddress = data.getParcelableExtra("DATA");
			}
			initAddress();
		}
	}

	private void initAddress() {
		if (mStartAddress != null) {
			mStartCityTv.setText(mStartAddress.city);
			mStartNameTv.setText(mStartAddress.peopleName);
		} else {
			mStartCityTv.setText("请点击重试");
			mStartNameTv.setText("请重试");
		}
		if (mStopAddress != null) {
			mStopCityTv.setText(mStopAddress.city);
			mStopNameTv.setText(mStopAddress.peopleName);
		} else {
			mStopCityTv.setText("请点击重试");
			mStopNameTv.setText("请重试");
		}
	}

	@Override
	public void onClick(View v) {
		// Only tv_applyfor has a case here; clicks from the other views that initViews registers
		// fall through the switch.
		switch (v.getId()) {
		case R.id.tv_applyfor:
			// 申请加入拼单
			if (!TextUtils.isEmpty(mOrderNO) && mRec != -1) {
				mergerOrderComplet(mOrderNO, mRec);
			}
			// The apply screen opens and this one finishes whether or not mergerOrderComplet ran.
			// It receives mMergerOrderBean: the server copy after a successful load, otherwise the
			// intent's bean.
			Intent intent = new Intent(this, ApplyAddMergerOrder.class);
			intent.putExtra("MERGER_ORDER", mMergerOrderBean);
			startActivity(intent);
			finish();
			break;

		}
	}

	private void mergerOrderComplet(String mOrderNO, int mRec) {
		pd.setMessage("拼单完成中...");
		pd.show();
	}

	/**
	 * Sends resultCode with a POSITION extra only when mPos isn't -1; otherwise it finishes
	 * without setting a result.
	 */
	private void back(int resultCode) {
		if (mPos != -1) {
			Intent data = new Intent();
			data.putExtra("POSITION", mPos);
			setResult(resultCode, data);
		}
		finish();
	}

	public void disbandMergerByOrderNo(String orderCode, int rec) {
		pd.setMessage("取消拼单中...");
		pd.show();
	}
}
