/*
 * Shows one market order's details in a list header and, below it, the driver quotes fetched from
 * the server for that order. From a quote row the user can open the driver's profile, start a
 * chat, or accept the quote, which opens the resulting order. From the delete button the user can
 * cancel the order. The header and quote list are reloaded on a swipe refresh and whenever a
 * broadcast arrives carrying this order. findViews and initData must run before initViews, which
 * reads the header view, the refresh layout and mOrder. The fields mOrder, mDatas, isRefresh and
 * isMatchingMarketOrder are shared by the callbacks, the adapter and the broadcast handler.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.belbevel.Util.NotificationHelper;
import com.belbevel.Util.OrderOptiosUtil;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.bean.QuotedBean;
import com.garvito.www.hx.activity.ChatActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MarketOrderDetailActivity extends BasicActivity {

	/**
	 * Quotes in the order the server returned them. Adapter position n is mDatas index n, but
	 * ListView position n+1, because of the header.
	 */
	private ArrayList<QuotedBean> mDatas = new ArrayList<QuotedBean>();
	private DriverPriceAdapter mAdapter;
	private View mHeaderView;
	private ListView mListView;
	public int radiu;
	public int bottomPadding;
	/**
	 * When true, the next successful response replaces mDatas instead of appending to it. Every
	 * caller in this class sets it true first (it starts true for the first load), so the list is
	 * always replaced. It is reset to false after each response.
	 */
	protected boolean isRefresh = true;
	private SwipeRefreshLayout mRefreshLayout;
	private OrderBean mOrder;
	private TextView mEmptyHintText;
	/**
	 * True while the order still awaits a driver. It shows the delete and choose buttons, and
	 * picks the empty hint text, the status marks and the over or time-out image. It defaults to
	 * true when the intent lacks the extra.
	 */
	private boolean isMatchingMarketOrder = true;

	@Override
	protected int getLayoutResId() {
		// Converted to pixels here so that the adapter's avatar radius and last-row padding are
		// ready before any row is drawn.
		radiu = CurstomUtils.getInstance().dip2px(getApplicationContext(), 20);
		bottomPadding = CurstomUtils.getInstance().dip2px(getApplicationContext(), 64);
		return R.layout.activity_market_order_detail;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void findViews() {
		mHeaderView = getLayoutInflater().inflate(R.layout.market_order_detail_header, null);
		mEmptyHintText = (TextView) mHeaderView.findViewById(R.id.tv_empty_hint);
		mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_swipe_layout);
		mListView = (ListView) findViewById(R.id.list);
		// The header is inflated without a parent, hence the lint suppression. It is added before
		// setAdapter, which older ListView versions require.
		mListView.addHeaderView(mHeaderView);
		mAdapter = new DriverPriceAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {
		// The intent must carry the order under "DATA"; getDriverPrice and initViews dereference
		// it straight away.
		mOrder = getIntent().getParcelableExtra("DATA");
		isMatchingMarketOrder = getIntent().getBooleanExtra("IS_MATCHING", true);
		getDriverPrice();
	}

	private void getDriverPrice() {
		Api.getInstance().getMarketOrderDriverPrices(mOrder.getOrderId(), new VolleyCallBack<QuotedBean>(QuotedBean.class, VolleyCallBack.ARR) {

			@Override
			public void onCallBack(JsonUtils.Result<QuotedBean> result) {
				if (result.errorCode == JsonUtils.Result.OK) {
					List<QuotedBean> datas = result.getDataList();
					if (isRefresh) {
						mDatas.clear();
					}
					mDatas.addAll(datas);
					// An empty result shows a hint whose text depends on the order's state, so the
					// header alone is not read as a failed load.
					if (mDatas.size() == 0) {
						mEmptyHintText.setVisibility(View.VISIBLE);
						if (isMatchingMarketOrder) {
							mEmptyHintText.setText("暂无报价");
						} else {
							mEmptyHintText.setText("没有司机报价");
						}
					} else {
						mEmptyHintText.setVisibility(View.GONE);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// On error the message is shown both as a toast and in the header hint, and
					// the old mDatas stay as they were.
					toast(result.errorMsg);
					mEmptyHintText.setVisibility(View.VISIBLE);
					mEmptyHintText.setText(result.errorMsg);
				}
				// These steps run after success or failure alike, so the spinner always stops and
				// the next call appends unless a caller sets isRefresh again.
				mListView.smoothScrollToPosition(0);
				isRefresh = false;
				mRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	protected void initViews() {
		mRefreshLayout.setColorSchemeResources(R.color.base_blue, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads after a 1000 ms delay; the spinner keeps turning until the callback
				// clears it.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						isRefresh = true;
						getDriverPrice();
					}
				}, 1000);
			}
		});

		View mDeleteBtn = findViewById(R.id.tv_delete);
		mDeleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				cancelMarketOrder();//撤销单子  
			}
		});
		mDeleteBtn.setVisibility(isMatchingMarketOrder ? View.VISIBLE : View.GONE);
		View mTimeOutImage = mHeaderView.findViewById(R.id.iv_time);
		View mOverImage = mHeaderView.findViewById(R.id.iv_over);
		// For a finished order, the over image marks one where a driver was chosen; otherwise the
		// time-out image is shown.
		if (!isMatchingMarketOrder) {
			if (mOrder.hasChooseDriver()) {
				mOverImage.setVisibility(View.VISIBLE);
			} else {
				mTimeOutImage.setVisibility(View.VISIBLE);
			}
		}

		TextView mStartCityText = (TextView) mHeaderView.findViewById(R.id.tv_start_city);
		TextView mStopCityText = (TextView) mHeaderView.findViewById(R.id.tv_stop_city);
		TextView mHeavyMarkerText = (TextView) mHeaderView.findViewById(R.id.tv_heavy_marker);
		TextView mMeasureMarkerText = (TextView) mHeaderView.findViewById(R.id.tv_measure_marker);
		TextView mTimeText = (TextView) mHeaderView.findViewById(R.id.tv_departTime);

		TextView mGoodsNameText = (TextView) mHeaderView.findViewById(R.id.tv_goods_name);
		TextView mSenderNameText = (TextView) mHeaderView.findViewById(R.id.tv_src_name);
		TextView mSenderPhoneText = (TextView) mHeaderView.findViewById(R.id.tv_src_phone);
		TextView mStartAddressText = (TextView) mHeaderView.findViewById(R.id.tv_outSet);
		TextView mStopAddressText = (TextView) mHeaderView.findViewById(R.id.tv_destination);
		TextView mGoodsNumberText = (TextView) mHeaderView.findViewById(R.id.tv_goods_weight);

		mStartCityText.setText(mOrder.getSrcAddressCity());
		mStopCityText.setText(mOrder.getDesAddressCity());
		mHeavyMarkerText.setText(mOrder.isHeavyGoodsType() ? "重货" : "轻货");
		// Selected is true for light goods and for part loads, so selector drawables can style the
		// two markers apart.
		mHeavyMarkerText.setSelected(!mOrder.isHeavyGoodsType());
		mMeasureMarkerText.setText(mOrder.isMeasureByHoldCar() ? "整车" : "零担");
		mMeasureMarkerText.setSelected(!mOrder.isMeasureByHoldCar());
		mTimeText.setText("发车时间:" + getServerTime(mOrder.getDeliveryTime()));

		mGoodsNameText.setText(mOrder.getGoodsName());
		mSenderNameText.setText(mOrder.getCreateUserName());
		mSenderPhoneText.setText(mOrder.getCreateUserPhone());
		mStartAddressText.setText(mOrder.getSrcAddress());
		mStopAddressText.setText(mOrder.getDesAddress());

		// The amount is in tons for heavy goods and in cubic metres otherwise, matching the
		// per-unit price label in each row.
		String s = mOrder.isHeavyGoodsType() ? "吨" : "m³";
		mGoodsNumberText.setText(getFormatNumber(mOrder.getWeight(), 0) + s);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header, so quote rows are shifted by one. IS_DRIVER is false
				// for team quotes.
				if (position != 0) {
					QuotedBean quotedBean = mDatas.get(position - 1);
					Intent intent = new Intent(MarketOrderDetailActivity.this, DriverInfoActivity.class);
					intent.putExtra("DRIVER_CODE", quotedBean.getQuotedCode());
					intent.putExtra("IS_DRIVER", !quotedBean.isTeam());
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Drops the first six and last two characters and parses the rest as epoch milliseconds. For
	 * example, "/Date(1500000000000)/" yields "1500000000000", which is formatted as month and
	 * day. A shorter or non-numeric string throws.
	 */
	public String getServerTime(String date) {
		String time = date.substring(6, date.length() - 2);
		long mi = Long.valueOf(time);
		return DateFormat.format("MM月dd日", new Date(mi)).toString();
	}

	/**
	 * 接受报价
	 * @param quotedBean 
	 */
	protected void acceptQuoted(final QuotedBean quotedBean) {
		// Outside touches can't cancel the dialog, and it is dismissed first in the callback
		// whatever the outcome.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("正请求中...");
		pd.show();
		Api.getInstance().acceptQupted(mOrder.getOrderId(), quotedBean.quotedCode, mOrder.getRec(), new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {
			@Override
			public void onCallBack(final JsonUtils.Result<OrderBean> result) {
				pd.dismiss();
				if (result.errorCode == JsonUtils.Result.OK) {
					OrderBean data = result.getData();
					toast("操作成功");
					// On success the returned order opens in OrderDetailActivity, a broadcast
					// announces the new order, and this screen closes so its stale quotes can't be
					// accepted again.
					startActivity(new Intent(MarketOrderDetailActivity.this, OrderDetailActivity.class).putExtra("order",data));
					sendBroadcast(new Intent("notification_create_order_success"));//创建订单成功
					finish();
				} else {
					toast(result.errorMsg);
				}
			}
		});
	}

	protected void cancelMarketOrder() {

		// The request is handled by giveUpOrder; on its callback, RESULT_OK tells the calling
		// screen the order was withdrawn.
		OrderOptiosUtil.giveUpOrder(this, mOrder, new OrderOptiosUtil.OnOrderGiveUpListener() {

			@Override
			public void onOrderGiveUp(OrderBean order) {
				toast("撤销成功");
				setResult(RESULT_OK, new Intent());
				finish();
			}
		});

	}

	/**
	 * Reads mDatas directly; getItem returns null and getItemId returns 0, so the click handler
	 * indexes mDatas itself.
	 */
	class DriverPriceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_quoted, null);
			}

			TextView tv_name = ViewHolderUtils.get(convertView, R.id.tv_name);
			ImageView iv_head = ViewHolderUtils.get(convertView, R.id.iv_head);
			RatingBar rb_assess = ViewHolderUtils.get(convertView, R.id.rb_assess);
			TextView tv_access = ViewHolderUtils.get(convertView, R.id.tv_access);
			TextView tv_quoted_label = ViewHolderUtils.get(convertView, R.id.tv_quoted_label);
			TextView tv_quoted = ViewHolderUtils.get(convertView, R.id.tv_quoted);
			View tv_status = ViewHolderUtils.get(convertView, R.id.tv_status);
			TextView tv_choose = ViewHolderUtils.get(convertView, R.id.tv_choose);
			TextView tv_caontact = ViewHolderUtils.get(convertView, R.id.tv_caontact);

			final QuotedBean quotedBean = mDatas.get(position);

			UILUtils.loadRoundImg(quotedBean.getQuotedLogo(), iv_head, R.drawable.icon_client, radiu);
			rb_assess.setRating((float) quotedBean.rating);
			tv_access.setText("(" + quotedBean.commentCount + ")");
			tv_name.setText(quotedBean.getQuotedName());

			// A whole-vehicle order shows a total price; otherwise the label gives a price per ton
			// or per m³, depending on goods type.
			tv_quoted_label.setText(mOrder.isMeasureByHoldCar() ? "整车:" : (mOrder.isHeavyGoodsType() ? "每吨" : "每m³"));
			tv_quoted.setText(getFormatNumber(quotedBean.quoted, 0) + "元");

			// 已完成订单中状态为 "2" 的报价显示状态标记
			if (!isMatchingMarketOrder && quotedBean.status.equals("2")) {
				tv_status.setVisibility(View.VISIBLE);
			} else {
				tv_status.setVisibility(View.GONE);
			}

			if (isMatchingMarketOrder) {//如果是待配订单  选择
				tv_choose.setVisibility(View.VISIBLE);
			} else {
				tv_choose.setVisibility(View.GONE);
			}
			// The listener is attached even when the button is hidden; it captures this row's
			// quote for acceptQuoted.
			tv_choose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					acceptQuoted(quotedBean);
				}
			});

			tv_caontact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Opens a chat of type 1 with the quote's emUid as the peer.
					startActivity(new Intent(MarketOrderDetailActivity.this, ChatActivity.class).putExtra("chatType", 1).putExtra("userId", quotedBean.getEmUid()));
				}
			});

			// Only the last row gets the extra bottom padding. Padding is reset on other rows
			// because recycled views may carry it over.
			if (position == getCount() - 1) {
				convertView.setPadding(0, 0, 0, bottomPadding);
			} else {
				convertView.setPadding(0, 0, 0, 0);
			}

			return convertView;
		}
	}
	
	@Override
	protected void onResume() {
		// Registered before super.onResume on every resume, so the action is listened for while
		// the screen is shown.
		this.registEvent(new String[] { "notification_market_order_recieve" });
		super.onResume();
	}

	@Override
	public void onRecieve(android.content.Intent intent) {
		if (intent.getAction().equals("notification_market_order_recieve")) {//接受到司机报价
			  
			OrderBean order  = intent.getParcelableExtra("order");
			// Broadcasts for other orders are ignored. For this order, notifications are cleared,
			// mOrder is replaced, initViews rebinds the header and listeners to the new data, and
			// the quotes are reloaded.
			if (order.getOrderId().equals(mOrder.getOrderId())) {
				NotificationHelper.cancelAllOrdernotify(getApplicationContext());
				mOrder = order;
				initViews();
				isRefresh = true;
				getDriverPrice();
			}

		}
	}

 
}
