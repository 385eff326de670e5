/*
 * Lets the user ask to join an existing merged shipment order by entering goods details and
 * choosing sender and receiver addresses. initData copies the route, departure time and goods type
 * from the "MERGER_ORDER" extra, and readMatchAddress then pre-fills addresses from the server for
 * the two cities. The address rows open AddressListActivity in selection mode, and the next button
 * validates the form, calls joinAttemper and broadcasts the returned order before finishing.
 */
package com.belbevel.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.AttempterBean;

import java.util.List;

/**
 * Description 申请并入拼单页
 */
public class ApplyAddMergerOrder extends BasicActivity implements View.OnClickListener {

	private TextView mStartCityTv, mStartNameTv, mStopCityTv, mStopNameTv, mDepartueTimeTv, mGoodTypeTv;
	private TextView mDanweiTv;
	private EditText mEtGoodWeight, mEtGoodName;
	private EditText mGoodHintEt;
	private TextView mLightTv, mHeavyTv;
	private String mGoodType;
	private String mStartCity, mStopCity;
	private String mStartProvince, mStopProvince;
	/**
	 * The order being joined; its rec and attemperNo are sent back with the join request.
	 */
	private AttempterBean mMergerOrderBean;
	private String mOrderCode;
	/**
	 * Chosen or auto-filled addresses; both must be non-null before a join is sent, and their
	 * addressIds are what the server receives.
	 */
	private AddressBean mStartAddress,mStopAddress;
	
