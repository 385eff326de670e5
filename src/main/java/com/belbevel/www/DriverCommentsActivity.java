/*
 * Lists, page by page, the comments left for the driver or team passed in as the DATA extra.
 * getComments asks for page pageIndex of size PAGE_SIZE, using the subject type OFFICE for a team
 * and DRIVER otherwise. Each returned page is saved to the local CommentBean table and appended to
 * comments, which CommentAdapter renders. A pull up calls loadMoreResult, which switches to append
 * mode and advances the page. An empty page turns pulling off.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.CommentBean;
import com.garvito.www.bean.DriverCompatBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DriverCommentsActivity extends BasicActivity {

	private DriverCompatBean mDriver;
	private PullToRefreshListView mPullView;
	private ListView mListView;
	private CommentAdapter mAdapter;
	private ArrayList<CommentBean> comments = new ArrayList<CommentBean>();
	/**
	 * True only for the first load, which replaces the list; loadMoreResult sets it to false, and
	 * nothing shown sets it back.
	 */
	private boolean isRefresh = true;
	/**
	 * Corner radius, in pixels, for the round avatars, converted from 24dp in getLayoutResId.
	 */
	private int radiu = 0;
	private int pageIndex = 1;

	@Override
	protected int getLayoutResId() {
		radiu = CurstomUtils.getInstance().dip2px(getApplicationContext(), 24.0F);
		return R.layout.activity_driver_comments;
	}

	@Override
	protected void findViews() {
		mPullView = (PullToRefreshListView) findViewById(R.id.list_comments);
		mListView = mPullView.getRefreshableView();
	}

	@Override
	protected void initData() {
		mDriver = getIntent().getParcelableExtra("DATA");
		getComments();
	}

	private void getComments() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		Api.getInstance().getComments(pageIndex, PAGE_SIZE, mDriver.getUserCode(),
				mDriver.isTeam() ? "OFFICE" : "DRIVER",
				new VolleyCallBack<CommentBean>(CommentBean.class, VolleyCallBack.ARR) {

					@Override
					public void onCallBack(JsonUtils.Result<CommentBean> result) {
						// Ends the pull indicator before the result is checked, so it stops on
						// both success and error.
						mPullView.onRefreshComplete();
						pd.dismiss();
						if (result.errorCode == JsonUtils.Result.OK) {
							List<CommentBean> datas = result.getDataList();
							if (isRefresh) {
								comments.clear();
								// Removes every stored CommentBean row, not only this driver's,
								// before the first page is saved.
								new Delete().from(CommentBean.class).execute();
							}
							for (int i = 0; i < datas.size(); i++) {
								datas.get(i).save();
							}
							comments.addAll(datas);
							mAdapter.notifyDataSetChanged();
							// An empty page means no more results, so pulling is switched off; any
							// other page keeps pull-from-end enabled for the next page.
							if (datas.size() == 0) {
								mPullView.setMode(PullToRefreshBase.Mode.DISABLED);
								toast("没有更多了");
							} else {
								mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							}
						} else {
							// A failed later page is asked for again on the next pull.
							if (!isRefresh)
								pageIndex--;
							toast(result.errorMsg);
						}
					}
				});
	}

	private void initPullView() {
		// Starts with pulling off; the first non-empty page turns on pull-from-end.
		initPullView(mPullView, PullToRefreshBase.Mode.DISABLED);
		mPullView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the loading header with the current date and time before the next
						// page is requested.
						String label = DateUtils.formatDateTime(
								getApplicationContext()
										.getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						loadMoreResult();
					}
				});
	}

	protected void loadMoreResult() {
		// Later pages append instead of replacing. The index advances before the request is made
		// and goes back if the request fails.
		isRefresh = false;
		pageIndex++;
		getComments();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText(mDriver
				.getUserName() + "的评论");
		initPullView();
		mAdapter = new CommentAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(findViewById(R.id.iv_empty));
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reads comments directly by position; getItem and getItemId are not used to look up rows.
	 */
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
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
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_comment, null);
			}
			ImageView iv_head = ViewHolderUtils.get(convertView, R.id.iv_head);
			TextView tv_name = ViewHolderUtils.get(convertView, R.id.tv_name);
			TextView tv_time = ViewHolderUtils.get(convertView, R.id.tv_time);
			TextView tv_comment = ViewHolderUtils.get(convertView,
					R.id.tv_comment);
			TextView tv_score = ViewHolderUtils.get(convertView, R.id.tv_score);
			CommentBean commentBean = comments.get(position);
			String url = commentBean.getFromUserUrl();
			UILUtils.loadRoundImg(url, iv_head, R.drawable.icon_user_notset,
					radiu);
			tv_name.setText(commentBean.getFromUserName());
			tv_time.setText(formate(commentBean.getCreateTime()));
			tv_comment.setText(commentBean.getComment());
			tv_score.setText("评分:"+commentBean.getAverageScore()+"分");
			return convertView;
		}
	}

	public CharSequence formate(String createTime) {
		// Drops the first six and the last two characters and parses the remaining text as epoch
		// milliseconds. Input that is shorter, or whose middle is not a number, throws.
		String time = createTime.substring(6, createTime.length() - 2);
		long mi = Long.valueOf(time);
		Date inDate = new Date(mi);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DATE);
		Calendar create = Calendar.getInstance();
		create.setTime(inDate);
		int cYear = create.get(Calendar.YEAR);
		int cMonth = create.get(Calendar.MONTH);
		int cDay = create.get(Calendar.DATE);
		// Compared with the device's current local date, the same day shows only the time, the
		// same year shows month-day and time, and any other year shows the full date.
		if (year == cYear) {
			if (month == cMonth && day == cDay) {
				// HH:mm
				return DateFormat.format("HH:mm", inDate).toString();
			} else {
				// MM-dd HH:mm
				return DateFormat.format("MM-dd HH:mm", inDate).toString();
			}
		} else {
			// yyyy-MM-dd HH:mm
			return DateFormat.format("yyyy-MM-dd HH:mm", inDate).toString();
		}
	}

}
