package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.belbevel.www.widget.FloatingEditText;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.AttempterBean;
import com.garvito.www.bean.OrderBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyMergerOrderDetailActivity extends BasicActivity implements
		OnClickListener {

	private ColorStateList highLightColor;
	private ArrayList<AttempterBean> mParteners = new ArrayList<AttempterBean>();

	private String mOrderNO;
	protected static final int DISBAND_MERGER = 0;
	protected static final int COMPLETE_MERGER = 1;
	private int mPos;
	private boolean mType = true;
	private TextView mStartCityTv;
	private TextView mStartNameTv;
	private TextView mStopCityTv;
	private TextView mStopNameTv;
	private TextView mDepartueTimeTv;
	private TextView mSettleQualityTv;
	private TextView mFullPriceTv;
	private TextView mApplyInfoTv;
	private LinearLayout mMergerInfoll;
	private LinearLayout mFullPricell;
	private TextView mGoodInfoTv;
	private TextView mHintTv;
	private final int REQUEST_START = 0;
	private final int REQUEST_STOP = 1;
	private AddressBean mStartAddress;
	private AddressBean mStopAddress;
	private int mRec;
	private int top;
	private int left;
	private int radiu;
	private LinearLayout mMergerWeightll;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_my_merger_order_detail;
	}

	@Override
	protected void findViews() {
		highLightColor = getResources().getColorStateList(
				R.color.white_blue_selector);

		mStartCityTv = (TextView) findViewById(R.id.tv_start_city);
		mStartNameTv = (TextView) findViewById(R.id.tv_start_name);
		mStopCityTv = (TextView) findViewById(R.id.tv_stop_city);
		mStopNameTv = (TextView) findViewById(R.id.tv_stop_name);
		mDepartueTimeTv = (TextView) findViewById(R.id.tv_deparuetime);
		mSettleQualityTv = (TextView) findViewById(R.id.settle_weight);
		mFullPriceTv = (TextView) findViewById(R.id.tv_full_price);
		mFullPricell = (LinearLayout) findViewById(R.id.ll_full_price);
		mGoodInfoTv = (TextView) findViewById(R.id.ll_goodinfo);
		mHintTv = (TextView) findViewById(R.id.tv_hint);

		mApplyInfoTv = (TextView) findViewById(R.id.ll_apply_info);
		mMergerInfoll = (LinearLayout) findViewById(R.id.mergerinfo);
		mMergerWeightll = (LinearLayout) findViewById(R.id.ll_weight_label);
	}

	@Override
	protected void initData() {
		// Pixel paddings used by highLightView(): 8dp vertical and 16dp horizontal.
		top = CurstomUtils
				.getInstance().dip2px(getApplicationContext(), 8);
		left = CurstomUtils
				.getInstance().dip2px(getApplicationContext(), 16);
		radiu = CurstomUtils.getInstance().dip2px(MyMergerOrderDetailActivity.this, 40);
		Intent intent = getIntent();
		if (intent != null) {
			// Defaults to -1 when no position was passed; back() then finishes without setting a
			// result.
			mPos = intent.getIntExtra("POSITION", -1);
			mOrderNO = intent.getStringExtra("ORDER_NO");
			getSigleMergerOrderFromServer(mOrderNO);
		}
	}

	public void getSigleMergerOrderFromServer(String orderCode) {
		final ProgressDialog pd = new ProgressDialog(MyMergerOrderDetailActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("订单加载中...");
		pd.show();
		Api.getInstance().getAttemper(orderCode, new VolleyCallBack<AttempterBean>(AttempterBean.class, VolleyCallBack.ARR) {
			@Override
			public void onCallBack(JsonUtils.Result<AttempterBean> result) {
				pd.dismiss();
				if (result.errorCode == JsonUtils.Result.OK) {
					// The first item is the merger order, the others its members with their goods.
					List<AttempterBean> datas = result.getDataList();
					AttempterBean merger = datas.get(0);
					mRec = merger.rec;
					mStartCityTv.setText(merger.startCity);
					mStopCityTv.setText(merger.stopCity);
					mDepartueTimeTv.setText(getServerTime(merger.deliverTime));
					mSettleQualityTv.setText(merger.settleNumber + "/" + getGoodWeight(merger));
					mParteners.clear();
					mParteners.addAll(datas.subList(1, datas.size()));
					initPartenerUI(mParteners);
				} else {
					toast(result.errorMsg);
				}
			}
		});
	}

	public String getServerTime(String date) {

		// Strips a 6-character prefix and a 2-character suffix, leaving epoch milliseconds; for
		// example "/Date(1400000000000)/" leaves "1400000000000". Input shorter than 8 characters
		// throws StringIndexOutOfBoundsException, and a non-numeric middle throws
		// NumberFormatException.
		String time = date.substring(6, date.length() - 2);
		
		long mi = Long.valueOf(time);
		
		// Formats in the device's default time zone, so the displayed day can differ from the
		// server's day near midnight.
		return DateFormat.format("yyyy年MM月dd日", new Date(mi)).toString();
	}

	@Override
	protected void initViews() {
		mGoodInfoTv.setSelected(true);
		mFullPricell.setVisibility(View.GONE);

		findViewById(R.id.ll_goodinfo).setOnClickListener(this);
		findViewById(R.id.ll_apply_info).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
	}

	private String getDanWei(OrderBean obj) {
		// Orders measured by whole truck use tons; all other orders use square meters.
		return obj.isMeasureByHoldCar() ? "吨" : "平方";
	}

	@SuppressLint("InflateParams")
	private void initPartenerUI(ArrayList<AttempterBean> mergers) {
		// Cleared on every call so that switching tabs rebuilds the rows instead of appending to
		// them. An empty list leaves the container empty.
		mMergerInfoll.removeAllViews();
		if (mergers.isEmpty()) {
			return;
		}
		for (int i = 0; i < mergers.size(); i++) {
			View child = getLayoutInflater().inflate(
					R.layout.item_merger_order_ll, null);
			ImageView logo = (ImageView) child
					.findViewById(R.id.iv_user_logo);
			TextView srcHint = (TextView) child
					.findViewById(R.id.tv_src_hint);
			TextView partenerName = (TextView) child
					.findViewById(R.id.tv_partener_name);
			View statusll = child.findViewById(R.id.status_ll);
			TextView goodName = (TextView) child
					.findViewById(R.id.tv_good_name);
			TextView goodPay = (TextView) child.findViewById(R.id.tv_good_pay);
			TextView goodWeight = (TextView) child
					.findViewById(R.id.tv_good_weight);
			TextView goodType = (TextView) child
					.findViewById(R.id.tv_good_type);
			TextView hint = (TextView) child.findViewById(R.id.hint);
			TextView goodLabel = (TextView) child
					.findViewById(R.id.tv_good_label);
			LinearLayout layout = (LinearLayout) child
					.findViewById(R.id.status_ll);
			// Declared final so the click listeners below capture this row's bean rather than the
			// loop index.
			final AttempterBean mergerOrderBean = mergers.get(i);
			// 如果是订单详情
			if (mType) {
				// *******订单需求 start*********//
				mMergerWeightll.setVisibility(View.VISIBLE);
				statusll.setVisibility(View.GONE);
			} else {
				// *******申请加入合单start*********//
				statusll.setVisibility(View.VISIBLE);
				TextView agreeTv = (TextView) statusll.findViewById(R.id.tv_agree);
				highLightView(agreeTv);
				agreeTv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mergerOrderBean != null)
						agreePartenerJoinMerger(mergerOrderBean);
					}
				});
				statusll.findViewById(R.id.tv_refuse).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(mergerOrderBean != null)showRefusePartenerJoin(mergerOrderBean);
					}
				});
			}
			partenerName.setText(mergerOrderBean.originatorName);
			goodType.setText(getGoodType(mergerOrderBean));
			goodWeight.setText(getGoodWeight(mergerOrderBean));
			mMergerInfoll.addView(child);
		}
	}

	/**
	 * Tells the user the server's answer; a change reloads the order and its members.
	 */
	private VolleyCallBack<AttempterBean> reloadOnSuccess() {
		return new VolleyCallBack<AttempterBean>(AttempterBean.class, VolleyCallBack.OBJ) {
			@Override
			public void onCallBack(JsonUtils.Result<AttempterBean> result) {
				toast(result.errorMsg);
				if (result.errorCode == JsonUtils.Result.OK) {
					getSigleMergerOrderFromServer(mOrderNO);
				}
			}
		};
	}

	private void agreePartenerJoinMerger(AttempterBean mergerOrderBean) {
		Api.getInstance().agreeAttemper(mOrderNO, mRec, mergerOrderBean.originatorCode, reloadOnSuccess());
	}

	protected void showRefusePartenerJoin(final AttempterBean mergerOrderBean) {

		View dialogView = getLayoutInflater().inflate(
				R.layout.alert_dialog, null);
		TextView title = (TextView) dialogView.findViewById(R.id.title);
		dialogView.findViewById(R.id.alert_message).setVisibility(View.GONE);
		final FloatingEditText mEditEt = (FloatingEditText) dialogView
				.findViewById(R.id.edit);
		addEditText(mEditEt);
		mEditEt.setHint("请输入拒绝理由");
		String defaultReason = getResources().getString(R.string.refuseJoinMergers_reason);
		mEditEt.setText(defaultReason);
		// Puts the cursor after the prefilled default reason so the user can append to it.
		mEditEt.setSelection(defaultReason.length());
		final MaterialDialog dialog = new MaterialDialog.Builder(this)
				.customView(dialogView, false).cancelable(false).build();
		dialogView.findViewById(R.id.tv_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});
		dialogView.findViewById(R.id.tv_commit).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String reason = mEditEt.getText().toString().trim();
						// Blank input after trimming only shows a toast and keeps the dialog open.
						if (TextUtils.isEmpty(reason)) {
							toast("请输入拒绝理由");
						} else {
							// The literal text "null" is rejected with a toast, but the dialog
							// still closes below.
							if (reason.equals("null")) {
								toast("非法字符串,请重新输入");
							} else {
								refusePartenerJoinMergers(
									mergerOrderBean,reason);
							}
							hideInputSoft();
							dialog.dismiss();
						}
					}
				});

		dialog.show();
	}

	private void refusePartenerJoinMergers(AttempterBean mergerOrderBean,String reason) {
		Api.getInstance().refuseAttemper(mOrderNO, mRec, mergerOrderBean.originatorCode, reason, reloadOnSuccess());
	}

	private void highLightView(TextView v) {
		v.setBackgroundResource(R.drawable.high_light_order_shape);
		v.setTextColor(highLightColor);
		// Padding is set after the background because setting a background resource can replace
		// the view's padding with the drawable's own padding.
		v.setPadding(left, top, left, top);
	}

	private String getGoodWeight(AttempterBean mergerOrderBean) {
		// For example, a heavy item with number 3 shows "3吨", and a light one shows "3平方米".
		return mergerOrderBean.isHeavy() ? mergerOrderBean.number + "吨"
				: mergerOrderBean.number + "平方米";
	}

	private String getGoodType(AttempterBean mergerOrderBean) {
		return mergerOrderBean.isHeavy() ? "重货" : "轻货";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent leaves both addresses unchanged. Otherwise both labels are refreshed, even
		// though the request code updates only one address.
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

		// A missing address shows a retry placeholder instead of stale text.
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
		switch (v.getId()) {
		case R.id.tv_cancel:
			// Both actions need a non-empty order number and an mRec other than -1.
			if (!TextUtils.isEmpty(mOrderNO) && mRec != -1) {
				disbandMergerByOrderNo(mOrderNO,mRec);
			}
			break;
		case R.id.tv_confirm:
			if (!TextUtils.isEmpty(mOrderNO) && mRec != -1) {
				mergerOrderComplet(mOrderNO,mRec);
			}
			break;
		case R.id.ll_goodinfo:
			// Exactly one tab is selected at a time; the partner rows are rebuilt for the chosen
			// tab.
			mType = true;
			mGoodInfoTv.setSelected(mType);
			mApplyInfoTv.setSelected(!mType);
			initPartenerUI(mParteners);
			break;
		case R.id.ll_apply_info:
			mType = false;
			mGoodInfoTv.setSelected(mType);
			mApplyInfoTv.setSelected(!mType);
			initPartenerUI(mParteners);
			break;
		}
	}

	private void mergerOrderComplet(String mOrderNO, int mRec) {
		final ProgressDialog pd1 = new ProgressDialog(MyMergerOrderDetailActivity.this);
		pd1.setCanceledOnTouchOutside(false);
		pd1.setMessage("拼单完成中...");
		pd1.show();
		Api.getInstance().completeAttemper(mOrderNO, mRec, backOnSuccess(pd1, COMPLETE_MERGER));
	}

	/**
	 * Dismisses the action's dialog; on success goes back with that flag, else tells the error.
	 */
	private VolleyCallBack<AttempterBean> backOnSuccess(final ProgressDialog pd, final int flag) {
		return new VolleyCallBack<AttempterBean>(AttempterBean.class, VolleyCallBack.OBJ) {
			@Override
			public void onCallBack(JsonUtils.Result<AttempterBean> result) {
				pd.dismiss();
				if (result.errorCode == JsonUtils.Result.OK) {
					back(flag);
				} else {
					toast(result.errorMsg);
				}
			}
		};
	}

	private void back(int flag) {
		if (mPos != -1) {
			Intent data = new Intent();
			data.putExtra("POSITION", mPos);
			// The position is echoed back so the caller can find the affected list item; flag
			// becomes the result code.
			setResult(flag, data);
		}
		finish();
	}

	public void disbandMergerByOrderNo(String orderCode,final int rec) {
		final ProgressDialog pd = new ProgressDialog(MyMergerOrderDetailActivity.this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("取消拼单中...");
		pd.show();
		Api.getInstance().disbandAttemper(orderCode, rec, backOnSuccess(pd, DISBAND_MERGER));
	}

}
