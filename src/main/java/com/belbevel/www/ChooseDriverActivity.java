/*
 * Shows the carriers that match one shipment and lets the user filter, sort, browse and contact
 * them. Trip details come from the launching intent or, when present, an order parcel, and
 * initViews fires the first search. Each searchDrivers response replaces or extends drivers, which
 * filter() splits into team entries (officeDrivers) and individual ones (singleDrivers).
 * DriverAdapter shows whichever of those two lists the company/driver toggle selects, and because
 * filter() refills those same list objects in place, notifying the adapter is enough to redraw.
 * One shared PopupWindow and FilterAdapter serve all four filter buttons: a car type, length or
 * weight choice restarts the search at page 1, while a sort choice only reorders loaded data.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextPaint;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.belbevel.Util.ObserveScrollListener;
import com.garvito.www.bean.DicDataBean;
import com.garvito.www.bean.DriverCompatBean;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.hx.activity.ChatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ChooseDriverActivity extends BasicActivity {

	/**
	 * Trip description used for the search request, the header text and the extras forwarded by
	 * previewOrder; set from intent extras in initData and overwritten from mOrder in initViews
	 * when an order was passed.
	 */
	private String startDate;
	private String goodsWeight;
	private String startCity;
	private String stopCity;
	private String startProvince;
	private String stopProvince;
	/**
	 * Set to true after every search response and back to false when the user taps the retry text.
	 */
	protected boolean hasGetDrivers;
	/**
	 * All carriers loaded so far across pages; only searchDrivers and sortDrivers change it, and
	 * filter() derives the two lists below from it.
	 */
	private ArrayList<DriverCompatBean> drivers = new ArrayList<DriverCompatBean>();
	/**
	 * Individual and team subsets of drivers, rebuilt in place by filter(); DriverAdapter keeps a
	 * reference to one of these objects, so they are cleared and refilled rather than replaced.
	 */
	private ArrayList<DriverCompatBean> singleDrivers = new ArrayList<DriverCompatBean>();
	private ArrayList<DriverCompatBean> officeDrivers = new ArrayList<DriverCompatBean>();
	private PullToRefreshListView mPullView;
	private ListView mListView;
	private DriverAdapter mAdapter;
	private ProgressDialog pd;
	private PopupWindow mPopWindow;
	/**
	 * Positions into carTypes, carLengths, carWeights and sortTypes; searchDrivers sends the
	 * strings at the first three positions, and FilterAdapter marks the saved position as
	 * selected.
	 */
	private int carTypeIndex = 0;
	private int carLengthIndex = 0;
	private int carWeightIndex = 0;
	private int sortIndex = 0;
	/**
	 * True means the next response replaces drivers; loadMoreResult clears it so a page is
	 * appended, and the search callback sets it back to true after every response, success or
	 * failure.
	 */
	private boolean isRefresh = true;
	/**
	 * Chooses tonnes or cubic metres for the header text and price unit, and which full-price
	 * getter the rows show.
	 */
	private boolean isHeavyGoods = true;
	/**
	 * Starts true to match mCompanyBtn being selected in findViews; searchDrivers and the row
	 * click handler read it to pick the list.
	 */
	private boolean isOffice = true; // 是否当前显示物流公司数据

	private View mHeaderView;
	private TextView mLoadingText;
	private TextView mStartAddressText;
	private TextView mStopAddressText;
	private TextView mStartDateText;
	private TextView mGoodsInfoText;
	private FilterAdapter mFilterAdapter;
	/**
	 * Header filter buttons and their floating duplicates, both ordered car type, car length, car
	 * weight, sort, so a button's list index equals the filter type passed to showPopList.
	 */
	private ArrayList<View> btns = new ArrayList<View>();
	private ArrayList<View> floatingBtns = new ArrayList<View>();
	private View mCompanyBtn;
	private View mDriverBtn;
	/**
	 * Default choices; the first three arrays are replaced by the dictionary response in initData.
	 * Entries are sent to the search as they are, and position 0 is the one in force when the
	 * screen opens.
	 */
	String[] carTypes = { "不限", "平板", "箱式", "栏板" };
	String[] carLengths = { "不限", "0~3.9", "4~5.9", "6~7.9", "8~9.9", "12~13.9",
			"16~18" };
	String[] carWeights = { "不限", "0~5.9", "6~9.9", "10~14.9", "10~14.9",
			"15~19.9", "20~24.9", "25~29.9", "30~40" };
	String[] sortTypes = { "默认", "距离排序", "价格排序", "评分排序", "评论排序" };
	private View mFloatingLayout;
	private String goodsName;
	/**
	 * Page number sent with the next search; reset to 1 whenever a filter change or a retry
	 * restarts the result set.
	 */
	private int pageIndex = 1;
	private OrderBean mOrder;
	private View mEmptyView;
	private TextView mEmptyHintTv;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_choose_driver;
	}

	/**
	 * Inflates the header that scrolls with the list and collects the views used later. The header
	 * is added before setAdapter, which ListView before API 19 requires. PullToRefreshListView
	 * wraps the real ListView, so header, adapter and listeners go on getRefreshableView().
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void findViews() {
		mHeaderView = getLayoutInflater().inflate(R.layout.chooser_driver_header, null);
		mStartAddressText = (TextView) mHeaderView.findViewById(R.id.tv_start_loc);
		mStopAddressText = (TextView) mHeaderView.findViewById(R.id.tv_stop_loc);
		mStartDateText = (TextView) mHeaderView.findViewById(R.id.tv_start_date);
		mLoadingText = (TextView) mHeaderView.findViewById(R.id.tv_system_hint);
		mGoodsInfoText = (TextView) mHeaderView.findViewById(R.id.tv_match_info);
		mFloatingLayout = findViewById(R.id.ll_floating);
		btns.add(mHeaderView.findViewById(R.id.tv_car_type));
		btns.add(mHeaderView.findViewById(R.id.tv_car_length));
		btns.add(mHeaderView.findViewById(R.id.tv_car_weight));
		btns.add(mHeaderView.findViewById(R.id.tv_sort));
		floatingBtns.add(findViewById(R.id.tv_car_type2));
		floatingBtns.add(findViewById(R.id.tv_car_length2));
		floatingBtns.add(findViewById(R.id.tv_car_weight2));
		floatingBtns.add(findViewById(R.id.tv_sort2));
		mCompanyBtn = findViewById(R.id.tv_company);
		mCompanyBtn.setSelected(true);
		mDriverBtn = findViewById(R.id.tv_driver);

		mPullView = (PullToRefreshListView) findViewById(R.id.list_driver);
		mListView = mPullView.getRefreshableView();
		mListView.addHeaderView(mHeaderView);
		initPullView();
		mAdapter = new DriverAdapter();
		mListView.setAdapter(mAdapter);
		mEmptyView = findViewById(R.id.ll_empty);
		mEmptyHintTv = (TextView) findViewById(R.id.empty_hint);
	}

	private void initPullView() {
		// Pull-to-refresh starts disabled; searchDrivers switches it to PULL_FROM_END after a
		// non-empty page and back to DISABLED after an empty one, so pulling up is offered only
		// while more pages may exist.
		initPullView(mPullView, PullToRefreshBase.Mode.DISABLED);
		mPullView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					// Pulling down does nothing; the first page is reloaded only through filter
					// changes or the retry text.
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Stamps the pull layout with the current date and time before fetching
						// the next page.
						String label = DateUtils.formatDateTime(getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						loadMoreResult();
					}

				});
		mListView.setOnScrollListener(new ObserveScrollListener() {
			private int floatingY; //浮动布局位置

			@Override
			public void onScrollChanged(int scrollY, boolean firstScroll, int scrollDistance) {
				if (mPopWindow != null && mPopWindow.isShowing() && scrollDistance == 0) {
					mPopWindow.dismiss();
				}
				// The anchor's top is read on the first scroll event, after layout has run; while
				// it still reads 0 it is fetched again on the next event.
				if (floatingY == 0) {
					floatingY = findViewById(R.id.ll_target).getTop();
				}
				// Shows the floating filter bar only past the anchor, e.g. with the anchor at 300
				// px, scrollY 301 shows it and 300 hides it.
				mFloatingLayout.setVisibility(scrollY > floatingY ? View.VISIBLE : View.GONE);
			}
		});
	}

	protected void loadMoreResult() {
		// Clearing isRefresh makes the next response append to drivers instead of replacing them.
		isRefresh = false;
		mLoadingText.setText("加载更多数据中...");
		// Pages are 1-based. The page number advances before the request is sent and goes back if
		// it fails.
		pageIndex++;
		searchDrivers();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		goodsWeight = intent.getStringExtra("goods_weight_info");
		startDate = intent.getStringExtra("start_date");
		startCity = intent.getStringExtra("start_city");
		stopCity = intent.getStringExtra("stop_city");
		startProvince = intent.getStringExtra("start_province");
		stopProvince = intent.getStringExtra("stop_province");
		mOrder = intent.getParcelableExtra("order");
		goodsName = intent.getStringExtra("goods_name");
		isHeavyGoods = intent.getBooleanExtra("is_heavy_goods", true);

		// Fetches the car type, length and weight dictionary asynchronously; on success each
		// comma-separated string replaces the matching array. FilterAdapter keeps the array it was
		// last given, so new values appear when showPopList next passes them in. A failed response
		// leaves the defaults.
		Api.getInstance().getDicData(new VolleyCallBack<DicDataBean>(DicDataBean.class, VolleyCallBack.OBJ) {

			@Override
			public void onCallBack(JsonUtils.Result<DicDataBean> result) {
				if (result.errorCode == JsonUtils.Result.OK) {
					DicDataBean data = result.getData();
					carTypes = data.getCarTypeStr().split(",");
					carLengths = data.getCarLengthStr().split(",");
					carWeights = data.getCarWeightStr().split(",");
					if (mFilterAdapter != null) {
						mFilterAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Drops the first six and last two characters of deliveryTime, parses the rest as milliseconds
	 * since the epoch and formats it as yyyy.MM.dd in the device time zone; a remainder that is
	 * not a whole number throws NumberFormatException, and a string under eight characters throws
	 * from substring.
	 */
	private String formate(String deliveryTime) {
		String time = deliveryTime.substring(6, deliveryTime.length() - 2);
		long mi = Long.valueOf(time);
		return DateFormat.format("yyyy.MM.dd", new Date(mi)).toString();
	}

	@Override
	protected void initViews() {
		// Order values take precedence over the intent extras read in initData, though the
		// provinces stay as the extras gave them. isHeavyGoods becomes true only when the goods
		// type is exactly WEIGHT.
		if (mOrder != null) {
			goodsWeight = mOrder.getWeight() + "";
			startDate = formate(mOrder.getDeliveryTime());
			startCity = mOrder.getSrcAddressCity();
			stopCity = mOrder.getDesAddressCity();
			goodsName = mOrder.getGoodsName();
			isHeavyGoods = mOrder.getGoodsType().equals("WEIGHT");
		}
		// Styles the empty-state hint as a red underlined link that opens CreateMarketOrder.
		TextPaint paint = mEmptyHintTv.getPaint();
		paint.setColor(Color.RED);
		paint.setFlags(paint.getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		mEmptyHintTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChooseDriverActivity.this,
						CreateMarketOrder.class));
			}
		});
		
		// The two toggles act only when switching, pointing the adapter at the other prebuilt
		// list; no request is made.
		mCompanyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isOffice) {
					mCompanyBtn.setSelected(true);
					mDriverBtn.setSelected(false);
					isOffice = true;
					mAdapter.setDatas(officeDrivers);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mDriverBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isOffice) {
					mCompanyBtn.setSelected(false);
					mDriverBtn.setSelected(true);
					isOffice = false;
					mAdapter.setDatas(singleDrivers);
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		mStartAddressText.setText(startCity);
		mStopAddressText.setText(stopCity);
		mStartDateText.setText(startDate);
		// Example: weight 5, heavy goods and name X give 5吨重货[ X ]; light goods would give 5m³轻货[
		// X ].
		mGoodsInfoText.setText(goodsWeight
				+ (isHeavyGoods ? "吨重货[ " : "m³轻货[ ") + goodsName + " ]");
		mLoadingText.setText("系统正在为您匹配货运司机...");
		mLoadingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap does anything only while the text shows the failure message set by
				// searchDrivers; the retry restarts at page 1, and isRefresh is already true
				// because every response resets it.
				if (mLoadingText.getText().equals("点击重新查找")) {
					hasGetDrivers = false;
					mLoadingText.setText("系统正在为您匹配货运司机.");
					pageIndex = 1;
					searchDrivers();
				}
			}
		});
		findViewById(R.id.tv_order_together).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Merging orders needs a logged-in user; otherwise the login screen opens
						// instead.
						if (isUserLogin()) {
							startActivity(new Intent(
											ChooseDriverActivity.this,MergerOrderAreaActivity.class)
											.putExtra("start_city", startCity)
											.putExtra("stop_city", stopCity)
											.putExtra("flag","CHOOSE_DRIVER_ACTIVITY"));
						} else {
							startActivity(new Intent(ChooseDriverActivity.this, LoginActivity.class));
						}
					}
				});
		// The first search runs with page 1 and every filter at position 0, behind the progress
		// dialog that the callback dismisses.
		showProgress();
		searchDrivers();

		setListeners();
	}

	private void setListeners() {
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backpress(v);
			}
		});
		// Each filter button toggles its popup: selected means its popup is open, so a second tap
		// closes it, and the dismiss listener then deselects all buttons. The floating buttons
		// below open the same popup with the same types.
		btns.get(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					mPopWindow.dismiss();
				} else
					showPopList(v, 0);
			}
		});
		btns.get(1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					mPopWindow.dismiss();
				} else
					showPopList(v, 1);
			}
		});
		btns.get(2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					mPopWindow.dismiss();
				} else
					showPopList(v, 2);
			}
		});
		btns.get(3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					mPopWindow.dismiss();
				} else
					showPopList(v, 3);
			}
		});

		floatingBtns.get(0).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					mPopWindow.dismiss();
				} else
					showPopList(v, 0);
			}
		});
		floatingBtns.get(1).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					mPopWindow.dismiss();
				} else
					showPopList(v, 1);
			}
		});
		floatingBtns.get(2).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					mPopWindow.dismiss();
				} else
					showPopList(v, 2);
			}
		});
		floatingBtns.get(3).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.isSelected()) {
					mPopWindow.dismiss();
				} else 
					showPopList(v, 3);
			}
		});

		// Row positions count the header rows ahead of the carriers: position 1 is skipped and any
		// other position p maps to index p − 2 of the list on show, e.g. position 4 opens the
		// third carrier.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position != 1) {
					if (isOffice) {
						startActivity(new Intent(ChooseDriverActivity.this,
								DriverInfoActivity.class).putExtra("Data",
								officeDrivers.get(position - 2)));
					} else {
						startActivity(new Intent(ChooseDriverActivity.this,
								DriverInfoActivity.class).putExtra("Data",
								singleDrivers.get(position - 2)));
					}
				}
			}
		});
	}
	
	/**
	 * Creates the shared popup on first use, marks button i in both bars, and loads the choices
	 * and saved position for type i (0 car type, 1 length, 2 weight, anything else sort). If the
	 * popup is already open from another button, it is refilled in place and stays anchored where
	 * it first dropped down.
	 */
	protected void showPopList(View v, int i) {
		if (mPopWindow == null) {
			createPopWindow();
		}
		selectFilterButton(i);
		mFilterAdapter.setConditions(i == 0 ? carTypes : i == 1 ? carLengths : i == 2 ? carWeights : sortTypes);
		mFilterAdapter.setIndex(i == 0 ? carTypeIndex : i == 1 ? carLengthIndex : i == 2 ? carWeightIndex : sortIndex);
		mFilterAdapter.setType(i);
		mFilterAdapter.notifyDataSetChanged();
		if (!mPopWindow.isShowing()) {
			mPopWindow.showAsDropDown(v);
		}
	}
	
	/**
	 * Keeps both bars in step; an index outside 0..3, such as −1 from the dismiss listener,
	 * deselects all eight buttons.
	 */
	private void selectFilterButton(int index) {
		for (int i = 0; i < 4; i++) {
			btns.get(i).setSelected(index == i);
			floatingBtns.get(i).setSelected(index == i);
		}
	}

	@SuppressLint("InflateParams")
	private void createPopWindow() {
		View contentView = getLayoutInflater().inflate(R.layout.popupwindow_filter, null);
		ListView mFilterList = (ListView) contentView.findViewById(R.id.filterlist);
		mFilterAdapter = new FilterAdapter();
		mFilterList.setAdapter(mFilterAdapter);
		mFilterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Filter choices change the request, so they show the dialog and restart at page 1
				// with isRefresh still true, replacing the loaded list; a sort choice only
				// reorders what is already loaded.
				int type = mFilterAdapter.getType();
				if (type == 0) {
					carTypeIndex = position;
					showProgress();
					pageIndex = 1;
					searchDrivers();
				} else if (type == 1) {
					carLengthIndex = position;
					showProgress();
					pageIndex = 1;
					searchDrivers();
				} else if (type == 2) {
					carWeightIndex = position;
					showProgress();
					pageIndex = 1;
					searchDrivers();
				} else {
					sortIndex = position;
					sortDrivers();
				}
				mPopWindow.dismiss();
			}
		});
		contentView.findViewById(R.id.tv_block).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopWindow.dismiss();
			}
		});
		mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Every dismissal clears the selected state of all filter buttons, which the button
		// listeners read to decide between opening and closing.
		mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				selectFilterButton(-1);
			}
		});
		//设置样式动画
		mPopWindow.setAnimationStyle(R.style.anim_popup_dic);
	}

	/**
	 * One dialog is reused for the activity; touching outside it does not cancel it.
	 */
	protected void showProgress() {
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("加载中...");
		}
		pd.show();
	}

	protected void dismissProgress() {
		if (pd != null) {
			pd.dismiss();
		}
	}

	/**
	 * Sorts drivers in place and then rebuilds the two visible lists, so each keeps the new order.
	 * Collections.sort is stable, so ties keep their previous order, and position 0 leaves the
	 * current order as it is rather than restoring the response order. Pages loaded later are
	 * appended unsorted.
	 */
	protected void sortDrivers() {
		if (sortIndex == 0) {
			// 默认什么也不做
		} else if (sortIndex == 1) {

			// Nearest first; carriers whose location is unknown measure 0 and so come first.
			java.util.Collections.sort(drivers,
					new Comparator<DriverCompatBean>() {
				@Override
				public int compare(DriverCompatBean lhs,
						DriverCompatBean rhs) {
					double distanceInMeterA = getDistanceInMeter(lhs);
					double distanceInMeterB = getDistanceInMeter(rhs);
					return distanceInMeterA < distanceInMeterB ? -1
							: distanceInMeterA > distanceInMeterB ? 1
									: 0;
				}

			});
		} else if (sortIndex == 2) {
			// Cheapest price first.
			java.util.Collections.sort(drivers,
					new Comparator<DriverCompatBean>() {
						@Override
						public int compare(DriverCompatBean lhs,
								DriverCompatBean rhs) {
							double priceA =  lhs.getPrice();
							double priceB =  rhs.getPrice();
							return priceA < priceB ? -1
									: priceA > priceB ? 1 : 0;
						}
					});
		} else if (sortIndex == 3) {

			// Highest star count first, e.g. 4.5 before 3.
			java.util.Collections.sort(drivers,
					new Comparator<DriverCompatBean>() {
				@Override
				public int compare(DriverCompatBean lhs,
						DriverCompatBean rhs) {
					double a = lhs.getStarCount();
					double b = rhs.getStarCount();

					return a < b ? 1 : a > b ? -1 : 0;
				}

			});
		} else {

			// Any other position sorts by most comments first.
			java.util.Collections.sort(drivers,
					new Comparator<DriverCompatBean>() {
				@Override
				public int compare(DriverCompatBean lhs,
						DriverCompatBean rhs) {
					double a = lhs.getCommentCount();
					double b = rhs.getCommentCount();

					return a < b ? 1 : a > b ? -1 : 0;
				}

			});

		}
		filter();
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Sends the trip, page and the filter strings at the saved positions. The callback always ends
	 * the pull animation and the dialog; on success it replaces or appends drivers according to
	 * isRefresh, re-splits them and points the adapter at the visible subset.
	 */
	private void searchDrivers() {

		Api.getInstance().searchDrivers(startDate, startCity, stopCity,goodsWeight, 
				pageIndex, PAGE_SIZE,carTypes[carTypeIndex],
				carLengths[carLengthIndex], carWeights[carWeightIndex],
				isHeavyGoods,
				new VolleyCallBack<DriverCompatBean>(DriverCompatBean.class, VolleyCallBack.ARR) {

			@Override
			public void onCallBack(JsonUtils.Result<DriverCompatBean> result) {
				mPullView.onRefreshComplete();
				dismissProgress();
				if (result.errorCode == JsonUtils.Result.OK) {
					List<DriverCompatBean> datas = result.getDataList();
									if (isRefresh)
										drivers.clear();
									drivers.addAll(datas);
									filter();
									if (isOffice) {
										mAdapter.setDatas(officeDrivers);
									} else {
										mAdapter.setDatas(singleDrivers);
									}
									mAdapter.notifyDataSetChanged();//更新Listview数据
									
									// An empty page means nothing more to fetch, so pulling up is
									// disabled; any non-empty page re-enables it, even one shorter
									// than PAGE_SIZE.
									if (datas.size() == 0) {
										mPullView.setMode(PullToRefreshBase.Mode.DISABLED);
										toast("没有更多了");
									} else {
										mPullView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
									}
									// Counts cover every page loaded so far, split by the team
									// flag.
									if (drivers.size() > 0)
										mLoadingText
										.setText("已为你匹配到"
												+ officeDrivers.size()
												+ "家物流公司和"
												+ singleDrivers
												.size()
												+ "位司机");
									else
										mLoadingText.setText("没有匹配到您要的司机");
				} else {
					// A failed load-more undoes the increment from loadMoreResult, e.g. failing on
					// page 3 returns to 2 so the next pull asks for page 3 again; a failed first
					// page keeps its number.
					if (!isRefresh)
						pageIndex--;
					toast(result.errorMsg);
					mLoadingText.setText("点击重新查找");
				}
				hasGetDrivers = true;
				// 之后的查询默认重新加载第一页
				isRefresh = true;
			}
				});
	}

	/**
	 * Splits drivers by isTeam() into the two lists the adapter reads, keeping the order of
	 * drivers within each.
	 */
	protected void filter() {
		officeDrivers.clear();
		singleDrivers.clear();
		for (DriverCompatBean driver : drivers) {
			if (driver.isTeam()) {
				officeDrivers.add(driver);
			} else {
				singleDrivers.add(driver);
			}
		}
	}

	/**
	 * Passes the chosen carrier, the trip extras this screen received and the order parcel, which
	 * may be null, to CompletedOrderActivity.
	 */
	protected void previewOrder(DriverCompatBean driver) {
		startActivity(new Intent(this, CompletedOrderActivity.class)
		.putExtra("DRIVER", driver)
		.putExtra("goods_weight_info", goodsWeight)
		.putExtra("start_date", startDate)
		.putExtra("start_city", startCity)
		.putExtra("stop_city", stopCity)
		.putExtra("is_heavy_goods", isHeavyGoods)
		.putExtra("goods_name", goodsName)
		.putExtra("start_province", startProvince)
		.putExtra("stop_province", stopProvince).putExtra("order", mOrder));
	}

	/**
	 * 两点之间距离 
	 */
	public String getDistance(DriverCompatBean driver) {
		// Measures the straight-line distance from the stored device location to the carrier. A
		// point whose latitude and longitude both truncate to 0, that is both lie strictly between
		// −1 and 1, counts as unknown and yields 0m. Under 1000 m the meters are truncated, e.g.
		// 850.7 gives 850m; otherwise kilometers go through getFormatNumber with one digit, e.g.
		// 2345 m passes 2.345.
		String distance = "0m";
		LatLng stopLatLng = new LatLng(driver.getLatitude(),driver.getLongitude());
		LatLng startLatLng = DBApi.getInstance().getLocation(getApplicationContext());
		if (((int) startLatLng.latitude == 0 && (int) startLatLng.longitude == 0)) {
			return "0m";
		} 
		if (((int) stopLatLng.latitude == 0 && (int) stopLatLng.longitude == 0)) {
			return "0m";
		}
		float calculateLineDistance = AMapUtils.calculateLineDistance(startLatLng, stopLatLng);
		if (calculateLineDistance < 1000) {
			distance = String.valueOf((int) calculateLineDistance) + "m";
		} else {
			distance = getFormatNumber(calculateLineDistance / 1000, 1) + "km";
		}
		return distance;
	}

	/**
	 * 两点之间距离 
	 */
	public double getDistanceInMeter(DriverCompatBean driver) {
		// Numeric twin of getDistance used for sorting; the same unknown-location test returns 0.
		double distance = 0;
		LatLng stopLatLng = new LatLng(driver.getLatitude(),driver.getLongitude());
		LatLng startLatLng = DBApi.getInstance().getLocation(getApplicationContext());
		if (((int) startLatLng.latitude == 0 && (int) startLatLng.longitude == 0)) {
			return 0;
		} 
		if (((int) stopLatLng.latitude == 0 && (int) stopLatLng.longitude == 0)) {
			return 0;
		}
		distance = AMapUtils.calculateLineDistance(startLatLng, stopLatLng);
		return distance;
	}

	/**
	 * Shows whichever list setDatas last received without copying it, so changes filter() makes to
	 * that list appear after notifyDataSetChanged.
	 */
	class DriverAdapter extends BaseAdapter {

		private ArrayList<DriverCompatBean> adapterDrivers;

		public void setDatas(ArrayList<DriverCompatBean> datas) {
			this.adapterDrivers = datas;
		}

		@Override
		public int getCount() {
			// Before the first setDatas call the list is null and counts as empty.
			return adapterDrivers == null ? 0 : adapterDrivers.size();
		}

		@Override
		public DriverCompatBean getItem(int position) {
			return adapterDrivers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Two view types keep recycling within one layout: the convertView handed to getView was
		 * built for the same type, so office and driver rows never swap layouts.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return adapterDrivers.get(position).isTeam() ? 0 : 1;
		}

		/**
		 * Every refresh also toggles the empty-state block and its hint text.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			if (getCount() == 0) {
				mEmptyView.setVisibility(View.VISIBLE);
				mEmptyHintTv.setVisibility(View.VISIBLE);
				mEmptyHintTv.setText("匹配不到物流信息\n发布货源,让司机来找您");
			} else {
				mEmptyHintTv.setText("");
				mEmptyView.setVisibility(View.GONE);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DriverCompatBean driver = getItem(position);
			if (getItemViewType(position) == 0) {
				//物流公司
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.list_item_office,parent,false);
				}

				View tv_choose = ViewHolderUtils.get(convertView,R.id.tv_choose);
				View tv_contact_by_chat = ViewHolderUtils.get(convertView,R.id.tv_contact_by_chat);
				View tv_number = ViewHolderUtils.get(convertView,R.id.tv_number);
				TextView tv_address = ViewHolderUtils.get(convertView, R.id.tv_address);
				TextView tv_price = ViewHolderUtils.get(convertView, R.id.tv_price);
				TextView tv_access = ViewHolderUtils.get(convertView, R.id.tv_access);
				RatingBar rb_assess = ViewHolderUtils.get(convertView, R.id.rb_assess);
				TextView tv_driver_name = ViewHolderUtils.get(	convertView, R.id.tv_driver_name);
				ImageView iv_driver_head = ViewHolderUtils.get(convertView, R.id.iv_driver_head);
				TextView tv_unit = ViewHolderUtils.get(convertView,R.id.tv_unit);
				TextView tv_fullprice = ViewHolderUtils.get(convertView,R.id.tv_fullprice);

				String imageUrl = driver.getImageUrl();
				UILUtils.loadRoundImg(imageUrl, iv_driver_head,R.drawable.icon_office_default,6);

				// Listeners are set on every bind so a recycled row acts on the carrier it now
				// shows, captured in the final driver.
				tv_choose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isUserLogin()) {
							previewOrder(driver);
						} else {
							startActivity(new Intent(ChooseDriverActivity.this,LoginActivity.class));
						}
					}
				});
				tv_contact_by_chat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isUserLogin()) {
							startActivity(new Intent(ChooseDriverActivity.this,ChatActivity.class)
							.putExtra("chatType", 1)
							.putExtra("userId", driver.getEmUid()));
						} else {// 未登录
							startActivity(new Intent(ChooseDriverActivity.this, LoginActivity.class));
						}
					}
				});

				// Opens the dialer with the number filled in; ACTION_DIAL does not place the call
				// itself.
				tv_number.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String phone = driver.getPhone();
						Intent intent = new Intent();
						intent.setData(Uri.parse("tel:"+phone));
						intent.setAction(Intent.ACTION_DIAL);
						startActivity(intent);
					}
				});
				tv_address.setText(driver.getOfficeAddress());
				// Prices are rounded to whole units; the full price uses the weight or volume
				// figure to match isHeavyGoods.
				tv_price.setText("¥"
						+ getFormatNumber(driver.getPrice(), 0));
				tv_unit.setText(isHeavyGoods ? "/吨" : "/m³");
				tv_fullprice
				.setText("¥"
						+ getFormatNumber(
								isHeavyGoods ? driver.getFullPrice() : driver
										.getFullPriceVolume(), 0));
				tv_access.setText("(" + driver.getCommentCount() + ")");
				rb_assess.setRating((float) driver.getStarCount());
				tv_driver_name.setText(driver.getOficeName());
			}
			if (getItemViewType(position) == 1) {
				//司机
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.list_item_driver,parent,false);
				}

				View tv_choose = ViewHolderUtils.get(convertView, R.id.tv_choose);
				View tv_contact_by_chat = ViewHolderUtils.get(convertView, R.id.tv_contact_by_chat);
				View tv_number = ViewHolderUtils.get(convertView, R.id.tv_number);
				TextView tv_distance = ViewHolderUtils.get(convertView, R.id.tv_distance);
				TextView tv_price = ViewHolderUtils.get(convertView, R.id.tv_price);
				TextView tv_access = ViewHolderUtils.get(convertView, R.id.tv_access);
				RatingBar rb_assess = ViewHolderUtils.get(convertView, R.id.rb_assess);
				TextView tv_driver_name = ViewHolderUtils.get(convertView, R.id.tv_driver_name);
				ImageView iv_driver_head = ViewHolderUtils.get(convertView, R.id.iv_driver_head);
				TextView tv_car_type = ViewHolderUtils.get(convertView, R.id.tv_car_type);
				TextView tv_car_length = ViewHolderUtils.get(convertView, R.id.tv_car_length);
				TextView tv_car_weight = ViewHolderUtils.get(convertView, R.id.tv_car_weight);
				TextView tv_carid = ViewHolderUtils.get(convertView, R.id.tv_carid);
				TextView tv_unit = ViewHolderUtils.get(convertView,R.id.tv_unit);
				TextView tv_fullprice = ViewHolderUtils.get(convertView,R.id.tv_fullprice);

				String imageUrl = driver.getImageUrl();
				UILUtils.loadRoundImg(imageUrl, iv_driver_head,R.drawable.icon_driver_default,6);

				tv_choose.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isUserLogin()) {
							previewOrder(driver);
						} else {
							startActivity(new Intent(ChooseDriverActivity.this,LoginActivity.class));
						}
					}
				});
				tv_contact_by_chat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isUserLogin()) {
							startActivity(new Intent(ChooseDriverActivity.this, ChatActivity.class)
							.putExtra("chatType", 1).putExtra("userId", driver.getEmUid()));
						} else {// 未登录
							startActivity(new Intent(ChooseDriverActivity.this, LoginActivity.class));
						}
					}
				});

				tv_number.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String phone = driver.getPhone();
						Intent intent = new Intent();
						intent.setData(Uri.parse("tel:" + phone));
						intent.setAction(Intent.ACTION_DIAL);
						startActivity(intent);
					}
				});

				tv_car_type.setText(driver.getCarType() + "");
				tv_car_length.setText(getFormatNumber(driver.getCarLength(), 1)+ "m");
				tv_car_weight.setText(getFormatNumber(driver.getCarWeight(), 1)+ "吨");
				String carId =  driver.getCarId();
				// Seven-character car ids are masked to their first three and last characters,
				// e.g. ABCDEFG becomes ABC***G; other lengths are shown as they are.
				if(carId.length() == 7){						
					String start = carId.substring(0, carId.length()-4);
					String end = carId.substring(carId.length()-1, carId.length());
					carId = start+"***"+end;
				}
				tv_carid.setText(carId);
				tv_distance.setText(getDistance(driver));
				tv_price.setText("¥"
						+ getFormatNumber(driver.getPrice(), 0));
				tv_unit.setText(isHeavyGoods ? "/吨" : "/m³");
				tv_fullprice
				.setText("¥"
						+ getFormatNumber(
								isHeavyGoods ? driver.getFullPrice() : driver
										.getFullPriceVolume(), 0));
				tv_access.setText("(" + driver.getCommentCount() + ")");
				rb_assess.setRating((float) driver.getStarCount());
				tv_driver_name.setText(driver.getUserName());
			}
			return convertView;
		}

	}

	/**
	 * Lists the choices for one filter type at a time; showPopList sets the array, saved position
	 * and type before each refresh.
	 */
	class FilterAdapter extends BaseAdapter {

		private String[] conditions;
		/**
		 * Position whose check mark is shown.
		 */
		private int seletedIndex = 0;
		/**
		 * Filter type that produced the current choices, 0 to 3 as in showPopList; the popup's
		 * click handler reads it to know which index to store.
		 */
		private int type = 0;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public int getCount() {
			return conditions == null ? 0 : conditions.length;
		}

		public void setConditions(String[] conditions) {
			this.conditions = conditions;
		}

		public void setIndex(int index) {
			this.seletedIndex = index;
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
				convertView = getLayoutInflater().inflate(R.layout.filter_list_item, null);
			}
			TextView filteritem = (TextView) convertView.findViewById(R.id.filteritem);
			View isSelected = convertView.findViewById(R.id.iv_is_selected);
			// Position 0 is shown bare; other choices get 米 for length (type 1) or 吨 for weight
			// (type 2), e.g. 4~5.9 becomes 4~5.9米.
			if (position == 0) {
				filteritem.setText(conditions[position]);
			} else {
				filteritem.setText(conditions[position] + (type == 1 ? "米" : (type == 2 ? "吨" : "")));
			}
			filteritem.setSelected(seletedIndex == position);
			isSelected.setVisibility(seletedIndex == position ? View.VISIBLE : View.GONE);
			return convertView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listens for the order-created notification each time the screen resumes.
		registEvent(new String[] { "notification_create_order_success" });
	}

	@Override
	public void onRecieve(Intent intent) {
		// Once that notification arrives, this chooser is finished.
		if (intent.getAction().equals("notification_create_order_success")) {
			finish();
		}
	}
}
