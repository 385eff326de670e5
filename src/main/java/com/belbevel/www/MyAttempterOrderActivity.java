/*
 * Lists the current user's merger orders in a pull-to-refresh list. getOrdersFromServer fetches
 * pages into mHoldOrder. filterOrders then copies into mAttempterOrder, which the adapter reads,
 * either the orders whose createUser is the login user or all the others, depending on mType. The
 * two tabs switch mType and refilter without a new request. Pulling down reloads from page 1, and
 * pulling up asks for the next page. A row or its check view opens MyMergerOrderDetailActivity for
 * a result, and a DISBAND_MERGER result carrying a position removes that order.
 */
package com.belbevel.www;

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
import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.cylelio.utils.ViewHolderUtils;
import com.garvito.www.bean.AttempterBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyAttempterOrderActivity extends BasicActivity implements
		View.OnClickListener {

	private PullToRefreshListView mPullView;

	private ListView mListView;

	private AttempterAdapter mAttempterAdapter;

	/**
	 * Set by the pull handlers so that getOrdersFromServer skips the progress dialog; the response
	 * clears both flags.
	 */
	private boolean isRefresh;

	private boolean isLoadMore;

	private TextView mAttempterSelf;

	private TextView mAttempterJoin;

	/**
	 * The number of header rows, read after the adapter is set. It is subtracted from a list
	 * position to get an index into mAttempterOrder.
	 */
	private int headerViewsCount;

	private ProgressDialog pd;

	/**
	 * The filtered orders the adapter shows. Its entries are the same objects held in mHoldOrder.
	 */
	private ArrayList<AttempterBean> mAttempterOrder = new ArrayList<AttempterBean>();

	/**
	 * Every order fetched so far across pages; filterOrders rebuilds the shown list from it.
	 */
	private ArrayList<AttempterBean> mHoldOrder = new ArrayList<AttempterBean>();

	private boolean mType = true; // 自己拼单 ture ；参与拼单 flase

	protected static final String POSITION = "POSITION";

	/**
	 * The 1-based page number sent to the server.
	 */
	private int pageIndex = 1;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_my_order_share;
	}

	@Override
	protected void findViews() {
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		mPullView = (PullToRefreshListView)findViewById(R.id.list_orders);
		initPullView(mPullView, PullToRefreshBase.Mode.PULL_FROM_START);
		mAttempterSelf = (TextView) findViewById(R.id.my_order_self);
		mAttempterJoin = (TextView) findViewById(R.id.my_order_add);
	}

	@Override
	protected void initData() {
		//获取数据
		getOrdersFromServer();
	}

	@Override
	protected void initViews() {
		mAttempterSelf.setSelected(true);
		mListView = mPullView.getRefreshableView();
		// iv_empty is shown while the adapter has no rows.
		mListView.setEmptyView(findViewById(R.id.iv_empty));
		mAttempterAdapter = new AttempterAdapter();
		mListView.setAdapter(mAttempterAdapter);
		mAttempterJoin.setOnClickListener(this);
		mAttempterSelf.setOnClickListener(this);
		mPullView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The last-updated label shows the current time and date in abbreviated
						// form.
						String label = DateUtils.formatDateTime(
								getApplicationContext()
										.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						refreshList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext()
										.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						loadMoreResult();
					}
				});
		headerViewsCount = mListView.getHeaderViewsCount();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				//查看拼单详情
				checkAttempterOrderDetail(position);
			}
		});
	}

	private void checkAttempterOrderDetail(int position) {
		// Turns a list position into a data index: with one header, position 3 becomes index 2.
		// That index is sent as POSITION so that onActivityResult can remove the row.
		int index = position - headerViewsCount;
		Intent intent = new Intent(this, MyMergerOrderDetailActivity.class);
		intent.putExtra(POSITION, index);
		intent.putExtra("ORDER_NO", mAttempterOrder.get(index).attemperNo);
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null) {
			// DISBAND_MERGER removes the returned row from the shown list and from mHoldOrder. pos
			// must be a valid index into mAttempterOrder.
			if (resultCode == MyMergerOrderDetailActivity.DISBAND_MERGER) {
				//移除中已经取消的单子
				int pos = data.getIntExtra(POSITION, -1);
				if (pos!=-1) {
					// The bean removed from the shown list is then removed from mHoldOrder by
					// equals, so a later filterOrders doesn't bring it back.
					mHoldOrder.remove(mAttempterOrder.remove(pos));
					mAttempterAdapter.notifyDataSetChanged();
				}
			}
			if (resultCode == MyMergerOrderDetailActivity.COMPLETE_MERGER) {
				int pos = data.getIntExtra(POSITION, -1);
			}
		}
	}

	protected void refreshList() {
		// Set at once so the dialog stays hidden; the page reset and the request run 800 ms later
		// on the UI thread.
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
		// The page is advanced before the request and isn't moved back on failure, so the next
		// pull asks for the page after it.
		pageIndex += 1;
		getOrdersFromServer();
	}

	protected void filterOrders() {
		// Rebuilt from scratch on every call, so a tab switch or a new page never leaves stale
		// rows.
		mAttempterOrder.clear();
		if (mType) {
			for (int i = 0; i < mHoldOrder.size(); i++) {
				AttempterBean AttempterOrder = mHoldOrder.get(i);
				// Both branches compare the same login user code, one keeping the matches and the
				// other the rest, so each held order appears in exactly one tab.
				if (getLoginUser().getUserCode().equals(AttempterOrder.createUser)) {
					// 如果是自己发起的拼单
					mAttempterOrder.add(AttempterOrder);
				}
			}
		} else {
			for (int i = 0; i < mHoldOrder.size(); i++) {
				AttempterBean AttempterOrder = mHoldOrder.get(i);
				if (!getLoginUser().getUserCode().equals(AttempterOrder.createUser)) {
					// 如果是自己参与的拼单
					mAttempterOrder.add(AttempterOrder);
				}
			}
		}
		mAttempterAdapter.notifyDataSetChanged();
		// Scrolls back to the top only when there is a row to scroll to.
		if (!mAttempterOrder.isEmpty()) {
			mListView.smoothScrollToPosition(0);
		}
	}
	private void getOrdersFromServer() {
		// The dialog shows only for a load that didn't come from a pull gesture, such as the first
		// one from initData.
		if (!isLoadMore && !isRefresh) {
			pd.setMessage("加载中...");
			pd.show();
		}
		Api.getInstance().getMyAttempers(pageIndex, PAGE_SIZE, new VolleyCallBack<AttempterBean>(AttempterBean.class, VolleyCallBack.ARR) {
			@Override
			public void onCallBack(JsonUtils.Result<AttempterBean> result) {
				// Completing the pull indicator, clearing both flags and dismissing the dialog
				// happen on success and on error alike.
				mPullView.onRefreshComplete();
				if (result.errorCode == JsonUtils.Result.OK) {
					// The first page replaces the held orders; later pages are added to them.
					if (pageIndex == 1) {
						mHoldOrder.clear();
					}
					mHoldOrder.addAll(result.getDataList());
					filterOrders();
				} else {
					toast(result.errorMsg);
				}
				isLoadMore = false;
				isRefresh = false;
				pd.dismiss();
			}
		});
	}

	private String getGoodType(AttempterBean attempterOrderBean) {
		// Returns the unit text, 吨 for heavy goods and 平方米 otherwise, that follows the target
		// amount in each row's hint.
		return attempterOrderBean.isHeavy() ? "吨" : "平方米";
	}

	class AttempterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAttempterOrder.size();
		}

		@Override
		public AttempterBean getItem(int position) {
			return mAttempterOrder.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView==null) {
				convertView = getLayoutInflater().inflate(R.layout.item_merger_order_list, null);
			}
			TextView outSet = ViewHolderUtils.get(convertView, R.id.tv_outSet);
			TextView destination = ViewHolderUtils.get(convertView, R.id.tv_destination);
			TextView departTime = ViewHolderUtils.get(convertView, R.id.tv_departTime);
			TextView partener = ViewHolderUtils.get(convertView, R.id.tv_partener);
			TextView hint = ViewHolderUtils.get(convertView, R.id.hint);
			TextView rate = ViewHolderUtils.get(convertView, R.id.rate);
			TextView mCheckTv = ViewHolderUtils.get(convertView, R.id.tv_check);
			TextView mOrderHintTv = ViewHolderUtils.get(convertView, R.id.tv_hint);
			TextView mGoodTypeTv = ViewHolderUtils.get(convertView, R.id.tv_measurecode);
			AttempterBean AttempterOrderBean = getItem(position);
			outSet.setText(AttempterOrderBean.startCity);
			destination.setText(AttempterOrderBean.stopCity);
			departTime.setText(getServerTime(AttempterOrderBean.deliverTime) + "发车");
			partener.setText(getAttempterPartenerName(AttempterOrderBean.joinedUserNames));
			// Both amounts go through formateDoubleWithTwoDig. With number 10, settleNumber 3.5
			// and heavy goods, the hint reads 拼满10吨就发车 and the rate 3.5/10.
			hint.setText("拼满" + formateDoubleWithTwoDig(AttempterOrderBean.number) + getGoodType(AttempterOrderBean) + "就发车");
			rate.setText(formateDoubleWithTwoDig(AttempterOrderBean.settleNumber) + "/" + formateDoubleWithTwoDig(AttempterOrderBean.number));
			// Every bind sets both views, so a recycled row never keeps the other tab's
			// visibility.
			if (mType) {
				//自己发起的拼单 隐藏提示
				mCheckTv.setVisibility(View.VISIBLE);
				mOrderHintTv.setVisibility(View.INVISIBLE);
			}else {
				//显示提示
				mCheckTv.setVisibility(View.INVISIBLE);
				mOrderHintTv.setVisibility(View.VISIBLE);
			}
			//重货判断
			mGoodTypeTv.setText(AttempterOrderBean.isHeavy()?"重货":"轻货");
			// Selected is true for heavy goods and false otherwise, and it is reset on each bind.
			mGoodTypeTv.setSelected(AttempterOrderBean.isHeavy());

			// Reattached on every bind so a recycled row reports its current position, as a list
			// position (headers included) like a row click.
			mCheckTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					checkAttempterOrderDetail(position + headerViewsCount);
				}
			});
			return convertView;
		}
	}

	public String getServerTime(String date) {
		// Drops six leading and two trailing characters and reads the rest as epoch milliseconds;
		// null, input shorter than eight characters, or a non-numeric middle throws. Only the
		// month and day are shown.
		String substring = date.substring(6, date.length() - 2);
		long mi = Long.valueOf(substring);
		return DateFormat.format("MM月dd日", new Date(mi)).toString();
	}

	/**
	 * Splits on commas and follows each name with a space: a,b gives a b plus a trailing space, an
	 * empty string gives a single space, and null throws.
	 */
	private StringBuffer getAttempterPartenerName(String partner) {
		StringBuffer stringBuffer = new StringBuffer();
		String[] split = partner.split(",");
		for (int i = 0; i < split.length; i++) {
			stringBuffer.append(split[i]+" ");
		}
		return stringBuffer;
	}

	private String formateDoubleWithTwoDig(Double value) {
		DecimalFormat df = new DecimalFormat("#.##");
		return df.format(value);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_order_self:
			// 自己拼单
			mAttempterSelf.setSelected(true);
			mAttempterJoin.setSelected(false);
			mType = true;
			filterOrders();
			break;
		case R.id.my_order_add:
			// 参与拼单
			mAttempterSelf.setSelected(false);
			mAttempterJoin.setSelected(true);
			mType = false;
			filterOrders();
			break;
		}
	}
}
