/*
 * Shows a pull-to-refresh list of shared-load orders for the route passed in the intent, fetched
 * from the server one page at a time, and lets the user open an order, apply to join it or start a
 * new one. Each good answer is appended to mMergerOrder, and seletorFromMergerOrder then copies
 * the matching entries into mMergerSeletedOrder, the only list the adapter reads. isRefresh and
 * isLoadMore mark which kind of request is pending; the callback uses them to clear, report or
 * roll back, then resets both. A "merger_order_join" broadcast swaps an updated order into both
 * lists, matched by its attemperNo.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.AttempterBean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MergerOrderAreaActivity extends BasicActivity implements
		View.OnClickListener {

	/**
	 * Every order loaded so far, across all pages; it is cleared only when a refresh succeeds.
	 */
	private ArrayList<AttempterBean> mMergerOrder = new ArrayList<AttempterBean>();
	/**
	 * The filtered subset that the adapter and the item click handler index into; it is rebuilt
	 * from mMergerOrder after each good answer.
	 */
	private ArrayList<AttempterBean> mMergerSeletedOrder = new ArrayList<AttempterBean>();
	private PullToRefreshListView mPullView;
	private ListView mListView;
	private MergerAdapter mMergerAdapter;

	/**
	 * At most one of these is expected to be set while a request runs; both are reset in the
	 * server callback, success or not.
	 */
	private boolean isLoadMore;
	private boolean isRefresh;
	private String mStartProvince;
	private String mStopProvince;
	private String mStartCity;
	private String mStopCity;

	private String flag;
	public static final  String MERGER_ORDER = "MERGER_ORDER";

	private int mHeadViewCount;
	private ProgressDialog pd;

	private int topPadding;

	private int bottomPadding = 0;

	/**
	 * Sent unchanged with every request, as is qty.
	 */
	private String isHeavy = "";
	private String qty = "40";
	private int pageIndex = 1;
	/**
	 * Filter modes shared by seletorflag and seletorFromMergerOrder.
	 */
	private static final int All = 1;
	private static final int STARTCITY = 2;
	private static final int STOPCITY = 3;
	private static final int STARTCITY_STOPCITY = 4;
	String mLogingUserCode;

	@Override
	protected int getLayoutResId() {
		// Both paddings are converted from dp once here and reused for every row in getView.
		topPadding = CurstomUtils.getInstance().dip2px(getApplicationContext(),
				8);
		bottomPadding = CurstomUtils.getInstance().dip2px(
				getApplicationContext(), 64);
		
		// Kept for getView, which asks each order whether this account has applied or joined.
		mLogingUserCode=DBApi.getInstance().getLoginAccount(getApplicationContext());
		return R.layout.activity_my_order_area;
	}

	@Override
	protected void findViews() {
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		mPullView = (PullToRefreshListView) findViewById(R.id.list_orders);
		findViewById(R.id.btn_next).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		flag = intent.getStringExtra("flag");
		mStartProvince = intent.getStringExtra("start_province");
		mStopProvince = intent.getStringExtra("stop_province");
		mStartCity = intent.getStringExtra("start_city");
		mStopCity = intent.getStringExtra("stop_city");

		getOrdersFromServer();

	}
	/**
	 * The mode comes from seletorflag, so with a flag other than All the cities decide the filter.
	 * For example, STARTCITY_STOPCITY with only a stop city set filters by stop city alone, and
	 * with both cities empty it matches nothing.
	 */
	public void seletorFromMergerOrder(int flag,String startCity,String StopCity){
		mMergerSeletedOrder.clear();
		switch (seletorflag(flag,startCity,StopCity)) {
		case All:
			mMergerSeletedOrder.addAll(mMergerOrder);
			break;
		case STARTCITY:
			for (int i = 0; i < mMergerOrder.size(); i++) {
				AttempterBean mergerOrderBean = mMergerOrder.get(i);
				if(mergerOrderBean.startCity.equals(startCity)){
					mMergerSeletedOrder.add(mergerOrderBean);
				}
			}
			break;
		case STOPCITY:
			for (int i = 0; i < mMergerOrder.size(); i++) {
				AttempterBean mergerOrderBean = mMergerOrder.get(i);
				if(mergerOrderBean.stopCity.equals(StopCity)){
					mMergerSeletedOrder.add(mergerOrderBean);
				}
			}
			break;
		case STARTCITY_STOPCITY:
			for (int i = 0; i < mMergerOrder.size(); i++) {
				AttempterBean mergerOrderBean = mMergerOrder.get(i);
				// Both cities must match. A null city on an order makes equals throw here and in
				// the two loops above.
				if(mergerOrderBean.stopCity.equals(StopCity)&&mergerOrderBean.startCity.equals(startCity)){
					mMergerSeletedOrder.add(mergerOrderBean);
				}
			}
			break;
			
		default:
			break;
		}
		// Runs even for the -1 mode, so the list view then shows its empty view.
		mMergerAdapter.notifyDataSetChanged();
	}
	/**
	 * Maps the request to a filter mode: All when flag is All and both cities are empty, STARTCITY
	 * when only the start city is set, STOPCITY when only the stop city is set, STARTCITY_STOPCITY
	 * when both are set. Any other mix returns -1, and the caller then shows an empty list.
	 */
	private int seletorflag(int flag, String startCity, String StopCity) {
		if(flag==All&&isEmpty(startCity)&&isEmpty(StopCity)){
			return All;
		}else if(flag !=All&&(!isEmpty(startCity))&&(isEmpty(StopCity))){
			return STARTCITY;
		}else if(flag !=All&&(isEmpty(startCity))&&(!isEmpty(StopCity))){
			return STOPCITY;
		}else if(flag !=All&&(!isEmpty(startCity))&&(!isEmpty(StopCity))){
			return STARTCITY_STOPCITY;
		}else{
			return -1;
		}
	}
	private boolean isEmpty(String startCity) {
		return TextUtils.isEmpty(startCity);
	}
	

	@Override
	protected void initViews() {
		mListView = mPullView.getRefreshableView();
		mListView.setEmptyView(findViewById(R.id.ll_empty));
		mMergerAdapter = new MergerAdapter();
		mListView.setAdapter(mMergerAdapter);
		// Saved once so that row clicks can be turned back into indexes in mMergerSeletedOrder.
		mHeadViewCount = mListView.getHeaderViewsCount();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemId always returns 0, so id -1 does not come from an adapter row; such a
				// click is handled as a load-more request.
				if (id == -1) {
					loadMoreResult();
					return;
				}
				// For example, with one header a click at position 3 opens mMergerSeletedOrder
				// entry 2.
				int pos = position - mHeadViewCount;
				if (pos >= 0) {
					Intent intent = new Intent(MergerOrderAreaActivity.this,
							MergerOrderAreaDetailActivity.class);
					AttempterBean mergerOrderBean = mMergerSeletedOrder.get(pos);
					intent.putExtra(MERGER_ORDER, mergerOrderBean);
					startActivity(intent);
				}
			}
		});
		mPullView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = android.text.format.DateUtils
								.formatDateTime(getApplicationContext()
										.getApplicationContext(),
										System.currentTimeMillis(),
										android.text.format.DateUtils.FORMAT_SHOW_TIME
												| android.text.format.DateUtils.FORMAT_SHOW_DATE
												| android.text.format.DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						refreshList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = android.text.format.DateUtils
								.formatDateTime(getApplicationContext()
										.getApplicationContext(),
										System.currentTimeMillis(),
										android.text.format.DateUtils.FORMAT_SHOW_TIME
												| android.text.format.DateUtils.FORMAT_SHOW_DATE
												| android.text.format.DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);

						loadMoreResult();

					}
				});
	}

	/**
	 * The flag is set at once but the page reset and the request wait 800 ms. The flag also stops
	 * getOrdersFromServer from showing the progress dialog.
	 */
	protected void refreshList() {
		isRefresh = true;
		mListView.postDelayed(new Runnable() {

			@Override
			public void run() {
				pageIndex = 1;
				getOrdersFromServer();

			}
		}, 800);
	}

	protected void loadMoreResult() {
		isLoadMore = true;
		// The page number is bumped before the request, so each pull-up asks for the next page of
		// 10; a failed answer takes it back, so the next pull-up asks for that page again.
		pageIndex++;
		getOrdersFromServer();
	}

	private void getOrdersFromServer() {
		// The blocking dialog is shown only for a plain load, such as the first one from initData,
		// not for pull gestures.
		if (!isLoadMore && !isRefresh) {
			pd.setMessage("加载中...");
			pd.show();
		}

		Api.getInstance().getAttempers(
				pageIndex, PAGE_SIZE, mStartCity, mStopCity,
				isHeavy, qty,
				new VolleyCallBack<AttempterBean>(AttempterBean.class,VolleyCallBack.ARR) {
					@Override
					public void onCallBack(JsonUtils.Result<AttempterBean> result) {

						// The pull indicator is stopped before the answer is checked, so it also
						// stops on errors.
						mPullView.onRefreshComplete();
						// Only this error code is handled as a good answer; any other code shows
						// the message, and a failed load-more gives its page back.
						if (result.errorCode == JsonUtils.Result.OK) {
							// The old orders are dropped only after a good refresh answer, so a
							// failed refresh keeps the current list.
							if (isRefresh) {
								mMergerOrder.clear();
							}
							List<AttempterBean> datas = result.getDataList();
							mMergerOrder.addAll(datas);
							// Only when opened with this flag is the list narrowed to the intent's
							// cities; otherwise every loaded order is shown.
							if ("CHOOSE_DRIVER_ACTIVITY".equals(flag)) {
								seletorFromMergerOrder(STARTCITY_STOPCITY, mStartCity, mStopCity);
							}else{
								seletorFromMergerOrder(All, "", "");
							}
							// An empty page turns pull-up off (pull from start only) until a later
							// non-empty answer turns both directions back on.
							if (datas.size() == 0) {
								if (isLoadMore) {
									toast("没有更多了");
								}
								mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								mPullView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							if (isRefresh) {
								toast("刷新成功");
							}

						} else {
							if (isLoadMore) {
								pageIndex--;
							}
							toast(result.errorMsg);
						}

						// Reset last, after the branches above have read them, so the next request
						// starts as a plain load unless a gesture sets a flag again.
						isLoadMore = false;
						isRefresh = false;
						pd.dismiss();
					}
				});

	}

	private String getGoodType(AttempterBean mergerOrderBean) {
		return mergerOrderBean.isHeavy() ? "吨" : "m³";
	}
	private String getGoodTypeName(AttempterBean mergerOrderBean) {
		return mergerOrderBean.isHeavy() ? "重货" : "轻货";
	}
	/**
	 * Chooses the row tag colour, while getGoodType and getGoodTypeName choose the unit and the
	 * label, all from the same isHeavy test.
	 */
	private boolean isWeight(AttempterBean mergerOrderBean) {
		return mergerOrderBean.isHeavy() ? true : false;
	}

	class MergerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMergerSeletedOrder.size();
		}

		@Override
		public AttempterBean getItem(int position) {
			return mMergerSeletedOrder.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field, visibility, listener and padding below is set on
			// each call to overwrite what the previous order left.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_merger_order_list, null);
			}
			TextView mOutSetTv = ViewHolderUtils.get(convertView,
					R.id.tv_outSet);
			TextView mDestinationTv = ViewHolderUtils.get(
					convertView, R.id.tv_destination);
			TextView mDepartTimeTv = ViewHolderUtils.get(
					convertView, R.id.tv_departTime);
			TextView mPartenerTv = ViewHolderUtils.get(convertView,
					R.id.tv_partener);
			TextView mMergerHintTv = ViewHolderUtils.get(
					convertView, R.id.hint);
			TextView mMergerRateTv = ViewHolderUtils.get(
					convertView, R.id.rate);
			TextView mJoin = ViewHolderUtils.get(convertView, R.id.tv_check);
			TextView mWeightType = ViewHolderUtils.get(convertView, R.id.tv_measurecode);
			TextView tv_hint = ViewHolderUtils.get(convertView, R.id.tv_hint);

			final AttempterBean attempter = getItem(position);

			mOutSetTv.setText(attempter.startCity);
			mDestinationTv.setText(attempter.stopCity);
			mDepartTimeTv.setText(getServerTime(attempter.deliverTime)+"发车");
			mWeightType.setText(getGoodTypeName(attempter));
			mWeightType.setBackgroundColor(isWeight(attempter)?getResources().getColor(R.color.green):getResources().getColor(R.color.light_lightred));
			mPartenerTv.setText("发起人:" + attempter.originatorName);
			mMergerHintTv.setText("拼满" + formateNumber0(attempter.number) +getGoodType(attempter)+ "就发车");
			mMergerRateTv.setText(formateNumber0(attempter.settleNumber)+"/"+formateNumber0(attempter.number));
			// Applying is tested before joined, so an order reporting both shows the applying
			// hint.
			if(attempter.isApplying(mLogingUserCode)){
				mJoin.setVisibility(View.GONE);
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText("已申请,等待发起人审批");
			}else if(attempter.isJoined(mLogingUserCode)){
				mJoin.setVisibility(View.GONE);
				tv_hint.setVisibility(View.VISIBLE);
				tv_hint.setText("已加入");
			}else{
				mJoin.setVisibility(View.VISIBLE);
				tv_hint.setVisibility(View.GONE);
			}

			// A fresh listener per call binds the button to this row's order; keeping the old one
			// would apply to the order the view last showed.
			mJoin.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					applyJoinAttemper(attempter);
				}
			});
			

			// Only the last row gets the 64 dp bottom padding; other rows are set back to 0 in
			// case they were the last row before.
			if (position == getCount() - 1) {
				convertView.setPadding(topPadding, topPadding, topPadding,
						bottomPadding);
			} else {
				convertView.setPadding(topPadding, topPadding, topPadding, 0);
			}

			return convertView;
		}

	}

	protected void applyJoinAttemper(AttempterBean attempter) {
		Intent intent = new Intent(this, ApplyAddMergerOrder.class);
		intent.putExtra(MERGER_ORDER, attempter);
		startActivity(intent);
	}

	protected void onApplyResult(AttempterBean attempter) {

	}

	@Override
	protected void onResume() {
		registEvent(new String[] { "merger_order_join" });
		super.onResume();
	}
	@Override
	public void onRecieve(Intent intent) {
		super.onRecieve(intent);
		// Any other action is left to the parent handler called above.
		if(intent.getAction().equals("merger_order_join")){
			AttempterBean mergerOrderBean=intent.getParcelableExtra(MERGER_ORDER);
			// Both the displayed list and mMergerOrder take the new copy, so a refilter keeps it.
			int index=getRefreshOrderIndex(mergerOrderBean.attemperNo);
			if (index >= 0) {
				// The entry in mMergerOrder is found through the old displayed object, so it has
				// to be replaced before the displayed list is overwritten on the next line.
				mMergerOrder.set(mMergerOrder.indexOf(mMergerSeletedOrder.get(index)), mergerOrderBean);
				this.mMergerSeletedOrder.set(index, mergerOrderBean);
			}
			mMergerAdapter.notifyDataSetChanged();
		}
	}
	// The server date wraps the millisecond value, e.g. "/Date(1234567890000)/"
	public String getServerTime(String  date) {
		 // Drops the six-character prefix and the two closing characters, so
		 // "/Date(1234567890000)/" gives "1234567890000", which is parsed as milliseconds and
		 // formatted as month and day.
		 String time =date.substring(6, date.length()-2);
		 long mi=Long.valueOf(time);
		 return DateFormat.format("MM月dd日", new Date(mi)).toString();
		}
	private int getRefreshOrderIndex(String attemperNo) {
		int i;
		// Searches only the displayed list and returns the first order with that number, or -1
		// when none is shown.
		for( i=0 ;i<mMergerSeletedOrder.size();i++){
			if(mMergerSeletedOrder.get(i).attemperNo.equals(attemperNo)){
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			// Passes the four route values from the incoming intent on to the screen that starts a
			// new order.
			Intent intent = new Intent(this, StartMergerOrder.class);
			intent.putExtra("start_province", mStartProvince);
			intent.putExtra("stop_province", mStopProvince);
			intent.putExtra("start_city", mStartCity);
			intent.putExtra("stop_city", mStopCity);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
