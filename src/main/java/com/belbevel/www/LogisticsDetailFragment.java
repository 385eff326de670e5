/*
 * Fragment that shows the tracking entries of one order as a list, in the reverse of the order the
 * server returns them. setOrderBean must be called before the view is first created, because
 * getDatas reads the order id then. The view is inflated once and cached, and onDestroyView
 * detaches it so the same view can be returned again. The inner adapter reads the shared
 * mLogistics list and importantStatus, drawing rows with a listed status larger and darker.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elrolix.www.api.Api;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.LogisticBean;
import com.garvito.www.bean.OrderBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 订单详情“物流进度”标签 页
 */
public class LogisticsDetailFragment extends Fragment {

	private View mView;
	private ListView mListView;
	private LogisticsAdapter mAdapter;
	/**
	 * Backing list for the adapter; it is cleared and refilled in place, never reassigned, so the
	 * adapter always reads the current data.
	 */
	private ArrayList<LogisticBean> mLogistics = new ArrayList<LogisticBean>();
	private OrderBean mOrder;
	/**
	 * Status codes matched by exact string in getView to choose the emphasised title style.
	 */
	private ArrayList<String> importantStatus = new ArrayList<String>();

	/**
	 * Colors are loaded from resources in initImportants; the sizes are passed to
	 * setTextSize(float), which uses sp units.
	 */
	private int importColor = 0;
	private int importSize = 14;
	private int normalColor = 0;
	private int normalSize = 12;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Setup and loading run only when no view is cached; later calls return the same view
		// without reloading data.
		if (mView == null) {
			mView = inflater.inflate(R.layout.fragment_logistics, null);
			findViews();
			initImportants();
			getDatas();
		}
		return mView;
	}

	private void initImportants() {
		importantStatus.clear();
		importantStatus.add("");
		importantStatus.add("1");
		importantStatus.add("2");
		importantStatus.add("3");
		importantStatus.add("6");
		importantStatus.add("7");
		importantStatus.add("8");
		importantStatus.add("13");
		importantStatus.add("14");

		importColor=getActivity().getResources().getColor(R.color.dark_text_color);
		normalColor=getActivity().getResources().getColor(R.color.light_text_color);
	}

	public void getDatas() {
		final ProgressDialog pd=new ProgressDialog(getActivity());
		pd.setMessage("正加载中...");
		pd.show();
		// Requires setOrderBean to have been called first, since the order id is read here.
		Api.getInstance().getLogisticsByOrder(mOrder.getOrderId(),
				new VolleyCallBack<LogisticBean>(LogisticBean.class, VolleyCallBack.ARR) {
					@Override
					public void onCallBack(JsonUtils.Result<LogisticBean> result) {
						// Dismissed before branching, so both the success and the error reply
						// close the dialog.
						pd.dismiss();
						if (result.errorCode == JsonUtils.Result.OK) {

							List<LogisticBean> dataList = result.getDataList();
							// 反转列表顺序
							Collections.reverse(dataList);
							mLogistics.clear();
							mLogistics.addAll(dataList);
							mAdapter.notifyDataSetChanged();
							// 有数据时隐藏无数据图标
							mView.findViewById(R.id.iv_nodata).setVisibility(
									View.GONE);
						} else {
							Toast.makeText(getActivity(), result.errorMsg,
									Toast.LENGTH_SHORT).show();
							// 表示没有数据 显示图标
							mView.findViewById(R.id.iv_nodata).setVisibility(
									View.VISIBLE);
						}
					}
				});
	}

	private void findViews() {
		mListView = (ListView) mView.findViewById(R.id.list_logistics);
		mAdapter = new LogisticsAdapter();
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onDestroyView() {
		// A view that still has a parent cannot be added to another, so the cached view is
		// detached here for the next onCreateView to reuse.
		super.onDestroyView();
		((ViewGroup) mView.getParent()).removeView(mView);
	}

	public void setOrderBean(OrderBean order) {
		this.mOrder = order;
	}

	class LogisticsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mLogistics.size();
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
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.list_item_order_state, null);
			}
			ImageView iv_flag = ViewHolderUtils.get(convertView, R.id.iv_flag);
			TextView tv_msg_title = ViewHolderUtils.get(convertView,
					R.id.tv_msg_title);
			TextView tv_msg_time = ViewHolderUtils.get(convertView,
					R.id.tv_msg_time);
			TextView tv_msg_content = ViewHolderUtils.get(convertView,
					R.id.tv_msg_content);

			// Picks the timeline icon by position: a single entry gets the only-one icon; with
			// three entries the rows get first, middle and last.
			if (getCount() == 1) {
				iv_flag.setBackgroundResource(R.drawable.icon_status_only_one);

			} else {
				if (position == 0) {
					// 开始背景
					iv_flag.setBackgroundResource(R.drawable.icon_status_first_one);
				} else if (position == getCount() - 1) {
					// 结束背景
					iv_flag.setBackgroundResource(R.drawable.icon_status_last_one);
				} else {
					iv_flag.setBackgroundResource(R.drawable.icon_status_middle);
				}

			}

			LogisticBean logisticBean = mLogistics.get(position);
			// 有些状态是用户关注的状态
			String orderStatus = logisticBean.getOrderStatus();

			// List contains uses equals, so only exact code strings get the emphasised style.
			if (importantStatus.contains(orderStatus)) {
				// 用户关注的订单状态，修改文字大小和颜色
				tv_msg_title.setTextColor(importColor);
				tv_msg_title.setTextSize(importSize);
			} else {
				tv_msg_title.setTextColor(normalColor);
				tv_msg_title.setTextSize(normalSize);
			}

			tv_msg_title.setText(logisticBean.getOrderStatusInfo());
			// 时间格式
			tv_msg_time.setText(formate(logisticBean.getTime()));
			tv_msg_content.setText(logisticBean.getRemark());
			return convertView;
		}
	}

	/**
	 * Drops the first six and last two characters of the server string and parses the rest as
	 * epoch milliseconds; a non-numeric remainder throws NumberFormatException from Long.valueOf.
	 */
	public CharSequence formate(String date) {
		// 截取可用时间
		String time = date.substring(6, date.length() - 2);
		long mi = Long.valueOf(time);
		// 转化成日期
		String str = DateFormat.format(
				"yyyy.MM.dd HH:mm:ss", new Date(mi)).toString();
		String today = DateFormat.format("yyyy.MM.dd",
				new Date()).toString();
		// The formatted date prefix is compared with today's, so an entry from the current day
		// shows only HH:mm:ss and any other day shows the full yyyy.MM.dd HH:mm:ss.
		if (str.startsWith(today)) {
			str = DateFormat.format("HH:mm:ss", new Date(mi))
					.toString();
		}

		return str;
	}
}
