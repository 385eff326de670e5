/*
 * Shows one driver's or logistics team's profile, with its list of route offers, and lets the user
 * bookmark it or start an order on a route. findViews gets the profile from the launching intent,
 * or fetches it by code behind a progress dialog, and only then calls initViewsByDriver. That
 * method builds the header views, fills them, and starts the requests for route prices and, for
 * teams only, office details; each reply fills views that initViewsByDriver has already bound. The
 * adapter and the row click both read the shared offers list, and a broadcast of a successful
 * order closes the screen.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.DriverCompatBean;
import com.garvito.www.bean.DriverOfficeInfoBean;
import com.garvito.www.bean.OfferJson;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class DriverInfoActivity extends BasicActivity {
	private ListView mListView;
	private View mHeadView1;

	private DriverCompatBean mDriver;
	private ArrayList<OfferJson> offers = new ArrayList<OfferJson>();

	private View mLikebtn;
	private DriverLineAdapter mLineAdapter;

	private TextView mCommentNumberTextView;
	private TextView mOrderNumberTextView;
	private TextView mPictureNumberTextView;
	private TextView mScoreTextView;
	private TextView mLoadingText;

	private TextView mDriverAddressTextView;
	private TextView mDriverMobileTextView;
	private TextView mDriverPublishTextView;
	private TextView mDriverActiveTextView;
	private View mHeadView2;
	/**
	 * Goods details from the launching intent, kept only so startBusiness can pass them on
	 * unchanged to the order screen.
	 */
	private boolean isHeavy;
	private String weight;
	private String goodsName;
	private String startDate;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_driver_info;
	}

	@Override
	protected void findViews() {
		Intent intent = getIntent();
		// When a full profile object is passed in, no request is made; otherwise the profile is
		// loaded from DRIVER_CODE below.
		mDriver = intent.getParcelableExtra("Data");
		weight = intent.getStringExtra("goods_weight_info");
		startDate = intent.getStringExtra("start_date");
		// Defaults to true when the launcher sets no value, so goods count as heavy unless stated
		// otherwise.
		isHeavy = intent.getBooleanExtra("is_heavy_goods", true);
		goodsName = intent.getStringExtra("goods_name");

		if (mDriver == null) {
			String driverCode = intent.getStringExtra("DRIVER_CODE");

			// IS_DRIVER picks the lookup type: true queries "DRIVER", and false or absent queries
			// "OFFICE".
			String type = intent.getBooleanExtra("IS_DRIVER", false) ? "DRIVER" : "OFFICE";
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("加载用户信息中...");
			// The dialog can't be dismissed by touching outside, so the user waits until the
			// callback dismisses it on either outcome.
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			Api.getInstance().getDriverByCode(driverCode, type, new VolleyCallBack<DriverCompatBean>(
					DriverCompatBean.class, VolleyCallBack.OBJ) {

				@Override
				public void onCallBack(JsonUtils.Result<DriverCompatBean> result) {
					pd.dismiss();
					if (result.errorCode == JsonUtils.Result.OK) {
						mDriver = result.getData();
						// The views are built only after a successful load, because every step in
						// initViewsByDriver reads mDriver; on failure the screen stays empty apart
						// from the toast.
						initViewsByDriver();
					} else {
						toast(result.errorMsg);
					}

				}
			});
		} else {
			initViewsByDriver();
		}
	}

	@SuppressLint("InflateParams")
	private void initViewsByDriver() {
		// Both headers are added before setAdapter further down, which older ListView versions
		// require.
		mListView = (ListView) findViewById(R.id.list_content);
		mHeadView1 = getLayoutInflater().inflate(R.layout.driver_headerview_one, null);
		mListView.addHeaderView(mHeadView1);

		// Teams get a second header with address, phone and activity fields; those four views are
		// bound only here, so loadTeamInfo may only run for teams.
		if (mDriver.isTeam()) {
			mHeadView2 = getLayoutInflater().inflate(R.layout.driver_headview_two, null);
			mListView.addHeaderView(mHeadView2);

			mDriverAddressTextView = (TextView) mHeadView2.findViewById(R.id.tv_driver_address);
			mDriverMobileTextView = (TextView) mHeadView2.findViewById(R.id.tv_driver_mobile);
			mDriverPublishTextView = (TextView) mHeadView2.findViewById(R.id.tv_publish);
			mDriverActiveTextView = (TextView) mHeadView2.findViewById(R.id.tv_active);
		}

		mScoreTextView = (TextView) mHeadView1.findViewById(R.id.tv_score);
		mCommentNumberTextView = (TextView) mHeadView1.findViewById(R.id.tv_comment_number);
		mOrderNumberTextView = (TextView) mHeadView1.findViewById(R.id.tv_order_numbers);
		mPictureNumberTextView = (TextView) mHeadView1.findViewById(R.id.tv_picture_number);
		mLikebtn = findViewById(R.id.iv_is_like);
		mLoadingText = (TextView) findViewById(R.id.tv_loading);

		ImageView mDriverHead = (ImageView) mHeadView1.findViewById(R.id.iv_driver_head);
		UILUtils.loadImg(mDriver.getImageUrl(), mDriverHead, R.drawable.icon_default_driver_head);

		TextView mDriverNameView = (TextView) mHeadView1.findViewById(R.id.tv_driver_name);
		if (mDriver.isTeam()) {
			mDriverNameView.setText(mDriver.getOficeName());
		} else {
			mDriverNameView.setText(mDriver.getUserName());
		}

		double starCount = mDriver.getStarCount();
		// At most one decimal place and no trailing zero, for example 4.0 shows as "4" and 4.36 as
		// "4.4".
		DecimalFormat format = new DecimalFormat("#.#");
		mScoreTextView.setText(format.format(starCount));

		mCommentNumberTextView.setText(mDriver.getCommentCount() + "人评论");
		mOrderNumberTextView.setText(mDriver.getOrderCount() + "");
		mPictureNumberTextView.setText(mDriver.getPictureCount() + "");

		if (mDriver.isTeam()) {
			loadTeamInfo();
		}

		getDriverLinePrices();

		// The initial bookmark state comes from the comma lists stored on the logged-in user,
		// which collectionOrNot refreshes after each change.
		mLikebtn.setSelected(isLike());
		mLikebtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isUserLogin()) {
					// The button is toggled before the request is sent; collectionOrNot toggles it
					// back if the server rejects the change.
					mLikebtn.setSelected(!mLikebtn.isSelected());
					collectionOrNot(mLikebtn.isSelected());
				} else {
					startActivity(new Intent(DriverInfoActivity.this, LoginActivity.class));
				}
			}
		});

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mLineAdapter = new DriverLineAdapter();
		mListView.setAdapter(mLineAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions include the header views, so the header count is removed first.
				// For a team with two headers, position 2 maps to offers index 0, and clicks on
				// headers give a negative index and are ignored.
				int p = position - mListView.getHeaderViewsCount();
				if (p >= 0) {
					Intent intent = new Intent(DriverInfoActivity.this, LineDetailActivity.class);
					OfferJson offerJson = offers.get(p);
					intent.putParcelableArrayListExtra("DATA", offerJson.getPriceLists());
					intent.putExtra("TITLE", offerJson.getrouteSet() + "前往" + offerJson.getrouteDestination()
							+ "的路线报价");
					startActivity(intent);
				}
			}
		});

		mLoadingText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloading is only allowed while the label shows the exact failure text set by
				// getDriverLinePrices, so taps during a load or after success do nothing.
				if (mLoadingText.getText().toString().equals("加载失败,点我重新加载")) {
					mLoadingText.setText("努力加载路线报价中...");
					getDriverLinePrices();
				}
			}
		});

		findViewById(R.id.rl_comments).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(DriverInfoActivity.this, DriverCommentsActivity.class).putExtra("DATA",
						mDriver));
			}
		});

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void initData() {

	}

	/**
	 * Adds the bookmark when selected is true and removes it otherwise, sending both the user code
	 * and the office code. On success the returned user is saved through UserDao, which keeps
	 * later isLike checks in step; on failure the button's selected state is flipped back.
	 */
	protected void collectionOrNot(final boolean selected) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正请求中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		Api.getInstance().collectionDriver(mDriver.getUserCode(), mDriver.getOficeCode(), selected ? "ADD" : "DEL",
				new VolleyCallBack<User>(User.class, VolleyCallBack.OBJ) {

					@Override
					public void onCallBack(JsonUtils.Result<User> result) {
						pd.dismiss();
						if (result.errorCode == JsonUtils.Result.OK) {
							UserDao dao = new UserDao(getApplicationContext());
							dao.saveContact(result.getData());
							toast(selected ? "收藏成功" : "取消收藏");
						} else {
							mLikebtn.setSelected(!mLikebtn.isSelected());
							toast(result.errorMsg);
						}
					}

				});
	}

	/**
	 * Gives false when nobody is logged in. Otherwise the code is matched as a whole entry of the
	 * comma list, so "A1,B2" matches "B2" but not "B".
	 */
	private boolean isLike() {
		boolean isCollection = false;
		if (isUserLogin()) {
			User loginUser = getLoginUser();
			String collectionDriver = loginUser.getCollectionDriver();
			String collectionOffice = loginUser.getCollectionOffice();
			if (mDriver.isTeam()) {
				// A team is checked against collectionOffice and a single driver against
				// collectionDriver, both using getUserCode. Each is a comma list of whole codes.
				if (collectionOffice != null && Arrays.asList(collectionOffice.split(",")).contains(mDriver.getUserCode())) {
					isCollection = true;
				}
			} else {
				if (collectionDriver != null && Arrays.asList(collectionDriver.split(",")).contains(mDriver.getUserCode())) {
					isCollection = true;
				}
			}
		}
		return isCollection;
	}

	/**
	 * Loads the offers for this driver's user code. The loading row is hidden on both outcomes; on
	 * success the offers are appended to the shared list and the adapter is refreshed.
	 */
	private void getDriverLinePrices() {
		Api.getInstance().loadDriverLinePrices(mDriver.getUserCode(),
				new VolleyCallBack<OfferJson>(OfferJson.class, VolleyCallBack.ARR) {

					@Override
					public void onCallBack(JsonUtils.Result<OfferJson> result) {
						findViewById(R.id.rl_loading).setVisibility(View.GONE);
						if (result.errorCode == JsonUtils.Result.OK) {
							offers.addAll(result.getDataList());
							mLineAdapter.notifyDataSetChanged();
						} else {
							((TextView) findViewById(R.id.tv_loading)).setText("加载失败,点我重新加载");
							toast(result.errorMsg);
						}
					}

				});
	}

	/**
	 * Fills the team header from the office info reply; this must only run after initViewsByDriver
	 * has bound the team header views.
	 */
	private void loadTeamInfo() {
		Api.getInstance().loadDriverOfficeInfo(mDriver.getUserCode(),
				new VolleyCallBack<DriverOfficeInfoBean>(DriverOfficeInfoBean.class, VolleyCallBack.OBJ) {

					@Override
					public void onCallBack(JsonUtils.Result<DriverOfficeInfoBean> result) {
						if (result.errorCode == JsonUtils.Result.OK) {
							DriverOfficeInfoBean data = result.getData();
							// A null or empty active or publish value is replaced by a fixed
							// placeholder text, so the field never shows blank.
							String active = data.activeData != null && !data.activeData.equals("") ? data.activeData
									: "暂无";
							String publish = data.publishData != null && !data.publishData.equals("") ? data.publishData
									: "暂无";

							mDriverAddressTextView.setText("地址: " + data.address);
							mDriverMobileTextView.setText("电话: " + data.phone);
							mDriverPublishTextView.setText(publish);
							mDriverActiveTextView.setText(active);

						} else {
							toast(result.errorMsg);
						}
					}

				});
	}

	/**
	 * Lists one row per offer in the shared offers list; rows carry no item object or id, and
	 * clicks are resolved by index in the list's item listener.
	 */
	class DriverLineAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return offers.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// The first offer uses its own row layout and every later offer the normal one; with
			// two view types, a recycled view always comes from the same layout.
			return position == 0 ? 0 : 1;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled view is reused as is; a new one is inflated only when none is given.
			if (getItemViewType(position) == 0 && convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.raw_zero_line_price, null);
			}

			if (getItemViewType(position) == 1 && convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.raw_line_price, null);
			}

			TextView tv_start = ViewHolderUtils.get(convertView, R.id.tv_start);
			TextView tv_stop = ViewHolderUtils.get(convertView, R.id.tv_stop);
			TextView tv_minprice = ViewHolderUtils.get(convertView, R.id.tv_minprice);
			TextView tv_fullprice = ViewHolderUtils.get(convertView, R.id.tv_fullprice);
			TextView tv_begin_busyness = ViewHolderUtils.get(convertView, R.id.tv_begin_busyness);
			View divider = ViewHolderUtils.get(convertView, R.id.divider);

			final OfferJson offer = offers.get(position);
			tv_start.setText(offer.getrouteSet());
			tv_stop.setText(offer.getrouteDestination());

			// Index 0 is the per-ton price for heavy goods and index 1 the per-cubic-metre price
			// for light goods.
			double[] minPriceLine = offer.getMinPriceLine();
			double minWeightPrice = minPriceLine[0];
			double minVolumePrice = minPriceLine[1];

			// Prices are truncated to int before the zero test, so any value below 1 counts as
			// open to negotiation. Example: 120.0 and 0.4 show the heavy price from 120 and light
			// goods as negotiable.
			if ((int) minWeightPrice == 0 && (int) minVolumePrice == 0)
				tv_minprice.setText("重货:价格面议 | 轻货:价格面议");
			else {
				if ((int) minWeightPrice == 0) {
					tv_minprice.setText("重货:价格面议 | 轻货:¥" + getFormatNumber(minVolumePrice, 0) + "/m³起");
				} else {
					if ((int) minVolumePrice == 0) {
						tv_minprice.setText("重货:¥" + getFormatNumber(minWeightPrice, 0) + "/吨起 | 轻货:价格面议");
					} else {
						tv_minprice.setText("重货:¥" + getFormatNumber(minWeightPrice, 0) + "/吨 | 轻货:¥"
								+ getFormatNumber(minVolumePrice, 0) + "/m³起");
					}
				}
			}

			// Whole-vehicle prices use the same four cases and the same int truncation as the
			// minimum prices above.
			double fullPrice = offer.getFullPrice();
			double fullPriceVolume = offer.getFullPriceVolume();

			if ((int) fullPrice == 0 && (int) fullPriceVolume == 0)
				tv_fullprice.setText("重货:价格面议 | 轻货:价格面议");
			else {
				// 有一个不为零
				if ((int) fullPrice == 0) {
					tv_fullprice.setText("重货:价格面议 | 轻货:¥" + getFormatNumber(fullPriceVolume, 0) + "/车");
				} else if ((int) fullPriceVolume == 0) {
					tv_fullprice.setText("重货:¥" + getFormatNumber(fullPrice, 0) + "/车 | 轻货:价格面议");
				} else {
					tv_fullprice.setText("重货:¥" + getFormatNumber(fullPrice, 0) + "/车 | 轻货:¥"
							+ getFormatNumber(fullPriceVolume, 0) + "/车");
				}
			}

			// Only the last row hides its divider.
			divider.setVisibility(position == offers.size() - 1 ? View.INVISIBLE : View.VISIBLE);
			tv_begin_busyness.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener captures this row's offer, so a recycled view always starts an
					// order for the offer it currently shows.
					startBusiness(offer);
				}
			});

			return convertView;
		}

	}

	/**
	 * Sends a logged-out user to login first. A route is refused only when both whole-vehicle
	 * prices truncate to 0 and its price list is empty; any one price is enough to open the order
	 * screen with the goods details, the route, the profile and its price list.
	 */
	protected void startBusiness(OfferJson offer) {
		if (!isUserLogin()) {
			startActivity(new Intent(this, LoginActivity.class));
		} else if ((int) offer.getFullPrice() == 0 && (int) offer.getFullPriceVolume() == 0
				&& offer.getPriceLists().size() == 0)
			toast("该路线没有任何报价，请联系该" + (mDriver.isTeam() ? "物流" : "司机") + "给出报价");
		else {
			Intent intent = new Intent(this, CompletedOrderByRoutActivity.class);
			intent.putExtra("is_heavy_goods", isHeavy);
			intent.putExtra("goods_weight_info", weight);
			intent.putExtra("goods_name", goodsName);
			intent.putExtra("start_date", startDate);

			intent.putExtra("ROUT", offer);
			intent.putExtra("DRIVER", mDriver);
			intent.putParcelableArrayListExtra("DATA", offer.getPriceLists());
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The success broadcast is registered on every resume, so a screen that comes back to the
		// front is closed once an order has been created elsewhere.
		registEvent(new String[] { "notification_create_order_success" });
	}
	
	@Override
	public void onRecieve(Intent intent) {
		// Only the order-success action is handled; it closes this screen, and any other action is
		// ignored.
		if(intent.getAction().equals("notification_create_order_success")){
			finish();
		}
	}
}
