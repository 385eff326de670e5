/*
 * Shows the comments the signed-in user has written, page by page, in a pull-to-refresh list.
 * getComments fetches a page, mirrors it into the local CommentBean table and appends it to the
 * comments list that CommentAdapter draws. The first response replaces both the list and the
 * stored rows; pull-up raises pageIndex and appends the next page. formate turns each comment's
 * raw time value into a short label that depends on how recent it is.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyCommentsActivity extends BasicActivity {

	private ListView mListView;
	private PullToRefreshListView mPullView;
	private CommentAdapter mAdapter;
	/**
	 * Shared by getComments, which fills it, and CommentAdapter, which reads it by position.
	 */
	private ArrayList<CommentBean> comments = new ArrayList<CommentBean>();
	/**
	 * Starts true so the first response replaces the list and the stored table; every response
	 * sets it false.
	 */
	private boolean isRefresh = true;
	private int radiu = 0;
	private int pageIndex = 1;

	@Override
	protected int getLayoutResId() {
		// 24 dp converted to pixels once; it is passed as the radius for each avatar loaded into a
		// row.
		radiu = CurstomUtils.getInstance().dip2px(getApplicationContext(), 24);
		return R.layout.activity_driver_comments;
	}

	@Override
	protected void findViews() {
		mPullView = (PullToRefreshListView) findViewById(R.id.list_comments);
		mListView = mPullView.getRefreshableView();
	}

	@Override
	protected void initData() {
		getComments();
	}

	private void getComments() {
		// A new blocking dialog is shown for every page, including pull-up loads.
		final ProgressDialog pd = new ProgressDialog(MyCommentsActivity.this);
		pd.setMessage("正加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		Api.getInstance().getComments(pageIndex, PAGE_SIZE, getLoginUser().getUserCode(),"USER",
				new VolleyCallBack<CommentBean>(CommentBean.class, VolleyCallBack.ARR) {
					@Override
					public void onCallBack(JsonUtils.Result<CommentBean> result) {
						mPullView.onRefreshComplete();
						pd.dismiss();
						if (result.errorCode == JsonUtils.Result.OK) {
							List<CommentBean> datas = result.getDataList();
							if (isRefresh) {
								comments.clear();
								// Clearing the table before saving keeps the stored comments equal
								// to what this fresh load shows, with no rows left from earlier
								// loads.
								new Delete().from(CommentBean.class).execute();
							}
							for (int i = 0; i < datas.size(); i++) {
								// Each received comment is saved on its own, so later pages add
								// rows to the table on top of the first page.
								datas.get(i).save();
							}
							comments.addAll(datas);
							mAdapter.notifyDataSetChanged();
							// An empty page stops further pulls, and the "no more" toast is shown
							// only when it was a later page.
							if (datas.size() == 0) {
								mPullView.setMode(PullToRefreshBase.Mode.DISABLED);
								if (!isRefresh) {
									toast("没有更多了");
								}
							} else {
								mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
							}
						} else {
							// A failed later page is asked for again on the next pull.
							if (!isRefresh) {
								pageIndex--;
							}
							toast(result.errorMsg);
						}
						isRefresh = false;
					}
				});
	}

	private void initPullView() {
		initPullView(mPullView, PullToRefreshBase.Mode.DISABLED);
		// Pull-down does nothing; only pull-up loads more.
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
	}

	protected void loadMoreResult() {
		isRefresh = false;
		pageIndex++;
		getComments();
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("我的评论");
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
			// A recycled row is rebound below, so every field and the click listener are set again
			// for the current comment.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_user_comment, null);
			}
			ImageView iv_head = ViewHolderUtils.get(convertView, R.id.iv_head);
			ImageView iv_order_head = ViewHolderUtils.get(convertView, R.id.iv_order_head);
			TextView tv_name = ViewHolderUtils.get(convertView, R.id.tv_name);
			TextView tv_time = ViewHolderUtils.get(convertView, R.id.tv_time);
			TextView tv_comment = ViewHolderUtils.get(convertView, R.id.tv_comment);
			TextView tv_score = ViewHolderUtils.get(convertView, R.id.tv_score);
			TextView tv_descriptions = ViewHolderUtils.get(convertView, R.id.tv_descriptions);
			View rl_order_description = ViewHolderUtils.get(convertView, R.id.rl_order_description);
			final CommentBean commentBean = comments.get(position);
			String url = commentBean.getFromUserUrl();
			UILUtils.loadRoundImg(url, iv_head, R.drawable.icon_user_notset, radiu);
			String orderUrl = commentBean.getToUserUrl();
			UILUtils.loadImg(orderUrl, iv_order_head, R.drawable.icon_default_driver_head);
			// The listener is replaced on each bind so it opens the order for the comment now in
			// this row, passed under "ORDER_ID".
			rl_order_description.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(MyCommentsActivity.this,OrderDetailActivity.class).putExtra("ORDER_ID", commentBean.getOrderCode()));
				}
			});
			tv_name.setText(commentBean.getFromUserName());
			tv_time.setText(formate(commentBean.getCreateTime()));
			tv_comment.setText(commentBean.getComment());
			tv_score.setText("评分:" + commentBean.getAverageScore() + "分");
			String toUserName = commentBean.getToUserName();
			// A null name is written as "null"; only the name part is then highlighted.
			String oldStr = toUserName + " " + commentBean.getDescription();
			SpannableStringBuilder content = CurstomUtils.getInstance().getHightLightString(oldStr,toUserName,Color.parseColor("#ed5f22"));
			tv_descriptions.setText(content);
			return convertView;
		}
	}

	/**
	 * Drops the first six and last two characters, parses the rest as epoch milliseconds and
	 * formats it against the device's current date; non-numeric input throws
	 * NumberFormatException.
	 */
	public CharSequence formate(String createTime) {
		// For example, "/Date(1500000000000)/" has 21 characters, and substring(6, 19) leaves
		// "1500000000000".
		String time = createTime.substring(6, createTime.length() - 2);
		long mi = Long.valueOf(time);
		Date inDate = new Date(mi);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		Calendar create = Calendar.getInstance();
		create.setTime(inDate);
		int cYear = create.get(Calendar.YEAR);
		int cMonth = create.get(Calendar.MONTH);
		int cDay = create.get(Calendar.DAY_OF_MONTH);
		// Same day shows only the time, such as "14:05"; another day in the same year adds the
		// month and day, such as "03-08 14:05"; other years show the full date.
		if (year == cYear) {
			if (month == cMonth && day == cDay) {
				return DateFormat.format("HH:mm", inDate).toString();
			}
			return DateFormat.format("MM-dd HH:mm", inDate).toString();
		} else {
			return DateFormat.format("yyyy-MM-dd HH:mm", inDate).toString();
		}
	}
}
