/*
 * Lets the user pick an address by moving a map, then returns that address to the caller. The
 * map's location layer calls activate, which starts location updates. Once a fix arrives, the
 * first camera settle, and any settle that follows a touch or a search result, reverse-geocodes
 * the map centre. The reply updates province, city and district and starts a paged POI search
 * around the first nearby POI. PoiAdapter lists the results, a tap recentres the map, and the
 * select button returns the chosen POI's fields through the result intent.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMap.OnCameraChangeListener;
import com.amap.api.maps2d.AMap.OnMapTouchListener;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.OnPoiSearchListener;
import com.amap.api.services.poisearch.PoiSearch.Query;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.ViewHolderUtils;

import java.util.ArrayList;
import java.util.List;

public class MapActivity extends BasicActivity implements LocationSource, AMapLocationListener,
        OnGeocodeSearchListener, OnPoiSearchListener {

    // -------------------地图相关--------------------//
    private MapView mapView;
    private AMap aMap;
    /**
     * Set by activate and cleared by deactivate; onLocationChanged forwards a fix to the map only
     * while this is non-null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and destroyed and nulled in deactivate, so each activation after
     * a pause builds a new manager.
     */
    private LocationManagerProxy mAMapLocationManager;

    // --------------------控件相关--------------------//
    private ProgressDialog dialog;
    private ImageView mLocationImage;// 地图中间的图标;
    private PullToRefreshListView mRefreshView;
    private ListView mListView;
    /**
     * The list shows this whenever mResults is empty; its text switches between a loading message
     * and a no-nearby-address message.
     */
    private TextView mEmptyTextView;
    private PoiAdapter mAdapter;

    // ---------------- 定位后的地址信息，包括经纬度 ----------------//

    private String city;
    private String distribute;// 行政区县
    private String province;

    // ---------------- POI服务所需参数 -----------------//
    private PoiSearch poiSearch;

    /**
     * Only a reply whose query equals the current query is kept here; loadMoreResult reads its
     * page count.
     */
    private PoiResult poiResult; // poi返回的结果
    /**
     * Reset by searchPoi, raised by loadMoreResult, and lowered again when a later page fails.
     */
    private int currentPage;// 当前页面，从0开始计数
    private Query query;// Poi查询条件类

    // -----------------其它信息 ------------------//
    private int selectIndex = 0;// 点击了那个具体地址；
    /**
     * Set by a map touch or a search result and cleared when onCameraChangeFinish uses it, so each
     * trigger starts at most one search.
     */
    private boolean isTouch = false; // 记录是否是点击地图的中间一点点，然后搜索新的地址信息。
    /**
     * Lets the first camera settle after a fix start a search with no touch; it is cleared after
     * that search.
     */
    private boolean isFirst = true;// 默认是进入加载的时候
    /**
     * Backing list for PoiAdapter: cleared when a new centre is searched, replaced by page 0 and
     * extended by later pages.
     */
    private List<PoiItem> mResults = new ArrayList<PoiItem>();

    /**
     * Camera settles before the first fix start no search.
     */
    private boolean hasLocat = false;// 是否完定位

    // ------------------传入的经纬度---------//
    private double longitude;
    private double latitude;
    /**
     * Makes the passed-in point move the camera only once, even though location fixes keep
     * arriving.
     */
    private boolean hasMove;// 是否移动过
    /**
     * Set when the slide-up animation ends, so onResume knows to slide the layout back down after
     * the search screen returns.
     */
    protected boolean haveUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialog = new ProgressDialog(this);
        dialog.setMessage("定位中...");
        dialog.setCanceledOnTouchOutside(false);
        // Stays up until the first location callback dismisses it; taps outside do not close it.
        dialog.show();
        mapView = (MapView) findViewById(R.id.map);
        // The map view must receive the saved state before init calls getMap.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        city = getIntent().getStringExtra("CITY");
        province = getIntent().getStringExtra("PROVINCE");
        distribute = getIntent().getStringExtra("DISTRIBUTE");
        longitude = getIntent().getDoubleExtra("LONGITUDE", 0);
        latitude = getIntent().getDoubleExtra("LATITUDE", 0);

        mLocationImage = (ImageView) findViewById(R.id.iv_location);
        mRefreshView = (PullToRefreshListView) findViewById(R.id.list_addresses);
        mEmptyTextView = (TextView) findViewById(R.id.tv_empty);

        // Pull-up stays disabled until onPoiSearched receives a full page of 20.
        initPullView(mRefreshView, Mode.DISABLED);
        mListView = mRefreshView.getRefreshableView();
        mAdapter = new PoiAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(mEmptyTextView);
        init();
        setListeners();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_map;
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    private void setListeners() {
        findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_select).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseAddressAndBack();
            }
        });
        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The code treats list position 1 as mResults index 0, so both the highlight and
                // the looked-up item use position - 1.
                selectIndex = position - 1;
                mAdapter.notifyDataSetChanged();
                PoiItem item = mAdapter.getItem(position - 1);
                LatLonPoint latLonPoint = item.getLatLonPoint();
                // isTouch is not set and isFirst is already cleared by then, so this camera move
                // starts no new search; the list and the selection stay as they are.
                aMap.animateCamera(
                        CameraUpdateFactory.changeLatLng(new LatLng(latLonPoint.getLatitude(),
                                latLonPoint.getLongitude())), 500, null);
            }
        });

        findViewById(R.id.ll_search).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showSearchActivity();
            }
        });
        mRefreshView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time in short form before the
                // next page is requested.
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadMoreResult();
            }
        });

    }

    /**
     * 显示第二个搜索的 Activity ，, 在显示之前首先需要判断是否定位成功，因为需要拿到 定位城市！
     */
    protected void showSearchActivity() {
        // city is null only when neither the caller nor a reverse geocode has supplied one, and
        // the search screen needs it.
        if (city == null) {
            toast("定位中..请稍等");
            return;
        } else {
            View heightTarget = findViewById(R.id.action_bar);
            View target = findViewById(R.id.ll_parent);
            // Slides the whole layout up by the action bar's height over 200 ms; the search screen
            // opens only when this ends.
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY", -heightTarget.getHeight()).setDuration(200);
            animator.start();
            animator.addListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    haveUp = true;
                    // Request code 0 is the one onActivityResult checks for.
                    startActivityForResult(new Intent(MapActivity.this, SearchLocationActivity.class)
                            .putExtra("CITY", city), 0);
                    // Zero transitions, so the slide animation is the only visible change.
                    overridePendingTransition(0, 0);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });


        }

    }

    protected void chooseAddressAndBack() {
        // Nothing has been loaded yet, so there is no item for selectIndex to point at.
        if (mResults.size() == 0) {
            toast("读取定位信息中,请稍等");
            return;
        }
        PoiItem item = mAdapter.getItem(selectIndex);
        Intent data = new Intent();
        String city = item.getCityName();
        // Removes a trailing 市, for example 杭州市 becomes 杭州; this matches what onRegeocodeSearched
        // stores.
        if (city.endsWith("市")) city = city.substring(0, city.length() - 1);
        data.putExtra("CITY", city);
        String provine = item.getProvinceName();
        if (provine.endsWith("省")) provine = provine.substring(0, provine.length() - 1);
        data.putExtra("PROVINCE", provine);
        data.putExtra("DISTRIBUTE", item.getAdName());
        // Joins title and snippet with a hyphen, for example title A and snippet B give A-B.
        data.putExtra("ADDRESS", item.getTitle() + "-" + item.getSnippet());
        data.putExtra("LONGITUDE", item.getLatLonPoint().getLongitude());
        data.putExtra("LATITUDE", item.getLatLonPoint().getLatitude());
        setResult(RESULT_OK, data);
        finish();
    }

    private void init() {
        // The guard makes getMap and setUpMap run only once per activity instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.location_marker));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Starts at zoom level 18, the same level onLocationChanged restores after moving to the
        // passed-in point.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        aMap.setOnCameraChangeListener(new OnCameraChangeListener() {

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                // Searches only after a fix, and only for the first settle or one after a touch;
                // both flags are cleared first, so later settles without a touch search nothing.
                if ((isTouch || isFirst) && hasLocat) {
                    // 表示运动结束。
                    isFirst = false;
                    isTouch = false;

                    LatLng target = cameraPosition.target;
                    searchAddresses(target);
                }
            }

            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }
        });
        aMap.setOnMapTouchListener(new OnMapTouchListener() {

            @Override
            public void onTouch(MotionEvent event) {
                // Every touch event marks the next camera settle as user-driven, so dragging the
                // map searches its new centre.
                isTouch = true;
                // The centre marker bounces while a finger is down and stops when the finger
                // lifts.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    animationLoction();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mLocationImage.clearAnimation();
                }
            }
        });
    }

    protected void animationLoction() {
        // Moves the marker up by half its own height over 250 ms, then back, repeating without end
        // until clearAnimation stops it.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -0.5f);

        translateAnimation.setDuration(250);

        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

        translateAnimation.setRepeatMode(Animation.REVERSE);

        translateAnimation.setRepeatCount(Animation.INFINITE);

        mLocationImage.startAnimation(translateAnimation);
    }

    private void searchAddresses(LatLng target) {
        GeocodeSearch geocodeSearch = new GeocodeSearch(getApplicationContext());
        LatLonPoint latlonPoint = new LatLonPoint(target.latitude, target.longitude);
        // Asks for addresses within 3000 m of the map centre, with the point in the AMap
        // coordinate system.
        RegeocodeQuery mRegeoQuery = new RegeocodeQuery(latlonPoint, 3000f, "autonavi");
        geocodeSearch.setOnGeocodeSearchListener(this);
        geocodeSearch.getFromLocationAsyn(mRegeoQuery);
        // The list is cleared at once, so the empty view shows the loading text until the reply
        // arrives.
        mEmptyTextView.setText("正加载中...");
        mResults.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only replies to the request made in showSearchActivity are handled; a missing coordinate
        // reads as 0.
        if (data != null && requestCode == 0) {
            if (resultCode == RESULT_OK) {
                double longitude = data.getDoubleExtra("LONGITUDE", 0);
                double latitude = data.getDoubleExtra("LATITUDE", 0);
                // Marks the coming camera move like a touch, so its settle reverse-geocodes the
                // chosen place.
                isTouch = true;
                aMap.animateCamera(
                        CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)), 500,
                        null);
            }
        }

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // Undoes the slide-up done before the search screen opened, then clears the flag so later
        // resumes do nothing.
        if (haveUp) {
            View target = findViewById(R.id.ll_parent);
            ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY", 0).setDuration(200);
            animator.start();
            haveUp = false;
        }
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops and destroys location updates while paused.
        deactivate();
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
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    protected boolean makeStatuBarTranslucent() {
        return true;
    }

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Set even when aLocation is null, so camera settles can start searches from here on.
        hasLocat = true;// 已经完成了定位
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        // 定位之后需要加载一次周边的地址信息
        if (mListener != null && aLocation != null) {
            // Passes the fix to the map's location layer, which draws the location marker.
            mListener.onLocationChanged(aLocation);
            // Applies the caller's point once, after the first usable fix, so the first search can
            // centre there instead of on the device.
            if (longitude != 0 && !hasMove) {
                hasMove = true;
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latitude, longitude)));
                aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            }

        }

    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        this.mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // Requests network location with at least 2000 ms and 10 m between updates, delivered
            // to onLocationChanged.
            mAMapLocationManager.requestLocationData("lbs", 2000, 10,
                    this);
        }

    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mAMapLocationManager != null) {
            // Removes this listener before destroying the manager; the field is nulled afterwards
            // so activate can make a new one.
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int errorCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
        // 逆地理编码失败时没有可用的地址
        if (result == null || result.getRegeocodeAddress() == null) {
            return;
        }
        RegeocodeAddress address = result.getRegeocodeAddress();
        province = address.getProvince();
        // Trailing suffixes are removed, for example 浙江省 becomes 浙江 and 西湖区 becomes 西湖.
        if (province.endsWith("省")) province = province.substring(0, province.length() - 1);
        city = address.getCity();
        if (city.endsWith("市")) city = city.substring(0, city.length() - 1);
        distribute = address.getDistrict();// 县，区信息
        if (distribute.endsWith("县") || distribute.endsWith("区"))
            distribute = distribute.substring(0, distribute.length() - 1);
        // A new centre starts over: first row selected and the old list cleared before any POIs
        // arrive.
        selectIndex = 0;
        mResults.clear();
        mAdapter.notifyDataSetChanged();
        // 最后需要获取满足条件的周边地址信息！
        List<PoiItem> pois = address.getPois();
        if (pois == null || pois.isEmpty()) {
            mEmptyTextView.setText("找不到周边地址信息");
            return;
        }
        // The first nearby POI's position becomes the centre of the POI search.
        PoiItem poiItem = pois.get(0);
        String keyWord = poiItem.getTitle();
        searchPoi(keyWord, poiItem.getLatLonPoint());
    }

    private void searchPoi(String keyWord, LatLonPoint latLonPoint) {
        // A new search always begins at page 0, so onPoiSearched replaces rather than appends.
        currentPage = 0;
        // Searches within 1500 m of the point, with results sorted by distance.
        SearchBound searchBound = new SearchBound(latLonPoint, 1500, true);
        // Empty keyword with three categories joined by |, limited to the current city; a new
        // Query object makes replies to earlier searches fail the equals check.
        query = new Query("", "商务住宅|公司企业|地名地址信息", city);
        query.setPageSize(20);// 设置每页最多返回多少条poiitem
        query.setPageNum(currentPage);// 设置查第一页
        poiSearch = new PoiSearch(this, query);
        poiSearch.setBound(searchBound);
        poiSearch.setOnPoiSearchListener(this);
        poiSearch.searchPOIAsyn();// 异步搜索

    }

    protected void loadMoreResult() {
        // Needs a previous successful reply; for example, with 3 pages and currentPage 1, 2 > 1
        // fetches page 2, and at page 2 the user is told there is no more.
        if (query != null && poiSearch != null && poiResult != null) {
            if (poiResult.getPageCount() - 1 > currentPage) {
                currentPage++;
                query.setPageNum(currentPage);
                poiSearch.searchPOIAsyn();
            } else {
                toast("没有更多了");
            }
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail detail, int errorCode) {

    }

    @Override
    public void onPoiSearched(PoiResult result, int errorCode) {
        // Ends the pull indicator for every reply, whether it succeeds or fails.
        mRefreshView.onRefreshComplete();
        // A failed later page is asked for again on the next pull.
        if (errorCode != 0 && currentPage > 0) {
            currentPage--;
        }
        if (errorCode == 0) {
            if (result != null && result.getQuery() != null) {
                // Replies for a query that a later searchPoi call has replaced are ignored.
                if (result.getQuery().equals(query)) {
                    poiResult = result;
                    List<PoiItem> poiItems = poiResult.getPois();
                    List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();
                    if (poiItems != null && poiItems.size() > 0) {
                        // Page 0 replaces the list and later pages append to it.
                        if (currentPage == 0) mResults.clear();
                        mResults.addAll(poiItems);
                        mAdapter.notifyDataSetChanged();
                        // A full page of 20 suggests more exist, so pull-up is enabled; a short
                        // page turns it off.
                        if (poiItems.size() == 20) {
                            mRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        } else {
                            mRefreshView.setMode(Mode.DISABLED);
                        }

                    } else if (suggestionCities != null && suggestionCities.size() > 0) {
                        // No POIs here but other cities have some, so their names are shown and
                        // the list stays empty.
                        showSuggestCity(suggestionCities);
                        mEmptyTextView.setText("找不到周边地址信息");
                    } else {
                        toast("无结果");
                    }
                }
            } else {
                toast("无结果");
            }
        } else if (errorCode == 27) {
            toast("网络错误");
        } else if (errorCode == 32) {
            toast("搜索关键字有误");
        } else {
            toast("其它错误");
        }

    }

    private void showSuggestCity(List<SuggestionCity> list) {
        String names = "";
        for (SuggestionCity c : list)
            names += (names.length() == 0 ? "" : "、") + c.getCityName();
        toast("本市无结果,推荐城市:" + names);
    }

    class PoiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads mResults directly, so notifyDataSetChanged after any change to that list is
            // enough to redraw.
            return mResults == null ? 0 : mResults.size();
        }

        @Override
        public PoiItem getItem(int position) {
            // Indexes mResults directly; callers pass a list index, which is why list positions
            // are reduced by 1 first.
            return mResults.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Inflates a new row only when there is no view to reuse.
                view = getLayoutInflater().inflate(R.layout.list_item_poi, null);
            }
            TextView tv_adtitle = ViewHolderUtils.get(view, R.id.tv_adtitle);
            TextView tv_addetail = ViewHolderUtils.get(view, R.id.tv_addetail);
            ImageView iv_isselect = ViewHolderUtils.get(view, R.id.iv_isselect);

            PoiItem poiItem = mResults.get(position);
            tv_adtitle.setText(poiItem.getTitle());
            tv_addetail.setText(poiItem.getSnippet());
            // -------------------设置是否选择状态---------------------//
            tv_adtitle.setSelected(position == selectIndex);
            tv_addetail.setSelected(position == selectIndex);
            iv_isselect.setVisibility(position == selectIndex ? View.VISIBLE : View.GONE);

            return view;
        }

    }

}
