/*
 * Searches AMap points of interest for the typed keyword within the city passed as the CITY extra,
 * and returns the chosen point's longitude and latitude to the caller with RESULT_OK. Each text
 * change starts a new query at page 0. onPoiSearched accepts only results for the current query,
 * replaces the list on page 0 and appends later pages. Pull-up paging is enabled only after a full
 * page of 20 arrives; loadMoreResult advances currentPage, and onPoiSearched steps it back if that
 * page fails. Cancel, back, and a tap on the empty result area all close the screen through
 * finishAc.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.ObjectAnimator;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchLocationActivity extends BasicActivity implements
		PoiSearch.OnPoiSearchListener {
	private String city;
	private PoiSearch.Query query;// Poi查询条件类
	private PoiSearch poiSearch;// POI搜索
	private PoiResult poiResult; // poi返回的结果
	private int currentPage;// 当前页面，从0开始计数
	private ListView mLsitView;
	/**
	 * Backing list for SearchAdapter; the adapter is notified after each change.
	 */
	private List<PoiItem> mResults = new ArrayList<PoiItem>();
	private SearchAdapter mAdapter;
	private PullToRefreshListView mRefreshListViewForSearchResult;
	private ImageView deleteSearch;
	private EditText searchContentEditText;
	private View mResultLayout;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_search_location;
	}

	@Override
	protected void findViews() {
		city = getIntent().getStringExtra("CITY");
		mResultLayout = findViewById(R.id.result_layout);
		searchContentEditText = (EditText) findViewById(R.id.et_search);
		deleteSearch = (ImageView) findViewById(R.id.iv_search_delete);
		mRefreshListViewForSearchResult = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mLsitView = mRefreshListViewForSearchResult.getRefreshableView();
		// Paging starts off and is switched to pull-from-end only in onPoiSearched.
		initPullView(mRefreshListViewForSearchResult, PullToRefreshBase.Mode.DISABLED);
		mAdapter = new SearchAdapter();
		mLsitView.setAdapter(mAdapter);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

		findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finishAc();
					}
				});
		deleteSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchContentEditText.setText("");
			}
		});
		searchContentEditText.addTextChangedListener(new TextWatcher() {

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
				// Each edit turns paging off so that a pull cannot ask for the next page of an
				// outdated query; the first page of the new query decides whether paging comes
				// back.
				mRefreshListViewForSearchResult.setMode(PullToRefreshBase.Mode.DISABLED);
				deleteSearch
						.setVisibility(searchContentEditText.length() == 0 ? View.INVISIBLE
								: View.VISIBLE);
				if (searchContentEditText.getText().toString().trim().length() > 0) {
					mResultLayout.setVisibility(View.VISIBLE);
					search();
				} else {
					// Clearing the text empties the list but leaves the result layout visible, so
					// a tap on it then closes the screen.
					mResults.clear();
					mAdapter.notifyDataSetChanged();
				}
			}
		});

		/**
		 * 刷新监听
		 */
		mRefreshListViewForSearchResult
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the footer with the current date and time before asking for the
						// next page.
						String label = DateUtils
								.formatDateTime(getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						loadMoreResult();
					}

				});

		mResultLayout.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch on the result area closes the screen only while the list is empty; with
				// results it returns false and the list handles the touch.
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& mAdapter.getCount() == 0) {
					finishAc();
					return true;
				}
				return false;
			}
		});

		mLsitView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are offset by one, so position 1 maps to mResults[0]; the list's first
				// position is treated as a row ahead of the results.
				PoiItem poiItem = mResults.get(position - 1);
				Intent data = new Intent();
				data.putExtra("LONGITUDE", poiItem.getLatLonPoint()
						.getLongitude());
				data.putExtra("LATITUDE", poiItem.getLatLonPoint().getLatitude());
				setResult(RESULT_OK, data);
				finishAc();
			}
		});

	}

	/**
	 * Each keyword gets a new Query and PoiSearch at page 0, and the equality test in
	 * onPoiSearched drops late answers to earlier keywords.
	 */
	private void search() {

		String keyWord = searchContentEditText.getText().toString().trim();

		currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）

		query.setPageSize(20);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页

		poiSearch = new PoiSearch(this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();

	}

	/**
	 * 加载更多结果
	 */
	protected void loadMoreResult() {
		// Needs an earlier successful result; with getPageCount() of 3, page 1 moves on to page 2,
		// and at page 2 the test 2 > 2 fails and the no-more toast is shown.
		if (query != null && poiSearch != null && poiResult != null) {
			if (poiResult.getPageCount() - 1 > currentPage) {
				currentPage++;
				query.setPageNum(currentPage);// 设置查后一页
				poiSearch.searchPOIAsyn();
			} else {
				toast("没有更多了");
			}
		}

	}

	class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mResults == null ? 0 : mResults.size();
		}

		@Override
		public PoiItem getItem(int position) {
			return mResults.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are not used, so every row reports 0.
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again from mResults[position].
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.list_item_poi, null);
			}
			TextView tv_adtitle = ViewHolderUtils.get(convertView,
					R.id.tv_adtitle);
			TextView tv_addetail = ViewHolderUtils.get(convertView,
					R.id.tv_addetail);
			ImageView iv_isselect = ViewHolderUtils.get(convertView,
					R.id.iv_isselect);
			PoiItem poiItem = mResults.get(position);
			tv_adtitle.setText(poiItem.getTitle());
			tv_addetail.setText(poiItem.getSnippet());

			// The selection marker in the shared row layout is always hidden in this list.
			iv_isselect.setVisibility(View.GONE);

			return convertView;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fades the result layout in on resume, but only while there are no results.
		showResultLayout();
	}

	private void showResultLayout() {
		if (mAdapter.getCount() == 0) {
			mResultLayout.setVisibility(View.VISIBLE);
			ObjectAnimator.ofFloat(mResultLayout, "alpha", 0f, 1f)
					.setDuration(350).start();
		}
	}

	private void finishAc() {
		// The result layout is hidden before finishing and then leaves with the ac_top_out exit
		// animation and no enter animation.
		mResultLayout.setVisibility(View.INVISIBLE);
		finish();
		overridePendingTransition(0, R.anim.ac_top_out);
	}

	@Override
	public void onBackPressed() {
		finishAc();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The refresh indicator is stopped before any early return, so an ignored or failed
		// response still ends the pull.
		mRefreshListViewForSearchResult.onRefreshComplete();
		// Results that arrive after the text was cleared are dropped, and the list stays empty.
		if (searchContentEditText.length() == 0) {
			return;
		}
		// A failed later page is asked for again on the next pull.
		if (rCode != 0 && currentPage > 0) {
			currentPage--;
		}

		// rCode 0 is success; the other codes only choose the message that is shown.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				if (result.getQuery().equals(query)) {// 是否是同一条
					poiResult = result;
					List<PoiItem> poiItems = poiResult.getPois();// 取得当前页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
					// Page 0 replaces the list, even when it finds nothing, and later pages append
					// to it.
					if (currentPage == 0) {
						mResults.clear();
						mAdapter.notifyDataSetChanged();
					}
					// When a page has no items, the suggested cities are listed if the result has
					// any, otherwise a no-result toast is shown.
					if (poiItems != null && poiItems.size() > 0) {
						mResults.addAll(poiItems);
						mAdapter.notifyDataSetChanged();

						// A page of exactly 20, the page size set in search, may have a successor,
						// so pull-up is enabled; a page of 13 is the last one and paging is turned
						// off.
						if (poiItems.size() == 20) {
							mRefreshListViewForSearchResult
									.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
						} else {
							mRefreshListViewForSearchResult
									.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						showSuggestCity(suggestionCities);
					} else {
						toast("无结果");
					}
				}
			} else {
				toast("无结果");
			}
		} else if (rCode == 27) {
			toast("网络错误");
		} else if (rCode == 32) {
			toast("搜索关键字有误");
		} else {
			toast("其它错误");
		}
	}

	private void showSuggestCity(List<SuggestionCity> cities) {
		String names = "";
		for (SuggestionCity c : cities)
			names += (names.length() == 0 ? "" : "、") + c.getCityName();
		toast("本市无结果,推荐城市:" + names);
	}
	
}
