/*
 * Shows the confirmation screen for sending a freight order to a chosen driver, then submits it.
 * initData reads the order, driver and goods values from the Intent, then asks the server for the
 * first sender and receiver address in each city. initViews fills in the price preview and sets up
 * the click handlers, so it depends on mDriver and goodsWeight having been set by initData. The
 * startAddress and stopAddress fields can be written by the network callbacks, by the address
 * picker result, or by both, and initAddress redraws them each time. Submitting either reassigns
 * the driver on an existing order or creates a new one; on success it opens the order detail
 * screen and sends a broadcast.
 */
package com.belbevel.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.DriverCompatBean;
import com.garvito.www.bean.OrderBean;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 已完成的下单界面
 */
public class CompletedOrderActivity extends BasicActivity {

	/**
	 * 已有的订单
	 */
	private OrderBean mOrder;
	/**
	 * 司机信息
	 */
	private DriverCompatBean mDriver;

	/**
	 * 收发货及订单信息
	 */
	private TextView mSenderNameText, mSenderMobileText, mSenderAddressText,
			mArriverNameText, mArriverMobileText, mArriverAddressText,
			mWeightLabelText, mDateText, mStartNoData, mStopNoData,
			mHowToPayText, mCarNumText;

	private View mStartDetail, mStopDetail;// 地址布局
	/**
	 * Divisor for the whole-truck count of heavy goods: trucks = ceil(tons / 38).
	 */
	private static final int FULL_WEIGHT = 38;// 一车 多少吨
	/**
	 * Divisor for light goods: 80 m³ / 75 = 1.07, which rounds up to 2 trucks.
	 */
	private static final int FULL_VOLUME = 75;// 一车 多少方
	/**
	 * Request codes tell onActivityResult which address, sender or receiver, the picker result
	 * belongs to.
	 */
	private static final int REQUEST_START = 0;
	private static final int REQUEST_STOP = 1;

	// 模式 包车 折合
	private View mFullView, mNumberView;// 车辆类型--折合车 和 包车
	private String goodsWeight;// 吨 或 方
	private String goodsName;
	private String startDate;// 发货日期
	private String startCity;
	private String stopCity;
	private String startProvince;
	private String stopProvince;
	private AddressBean startAddress, stopAddress;

