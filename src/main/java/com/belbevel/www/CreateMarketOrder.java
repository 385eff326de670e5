/*
 * Builds a freight-market order form, prefills it from the "public_path" shared preferences, and
 * submits it through Api.createMarketOrder. After prefilling, initData starts two address lookups
 * for the logged-in account, one for the start city and one for the stop city. Each lookup keeps
 * the first address returned. The user can replace either address through AddressListActivity,
 * which answers in onActivityResult. mStartAddress and mStopAddress are shared by the lookup
 * callbacks, onActivityResult, initAddress and save, and save refuses to submit while either is
 * null. On success it sends a broadcast and closes the screen.
 */
package com.belbevel.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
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
import com.cylelio.utils.ShakeUtil;
import com.cylelio.volley.VolleyCallBack;
import com.cylelio.www.datepicker.DatePickerDialog;
import com.garvito.www.bean.AddressBean;

import java.util.Calendar;
import java.util.List;

public class CreateMarketOrder extends BasicActivity {
	private TextView mStartCityText;
	private TextView mStartNameText;
	private TextView mStopCityText;
	private TextView mStopNameText;
	private TextView mStartDateText;
	private EditText mGoodsNameText;
	private EditText mGoodsNumberText;
	private TextView mGoodsNumberUnitText;
	private String mStartCity;
	private String mStopCity;
	/**
	 * Null until a lookup or the address picker supplies it; initAddress shows a prompt instead of
	 * a name while it is null.
	 */
	private AddressBean mStartAddress;
	private AddressBean mStopAddress;
	private View mFullBtn;
	private View mSingleBtn;
	private View mHeavyBtn;
	private View mLightBtn;
	private String startProvince;
	private String stopProvince;
	/**
	 * Request codes that tell onActivityResult which of the two pickers has returned.
	 */
	private final int REQUEST_START = 0;
	private final int REQUEST_STOP = 1;
	/**
	 * Mirrors which of mFullBtn/mSingleBtn is selected; save sends it as ALL or NUMBER.
	 */
	private boolean isAll = true;
	/**
	 * Mirrors which of mHeavyBtn/mLightBtn is selected; it drives both the unit label and the
	 * WEIGHT/VOLUME value that save sends.
	 */
	private boolean isHeavyGoods = true;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_create_market_order;
	}

	@Override
	protected void findViews() {
		mStartCityText = (TextView) findViewById(R.id.tv_start_city);
		mStartNameText = (TextView) findViewById(R.id.tv_start_name);
		mStopCityText = (TextView) findViewById(R.id.tv_stop_city);
		mStopNameText = (TextView) findViewById(R.id.tv_stop_name);

		mStartDateText = (TextView) findViewById(R.id.tv_deparuetime);
		mGoodsNameText = (EditText) findViewById(R.id.tv_goods_name);
		mGoodsNumberText = (EditText) findViewById(R.id.tv_goods_number);
		mGoodsNumberUnitText = (TextView) findViewById(R.id.tv_number_unit);

		mFullBtn = findViewById(R.id.rl_full);
		mSingleBtn = findViewById(R.id.rl_number);
		mHeavyBtn = findViewById(R.id.rl_heavy);
		mLightBtn = findViewById(R.id.rl_light);

		// Preselected so the view agrees with the default isAll = true.
		mFullBtn.setSelected(true);
	}

	@Override
	protected void initData() {
		SharedPreferences sp = getSharedPreferences(
				"public_path", MODE_PRIVATE);
		mStartCity = sp.getString("START_CITY", "");
		mStopCity = sp.getString("STOP_CITY", "");
		String departureTime = sp.getString("DEPARTURE_TIME", "");
		// Only the exact stored value WEIGHT counts as heavy, so a missing key or any other value
		// selects light goods and the volume unit.
		boolean isHeavy = "WEIGHT".equals(sp.getString("GOOD_TYPE",
				""));
		String goodName = sp.getString("GOOD_NAME", "");
		String goodWeight = sp.getString("GOOD_WEIGHT", "");

		mStartCityText.setText(mStartCity);
		mStopCityText.setText(mStopCity);
		mStartDateText.setText(departureTime);
		isHeavyGoods = isHeavy;
		mHeavyBtn.setSelected(isHeavy);
		mLightBtn.setSelected(!isHeavy);
		mGoodsNumberUnitText.setText(isHeavy ? "吨" : "m³");
		mGoodsNameText.setText(goodName);
		mGoodsNumberText.setText(goodWeight);

		// Runs after the cities are read, because both lookups are keyed by mStartCity and
		// mStopCity.
		readMatchAddress();
	}

	@Override
	protected void initViews() {
		mGoodsNumberText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, handing the current text to CurstomUtils to limit its
				// decimal form.
				CurstomUtils.getInstance().setLimitDecimal(mGoodsNumberText, s,
						1, 4);
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backpress(v);
			}
		});
		findViewById(R.id.tv_start).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				completeStartAddress();
			}
		});
		findViewById(R.id.tv_stop).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				completeStopAddress();
			}
		});
		mFullBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The two buttons work as a radio pair, so clicking the one already selected
				// changes nothing.
				if (!mFullBtn.isSelected()) {
					isAll = true;
					mFullBtn.setSelected(true);
					mSingleBtn.setSelected(false);
				}
			}
		});
		mSingleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mSingleBtn.isSelected()) {
					isAll = false;
					mFullBtn.setSelected(false);
					mSingleBtn.setSelected(true);
				}
			}
		});
		mHeavyBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mHeavyBtn.isSelected()) {
					isHeavyGoods = true;
					mHeavyBtn.setSelected(true);
					mLightBtn.setSelected(false);
					mGoodsNumberUnitText.setText(isHeavyGoods ? "吨" : "m³");
				}
			}
		});
		mLightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mLightBtn.isSelected()) {
					isHeavyGoods = false;
					mHeavyBtn.setSelected(false);
					mLightBtn.setSelected(true);
					mGoodsNumberUnitText.setText(isHeavyGoods ? "吨" : "m³");
				}
			}
		});
		findViewById(R.id.ll_departuretime).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						chooseDate();
					}
				});
		findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * Checks run in a fixed order: goods name, then quantity, then start address, then stop
	 * address. The first failure shows a toast and stops the save. The departure date is sent as
	 * shown and is not checked.
	 */
	private void save() {
		final String goodName = mGoodsNameText.getText().toString().trim();
		String qty = mGoodsNumberText.getText().toString().trim();
		String deliveryTime = mStartDateText.getText().toString().trim();
		if (TextUtils.isEmpty(goodName)) {
			ShakeUtil.shake(mGoodsNameText);
			toast("请输入用户名称");
		} else if (TextUtils.isEmpty(qty)) {
			ShakeUtil.shake(mGoodsNumberText);
			toast("请输入商品数量");
		} else {
			// Both flags are turned into the literal codes the request sends.
			final String measureMethod = isAll ? "ALL" : "NUMBER";
			final String goodType = isHeavyGoods ? "WEIGHT" : "VOLUME";
			if (mStartAddress == null) {
				toast("请选择出发地");
			} else if (mStopAddress == null) {
				toast("请选择目的地");
			} else {
				// Cannot be closed by touching outside, and the callback dismisses it for both
				// success and error.
				final ProgressDialog pd = new ProgressDialog(this);
				pd.setCanceledOnTouchOutside(false);
				pd.setMessage("正在提交订单到货运市场");
				pd.show();
				Api.getInstance().createMarketOrder(goodName, goodType,
						mStartAddress.addressId, mStopAddress.addressId, qty,
						deliveryTime, measureMethod,
						new VolleyCallBack<Void>(Void.class) {

							@Override
							public void onCallBack(JsonUtils.Result<Void> result) {
								pd.dismiss();
								if (result.errorCode == JsonUtils.Result.OK) {
									toast("订单提交成功");
									// Announces the new order to any receiver registered for this
									// action before the screen closes.
									sendBroadcast(new Intent("notification_create_order_success"));
									finish();
								} else {
									// On failure the screen stays open with the entered values
									// intact, so the user can retry.
									toast(result.errorMsg);
								}
							}

						});
			}
		}
	}

	/**
	 * @Description: 选择日期
	 */
	protected void chooseDate() {
		FragmentManager fm = getSupportFragmentManager();
		// The picker opens on today's date.
		Calendar calendar = Calendar.getInstance();
		int yearT = calendar.get(Calendar.YEAR);
		int monthT = calendar.get(Calendar.MONTH);
		int dayT = calendar.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePickerDialog datePickerDialog,
							int year, int month, int day) {
						// The month index starts at 0, so it is shifted by one; month 0 and day 5
						// are shown as a text ending in .1.5.
						mStartDateText.setText(year + "." + (month + 1) + "."
								+ day);
					}
				}, yearT, monthT, dayT, false);
		datePickerDialog.setNormalDateNumTextColor(Color.parseColor("#0084ff"));
		datePickerDialog.setPassDateNumTextColorRes(R.color.light_text_color);
		datePickerDialog.setPreventMode(35);
		datePickerDialog.setPreventEnable(true);
		datePickerDialog.show(fm, "datepicker");
	}

	private void readMatchAddress() {
		// The two requests run independently, and each callback calls initAddress, so both name
		// labels refresh whichever answer arrives first.
		Api.getInstance().getAddressesByUserCode(
				DBApi.getInstance().getLoginAccount(getApplicationContext()),
				mStartCity, true, new VolleyCallBack<AddressBean>(
						AddressBean.class, VolleyCallBack.ARR) {

					@Override
					public void onCallBack(JsonUtils.Result<AddressBean> result) {
						if (result.errorCode == JsonUtils.Result.OK) {
							List<AddressBean> datas = result.getDataList();
							// An empty list leaves the address as it was, and initAddress then
							// shows the prompt if it is still null.
							if (datas.size() > 0) {
								mStartAddress = datas.get(0);
							}
							initAddress();
						} else {
							// On an error only this side's label is reset; the address field is
							// left unchanged.
							mStartNameText.setText("选择发货人");
						}

					}
				});
		Api.getInstance().getAddressesByUserCode(
				DBApi.getInstance().getLoginAccount(getApplicationContext()),
				mStopCity, false, new VolleyCallBack<AddressBean>(
						AddressBean.class, VolleyCallBack.ARR) {

					@Override
					public void onCallBack(JsonUtils.Result<AddressBean> result) {
						if (result.errorCode == JsonUtils.Result.OK) {
							List<AddressBean> datas = result.getDataList();
							if (datas.size() > 0) {
								mStopAddress = datas.get(0);
							}
							initAddress();
						} else {
							mStopNameText.setText("选择收货人");
						}
					}
				});
	}

	/**
	 * Redraws both name labels from the current address fields, showing a selection prompt for any
	 * side that is still null.
	 */
	private void initAddress() {
		if (mStartAddress != null) {
			mStartNameText.setText(mStartAddress.peopleName);
		} else {
			mStartNameText.setText("选择发货人");
		}
		if (mStopAddress != null) {
			mStopNameText.setText(mStopAddress.peopleName);
		} else {
			mStopNameText.setText("选择收货人");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null Intent, for example when the picker is left without choosing, keeps the current
		// addresses. resultCode is not checked.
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

	private void completeStartAddress() {
		// Opens the address list in selection mode for sender addresses, filtered by province and
		// city; the chosen address returns under REQUEST_START.
		startActivityForResult(
				new Intent(this, AddressListActivity.class).putExtra(
						"address_type_sender", true)
						.putExtra("is_seleted", true)
						.putExtra("province", startProvince)
						.putExtra("city", mStartCity),
				REQUEST_START);
	}

	private void completeStopAddress() {
		// Same as completeStartAddress, but for receiver addresses, returning under REQUEST_STOP.
		startActivityForResult(
				new Intent(this, AddressListActivity.class).putExtra(
						"address_type_sender", false)
						.putExtra("is_seleted", true)
						.putExtra("province", stopProvince)
						.putExtra("city", mStopCity),
				REQUEST_STOP);
	}

}
