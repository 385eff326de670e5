/*
 * Builds a shipping order along a driver's offered route. The route passed in the intent supplies
 * the start and destination cities, and the user's saved addresses for each city are fetched, with
 * the first match preselected. The user fills in quantity, date and goods name, and two toggle
 * pairs choose full-truck versus per-unit billing and weight versus volume. Every toggle change
 * and every edit to the quantity re-runs setfitablePrice, which reads either the driver's tiered
 * price lists or the route's full-truck price. save validates the form and submits it through Api;
 * on success it opens the order detail screen and sends a broadcast.
 */
package com.belbevel.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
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
import com.cylelio.www.datepicker.DatePickerDialog;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.CityBean;
import com.garvito.www.bean.DriverCompatBean;
import com.garvito.www.bean.OfferJson;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.bean.PriceList;
import com.garvito.www.db.DBUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CompletedOrderByRoutActivity extends BasicActivity {

	private TextView mStartCityText;
	private TextView mStartNameText;
	private TextView mStopCityText;
	private TextView mStopNameText;
	private TextView mStartDateText;
	private TextView mGoodsNameText;
	private EditText mGoodsNumberText;
	private TextView mPreViewPriceText;
	private TextView mPriceText;
	private TextView mGoodsNumberUnitText;
	private TextView mGoodsPriceUnitText;
	private String startProvince;
	private String stopProvince;
	private String startCity;
	private String stopCity;
	private String startDate;
	private String goodsName;
	private String goodsWeight;

	/**
	 * Request codes that tell onActivityResult which address picker returned, the sender picker or
	 * the receiver picker.
	 */
	private final int REQUEST_START = 0;
	private final int REQUEST_STOP = 1;
	/**
	 * True bills by weight in tonnes and false bills by volume in m³. It starts from the intent
	 * extra and is flipped by the heavy and light buttons.
	 */
	private boolean isHeavyGoods;
	private AddressBean startAddress;
	private AddressBean stopAddress;
	private View mFullBtn;
	private View mSingleBtn;
	private View mHeavyBtn;
	private View mLightBtn;
	private DriverCompatBean mDriver;
	/**
	 * Raw price tiers from the intent. initData splits them into heavyPrices and lightPrices by
	 * measure method.
	 */
	private ArrayList<PriceList> prices;
	private String hint;

	private ArrayList<PriceList> lightPrices = new ArrayList<PriceList>();
	private ArrayList<PriceList> heavyPrices = new ArrayList<PriceList>();
	/**
	 * Display strings of the form "min~max" built by getRangByList and shown in the per-unit hint.
	 * Each is empty when its tier list is empty.
	 */
	private String heavyRang;
	private String lightRang;
	/**
	 * True means full-truck billing and false means per-unit tier billing. The screen always opens
	 * in full-truck mode.
	 */
	private boolean isAll = true;

	private OfferJson offer;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_completed_order_by_rout;
	}

	@Override
	protected void findViews() {
		mStartCityText = (TextView) findViewById(R.id.tv_start_city);
		mStartNameText = (TextView) findViewById(R.id.tv_start_name);

		mStopCityText = (TextView) findViewById(R.id.tv_stop_city);
		mStopNameText = (TextView) findViewById(R.id.tv_stop_name);

		mStartDateText = (TextView) findViewById(R.id.tv_deparuetime);
		mGoodsNameText = (TextView) findViewById(R.id.tv_goods_name);

		mGoodsNumberText = (EditText) findViewById(R.id.tv_goods_number);
		mGoodsNumberUnitText = (TextView) findViewById(R.id.tv_number_unit);
		mGoodsPriceUnitText = (TextView) findViewById(R.id.tv_unit2);

		mPriceText = (TextView) findViewById(R.id.tv_price);
		mPreViewPriceText = (TextView) findViewById(R.id.tv_previewprice);

		mFullBtn = findViewById(R.id.rl_full);
		mSingleBtn = findViewById(R.id.rl_number);
		mHeavyBtn = findViewById(R.id.rl_heavy);
		mLightBtn = findViewById(R.id.rl_light);

	}

	/**
	 * Reads the order inputs, the route, the driver and the tiers from the intent, then looks up
	 * each city's province in the local database for the address picker. readMatchAddress only
	 * starts network requests, so the addresses may arrive after initViews has run.
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		isHeavyGoods = intent.getBooleanExtra("is_heavy_goods", true);
		startDate = intent.getStringExtra("start_date");
		goodsWeight = intent.getStringExtra("goods_weight_info");
		goodsName = intent.getStringExtra("goods_name");

		offer = intent.getParcelableExtra("ROUT");
		mDriver = intent.getParcelableExtra("DRIVER");
		prices = intent.getParcelableArrayListExtra("DATA");

		// The route gives both city names. The single-row lookup by city name in the local DB
		// supplies the province that completeStartAddress and completeStopAddress pass on.
		startCity = offer.getrouteSet();
		stopCity = offer.getrouteDestination();
		CityBean startBean = DBUtils.getInstance().getSingle(CityBean.class,
				"city=?", startCity);
		CityBean stopBean = DBUtils.getInstance().getSingle(CityBean.class,
				"city=?", stopCity);
		startProvince = startBean.province;
		stopProvince = stopBean.province;

		readMatchAddress();
		// 保存一个重量和体积的范围
		if(prices!=null){
			for (int i = 0; i < prices.size(); i++) {
				PriceList price = prices.get(i);
				// Tiers whose measure method is "WEIGHT" are weight tiers, and a tier with any
				// other method is treated as a volume tier.
				if (price.getmeasureMethod().equals("WEIGHT")) {
					heavyPrices.add(price);
				} else {
					lightPrices.add(price);
				}
			}
		}
	
		heavyRang = getRangByList(heavyPrices);
		lightRang = getRangByList(lightPrices);
	}

	/**
	 * Returns the overall span of a tier list as the smallest lower bound and the largest upper
	 * bound, joined by "~". For example, tiers 0–10 and 10–30 give "0.0~30.0", because the doubles
	 * are concatenated as text. A gap between tiers does not show in the span, and an empty list
	 * gives "".
	 */
	private String getRangByList(ArrayList<PriceList> list) {
		double minA = 0;
		double maxB = 0;
		String rang = "";
		if (list.size() > 1) {
			// start from the first entry, the loop covers the rest
			minA = list.get(0).getweightRangeA();
			maxB = list.get(0).getweightRangeB();
			for (int i = 1; i < list.size(); i++) {
				PriceList price = list.get(i);
				double a = price.getweightRangeA();
				double b = price.getweightRangeB();
				if (a < minA) {
					minA = a;
				}
				if (b > maxB) {
					maxB = b;
				}
			}
			rang = minA + "~" + maxB;
		} else if (list.size() == 1) {
			rang = list.get(0).getweightRangeA() + "~"
					+ list.get(0).getweightRangeB();
		}

		return rang;
	}

	@Override
	protected void initViews() {

		// The watcher is registered before the text is set below. As a result, the initial setText
		// also fires afterTextChanged and shows the first price.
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
				// Applies setLimitDecimal to the edit before the price is recomputed from the
				// limited text.
				CurstomUtils.getInstance().setLimitDecimal(mGoodsNumberText, s,
						1, 4);
				setfitablePrice();
			}
		});

		mStartCityText.setText(startCity);
		mStopCityText.setText(stopCity);
		mStartDateText.setText(startDate);
		mGoodsNameText.setText(goodsName);
		mGoodsNumberText.setText(goodsWeight);

		mGoodsNumberUnitText.setText(isHeavyGoods ? "吨" : "m³");
		// The price unit depends on the mode: per truck in full mode, otherwise per tonne or per
		// m³.
		mGoodsPriceUnitText.setText(isAll ? "元/车" : isHeavyGoods ? "元/吨"
				: "元/m³");
		mFullBtn.setSelected(isAll);
		mSingleBtn.setSelected(!isAll);
		mHeavyBtn.setSelected(isHeavyGoods);
		mLightBtn.setSelected(!isHeavyGoods);
		// Chooses the hint by mode. In full mode, a team driver is asked for a weight, while a
		// single driver sees the 38 t or 75 m³ per-truck note. In per-unit mode, the user is asked
		// for a value within the span, for example "请输入0.0~30.0的重量", and the hint is empty if no
		// tiers exist. The same expression is repeated in all four toggle listeners, so they must
		// be kept in step.
		hint = isAll ? mDriver.isTeam() ? "请输入货物重量"
				: isHeavyGoods ? "整车按38吨计" : "整车按75m³计" : isHeavyGoods ? heavyRang
				.length() == 0 ? "" : "请输入" + heavyRang + "的重量"
				: lightRang.length() == 0 ? "" : "请输入" + lightRang + "的体积";
		mGoodsNumberText.setHint(hint);
		findViewById(R.id.iv_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						backpress(v);
					}
				});

		findViewById(R.id.tv_start).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						completeStartAddress();
					}
				});

		findViewById(R.id.tv_stop).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						completeStopAddress();
					}
				});
		// Each toggle listener acts only when its button is not already selected. It updates its
		// flag and the selection pair, resets the unit labels and hint, and recomputes the price.
		mFullBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mFullBtn.isSelected()) {
					isAll = true;
					mFullBtn.setSelected(true);
					mSingleBtn.setSelected(false);
					mGoodsNumberUnitText.setText(isHeavyGoods ? "吨" : "m³");
					mGoodsPriceUnitText.setText(isAll ? "元/车"
							: isHeavyGoods ? "元/吨" : "元/m³");
					hint = isAll ? mDriver.isTeam() ? "请输入货物重量"
							: isHeavyGoods ? "整车按38吨计" : "整车按75m³计"
							: isHeavyGoods ? heavyRang.length() == 0 ? ""
									: "请输入" + heavyRang + "的重量" : lightRang
									.length() == 0 ? "" : "请输入" + lightRang
									+ "的体积";
					mGoodsNumberText.setHint(hint);
					setfitablePrice();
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
					mGoodsNumberUnitText.setText(isHeavyGoods ? "吨" : "m³");
					mGoodsPriceUnitText.setText(isAll ? "元/车"
							: isHeavyGoods ? "元/吨" : "元/m³");
					hint = isAll ? mDriver.isTeam() ? "请输入货物重量"
							: isHeavyGoods ? "整车按38吨计" : "整车按75m³计"
							: isHeavyGoods ? heavyRang.length() == 0 ? ""
									: "请输入" + heavyRang + "的重量" : lightRang
									.length() == 0 ? "" : "请输入" + lightRang
									+ "的体积";
					mGoodsNumberText.setHint(hint);
					setfitablePrice();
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
					mGoodsPriceUnitText.setText(isAll ? "元/车"
							: isHeavyGoods ? "元/吨" : "元/m³");
					hint = isAll ? mDriver.isTeam() ? "请输入货物重量"
							: isHeavyGoods ? "整车按38吨计" : "整车按75m³计"
							: isHeavyGoods ? heavyRang.length() == 0 ? ""
									: "请输入" + heavyRang + "的重量" : lightRang
									.length() == 0 ? "" : "请输入" + lightRang
									+ "的体积";
					mGoodsNumberText.setHint(hint);
					setfitablePrice();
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
					mGoodsPriceUnitText.setText(isAll ? "元/车"
							: isHeavyGoods ? "元/吨" : "元/m³");
					hint = isAll ? mDriver.isTeam() ? "请输入货物重量"
							: isHeavyGoods ? "整车按38吨计" : "整车按75m³计"
							: isHeavyGoods ? heavyRang.length() == 0 ? ""
									: "请输入" + heavyRang + "的重量" : lightRang
									.length() == 0 ? "" : "请输入" + lightRang
									+ "的体积";
					mGoodsNumberText.setHint(hint);
					setfitablePrice();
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
		findViewById(R.id.tv_save).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						save();
					}
				});
	}

	/**
	 * Opens the date picker at today's date. The chosen date is written only to mStartDateText,
	 * and save reads it back from there.
	 */
	protected void chooseDate() {
		FragmentManager fm = getSupportFragmentManager();

		Calendar calendar = Calendar.getInstance();
		int yearT = calendar.get(Calendar.YEAR);
		int monthT = calendar.get(Calendar.MONTH);
		int dayT = calendar.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePickerDialog datePickerDialog,
							int year, int month, int day) {
						// Calendar months are zero-based, so 1 is added. For example, March 5 is
						// shown as "2.5"+1, that is "year.3.5".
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

	/**
	 * Writes the unit price to mPriceText and the estimated total to mPreViewPriceText. An empty
	 * quantity shows "0" in both. Otherwise the value comes from either the tier lists or the
	 * route's full-truck prices.
	 */
	protected void setfitablePrice() {
		String number = mGoodsNumberText.getText().toString();
		if (number.length() == 0) {
			mPriceText.setText("0");
			mPreViewPriceText.setText("0");
		} else {
			double value = Double.valueOf(number);
			if (!isAll) {
				double rangPrice = 0;
				boolean inRang = false;
				ArrayList<PriceList> list;
				if (isHeavyGoods) {
					list = heavyPrices;
				} else {
					list = lightPrices;
				}
				// The first tier whose closed range [a, b] contains the value wins, so a value on
				// a shared boundary takes the earlier tier. For example, a tier 10–20 at 150 with
				// value 12 gives a price of 150 and a preview of 12 × 150 = 1800.
				for (int i = 0; i < list.size(); i++) {
					PriceList price = list.get(i);
					double a = price.getweightRangeA();
					double b = price.getweightRangeB();
					if (value >= a && value <= b) {
						inRang = true;
						rangPrice = price.getPrice();
						mPriceText.setText(getFormatNumber(rangPrice, 0) + "");
						break;
					}
				}
				// With no matching tier, a message is placed in mPriceText. save then fails to
				// parse that text and shows the message as a toast.
				if (!inRang) {
					mPriceText.setText("找不到匹配该数量的路线价格");
					mPreViewPriceText.setText("0");
					return;
				}
				mPreViewPriceText.setText(getFormatNumber(
						value * rangPrice, 0));
				
			} else {
				// Full-truck prices come from the route, one price for weight and one for volume.
				double priceHeavy = offer.getFullPrice();
				double priceLight = offer.getFullPriceVolume();

				if (isHeavyGoods) {
					// 38 is the per-truck weight matching the hint. Above it, only a team driver
					// can carry the load, billed by truck count; a single driver gets a message
					// and a zero preview. At or under 38, the preview equals one truck price.
					if (value > 38) {
						if (!mDriver.isTeam()) {
							mPriceText.setText("已超过该司机的最大载重");
							mPreViewPriceText.setText("0");
						} else {
							// In full-truck mode a team driver is billed per truck of 38 units,
							// rounded up; for example, 40 gives 1.05, which rounds up to 2 trucks,
							// so the preview is twice the full price.
							long carNumber = (long) Math.ceil(value / 38);
							mPriceText.setText(getFormatNumber(priceHeavy, 0));
							mPreViewPriceText.setText(getFormatNumber(priceHeavy
									* carNumber, 0));
						}
					} else {
						mPriceText.setText(getFormatNumber(priceHeavy, 0));
						mPreViewPriceText
								.setText(getFormatNumber(priceHeavy, 0));
					}

				} else {
					if (value > 75) {
						if (!mDriver.isTeam()) {
							mPriceText.setText("已超过该司机的最大载运量");
							mPreViewPriceText.setText("0");
						} else {
							// The volume case uses 75 m³ per truck. For example, 160 gives
							// ceil(2.13) = 3 trucks, so the preview is three times the full volume
							// price.
							long carNumber = (long) Math.ceil(value / 75);
							mPriceText.setText(getFormatNumber(priceLight, 0));
							mPreViewPriceText.setText(getFormatNumber(
									priceLight * carNumber, 0));
						}
					} else {
						mPriceText.setText(getFormatNumber(priceLight, 0));
						mPreViewPriceText
								.setText(getFormatNumber(priceLight, 0));
					}

				}
			}

		}
	}

	/**
	 * Checks the fields in a fixed order (sender address, receiver address, date, name, quantity),
	 * and only the first failure is shown. The price must then parse as a number. Otherwise
	 * mPriceText holds a message from setfitablePrice, which is shown instead.
	 */
	protected void save() {
		goodsWeight = mGoodsNumberText.getText().toString();
		startDate = mStartDateText.getText().toString();
		goodsName = mGoodsNameText.getText().toString();
		String price = mPriceText.getText().toString();
		if (startAddress == null) {
			toast("请选择发货地址");
		} else if (stopAddress == null) {
			toast("请选择收货地址");
		} else if (startDate == null || startDate.equals("")) {
			toast("请选择发货日期");
		} else if (goodsName == null || goodsName.equals("")) {
			toast("请填写货物名称");
		} else if (goodsWeight.length() == 0) {
			toast("请填写货物数量");
		} else {
			try {
				Double.valueOf(price);
			} catch (Exception e) {
				toast(mPriceText.getText().toString());
				return;
			}
			// The dialog cannot be dismissed by an outside touch. It is dismissed in the callback
			// on both success and failure.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("正在提交订单...");
			pd.show();
			String fullPrice;
			// fullPrice is the route's full price for the chosen measure in either billing mode.
			// isAll is sent alongside it so the two can be told apart.
			if (isHeavyGoods) {
				fullPrice = offer.getFullPrice() + "";
			} else {
				fullPrice = offer.getFullPriceVolume() + "";
			}
			Api.getInstance().createOrderAndSendMessageToDriver(startDate,
					goodsWeight, startAddress, stopAddress,
					mDriver.getUserCode(), price,
					isHeavyGoods ? "WEIGHT" : "VOLUME",
					mDriver.getOficeCode(), goodsName, fullPrice, isAll,
					new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {

						@Override
						public void onCallBack(
								JsonUtils.Result<OrderBean> result) {
							pd.dismiss();
							// Only JsonUtils.Result.OK is taken as success. Any other code shows
							// the server's message and leaves this screen open.
							if (result.errorCode == JsonUtils.Result.OK) {
								OrderBean data = result.getData();
								// The form is finished before the detail screen opens, so going
								// back from the order details does not return to this form.
								finish();
								startActivity(new Intent(
										CompletedOrderByRoutActivity.this,
										OrderDetailActivity.class).putExtra(
										"order", data));
								toast("订单已发送，请等待司机回信");
								notifyOrderCreateSuccess();
							} else {
								toast(result.errorMsg);
							}
						}
					});
		}

	}

	/**
	 * Called only from the success branch of save's callback.
	 */
	protected void notifyOrderCreateSuccess() {
		sendBroadcast(new Intent("notification_create_order_success"));
	}

	/**
	 * 读取与起点、终点城市匹配的发货人和收货人地址
	 */
	private void readMatchAddress() {

		// Sends two independent requests for the logged-in account: sender addresses in startCity
		// (flag true) and receiver addresses in stopCity (flag false). Each success callback keeps
		// the first address and redraws both names through initAddress. Because the callbacks can
		// arrive in either order, initAddress checks each address for null. An error or an empty
		// list leaves the matching prompt text.
		Api.getInstance().getAddressesByUserCode(
				DBApi.getInstance().getLoginAccount(getApplicationContext()),
				startCity, true,
				new VolleyCallBack<AddressBean>(AddressBean.class, VolleyCallBack.ARR) {

					@Override
					public void onCallBack(JsonUtils.Result<AddressBean> result) {
						if (result.errorCode == JsonUtils.Result.OK) {
							final List<AddressBean> datas = result
									.getDataList();
							if (datas.size() > 0) {
								startAddress = datas.get(0);
								initAddress();
							} else {
								mStartNameText.setText("选择发货人");
							}
						} else {
							mStartNameText.setText("选择发货人");
						}
					}
				});

		Api.getInstance().getAddressesByUserCode(
				DBApi.getInstance().getLoginAccount(getApplicationContext()),
				stopCity, false,
				new VolleyCallBack<AddressBean>(AddressBean.class, VolleyCallBack.ARR) {

					@Override
					public void onCallBack(JsonUtils.Result<AddressBean> result) {
						if (result.errorCode == JsonUtils.Result.OK) {
							final List<AddressBean> datas = result
									.getDataList();
							if (datas.size() > 0) {
								stopAddress = datas.get(0);
								initAddress();
							} else {
								mStopNameText.setText("选择收货人");
							}
						} else {
							mStopNameText.setText("选择收货人");
						}
					}
				});

	}

	/**
	 * 显示地址信息
	 */
	private void initAddress() {
		// Shows the contact name of each chosen address, or the prompt text while none has been
		// chosen.
		if (startAddress != null) {
			mStartNameText.setText(startAddress.peopleName);
		} else {
			mStartNameText.setText("选择发货人");
		}
		if (stopAddress != null) {
			mStopNameText.setText(stopAddress.peopleName);
		} else {
			mStopNameText.setText("选择收货人");
		}
	}

	/**
	 * Receives the picked address from AddressListActivity under the "DATA" extra and matches it
	 * to start or stop by request code. When data is null, for example after backing out, both
	 * addresses stay as they were.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null) {
			if (requestCode == REQUEST_START) {
				startAddress = data.getParcelableExtra("DATA");
			}
			if (requestCode == REQUEST_STOP) {
				stopAddress = data.getParcelableExtra("DATA");
			}
			initAddress();
		}
	};

	/**
	 * 选择发货地址
	 */
	private void completeStartAddress() {
		// Opens the address list in selection mode for senders, given the province and city of the
		// route start. The choice returns under REQUEST_START.
		startActivityForResult(
				new Intent(this, AddressListActivity.class).putExtra(
						"address_type_sender", true).putExtra("is_seleted",
						true).putExtra("province", startProvince)
						.putExtra("city", startCity), REQUEST_START);
	}

	/**
	 * 选择收货地址
	 */
	private void completeStopAddress() {
		// Does the same as completeStartAddress for receivers in the destination city and
		// province, and the choice returns under REQUEST_STOP.
		startActivityForResult(
				new Intent(this, AddressListActivity.class).putExtra(
						"address_type_sender", false).putExtra("is_seleted",
						true).putExtra("province", stopProvince).putExtra(
						"city", stopCity), REQUEST_STOP);
	}

}