	/**
	 * Request codes that route AddressListActivity results to the sender (0) or receiver (1)
	 * address.
	 */
	private final int REQUEST_START = 0;
	private final int REQUEST_STOP = 1;
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_apply_add_merger_order;
	}

	@Override
	protected void findViews() {
		mStartCityTv = (TextView) findViewById(R.id.tv_start_city);
		mStartNameTv = (TextView) findViewById(R.id.tv_start_name);
		mStopCityTv = (TextView) findViewById(R.id.tv_stop_city);
		mStopNameTv = (TextView) findViewById(R.id.tv_stop_name);
		mDepartueTimeTv = (TextView) findViewById(R.id.tv_deparuetime);
		
		mGoodTypeTv = (TextView) findViewById(R.id.tv_good_type);
		mEtGoodWeight = (EditText) findViewById(R.id.et_good_weight);
		mGoodHintEt = (EditText) findViewById(R.id.et_good_hint);
		mEtGoodName = (EditText) findViewById(R.id.et_goods_name);
		
		addEditText(mEtGoodWeight , mGoodHintEt , mEtGoodName);
		mDanweiTv = (TextView) findViewById(R.id.tv_danwei3);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		if(intent != null) {
			// The city labels set below show the order's cities until initAddress overwrites them
			// with an address.
			mMergerOrderBean = intent.getParcelableExtra("MERGER_ORDER");
			mStartCity = mMergerOrderBean.startCity;
			
			mStopCity = mMergerOrderBean.stopCity;
			
			mStartProvince = mMergerOrderBean.startProvince;
			mStopProvince = mMergerOrderBean.stopProvince;
			
			String startDate = mMergerOrderBean.deliverTime;
			mGoodType = mMergerOrderBean.goodsType;
			mOrderCode= mMergerOrderBean.attemperNo;
			
			mStartCityTv.setText(mStartCity);
			mStopCityTv.setText(mStopCity);
			mDanweiTv.setText(getDanwei());
			mDepartueTimeTv.setText(CurstomUtils.getInstance().getServerTime(startDate));
			mGoodTypeTv.setText(getGoodType());
		}
		
		// Started after the cities are set, because both lookups filter by them.
		readMatchAddress();
	}
	
	private String getGoodType () {
		// Only the exact string "WEIGHT" means heavy goods (重货); an empty or any other value shows
		// light goods (轻货).
		return (TextUtils.isEmpty(mGoodType))
				? "轻货"
				: ("WEIGHT".equals(mGoodType)) ? "重货" : "轻货";
	}

	private String getDanwei() {
		// The unit follows the same rule: "WEIGHT" gives tonnes (吨), anything else square metres
		// (平方米).
		return (TextUtils.isEmpty(mGoodType))
				? "平方米"
				: ("WEIGHT".equals(mGoodType)) ? "吨" : "平方米";
	}

	@Override
	protected void initViews() {
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.tv_start).setOnClickListener(this);
		findViewById(R.id.tv_stop).setOnClickListener(this);
		
		mEtGoodWeight.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after each change, so typed and pasted text both pass through
				// setLimitDecimal with 4 and 2.
				CurstomUtils.getInstance().setLimitDecimal(mEtGoodWeight, s,4,2);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_start:
			completeStartAddress();
			break;
		case R.id.tv_stop:
			completeStopAddress();
			break;
		case R.id.btn_next:
			// Hides the soft keyboard first, whether or not the form then passes.
			hideInputSoft();
			ApplyJoinMergerOrders();
			break;
		}
	}

	private void ApplyJoinMergerOrders() {
		String goodName = mEtGoodName.getText().toString().trim();
		String goodWeight = mEtGoodWeight.getText().toString().trim();
		String goodHint = mGoodHintEt.getText().toString().trim();
		// Checks run in the order name, quantity, sender, receiver; only the first missing item is
		// reported, and no request is sent.
		if (TextUtils.isEmpty(goodName)) {
			toast("请输入商品名称");
		} else if (TextUtils.isEmpty(goodWeight)) {
			toast("请输入商品数量");
		} else if (mStartAddress==null) {
			toast("请选择发货地");
		} else if (mStopAddress==null) {
			toast("请选择收货地");
		} else {
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("正在加入拼单中..");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			// Sends the order code and rec together with the goods fields and the two address IDs;
			// mGoodType comes from the order, not from user input.
			Api.getInstance().joinAttemper(mOrderCode, mMergerOrderBean.rec, goodName, goodWeight, mGoodType, goodHint,
					mStartAddress.addressId, mStopAddress.addressId, new VolleyCallBack<AttempterBean>(AttempterBean.class, VolleyCallBack.OBJ) {
				@Override
				public void onCallBack(JsonUtils.Result<AttempterBean> result) {
					pd.dismiss();
					if (result.errorCode == JsonUtils.Result.OK) {
						toast("申请成功,等待发起人审批");
						// Broadcasts the returned order under "MERGER_ORDER" with action
						// MERGERORDERJOIN before closing.
						sendBroadcast(new Intent(OrderConstants.MERGERORDERJOIN).putExtra("MERGER_ORDER", result.getData()));
						finish();
					} else {
						toast(result.errorMsg);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned address refreshes both rows, so an address that is still null shows the
		// retry text.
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
		// A null address shows the retry placeholders instead of keeping the order's city.
		if(mStartAddress != null) {
			mStartCityTv.setText(mStartAddress.city);
			mStartNameTv.setText(mStartAddress.peopleName);
		}else {
			mStartCityTv.setText("请点击重试");
			mStartNameTv.setText("请重试");
		}
		if(mStopAddress != null) {
			mStopCityTv.setText(mStopAddress.city);
			mStopNameTv.setText(mStopAddress.peopleName);
		}else {
			mStopCityTv.setText("请点击重试");
			mStopNameTv.setText("请重试");
		}
	}
	
	/**
	 * Two independent requests, one for the sender and one for the receiver, may finish in either
	 * order. Each takes the first address for its city, unless the user has already picked one.
	 * A failed or empty lookup leaves that address unchanged.
	 */
	private void readMatchAddress(){
		// No progress dialog is shown, so the form stays usable while these load.
		Api.getInstance().getAddressesByUserCode(DBApi.getInstance().getLoginAccount(getApplicationContext()),
				mStartCity, true, new VolleyCallBack<AddressBean>(AddressBean.class , VolleyCallBack.ARR) {
					@Override
					public void onCallBack(JsonUtils.Result<AddressBean> result) {
						if(result.errorCode == JsonUtils.Result.OK) {
							List<AddressBean> datas = result.getDataList();
							if(datas.size()>0 && mStartAddress == null){
								mStartAddress = datas.get(0);
								initAddress();
							}
						}
					};
				});
		
		Api.getInstance().getAddressesByUserCode(DBApi.getInstance().getLoginAccount(getApplicationContext()),
				mStopCity, false, new VolleyCallBack<AddressBean>(AddressBean.class , VolleyCallBack.ARR) {
					@Override
					public void onCallBack(JsonUtils.Result<AddressBean> result) {
						if(result.errorCode == JsonUtils.Result.OK) {
							List<AddressBean> datas = result.getDataList();
							if(datas.size()>0 && mStopAddress == null){
								mStopAddress = datas.get(0);
								initAddress();
							}
						}
					};
				});
	}
	
	private void completeStartAddress () { //选择发货地址
		// Opens the list in selection mode for sender addresses in the order's start city; the
		// choice returns under REQUEST_START.
		startActivityForResult(new Intent(this, AddressListActivity.class).
				putExtra(AddressListActivity.ADDRESS_TYPE_SENDER,true).
				putExtra(AddressListActivity.IS_SELETED, true).
				putExtra(AddressListActivity.PROVINCE, mStartProvince).
				putExtra(AddressListActivity.CITY, mStartCity),
				REQUEST_START);
	}
	
	private void completeStopAddress () { //选择收货地址
		// Does the same for receiver addresses in the order's stop city, returning under
		// REQUEST_STOP.
		startActivityForResult(new Intent(this, AddressListActivity.class).
				putExtra(AddressListActivity.ADDRESS_TYPE_SENDER, false).
				putExtra(AddressListActivity.IS_SELETED, true).
				putExtra(AddressListActivity.PROVINCE, mStopProvince).
				putExtra(AddressListActivity.CITY, mStopCity),
				REQUEST_STOP);
	}
	
}
