/*
 * Shows market orders in two tabs: orders still collecting quotes, requested with status
 * "FINDING", and ended orders, requested with "ENDING". Each tab keeps its own list and its own
 * 1-based page counter, and one adapter is pointed at whichever list the selected tab owns.
 * Pull-down reloads page 1 and replaces the list, while pull-up asks for the next page and appends
 * it. A row's revoke or delete button confirms, calls the server and then animates the row at
 * optionIndex away. Broadcasts either close the screen or swap in an updated copy of an order.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.belbevel.Util.AnimatorObject;
import com.belbevel.Util.OrderOptiosUtil;
import com.garvito.www.bean.OrderBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 限时报价
 * 
 */
public class LogisticsMarketActivity extends BasicActivity {
	/** 当前界面是否处于激活状态 */
	public static boolean isActive=false;
	/**
	 * Selects the current tab. It decides which list is shown, which status is requested, which
	 * page counter moves and which labels rows get.
	 */
	private boolean isMatchOrder = true;
	/**
	 * The adapter holds these lists by reference, so adding to or removing from them changes what
	 * is shown once notifyDataSetChanged runs.
	 */
	private ArrayList<OrderBean> matchingOrder = new ArrayList<OrderBean>();
	private ArrayList<OrderBean> overOrder = new ArrayList<OrderBean>();

	private MyQuotedAdapter mOrderAdapter;
	/**
	 * True for the first load and after each tab switch, and cleared after every response. Only
	 * while it is true can needProgress show the blocking dialog.
	 */
	protected boolean isClick = true;
	/**
	 * Data index of the row last acted on. List clicks store position minus the header, and row
	 * buttons store the adapter position directly.
	 */
	protected int optionIndex;