	private boolean isHeavyGoods = true;// true 重货 false 轻货

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_new_order_details;
	}

	@Override
	protected void findViews() {
		mSenderNameText = (TextView) findViewById(R.id.tv_sender);
		mSenderMobileText = (TextView) findViewById(R.id.tv_sender_mobile);
		mSenderAddressText = (TextView) findViewById(R.id.tv_sender_address);
		mArriverNameText = (TextView) findViewById(R.id.tv_arriver);
		mArriverMobileText = (TextView) findViewById(R.id.tv_arriver_mobile);
		mArriverAddressText = (TextView) findViewById(R.id.tv_arriver_address);
		mWeightLabelText = (TextView) findViewById(R.id.tv_weight_label);
		mDateText = (TextView) findViewById(R.id.tv_date);

		mStartDetail = findViewById(R.id.rl_start_detail);
		mStopDetail = findViewById(R.id.rl_stop_detail);
		mStartNoData = (TextView) findViewById(R.id.tv_nostart);
		mStopNoData = (TextView) findViewById(R.id.tv_nostop);

		mFullView = findViewById(R.id.rl_full);
		// Whole-truck mode starts selected, and the first preview in initViews reads this state.
		mFullView.setSelected(true);
		mNumberView = findViewById(R.id.rl_number);

		mHowToPayText = (TextView) findViewById(R.id.tv_how_to_pay);
		mCarNumText = (TextView) findViewById(R.id.tv_car_number);
	}

	@Override
	protected void initData() {
		Intent intent = this.getIntent();
		mOrder = intent.getParcelableExtra("order");
		mDriver = intent.getParcelableExtra("DRIVER");
		// When the extra is missing, the goods are treated as heavy (tons).
		isHeavyGoods = intent.getBooleanExtra("is_heavy_goods", true);
		goodsName = intent.getStringExtra("goods_name");

		// An existing order supplies weight, date and cities but no provinces, so the address
		// picker is then given null provinces.
		if (mOrder != null) {
			// goodsWeight has to parse as a number, because getCarNumber, getPreviewAmount and
			// initViews all pass it to Double.valueOf.
			goodsWeight = mOrder.getWeight() + "";
			startDate = formate(mOrder.getDeliveryTime());
			startCity = mOrder.getSrcAddressCity();
			stopCity = mOrder.getDesAddressCity();
		} else {
			goodsWeight = intent.getStringExtra("goods_weight_info");
			startDate = intent.getStringExtra("start_date");
			startCity = intent.getStringExtra("start_city");
			stopCity = intent.getStringExtra("stop_city");
			startProvince = intent.getStringExtra("start_province");
			stopProvince = intent.getStringExtra("stop_province");
		}
		// Both lookups run asynchronously, so their results can arrive after initViews has already
		// drawn placeholders.
		readMatchAddress();
	}

	/**
	 * Removes 6 leading and 2 trailing characters and reads the rest as epoch milliseconds. For
	 * example, "/Date(1234567890123)/" becomes "1234567890123". Shorter or non-numeric input
	 * throws an exception.
	 */
	private String formate(String deliveryTime) {
		String time = deliveryTime.substring(6, deliveryTime.length() - 2);
		long mi = Long.valueOf(time);
		return DateFormat.format("yyyy.MM.dd", new Date(mi)).toString();
	}

	/**
	 * Each request keeps only the first address returned. An empty list leaves the field null and
	 * the placeholder in place. Because initAddress redraws both halves, an error text set by one
	 * callback is replaced by the generic prompt if the other callback later succeeds while that
	 * address is still null.
	 */
	private void readMatchAddress() {
		Api.getInstance().getAddressesByUserCode(
				DBApi.getInstance().getLoginAccount(getApplicationContext()),
				startCity, true,
				new VolleyCallBack<AddressBean>(AddressBean.class, VolleyCallBack.ARR) {
					@Override
					public void onCallBack(
							JsonUtils.Result<AddressBean> result) {
						if (result.errorCode == JsonUtils.Result.OK) {
							List<AddressBean> datas = result.getDataList();
							if (datas.size() > 0) {
								CompletedOrderActivity.this.startAddress = datas.get(0);
								CompletedOrderActivity.this.initAddress();
							}
						} else {
							CompletedOrderActivity.this.toast(result.errorMsg);
							mStartNoData.setText("读取发货地址失败,点击选择发货地址");
						}
					}
				});
		Api.getInstance().getAddressesByUserCode(
				DBApi.getInstance().getLoginAccount(getApplicationContext()),
				stopCity, false,
				new VolleyCallBack<AddressBean>(AddressBean.class, VolleyCallBack.ARR) {
					@Override
					public void onCallBack(
							JsonUtils.Result<AddressBean> result) {
						if (result.errorCode == JsonUtils.Result.OK) {
							List<AddressBean> datas = result.getDataList();
							if (datas.size() > 0) {
								CompletedOrderActivity.this.stopAddress = datas.get(0);
								CompletedOrderActivity.this.initAddress();
							}
						} else {
							CompletedOrderActivity.this.toast(result.errorMsg);
							mStopNoData.setText("读取收货地址失败,点击选择收货地址");
						}
					}
				});
	}

	@Override
	protected void initViews() {
		// Usually draws the "click to choose" placeholders, since the address lookups started in
		// initData are normally still pending.
		initAddress();
		TextView mDriverNameText = (TextView) findViewById(R.id.tv_driver_name);
		TextView mStartCityText = (TextView) findViewById(R.id.tv_start_city);
		TextView mStopCityText = (TextView) findViewById(R.id.tv_stop_city);
		TextView mFullPriceText = (TextView) findViewById(R.id.tv_full_price);
		TextView mLinePriceText = (TextView) findViewById(R.id.tv_line_price);
		TextView mWeightText = (TextView) findViewById(R.id.tv_weight);
		TextView mNumberText = (TextView) findViewById(R.id.tv_number);
		TextView mAmountText = (TextView) findViewById(R.id.tv_amount);
		TextView mGoodsTypeText = (TextView) findViewById(R.id.tv_goodstype);
		TextView mGoodsNameText = (TextView) findViewById(R.id.tv_goodsname);

		// Team drivers are shown by office name, individual drivers by user name.
		mDriverNameText
				.setText(mDriver.isTeam() ? mDriver.getOficeName() : mDriver
						.getUserName());
		mGoodsNameText.setText(goodsName);
		mGoodsTypeText.setText(isHeavyGoods ? "重货" : "轻货");
		mStartCityText.setText(startCity);
		mStopCityText.setText(stopCity);
		mLinePriceText.setText("¥" + mDriver.getPrice() + "/"
				+ (isHeavyGoods ? "吨" : "m³"));
		mFullPriceText.setText("¥" + (isHeavyGoods ? mDriver.getFullPrice() : mDriver.getFullPriceVolume()) + "/车");
		mWeightText.setText(goodsWeight + (isHeavyGoods ? "吨" : "m³"));
		// The quantity shown is the raw weight or volume, which is also the multiplier used for
		// the amount.
		mNumberText.setText("x" + goodsWeight);
		// Amount = quantity × unit price, rounded to 2 decimals. For example, 12.5 × 80 shows
		// "¥1000.0".
		mAmountText.setText("¥"
				+ getFormatNumber(Double.valueOf(goodsWeight)
						* Double.valueOf(mDriver.getPrice())));
		// Until a mode is tapped, which price rows are visible comes from the layout, because
		// initPreviewLayout is not called here.
		mHowToPayText.setText(getPreviewAmount(mFullView.isSelected()));
		mCarNumText.setText(getCarNumber());
		mDateText.setText(startDate == null || startDate.equals("") ? "未选择"
				: startDate);

		mWeightLabelText.setText(isHeavyGoods ? "预计重量" : "预计体积");

		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sureToCreatOrderAndTellDriver();// 确认订单
			}
		});

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.ll_driver_name).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(CompletedOrderActivity.this,
								DriverInfoActivity.class).putExtra("Data",
								mDriver));
					}
				});

		findViewById(R.id.ll_choose_start_address).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						completeStartAddress();// 选择发件人
					}
				});

		findViewById(R.id.ll_choose_stop_address).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						completeStopAddress();// 选择收件人
					}
				});

		mFullView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps on the mode that is already selected are ignored, so exactly one mode view
				// stays selected and totals are recalculated only on a real change.
				if (!v.isSelected()) {
					mFullView.setSelected(true);
					mNumberView.setSelected(false);
					initPreviewLayout(true);
				}
			}
		});
		mNumberView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					mFullView.setSelected(false);
					mNumberView.setSelected(true);
					initPreviewLayout(false);
				}
			}
		});
	}

	/**
	 * INVISIBLE rather than GONE keeps the space of the hidden detail or placeholder reserved, so
	 * the row does not resize when an address arrives.
	 */
	private void initAddress() {
		if (startAddress != null) {
			mSenderNameText.setText(startAddress.peopleName);
			mSenderMobileText.setText(startAddress.mobile);
			mSenderAddressText.setText(startAddress.address);
			mStartNoData.setVisibility(View.INVISIBLE);
			mStartDetail.setVisibility(View.VISIBLE);
		} else {
			mStartNoData.setVisibility(View.VISIBLE);
			mStartNoData.setText("点击选择发货地址");
			mStartDetail.setVisibility(View.INVISIBLE);
		}
		if (stopAddress != null) {
			mArriverNameText.setText(stopAddress.peopleName);
			mArriverMobileText.setText(stopAddress.mobile);
			mArriverAddressText.setText(stopAddress.address);
			mStopNoData.setVisibility(View.INVISIBLE);
			mStopDetail.setVisibility(View.VISIBLE);
		} else {
			mStopNoData.setVisibility(View.VISIBLE);
			mStopNoData.setText("点击选择收货地址");
			mStopDetail.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Checks run in the order date, sender, receiver, and only the first missing one is reported.
	 */
	protected void sureToCreatOrderAndTellDriver() {
		if (startDate == null || startDate.equals("")) {
			toast("请选择发货日期");
			return;
		} else if (startAddress == null) {
			toast("请选择发货地址");
			return;
		} else if (stopAddress == null) {
			toast("请选择收货地址");
			return;
		}
		// The selected mode and the full price that matches the goods type are fixed now, before
		// the request starts, and sent with it.
		final boolean isAll = mFullView.isSelected();
		final String fullPrice = isHeavyGoods ? mDriver.getFullPrice() : mDriver.getFullPriceVolume();
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在提交订单...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// An existing order is resent with its id and rec value. The new-order call instead takes
		// the weight and a WEIGHT or VOLUME type string.
		if (mOrder != null) {
			Api.getInstance().reChooseDriver(mOrder.getOrderId(), startDate,
					startAddress, stopAddress, mDriver.getUserCode(),
					mDriver.getPrice() + "", mOrder.getRec(),
					mDriver.getOficeCode(), goodsName, fullPrice, isAll,
					new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {

						@Override
						public void onCallBack(
								JsonUtils.Result<OrderBean> result) {
							// The dialog cannot be dismissed by touching outside it, so it stays
							// up until the response comes back, whether that is a success or an
							// error.
							pd.dismiss();
							CompletedOrderActivity.this.query(result);
						}
					});
		} else {
			Api.getInstance().createOrderAndSendMessageToDriver(startDate,
					goodsWeight, startAddress, stopAddress,
					mDriver.getUserCode(), mDriver.getPrice() + "",
					isHeavyGoods ? "WEIGHT" : "VOLUME", mDriver.getOficeCode(),
					goodsName, fullPrice, isAll,
					new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {
						@Override
						public void onCallBack(
								JsonUtils.Result<OrderBean> result) {
							pd.dismiss();
							CompletedOrderActivity.this.query(result);
						}
					});
		}
	}

	/**
	 * On success this screen is closed and replaced by the order detail screen. On error it stays
	 * open with its inputs, so the user can submit again.
	 */
	private void query(JsonUtils.Result<OrderBean> result) {
		if (result.errorCode == JsonUtils.Result.OK) {
			OrderBean data = result.getData();
			finish();
			startActivity(new Intent(CompletedOrderActivity.this,
					OrderDetailActivity.class).putExtra("order", data));
			toast("订单已发送，请等待司机回信");
			notifyOrderCreateSuccess();// 通知主页 订单创建成功
		} else {
			toast(result.errorMsg);
		}
	}

	protected void notifyOrderCreateSuccess() {
		// Listeners elsewhere have to register for this exact action string to refresh after an
		// order is created.
		sendBroadcast(new Intent("notification_create_order_success"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If the picker returns no Intent, both addresses stay as they were.
		if (data != null) {
			if (requestCode == REQUEST_START)
				startAddress = data.getParcelableExtra("DATA");
			if (requestCode == REQUEST_STOP)
				stopAddress = data.getParcelableExtra("DATA");
			initAddress();
		}
	}

	private void completeStartAddress() {
		// The picker is opened in selection mode, filtered by the start province and city.
		// REQUEST_START routes its result to startAddress.
		startActivityForResult(new Intent(this, AddressListActivity.class)
				.putExtra("address_type_sender", true)
				.putExtra("is_seleted", true).putExtra("province", startProvince)
				.putExtra("city", startCity), REQUEST_START);
	}

	private void completeStopAddress() {
		startActivityForResult(new Intent(this, AddressListActivity.class)
				.putExtra("address_type_sender", false)
				.putExtra("is_seleted", true).putExtra("province", stopProvince)
				.putExtra("city", stopCity), REQUEST_STOP);
	}

	/**
	 * Whole-truck mode shows the full price and the truck count. Per-unit mode shows the line
	 * price and the amount. Either way the payable total and truck count are recalculated.
	 */
	private void initPreviewLayout(boolean isFull) {
		findViewById(R.id.ll_full_price).setVisibility(
				isFull ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_line_price).setVisibility(
				isFull ? View.GONE : View.VISIBLE);
		findViewById(R.id.ll_amount).setVisibility(
				isFull ? View.GONE : View.VISIBLE);
		findViewById(R.id.ll_car_number).setVisibility(
				isFull ? View.VISIBLE : View.GONE);

		mHowToPayText.setText(getPreviewAmount(mFullView.isSelected()));
		mCarNumText.setText(getCarNumber());
	}

	/**
	 * Rounds up to get the truck count. 40 tons is 40/38 = 1.05, which rounds up to 2 trucks;
	 * 38 tons is exactly 1 truck, and 10 tons rounds up to 1.
	 */
	private String getCarNumber() {
		double weight = Double.valueOf(goodsWeight);
		String s = "" + (isHeavyGoods ? (int) Math.ceil(weight / FULL_WEIGHT)
				: (int) Math.ceil(weight / FULL_VOLUME));
		return s;
	}

	/**
	 * new BigDecimal(double) keeps the exact binary value, so 1.005, which is stored slightly
	 * below 1.005, rounds HALF_UP to 1.0 and not 1.01. The result is then narrowed to float.
	 */
	private float getFormatNumber(double d) {
		return new BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP)
				.floatValue();
	}

	/**
	 * For a team, whole-truck mode charges trucks × full price. For example, 40 t at 3000 per
	 * truck gives 2 × 3000 = ¥6000.0. For an individual driver, whole-truck mode shows one full
	 * price whatever the quantity. Per-unit mode is weight × price for both.
	 */
	private String getPreviewAmount(boolean isFull) {
		String s = "";
		if (mDriver.isTeam()) {
			if (isFull) {
				double weight = Double.valueOf(goodsWeight);
				double fullPrice = Double.valueOf(isHeavyGoods ? mDriver.getFullPrice() : mDriver.getFullPriceVolume());
				if (isHeavyGoods) {
					int carNum = (int) Math
							.ceil(weight / FULL_WEIGHT);
					s = "¥" + getFormatNumber(carNum * fullPrice);
				} else {
					int carNum = (int) Math
							.ceil(weight / FULL_VOLUME);
					s = "¥" + getFormatNumber(carNum * fullPrice);
				}
			} else {
				double weight = Double.valueOf(goodsWeight);
				double price = Double.valueOf(mDriver.getPrice());
				s = "¥" + getFormatNumber(weight * price);
			}
		} else {
			if (isFull) {
				// The full price string is shown as it is stored, without parsing or rounding.
				s = "¥" + (isHeavyGoods ? mDriver.getFullPrice() : mDriver.getFullPriceVolume());
			} else {
				double weight = Double.valueOf(goodsWeight);
				double price = Double.valueOf(mDriver.getPrice());
				s = "¥" + getFormatNumber(weight * price);
			}
		}
		return s;
	}
}
