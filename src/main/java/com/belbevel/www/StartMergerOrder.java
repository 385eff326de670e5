/*
 * Lets the user set up a merged shipment order and submit it through Api.createAttempterOrder. The
 * order holds a pickup and a delivery address, a departure date, a goods name and amount, a heavy
 * (tonnes) or light (cubic metres) type, and the total to fill before shipping. initData prefills
 * the form from the "public_path" shared preferences and asks the server for a saved address in
 * each stored city. Picks made on the address list screen come back through onActivityResult. The
 * heavy/light choice lives only in the selected state of mHeavyTv, which getDanwei, getLabelHint
 * and getGoodType each read.
 */
package com.belbevel.www;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.cylelio.www.datepicker.DatePickerDialog;
import com.cylelio.www.widget.WheelView;
import com.cylelio.www.widgetadapter.ArrayWheelAdapter;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.AttempterBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class StartMergerOrder extends BasicActivity implements View.OnClickListener{
	/**
	 * Chosen pickup and delivery addresses. Each stays null until the server lookup in
	 * readMatchAddress or the address list screen supplies one, and submitting refuses while
	 * either is null.
	 */
	private AddressBean mStartAddress;
	private AddressBean mStopAddress;
	private TextView mStartCityTv;
	private TextView mStartNameTv;
	private TextView mStopCityTv;
	private TextView mStopNameTv;
	private TextView mDepartueTimeTv;
	private TextView mFullPriceTv;
	private LinearLayout mOrderWeightComTv;
	private LinearLayout mFullPricell;
	private TextView mOrderWeightTv;
	private TextView mOrderLabelTv;
	private TextView mHeavyTv;
	private TextView mLightTv;
	private TextView mDanweiTv;
	private TextView mDanwei2Tv;
	/**
	 * Request codes for the two address-list launches. onActivityResult uses them to decide which
	 * address the returned DATA extra replaces.
	 */
	private final int REQUEST_START = 0;
	private final int REQUEST_STOP = 1;
	private EditText mEtGoodWeight;
	private EditText mEtGoodName;
	/**
	 * Cities read from preferences. They are shown at once, used as the search key for the server
	 * address lookup, and passed as extras to the address list screen.
	 */
	private String mStartCity;
	private String mStopCity;
	/**
	 * Departure date sent with the order, written as year.month.day with months counted from 1 and
	 * no zero padding.
	 */
	private String mDateSeleted;
	private String mStartProvince;
	private String mStopProvince;
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_start_order_together;
	}

	@Override
	protected void findViews() {
		mStartCityTv = (TextView) findViewById(R.id.tv_start_city);
		mStartNameTv = (TextView) findViewById(R.id.tv_start_name);
		mStopCityTv = (TextView) findViewById(R.id.tv_stop_city);
		mStopNameTv = (TextView) findViewById(R.id.tv_stop_name);
		mDepartueTimeTv = (TextView) findViewById(R.id.tv_deparuetime);
		mFullPriceTv = (TextView) findViewById(R.id.tv_full_price);
		mOrderWeightComTv = (LinearLayout) findViewById(R.id.tv_order_weight);
		mFullPricell = (LinearLayout) findViewById(R.id.ll_full_price);
		mOrderWeightTv = (TextView) findViewById(R.id.tv_order_weight_complete);
		mOrderLabelTv = (TextView) findViewById(R.id.tv_order_weight_label);
		mHeavyTv = (TextView) findViewById(R.id.tv_heavy);
		mHeavyTv.setSelected(true);
		mLightTv = (TextView) findViewById(R.id.tv_light);
		mDanweiTv = (TextView) findViewById(R.id.tv_danwei2);
		mDanwei2Tv = (TextView) findViewById(R.id.tv_danwei3);
		mEtGoodWeight = (EditText) findViewById(R.id.et_good_weight);
		mEtGoodName = (EditText) findViewById(R.id.et_goods_name);
		addEditText(mEtGoodWeight,mEtGoodName);
	}
	@Override
	protected void initData() {
		SharedPreferences sp =  getSharedPreferences("public_path", MODE_PRIVATE);
		mStartCity = sp.getString("START_CITY", "");
		mStopCity = sp.getString("STOP_CITY", "");
		String departureTime = sp.getString("DEPARTURE_TIME", "");
		boolean isHeavy = "WEIGHT".equals(sp.getString("GOOD_TYPE", ""));
		String goodName = sp.getString("GOOD_NAME", "");
		String goodWeight = sp.getString("GOOD_WEIGHT", "");
		mStartCityTv.setText(mStartCity);
		mStopCityTv.setText(mStopCity);
		mDepartueTimeTv.setText(departureTime);
		mHeavyTv.setSelected(isHeavy);
		mLightTv.setSelected(!isHeavy);
		mEtGoodName.setText(goodName);
		mEtGoodWeight.setText(goodWeight);
		// The labels are refreshed only after the heavy/light selection is restored, because they
		// read it.
		initDanwei();
		readMatchAddress();
		// This runs last, so the departure row ends up showing today's date and mDateSeleted holds
		// it, replacing the stored DEPARTURE_TIME text set above.
		setDepartTimeDefault();
	}
	
	private void setDepartTimeDefault() {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar months start at zero, so one is added. Month index 3 becomes 4, and the string
		// reads year.4.day.
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		mDateSeleted =""+year+"."+month+"."+day;
		mDepartueTimeTv.setText(mDateSeleted+"  今天");
	}
	private void chooseDate() {
		FragmentManager fm = this.getSupportFragmentManager();
		Calendar calendar = Calendar.getInstance();
		// Today's fields are captured once. They serve both as the picker's starting date and,
		// inside the listener, as the base for measuring the gap.
		final int yearT=calendar.get(Calendar.YEAR);
		final int monthT = calendar.get(Calendar.MONTH);//月
		final int dayT=calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog newInstance = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
				// Both calendars sit at midnight, so the millisecond difference divided by one
				// day's length counts whole days. Choosing the day three after today gives 3, and
				// the row ends with 3天后.
				GregorianCalendar choose = new GregorianCalendar(year,month,day);
				GregorianCalendar today = new GregorianCalendar(yearT,monthT,dayT);
				final long MsOPerDay = 86400000l;
				long count = (choose.getTimeInMillis() - today.getTimeInMillis())/MsOPerDay;
				mDateSeleted = year+"."+(month+1)+"."+day;
				// A same-day pick is detected by comparing the fields rather than by checking that
				// count is 0.
				if (year==yearT&&monthT == month&&dayT==day) {
					mDepartueTimeTv.setText(mDateSeleted+"  今天");
				}else{
					mDepartueTimeTv.setText(mDateSeleted+"  "+count+"天后");
				}
			}
		}, yearT, monthT, dayT, false);
		newInstance.setNormalDateNumTextColor(Color.parseColor("#0084ff"));
		newInstance.setPassDateNumTextColorRes(R.color.light_text_color);
		newInstance.setPreventMode(35);
		newInstance.setPreventEnable(true);
		newInstance.show(fm, "datepicker");
	}
	@Override
	protected void initViews() {
		findViewById(R.id.rl_heavy).setOnClickListener(this);
		findViewById(R.id.rl_light).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.tv_start).setOnClickListener(this);
		findViewById(R.id.tv_stop).setOnClickListener(this);
		findViewById(R.id.ll_departuretime).setOnClickListener(this);
		// The full price row is hidden on this screen.
		mFullPricell.setVisibility(View.GONE);
		mOrderWeightComTv.setOnClickListener(this);
		// 最多两位小数，补全以"."开头的输入，去掉多余的前导0
		mEtGoodWeight.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each correction calls setText, which fires this watcher again with the corrected
				// text. That second pass changes nothing, so it stops there. For example, 3.456
				// has the dot at index 1 and three digits after it, so it is cut to index+3 = 4
				// characters, 3.45, with the cursor at the end.
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
						.subSequence(0,
								s.toString().indexOf(".") + 3);
						mEtGoodWeight.setText(s);
						mEtGoodWeight.setSelection(s.length());
					}
				}
				// A lone dot becomes 0. with the cursor placed after the dot.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					mEtGoodWeight.setText(s);
					mEtGoodWeight.setSelection(2);
				}

				// A leading 0 that is not followed by a dot is cut back to just 0, so typing 05
				// leaves 0.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						mEtGoodWeight.setText(s.subSequence(0, 1));
						mEtGoodWeight.setSelection(1);
					}
				}		
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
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
		case R.id.ll_departuretime:
			chooseDate();
			break;
		case R.id.btn_next:
			hideInputSoft();
			StartMergerOrders();
			break;
		case R.id.rl_heavy:
			mHeavyTv.setSelected(true);
			mLightTv.setSelected(false);
			// The unit labels and the target label follow the heavy or light selection, so they are
			// refreshed on every toggle.
			initDanwei();
			break;
		case R.id.rl_light:
			mHeavyTv.setSelected(false);
			mLightTv.setSelected(true);
			initDanwei();
			break;
		// Opening the total chooser needs a goods amount, because the wheel's choices start just
		// above it.
		case R.id.tv_order_weight:
			String mGoodWeight = mEtGoodWeight.getText().toString().trim();
			if (TextUtils.isEmpty(mGoodWeight)) {
				toast("请先填写货物重量");
				return;
			}
			setWeight(mGoodWeight);
		default:
			break;
		}
	}
	private void initDanwei(){
		mOrderLabelTv.setText(getLabelHint());
		mDanweiTv.setText(getDanwei());
		mDanwei2Tv.setText(getDanwei());
	}
	//获取当前选择的重量单位
	private String getDanwei(){
		return mHeavyTv.isSelected()?"吨":"立方";
	}
	//获取Label
	private String getLabelHint(){
		return mHeavyTv.isSelected()?"拼满几吨发货":"拼满几立方发货";
	}
	/**
	 * Checks run in a fixed order and stop at the first failure with a toast. The order is: name,
	 * amount, a total picked (a label still showing its placeholder counts as none), amount not
	 * above the total, then both addresses. Only then is the order sent, with the date string, the
	 * type from getGoodType and the two address ids.
	 */
	private void StartMergerOrders() {
		final String goodName = mEtGoodName.getText().toString().trim();
		final String goodWeight = mEtGoodWeight.getText().toString().trim();
		final String totalQuantity = mOrderWeightTv.getText().toString().trim();
		if (TextUtils.isEmpty(goodName)) {
			toast("请输入商品名称");
			return;
		}
		if (TextUtils.isEmpty(goodWeight)) {
			toast("请输入商品数量");
			return;
		}
		if ("点击选择重量".equals(totalQuantity)) {
			toast("请选择发货重量");
			return;
		}
		try {
			double weight = Double.parseDouble(goodWeight);
			double quantity = Double.parseDouble(totalQuantity);
			// When the amount exceeds the chosen total, the field is rewritten as total minus 1
			// and nothing is sent. An amount of 12 with a total of 10 sets the field to 9.0. A
			// value that does not parse skips this check, and submission goes on.
			if (weight>quantity) {
				mEtGoodWeight.setText(String.valueOf(quantity-1));
				toast("货重不能大于发车重量,已修改为"+(quantity-1)+getDanwei());
				return;
			}
		} catch (Exception e) {
		}
		if (mStartAddress==null) {
			toast("请选择发货地");
			return;
		}
		if (mStopAddress==null) {
			toast("请选择收货地");
			return;
		}
		// Touching outside cannot close the dialog. The callback dismisses it on success and on
		// error alike.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在提交拼单中..");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		Api.getInstance().createAttempterOrder(goodName, getGoodType(), goodWeight, totalQuantity, mDateSeleted, mStartAddress.addressId, mStopAddress.addressId, new VolleyCallBack<AttempterBean>(AttempterBean.class,VolleyCallBack.OBJ) {
			@Override
			public void onCallBack(JsonUtils.Result<AttempterBean> result) {
				if (result.errorCode==JsonUtils.Result.OK) {
					toast("创建拼单成功");
					// On success the order list opens and this screen finishes, so pressing back
					// does not return to the filled form.
					startActivity(new Intent(StartMergerOrder.this, MyAttempterOrderActivity.class));
					finish();
				}else{
					toast(result.errorMsg);
				}
				pd.dismiss();
			}
		});
	}
	//获取货物类型
	public String getGoodType(){
		return mHeavyTv.isSelected()?"WEIGHT":"VOLUME";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
	/**
	 * A missing address puts the placeholder in its name row and leaves the city row with whatever
	 * it already showed, which at first is the stored city.
	 */
	private void initAddress() {
		if (mStartAddress != null) {
			mStartCityTv.setText(mStartAddress.city);
			mStartNameTv.setText(mStartAddress.peopleName);
		}else{
			mStartNameTv.setText("点击选择");
		}
		if (mStopAddress!=null) {
			mStopCityTv.setText(mStopAddress.city);
			mStopNameTv.setText(mStopAddress.peopleName);
		}else{
			mStopNameTv.setText("点击选择");
		}
	}
	private void readMatchAddress() {
		// The start and stop lookups run independently and may finish in either order. Each one
		// takes only the first match for its city, unless the user has already picked one.
		// initAddress redraws both rows, so the order does not matter. An empty list or a failed
		// call leaves that address null.
		Api.getInstance().getAddressesByUserCode(DBApi.getInstance().getLoginAccount(getApplicationContext()),mStartCity, true, new VolleyCallBack<AddressBean>(AddressBean.class, VolleyCallBack.ARR) {
			@Override
			public void onCallBack(JsonUtils.Result<AddressBean> result) {
				if (result.errorCode==JsonUtils.Result.OK) {
					List<AddressBean> datas = result.getDataList();
					if (datas.size()>0 && mStartAddress == null) {
						mStartAddress = datas.get(0);
						initAddress();
					}
				}
			} 
		});
		Api.getInstance().getAddressesByUserCode(DBApi.getInstance().getLoginAccount(getApplicationContext()),mStopCity, false, new VolleyCallBack<AddressBean>(AddressBean.class, VolleyCallBack.ARR) {
			@Override
			public void onCallBack(JsonUtils.Result<AddressBean> result) {
				if (result.errorCode==JsonUtils.Result.OK) {
					List<AddressBean> datas = result.getDataList();
					if (datas.size()>0 && mStopAddress == null) {
						mStopAddress = datas.get(0);
						initAddress();
					}
				}
			} 
		});
	}
	private void completeStartAddress() {
		// Opens the address list in selection mode for the pickup side and its city. The pick
		// returns under REQUEST_START.
		startActivityForResult(new Intent(this, AddressListActivity.class)
		.putExtra("address_type_sender", true)
		.putExtra("is_seleted", true)
		.putExtra("province", mStartProvince)
		.putExtra("city", mStartCity)
		, REQUEST_START);
	}
	private void completeStopAddress() {
		startActivityForResult(new Intent(this, AddressListActivity.class)
		.putExtra("address_type_sender", false)
		.putExtra("is_seleted", true)
		.putExtra("province", mStopProvince)
		.putExtra("city", mStopCity)
		, REQUEST_STOP);
	}
	/**
	 * Wheel position last confirmed. It starts at 0 and lasts as long as this activity, and the
	 * next opening of the dialog starts the wheel there.
	 */
	private int lastWeightIndex;
	private void setWeight(String mGoodWeight) {
		ArrayList<Integer> mStartNums = new ArrayList<Integer>();
		try {
			// Choices run from the whole part of the weight +1 to 38. For example, a weight of 5
			// (or 5.25) gives 6 through 38, which is 33 items. A weight of 38 or more adds nothing,
			// and the wheel is empty.
			int mWeight = (int) Double.parseDouble(mGoodWeight);
			for (int i = mWeight+1; i <= 38; i++) {
				mStartNums.add(i);
			}
		} catch (Exception e) {
		}
		// The choices are turned into strings for the wheel adapter. A weight that does not parse
		// leaves both the list and the wheel empty.
		final String[] mWeight = new String[mStartNums.size()];
		for (int i = 0; i < mWeight.length; i++) {
			mWeight[i] = String.valueOf(mStartNums.get(i));
		}
		final Dialog weightDialog = new Dialog(this, R.style.dialog_style);
		View view = getLayoutInflater().inflate(R.layout.dialog_choose_weight, null);
		final WheelView weightWheel = (WheelView) view.findViewById(R.id.id_weight);
		weightWheel.setDrawShadows(false);
		TextView mCancelTextView = (TextView) view.findViewById(R.id.tv_cancel);
		TextView mSureTextView = (TextView) view.findViewById(R.id.tv_commit);

		ArrayWheelAdapter<String> arrayWheelAdapter = new ArrayWheelAdapter<String>(this, mWeight);
		weightWheel.setViewAdapter(arrayWheelAdapter);
		weightWheel.setVisibleItems(5);
		
		weightWheel.setCurrentItem(lastWeightIndex);

		mCancelTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weightDialog.dismiss();
			}
		});
		mSureTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is saved only on confirm. Cancelling keeps the previous choice, and an
				// empty wheel has nothing to confirm.
				if (mWeight.length > 0) {
					lastWeightIndex = weightWheel.getCurrentItem();
					mOrderWeightTv.setTextColor(Color.BLACK);
					mOrderWeightTv.setText(mWeight[lastWeightIndex]);
				}
				weightDialog.dismiss();
			}
		});

		// The dialog content takes 7/10 of getDeviceWidth(), 756 for a width of 1080, and the full
		// height.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getDeviceWidth()*7/10, ViewGroup.LayoutParams.MATCH_PARENT);
		weightDialog.addContentView(view, params );
		// Touching outside dismisses the dialog the same way Cancel does, keeping the previous
		// choice.
		weightDialog.setCanceledOnTouchOutside(true);
		weightDialog.show();
	}
}
