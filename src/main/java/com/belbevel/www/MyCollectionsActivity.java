/*
 * Shows the signed-in user's saved drivers as a paged pull-to-refresh list and lets them remove
 * entries. getCollectionsFromServer fetches one page into the shared drivers list; the first load
 * clears the list and shows a progress dialog, while pull-up calls loadMoreResult to request the
 * next page and append it. A delete request from the adapter goes to weathorDelete, which asks for
 * confirmation, sends the removal, stores the returned user and then calls removeCollection.
 * removeCollection collapses the row with an animation before dropping it from the list.
 */
package com.belbevel.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.belbevel.Util.AnimatorObject;
import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.DriverCompatBean;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;

import java.util.ArrayList;
import java.util.List;

public class MyCollectionsActivity extends BasicActivity {
	private PullToRefreshListView mPullView;
	/**
	 * Single backing list read by the adapter, the click handler and removeCollection; pages are
	 * appended to it and it is cleared only on a first load.
	 */
	private List<DriverCompatBean> drivers = new ArrayList<DriverCompatBean>();
	private ListView mLsitView;
	private CollectionAdapter mDriverAdapter;
	/**
	 * Pages are counted from 1, so the first request asks for page 1.
	 */
	private int pageIndex = 1;
	/**
	 * Tells the shared callback whether the response is an appended page; it is reset after every
	 * response, success or failure.
	 */
	private boolean isLoadMore;
	private ProgressDialog pd;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_collections;
	}

	@Override
	protected void findViews() {
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		mPullView = (PullToRefreshListView) findViewById(R.id.list_collections);
		// Pull-up stays off until a non-empty page arrives and the callback switches the mode to
		// PULL_FROM_END.
		initPullView(mPullView, PullToRefreshBase.Mode.DISABLED);
		mLsitView = mPullView.getRefreshableView();
		mLsitView.setEmptyView(findViewById(R.id.iv_empty));
	}

	@Override
	protected void initData() {
		getCollectionsFromServer();
	}

	@Override
	protected void initViews() {
		// The adapter subclass passes each delete tap, with its row position, to the activity's
		// confirmation flow.
		mDriverAdapter = new CollectionAdapter(drivers, this, true, true, false) {
			@Override
			protected void weathorDelete(String userName, String userCode,String oficeCode,
					int position) {
				MyCollectionsActivity.this.weathorDelete(userName, userCode,oficeCode, position);
			}
		};
		mLsitView.setAdapter(mDriverAdapter);
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 显示上拉加载更多
				String label = DateUtils.formatDateTime(getApplicationContext()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// 更新显示的label
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadMoreResult();
			}
		});

		mLsitView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions count the row the pull-to-refresh list places above the data, so
				// position 1 maps to drivers.get(0).
				startActivity(new Intent(MyCollectionsActivity.this,DriverInfoActivity.class).putExtra("Data", drivers.get(position-1)));
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void loadMoreResult() {
		isLoadMore = true;
		// pageIndex goes back if the request fails, so the next pull asks for the same page.
		pageIndex++;
		getCollectionsFromServer();
	}

	private void getCollectionsFromServer() {
		// A first load clears the old rows at once and blocks the screen with the dialog; a
		// load-more keeps them and shows only the pull footer.
		if (!isLoadMore) {
			drivers.clear();
			// The adapter is only created in initViews, so it is checked before being notified.
			if (mDriverAdapter != null) {
				mDriverAdapter.notifyDataSetChanged();
			}
			pd.setMessage("加载中...");
			pd.show();
		}
		Api.getInstance().getCollectionsByUserCode(pageIndex, PAGE_SIZE,
				new VolleyCallBack<DriverCompatBean>(DriverCompatBean.class, VolleyCallBack.ARR) {

					@Override
					public void onCallBack(
							JsonUtils.Result<DriverCompatBean> result) {
						// The pull indicator is stopped before the result is checked, so it never
						// keeps spinning after a failure.
						mPullView.onRefreshComplete();
						if (result.errorCode == JsonUtils.Result.OK) {
							List<DriverCompatBean> datas = result.getDataList();
							drivers.addAll(datas);
							// An empty page turns pulling off; the "no more" toast appears only
							// for load-more, not for an empty first load.
							if (datas.size() == 0) {
								mPullView.setMode(PullToRefreshBase.Mode.DISABLED);
								if (isLoadMore) {
									toast("没有更多了");
								}
							} else {
								mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							}
							mDriverAdapter.notifyDataSetChanged();
						} else {
							if (isLoadMore) {
								pageIndex--;
							}
							toast(result.errorMsg);
						}
						// Resetting here means the next call with no pull is treated as a fresh
						// first load.
						isLoadMore = false;
						pd.dismiss();
					}
				});
	}

	protected void weathorDelete(String driverName, final String driverCode,final String officeCode,
			final int position) {
		// Only the positive button sends the request; the negative one just closes the dialog.
		new MaterialDialog.Builder(this).title("提示").content("将“" + driverName + "”移出我的收藏？")
				.positiveText("确定").negativeText("取消")
				.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						dialog.dismiss();
						final ProgressDialog pd = new ProgressDialog(MyCollectionsActivity.this);
						pd.setMessage("正请求中...");
						pd.setCanceledOnTouchOutside(false);
						pd.show();
						// The "DEL" action removes the driver; a separate progress dialog covers
						// this request.
						Api.getInstance().collectionDriver(driverCode, officeCode, "DEL", new VolleyCallBack<User>(User.class, VolleyCallBack.OBJ){
							@Override
							public void onCallBack(JsonUtils.Result<User> result) {
								pd.dismiss();
								if (result.errorCode == JsonUtils.Result.OK) {
									UserDao mUserDao = new UserDao(getApplicationContext());
									// On success the user object returned by the server is stored
									// locally before the row is removed from the screen.
									mUserDao.saveContact(result.getData());
									removeCollection(position);
									toast("移出成功");
								}else{
									toast(result.errorMsg);
								}
							}
						});
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						dialog.dismiss();
					}
				}).show();
	}

	private void removeCollection(final int position) {
		int firstVisiblePosition = mLsitView.getFirstVisiblePosition();
		// Child indexes count only the visible rows, plus the one header row; for example, data
		// position 3 with first visible position 2 gives child 3 + 1 - 2 = 2.
		final View view = mLsitView.getChildAt(position + 1
				- firstVisiblePosition);
		final int height = view.getHeight();
		// Pinning the current pixel height gives the animator a concrete start value to shrink
		// from.
		view.getLayoutParams().height = height;
		ViewHelper.setAlpha(view, 0);
		view.requestLayout();
		// With one value, the animator reads the wrapper's current height as its start and runs it
		// down to 0.
		ObjectAnimator animator = ObjectAnimator.ofInt(new AnimatorObject(view),
				"height", 0);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// The row view is reused for other items, so its height and alpha are put back
				// before the list redraws.
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = height;
				ViewHelper.setAlpha(view, 1);
				view.setLayoutParams(lp);
				// The data is removed only after the animation ends, so the row stays on screen
				// and position keeps pointing at the same item until then.
				drivers.remove(position);
				mDriverAdapter.notifyDataSetChanged();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		animator.setDuration(400).start();
	}
}