	private PullToRefreshListView mPullView;
	/**
	 * Set by the pull gestures just before a request. getLogisticsMarketOrders copies them at send
	 * time, and its callback clears them.
	 */
	protected boolean isLoadMore;
	private boolean isRefresh;
	private ListView mListView;
	private View mMatchBtn;
	private View mOverBtn;
	private View emptyView;
	private ProgressDialog pd;
	/**
	 * Page numbers start at 1. Load-more raises them before the request, refresh resets them to 1,
	 * and a failed load-more lowers them again.
	 */
	private int pagetIndexA=1;//竞价中操作标记
	private int pagetIndexB=1;//已结束的操作标记
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_logistics_market;
	}

	@Override
	protected void findViews() {
		// One dialog is reused for every list load and is dismissed in the response callback.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("加载货源数据中...");
		mPullView = (PullToRefreshListView) findViewById(R.id.list_orders);
		mListView = mPullView.getRefreshableView();
		emptyView = findViewById(R.id.ll_empty);
		mMatchBtn = findViewById(R.id.tv_matching);
		mOverBtn = findViewById(R.id.tv_over);
		// The empty view is shown whenever the adapter reports no rows, including before the first
		// response arrives.
		mListView.setEmptyView(emptyView);

		mMatchBtn.setSelected(true);
		// Starts on the matching tab so the selected button, the adapter's list and isMatchOrder
		// agree before the first load.
		mOrderAdapter = new MyQuotedAdapter(matchingOrder);
		mListView.setAdapter(mOrderAdapter);
	}

	@Override
	protected void initData() {
		// isMatchOrder is still true here, so the first request is page 1 of the matching tab.
		getLogisticsMarketOrders(isMatchOrder ?pagetIndexA: pagetIndexB, PAGE_SIZE);
	}
	@Override
	protected void initViews() {
		initPullView(mPullView, PullToRefreshBase.Mode.PULL_FROM_START);
		mMatchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicking the tab that is already selected does nothing.
				if (!v.isSelected()) {
					isClick = true;
					mMatchBtn.setSelected(true);
					mOverBtn.setSelected(false);
					isMatchOrder = true;
					// A tab is fetched only when its list is empty and it has never loaded
					// successfully, so a tab whose server result was empty is not fetched again on
					// every switch.
					if (matchingOrder.size() == 0 && !matchingOrderHasLoad) {
						getLogisticsMarketOrders(1, PAGE_SIZE);
					}
					// Repoints the shared adapter at this tab's list. Rows fetched by the request
					// above appear when its callback notifies the adapter.
					mOrderAdapter.setDatas(matchingOrder);
					mOrderAdapter.notifyDataSetChanged();
					// A size that is an exact multiple of the page size may have more pages, so
					// pull-up is enabled. If PAGE_SIZE were 10, 20 orders give BOTH and 23 give
					// PULL_FROM_START; an empty list (0) also gives BOTH.
					if (matchingOrder.size() % PAGE_SIZE == 0) {
						mPullView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}

		});

		mOverBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!v.isSelected()) {
					isClick = true;
					mOverBtn.setSelected(true);
					mMatchBtn.setSelected(false);
					isMatchOrder = false;
					if (overOrder.size() == 0 && !overOrderHasLoad) {
						getLogisticsMarketOrders(1, PAGE_SIZE);
					}
					mOrderAdapter.setDatas(overOrder);
					mOrderAdapter.notifyDataSetChanged();
					if (overOrder.size() % PAGE_SIZE == 0) {
						mPullView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			}

		});
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time before reloading.
				String label = DateUtils.formatDateTime(getApplicationContext().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isRefresh = true;
				refreshList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				isLoadMore = true;
				loadMoreResult();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list puts a header at position 0, so data index is position
				// minus 1. Position 3 opens the order at index 2.
				optionIndex = position - 1;
				Intent intent = new Intent(LogisticsMarketActivity.this, MarketOrderDetailActivity.class);
				if (isMatchOrder) {
					intent.putExtra("DATA", matchingOrder.get(position - 1));
				} else {
					intent.putExtra("DATA", overOrder.get(position - 1));
				}
				intent.putExtra("IS_MATCHING", isMatchOrder);
				startActivityForResult(intent, 0);
			}
		});
	}
	
	/**
	 * Advances the current tab's page before asking for it. On failure the callback moves it back.
	 */
	protected void loadMoreResult() {
		if (isMatchOrder) {
			pagetIndexA++;
			getLogisticsMarketOrders(pagetIndexA, PAGE_SIZE);
		}else{
			pagetIndexB++;
			getLogisticsMarketOrders(pagetIndexB, PAGE_SIZE);
		}
	}
	/**
	 * Only the current tab's counter resets. The callback clears that tab's list because isRefresh
	 * is set.
	 */
	protected void refreshList() {
		if (isMatchOrder) {
			pagetIndexA=1;
		}else{
			pagetIndexB=1;
		}
		getLogisticsMarketOrders(isMatchOrder ? pagetIndexA:pagetIndexB, PAGE_SIZE);
	}
	/**
	 * start is the 1-based page number and stop is the page size, as every caller passes them.
	 */
	private void getLogisticsMarketOrders(int start, int stop) {
		if (needProgress()) {
			pd.show();
		}
		// The tab and the kind of load are read when the request is sent, and the callback files
		// the results under that tab even if the user has switched tabs meanwhile.
		final boolean forMatching = isMatchOrder, forRefresh = isRefresh, forLoadMore = isLoadMore;
		// The tab read here picks the server status, so a request always matches the forMatching
		// value the callback uses.
		Api.getInstance().getMarketOrders(getLoginUser().getUserCode(), start, stop, isMatchOrder ? "FINDING" : "ENDING",
				new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.ARR) {
					@Override
					public void onCallBack(JsonUtils.Result<OrderBean> result) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						mPullView.onRefreshComplete();
						if (result.errorCode == JsonUtils.Result.OK) {
							// A refresh empties the tab's list before adding the new page. A first
							// load or load-more only appends.
							if (forRefresh) {
								if (forMatching) {
									matchingOrder.clear();
								} else {
									overOrder.clear();
								}
								
							}
							List<OrderBean> datas = result.getDataList();
							if (forMatching) {
								matchingOrder.addAll(datas);
							} else {
								overOrder.addAll(datas);
							}
							// Only an empty page turns pull-up off. A short last page leaves it
							// on, and the next pull-up then returns nothing and shows the no-more
							// toast.
							if (datas.size() == 0) {
								if (forLoadMore) {
									toast("没有更多了");
								}
								mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								mPullView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							mOrderAdapter.notifyDataSetChanged();
							if (forRefresh) {
								toast("刷新成功");
							}
							if (forMatching) {
								// Marks the tab as loaded even when it came back empty, which
								// stops the tab-switch handlers from fetching it again.
								matchingOrderHasLoad=true;
							}else{
								overOrderHasLoad=true;
							}
						} else {
							// A failed load-more gives its page back, so the next pull-up asks for it
							// again.
							if (forLoadMore) {
								if (forMatching) {
									pagetIndexA--;
								} else {
									pagetIndexB--;
								}
							}
							toast(result.errorMsg);
						}
						// Cleared after success and failure alike, so the next gesture starts from
						// a clean state.
						isRefresh = false;
						isLoadMore = false;
						isClick=false;
					}
				});
	}

	/**
	 * True only for a click-driven load, or the first load, into an empty list. Pull gestures show
	 * their own indicator and get no dialog.
	 */
	private boolean needProgress() {
		boolean p = false;
		if (isClick) {
			if (isMatchOrder && matchingOrder.size() == 0) {
				p = true;
			} else if (!isMatchOrder && overOrder.size() == 0) {
				p = true;
			}
		}
		return p;
	}

	/**
	 * 作用：删除订单
	 */
	protected void deleteHistory(final OrderBean order) {
		// Asks for confirmation first. The server delete runs only on the positive button, and
		// removeOrder then uses optionIndex, which the row's button set.
		new MaterialDialog.Builder(this).title("提示").content("确定删除？").positiveColorRes(R.color.base_blue)
				.negativeColorRes(R.color.base_blue).positiveText("确定").negativeText("取消")
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						// This local dialog hides the list-loading field of the same name, so a
						// delete never dismisses the list dialog.
						final ProgressDialog pd = new ProgressDialog(LogisticsMarketActivity.this);
						pd.setMessage("正在删除...");
						pd.setCanceledOnTouchOutside(false);
						pd.show();
						Api.getInstance().deletemarketOrder(order.getOrderId(), order.getRec(), new VolleyCallBack<Void>(Void.class) {
							@Override
							public void onCallBack(JsonUtils.Result<Void> result) {
								pd.dismiss();
								if (result.errorCode == JsonUtils.Result.OK) {
									removeOrder();
									toast("删除成功");
								} else {
									toast(result.errorMsg);
								}
							}
						});
					}
				}).show();
	}
	
	/**
	 * 作用：撤销订单
	 */
	protected void cancelMarketOrder(final OrderBean order) {
		new MaterialDialog.Builder(this).title("提示").content("确定撤销？").positiveColorRes(R.color.base_blue)
				.negativeColorRes(R.color.base_blue).positiveText("确定").negativeText("取消")
				.callback(new MaterialDialog.ButtonCallback() {

					@Override
					public void onPositive(MaterialDialog dialog) {
						// The giving-up itself is handled by OrderOptiosUtil. This screen only
						// removes the row when the listener reports success.
						OrderOptiosUtil.giveUpOrder(LogisticsMarketActivity.this, order, new OrderOptiosUtil.OnOrderGiveUpListener() {
							
							@Override
							public void onOrderGiveUp(OrderBean order) {
								removeOrder();
								toast("撤销成功");
							}
						});
					}
				}).show();
	}

	/**
	 * Opens the detail screen in the same way as a list click, but with the order passed in, and
	 * sends the current tab's flag along.
	 */
	protected void seeDetail(OrderBean order) {
		Intent intent = new Intent(this, MarketOrderDetailActivity.class);
		intent.putExtra("DATA", order);
		intent.putExtra("IS_MATCHING", isMatchOrder);
		startActivityForResult(intent, 0);
	}


	/**
	 * One adapter serves both tabs. setDatas swaps the backing list, and the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	class MyQuotedAdapter extends BaseAdapter {
		private ArrayList<OrderBean> datas;

		public MyQuotedAdapter(ArrayList<OrderBean> matchingOrder) {
			super();
			// Keeps the caller's list itself, not a copy.
			this.datas = matchingOrder;
		}

		public void setDatas(ArrayList<OrderBean> orders) {
			this.datas = orders;
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public OrderBean getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so row identity comes from the position alone.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their child views, and every field below is set again so no value
			// from a previous order is left behind.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_market_order, null);
			}

			TextView mOutSetTv = ViewHolderUtils.get(convertView, R.id.tv_outSet);
			TextView mDestinationTv = ViewHolderUtils.get(convertView, R.id.tv_destination);
			TextView mDepartTimeTv = ViewHolderUtils.get(convertView, R.id.tv_departTime);
			TextView tv_goods_name = ViewHolderUtils.get(convertView, R.id.tv_goods_name);
			TextView tv_delete = ViewHolderUtils.get(convertView, R.id.tv_delete);
			TextView tv_msgs = ViewHolderUtils.get(convertView, R.id.tv_msgs);
			TextView tv_goods_type = ViewHolderUtils.get(convertView, R.id.tv_goods_type);
			TextView tv_measure_marker = ViewHolderUtils.get(convertView, R.id.tv_measure_marker);

			final OrderBean order = getItem(position);
			mOutSetTv.setText(order.getSrcAddressCity());
			mDestinationTv.setText(order.getDesAddressCity());

			// Matching rows show the quote count. Ended rows show the chosen driver if there is
			// one, and otherwise the timed-out text set last.
			if (isMatchOrder) {
				if (order.getMatcgingDriverCount() == 0) {
					tv_msgs.setText("暂无报价");
				} else {
					tv_msgs.setText("已有" + order.getMatcgingDriverCount() + "人报价");
				}
			} else {
				if (order.hasChooseDriver()) {
					tv_msgs.setText("已选[" + order.getOrderDriverName() + "]");
				} else {
					if (order.getMatcgingDriverCount() == 0) {
						tv_msgs.setText("暂无报价");
						tv_msgs.setText("无人报价,超时");
					} else {
						tv_msgs.setText("已有" + order.getMatcgingDriverCount() + "人报价");
						tv_msgs.setText(order.getMatcgingDriverCount() + "人报价,未选择,超时");
					}
				}
			}
			// The selected state is set for light goods and for non-whole-vehicle loads, so the
			// item layout can style those cases differently.
			tv_goods_type.setText(order.isHeavyGoodsType() ? "重货" : "轻货");
			tv_goods_type.setSelected(!order.isHeavyGoodsType());

			tv_measure_marker.setText(order.isMeasureByHoldCar() ? "整车" : "零担");
			tv_measure_marker.setSelected(!order.isMeasureByHoldCar());

			tv_goods_name.setText(order.getGoodsName());
			mDepartTimeTv.setText(getServerTime(order.getDeliveryTime()));
			if (isMatchOrder) {
				tv_delete.setText("撤销");
			}else{
				tv_delete.setText("删除");
			}
			tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This is the adapter position, which already excludes the header, so no minus
					// 1 is needed here.
					optionIndex = position;
					if (isMatchOrder) {
						cancelMarketOrder(order);
					}else{
						deleteHistory(order);
					}
				}
			});
			return convertView;
		}

	}

	/**
	 * Drops the first six and last two characters and reads what is left as epoch milliseconds,
	 * formatted as month and day. A string shorter than eight characters, or a middle part that is
	 * not a number, throws.
	 */
	public String getServerTime(String date) {
		String str = date.substring(6, date.length() - 2);
		long s = Long.valueOf(str);
		return DateFormat.format("MM月dd日", new Date(s)).toString();
	}
	
	@Override
	protected void onDestroy() {
		// The flag stays true while the screen is only paused, and becomes false only when the
		// screen is destroyed.
		isActive = false;
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		isActive = true;
		// Registers the two broadcast actions that onRecieve handles, each time the screen
		// resumes.
		registEvent(new String[] { "notification_create_order_success", "notification_market_order_recieve" });
		super.onResume();
	}
	
	/**广播 刷新物流商圈的订单数据*/
	@Override
	public void onRecieve(Intent intent) {
		// Creating a new order closes this screen.
		if (intent.getAction().equals("notification_create_order_success")) {
			finish();
		}
		if (intent.getAction().equals("notification_market_order_recieve")) {
			OrderBean order = intent.getParcelableExtra("order");
			// 遍历当前列表, 若找到该订单, 则替换为新的订单数据
			refreshList(order);	
		}
	}
	/**
	 * Replaces the first order with the same id in each list. An id found in neither list adds
	 * nothing, and the adapter is refreshed either way.
	 */
	private void refreshList(OrderBean order) {
		for (int i = 0; i < matchingOrder.size(); i++) {
			OrderBean orderBean = matchingOrder.get(i);
			if (orderBean.getOrderId().equals(order.getOrderId())) {
				matchingOrder.set(i, order);
				break;
			}
		}
		
		for (int i = 0; i < overOrder.size(); i++) {
			OrderBean orderBean = overOrder.get(i);
			if (orderBean.getOrderId().equals(order.getOrderId())) {
				overOrder.set(i, order);
				break;
			}
		}
		
		mOrderAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// A result with data and RESULT_OK removes the entry at optionIndex, which the list click
		// set before opening the detail screen.
		if(data!=null){
			if (resultCode==RESULT_OK) {
				matchingOrder.remove(optionIndex);
				mOrderAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	/**
	 * Per-tab flags for "a load has succeeded", which the tab-switch handlers check next to the
	 * list size.
	 */
	boolean matchingOrderHasLoad=false;
	boolean overOrderHasLoad=false;

	private void removeOrder() {
	
		int firstVisiblePosition = mListView.getFirstVisiblePosition();
		// getChildAt counts only visible children, and child 0 can be the header. So the data
		// index is shifted by 1 for the header and by the first visible position. For example,
		// optionIndex 5 with first visible 3 gives child 3. A row scrolled off screen has no view,
		// so its order is removed at once, without the animation.
		final View view = mListView.getChildAt(optionIndex + 1 - firstVisiblePosition);
		if (view == null) {
			(isMatchOrder ? matchingOrder : overOrder).remove(optionIndex);
			mOrderAdapter.notifyDataSetChanged();
			return;
		}
		// The row's current height is pinned and the row is hidden, so its height can shrink to
		// zero without showing squeezed content.
		final int height = view.getHeight();
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = height;
		ViewHelper.setAlpha(view, 0.0f);
		view.requestLayout();
		// Animates a "height" property on an AnimatorObject wrapping the row, from its current
		// value to 0 over 400 ms.
		ObjectAnimator animator = ObjectAnimator.ofInt(new AnimatorObject(view), "height", 0);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// The row view will be recycled for another order, so its full height and opacity
				// are restored before the data item is removed.
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = height;
				ViewHelper.setAlpha(view, 1.0f);
				view.setLayoutParams(lp);
				if (isMatchOrder) {
					matchingOrder.remove(optionIndex);
				}else{
					overOrder.remove(optionIndex);
				}
				mOrderAdapter.notifyDataSetChanged();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animator.setDuration(400).start();
	}

}
