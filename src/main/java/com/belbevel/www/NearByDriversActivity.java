/*
 * Shows carriers near the device on a map and in a switchable list, with paging by pull-up. The
 * first location fix from the AMap location manager centres the map and starts getDrivers, which
 * fills the shared drivers list. That list feeds both the list adapter and showMapMarkers, and
 * each marker carries its driver bean so info windows and clicks can read it. The list and an
 * info-window tap both open DriverInfoActivity with the goods extras this activity received.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.InfoWindowAdapter;
import com.amap.api.maps2d.AMap.OnInfoWindowClickListener;
import com.amap.api.maps2d.AMap.OnMapClickListener;
import com.amap.api.maps2d.AMap.OnMarkerClickListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.DriverCompatBean;

import java.util.ArrayList;
import java.util.List;

public class NearByDriversActivity extends BasicActivity implements AMapLocationListener, OnMarkerClickListener,
		OnInfoWindowClickListener, InfoWindowAdapter {
	private LocationManagerProxy mAMapLocationManager;
	private double longitude, latitude;
	private AMap aMap;
	private MapView mapView;
	/**
	 * Set on the first location callback so that only one fix moves the camera and starts a
	 * search.
	 */
	private boolean hasLocat;
	/**
	 * Shared by the list adapter and showMapMarkers, so both always show the same drivers.
	 */
	private ArrayList<DriverCompatBean> drivers = new ArrayList<DriverCompatBean>();

	private PullToRefreshListView mPullView;
	private ListView mLsitView;
	private CollectionAdapter mDriverAdapter;
	private ProgressDialog dialog;
	/**
	 * Page requested by getDrivers; it starts at 1, is raised before each load-more and lowered
	 * again when that load fails.
	 */
	private int pageIndex = 1;
	/**
	 * True only while a load-more request is in flight; getDrivers reads it to append rather than
	 * replace, and resets it on every response.
	 */
	protected boolean isLoadMore;
	private String weight;
	private String startDate;
	private boolean isHeavy;
	private String goodsName;
	/**
	 * Last marker tapped, kept so that a tap on empty map can hide its info window.
	 */
	private Marker mMarker;
	private View infoWindow;
	private View listBtn;
	private View mapBtn;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_nearby_drivers;
	}

	@Override
	public void onBackPressed() {
		// When the list overlay is showing, back returns to the map instead of closing the
		// activity.
		if (listBtn.isSelected()) {
			listBtn.setSelected(false);
			mapBtn.setSelected(true);
			findViewById(R.id.fl_list).setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// These four extras are not used here except to be forwarded unchanged to
		// DriverInfoActivity; a missing heavy-goods flag counts as true.
		weight = intent.getStringExtra(OrderConstants.GOODS_WEIGHT_INFO);
		startDate = intent.getStringExtra(OrderConstants.START_DATE);
		isHeavy = intent.getBooleanExtra(OrderConstants.IS_HEAVY_GOODS, true);
		goodsName = intent.getStringExtra(OrderConstants.GOODS_NAME);
		
		mapView = (MapView) findViewById(R.id.map);
		// The MapView receives the activity's lifecycle calls by hand here, in onResume, onPause,
		// onSaveInstanceState and onDestroy.
		mapView.onCreate(savedInstanceState);
		mPullView = (PullToRefreshListView) findViewById(R.id.list_collections);
		// Pulling stays off until the first page arrives, when getDrivers switches it to
		// pull-from-end.
		initPullView(mPullView, Mode.DISABLED);
		mLsitView = mPullView.getRefreshableView();
		mLsitView.setEmptyView(findViewById(R.id.iv_empty));

		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("附近货车");

		mapBtn = findViewById(R.id.tv_map);
		mapBtn.setSelected(true);
		mapBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mapBtn.isSelected()) {
					mapBtn.setSelected(true);
					listBtn.setSelected(false);
					findViewById(R.id.fl_list).setVisibility(View.GONE);
				}
			}
		});
		listBtn = findViewById(R.id.tv_list);
		listBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!listBtn.isSelected()) {
					mapBtn.setSelected(false);
					listBtn.setSelected(true);
					findViewById(R.id.fl_list).setVisibility(View.VISIBLE);
				}
			}
		});

		mDriverAdapter = new CollectionAdapter(drivers, this, true, false, true) {

			@Override
			protected void weathorDelete(String userName, String userCode, String oficeCode, int position) {
			}
		};
		mLsitView.setAdapter(mDriverAdapter);

		mPullView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

				String label = DateUtils.formatDateTime(getApplicationContext().getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadMoreResults();
			}
		});

		mLsitView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row index is shifted by one because the pull-to-refresh list counts a
				// leading row ahead of the adapter's items.
				startActivity(new Intent(NearByDriversActivity.this, DriverInfoActivity.class).putExtra(OrderConstants.IS_HEAVY_GOODS, isHeavy)
						.putExtra(OrderConstants.GOODS_WEIGHT_INFO, weight).putExtra(OrderConstants.GOODS_NAME, goodsName).putExtra(OrderConstants.START_DATE, startDate)
						.putExtra("Data", drivers.get((position - 1))));
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Must follow mapView.onCreate, since init asks the MapView for its map.
		init();
	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void initData() {
		startLocation();
	}

	private void startLocation() {
		// The dialog stays up until the first location callback dismisses it.
		dialog = new ProgressDialog(this);
		dialog.setMessage("定位中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The null check ensures location updates are requested only once, even if this is called
		// again.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);

			mAMapLocationManager.requestLocationData("lbs", -1, 10, this);
		}
	}

	@Override
	protected void initViews() {
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// setUpMap registers listeners and the camera zoom, so it runs only the first time aMap is
		// obtained.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		aMap.getUiSettings().setZoomControlsEnabled(false);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位
		aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);

		aMap.setOnMapClickListener(new OnMapClickListener() {

			@Override
			public void onMapClick(LatLng latLng) {
				if (mMarker != null) {
					mMarker.hideInfoWindow();
				}
			}
		});
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// The dialog is dismissed even when the fix is null; in that case no search starts and,
		// because hasLocat is already set, later fixes are ignored too.
		if (!hasLocat) {
			hasLocat = true;
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (aLocation != null) {
				latitude = aLocation.getLatitude();
				longitude = aLocation.getLongitude();
				// Stores the fix in latitude and longitude before getDrivers, which sends them as
				// the search centre and reuses them for the own-position marker.
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(12));

				TextView tv = (TextView) findViewById(R.id.tv_location);
				tv.setText(aLocation.getAddress());
				getDrivers();
			}
		}
	}

	private void getDrivers() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("搜索附近物流中...");
		// A load-more shows the list's own pull indicator instead, so the dialog is only shown for
		// the first page.
		if (!isLoadMore) {
			pd.show();
		}
		Api.getInstance().getNearByDrivers(this.pageIndex, PAGE_SIZE, this.latitude, this.longitude, 20000,
				new VolleyCallBack<DriverCompatBean>(DriverCompatBean.class, VolleyCallBack.ARR) {

					@Override
					public void onCallBack(JsonUtils.Result<DriverCompatBean> result) {
						mPullView.onRefreshComplete();
						pd.dismiss();
						if (result.errorCode == JsonUtils.Result.OK) {
							// The first page replaces the list; a load-more page is appended after
							// the existing drivers.
							if (!isLoadMore)
								drivers.clear();
							List<DriverCompatBean> datas = result.getDataList();
							drivers.addAll(datas);
							// An empty page turns pulling off, so further pages are asked for only
							// after a page that returned results.
							if (datas.size() == 0) {
								mPullView.setMode(Mode.DISABLED);
								if (isLoadMore)
									toast("没有更多了");
							} else {
								mPullView.setMode(Mode.PULL_FROM_END);
							}
							mDriverAdapter.notifyDataSetChanged();
							showMapMarkers();
						} else {
							// A failed load-more asks for the same page on the next pull.
							if (isLoadMore)
								pageIndex--;
							toast(result.errorMsg);
						}
						isLoadMore = false;
					}
				});
	}

	/**
	 * Rebuilds every marker from scratch: clear also drops the own-position marker, which is
	 * therefore re-added at the end without an attached object.
	 */
	protected void showMapMarkers() {
		aMap.clear();
		for (int i = 0; i < drivers.size(); i++) {
			DriverCompatBean driver = drivers.get(i);
			MarkerOptions marker = new MarkerOptions();
			marker.title(driver.getUserName());
			BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.marker_office);
			marker.icon(icon);
			LatLng latlng = new LatLng(driver.getLatitude(), driver.getLongitude());
			marker.position(latlng);
			Marker addMarker = aMap.addMarker(marker);
			// The attached bean is what getInfoWindow and onInfoWindowClick read; markers without
			// one get no custom window and open nothing.
			addMarker.setObject(driver);
		}
		MarkerOptions location = new MarkerOptions();
		location.position(new LatLng(latitude, longitude));
		BitmapDescriptor locIcon = BitmapDescriptorFactory.fromResource(R.drawable.location_marker);
		location.icon(locIcon);
		aMap.addMarker(location);
	}

	private void loadMoreResults() {
		// Both the flag and the page number must be set before getDrivers, which reads them when
		// building the request and handling its result.
		isLoadMore = true;
		pageIndex++;
		getDrivers();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Updates are removed before the manager is destroyed, and only if startLocation ever
		// created it.
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mapView.onDestroy();
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false leaves the map's default handling in place, so the tapped marker's info
		// window is still shown.
		mMarker = marker;
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {

		return null;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getInfoWindow(Marker marker) {
		// The own-position marker has no attached object, so it gets no custom window.
		DriverCompatBean driver = (DriverCompatBean) marker.getObject();
		if (driver == null)
			return null;
		// Team entries show office address and name; single drivers show vehicle type, length,
		// weight and a masked plate.
		if (driver.isTeam()) {
			infoWindow = getLayoutInflater().inflate(R.layout.info_window, null);
			TextView tv_address = (TextView) infoWindow.findViewById(R.id.tv_address);
			final TextView tv_access = (TextView) infoWindow.findViewById(R.id.tv_access);
			final RatingBar rb_assess = (RatingBar) infoWindow.findViewById(R.id.rb_assess);
			final TextView tv_driver_name = (TextView) infoWindow.findViewById(R.id.tv_driver_name);
			final ImageView iv_driver_head = (ImageView) infoWindow.findViewById(R.id.iv_driver_head);
			final TextView tv_distance = (TextView) infoWindow.findViewById(R.id.tv_distance);

			String imageUrl = driver.getImageUrl();
			UILUtils.loadRoundImg(imageUrl, iv_driver_head, R.drawable.icon_office_default, 6);
			tv_distance.setText(getDistance(driver));
			tv_address.setText(driver.getOfficeAddress());
			tv_access.setText("(" + driver.getCommentCount() + ")");
			rb_assess.setRating((float) driver.getStarCount());
			tv_driver_name.setText(driver.getOficeName());
		} else {
			infoWindow = getLayoutInflater().inflate(R.layout.info_window_driver, null);
			ImageView head = (ImageView) infoWindow.findViewById(R.id.iv_driver_head);
			UILUtils.loadRoundImg(driver.getImageUrl(), head, R.drawable.icon_office_default, 6);
			TextView name = (TextView) infoWindow.findViewById(R.id.tv_driver_name);
			TextView tv_car_type = (TextView) infoWindow.findViewById(R.id.tv_car_type);
			TextView tv_car_length = (TextView) infoWindow.findViewById(R.id.tv_car_length);
			TextView tv_car_weight = (TextView) infoWindow.findViewById(R.id.tv_car_weight);
			final TextView tv_access = (TextView) infoWindow.findViewById(R.id.tv_access);
			final RatingBar rb_assess = (RatingBar) infoWindow.findViewById(R.id.rb_assess);
			TextView tv_carid = (TextView) infoWindow.findViewById(R.id.tv_carid);
			TextView tv_distance = (TextView) infoWindow.findViewById(R.id.tv_distance);

			name.setText(driver.getUserName());
			tv_car_type.setText(driver.getCarType() + "");
			tv_car_length.setText(driver.getCarLength() + "m");
			tv_car_weight.setText(driver.getCarWeight() + "吨");
			String carId = driver.getCarId();
			// Mask the middle of a 7-character plate number
			if (carId.length() == 7) {
				String start = carId.substring(0, carId.length() - 4);
				String end = carId.substring(carId.length() - 1, carId.length());
				carId = start + "***" + end;
			}
			tv_carid.setText(carId);
			tv_access.setText("(" + driver.getCommentCount() + ")");
			rb_assess.setRating((float) driver.getStarCount());
			tv_distance.setText(getDistance(driver));
		}
		return infoWindow;
	}

	public String getDistance(DriverCompatBean driver) {
		LatLng endPoint = new LatLng(driver.getLatitude(), driver.getLongitude());
		// The start point comes from the location stored through DBApi, not from the latitude and
		// longitude fields set by this activity's fix.
		LatLng start = DBApi.getInstance().getLocation(this);
		String distance;
		// The int casts truncate, so any point whose latitude and longitude both lie strictly
		// between -1 and 1 is treated as unknown and gives "0m".
		if ((int) start.latitude == 0 && (int) start.longitude == 0) {
			distance = "0m";
		} else if ((int) endPoint.latitude == 0 && (int) endPoint.longitude == 0) {
			distance = "0m";
		} else {
			float distanc = AMapUtils.calculateLineDistance(start, endPoint);
			// Under a kilometre the metres are truncated, e.g. 850.7 gives "850m"; from 1000 up
			// the value is divided by 1000, e.g. 12345 becomes 12.345, and passed to
			// getFormatNumber with 1 before "km" is appended.
			if (distanc < 1000) {
				distance = String.valueOf((int) distanc) + "m";
			} else {
				distanc = distanc / 1000;
				distance = getFormatNumber(distanc, 1) + "km";
			}
		}
		return distance;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {
		DriverCompatBean driver = (DriverCompatBean) marker.getObject();
		if (driver != null) {
			startActivity(new Intent(this, DriverInfoActivity.class).putExtra(OrderConstants.IS_HEAVY_GOODS, isHeavy)
					.putExtra(OrderConstants.GOODS_WEIGHT_INFO, weight).putExtra(OrderConstants.GOODS_NAME, goodsName).putExtra(OrderConstants.START_DATE, startDate)
					.putExtra("Data", driver));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Registered on every resume; when an order is created elsewhere, onRecieve closes this
		// screen.
		registEvent(new String[] { "notification_create_order_success" });
	}

	@Override
	public void onRecieve(Intent intent) {
		if (intent.getAction().equals("notification_create_order_success")) {
			finish();
		}
	}
}
