/*
 * Runs the home screen: a side drawer with the user's profile and menu entries, a main fragment
 * container, unread-message dots, a "more" popup and a chat-SDK event hub. Layout setup goes
 * through getLayoutResId, findViews and initViews, while onResume refreshes the profile,
 * re-registers broadcast actions and starts a one-shot AMap location request when the stored fix
 * is missing or older than an hour. Broadcasts arriving in onRecieve and chat-SDK callbacks update
 * shared flags such as newChatMsg, conflict and hasLocat, which are persisted through DBApi so the
 * dots survive recreation. A login conflict logs the user out and shows a modal dialog that
 * restarts this activity once confirmed.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.model.LatLng;
import com.easemob.EMConnectionListener;
import com.easemob.EMError;
import com.easemob.EMGroupChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.HanziToPinyin;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.AppCustomerApplication;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.SystemBarTintManager;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.AddressBean;
import com.garvito.www.bean.HistoryOrderLineBean;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.bean.OrderStatusCheckBean;
import com.garvito.www.db.DBUtils;
import com.garvito.www.hx.InviteMessage;
import com.garvito.www.hx.InviteMessgeDao;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;
import com.garvito.www.hx.activity.ChatActivity;
import com.garvito.www.hx.helper.HXSDKHelper;
import com.garvito.www.hx.utils.IMUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class MainActivity extends BasicActivity implements View.OnClickListener, AMapLocationListener {

    /**
     * Popup from the "more" button, built lazily by createMorePopWindow on first use and reused
     * afterwards; viewPop is its inflated content.
     */
    private PopupWindow mPop;
    private View viewPop;
    private DrawerLayout mDrawerLayout;
    private View mDrawerMenu;
    /**
     * Banner announcing pending orders, animated by showOfflineMsgLabel; it starts hidden, shifted
     * up by y and fully transparent.
     */
    private TextView mNewOrderMsgAlertView;

    private MainFragment mMainFragment;
    private TextView mUserNameText, mUserMobileText;
    private ImageView mUserHeadImageView;

    private LocationManagerProxy mAMapLocationManager;
    private OrderBean mOrder;

    private AddressBean startAddress, stopAddress;

    /**
     * True once a successful fix has been accepted; onLocationChanged ignores later fixes until
     * onResume or a location-request broadcast resets it to false.
     */
    private boolean hasLocat;

    /**
     * Aggregate dot, kept visible while either the order dot or the market-order dot is visible.
     */
    private View mMsgFlag;
    private View mOrderMsgFlag;
    private View mChatMsgFlag;
    private View mMarketOrderFlag;

    /**
     * Avatar size in pixels (64dp), computed in getLayoutResId and passed to the round-image
     * loader in onResume.
     */
    private int herdDimen;

    /**
     * Set when the account was logged in elsewhere; persisted via DBApi so it survives recreation,
     * and it blocks the offline order check while true.
     */
    private boolean conflict;

    /**
     * 账号在别处登录的提示框是否正在显示
     */
    private boolean isDiaogShow;

    /**
     * 离线订单消息只检查一次
     */
    private boolean hasCheck = false;

    /**
     * Whether unread chat messages exist outside the chat history screen; drives the drawer dot
     * and the popup's tv_msg_1 dot.
     */
    private boolean newChatMsg = false;
    /**
     * Vertical slide distance (35dp in pixels) for the order banner, set in initViews.
     */
    private int y;

    /**
     * Armed by the first back press when logged out; a second press within 3 seconds exits the
     * process.
     */
    private boolean sureToExit; //确定退出

    @Override
    protected void onDestroy() {
        // Unregisters the connection listener added in chatInit and releases the location proxy if
        // onPause has not already nulled it.
        super.onDestroy();
        if (connectionListener != null) {
            EMChatManager.getInstance().removeConnectionListener(
                    connectionListener);
        }

        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
    }

    @Override
    protected boolean makeStatuBarTranslucent() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        // Besides returning the layout, this restores state: conflict and newChatMsg are read back
        // from DBApi, where onSaveInstanceState wrote them, and a stored conflict shows the dialog
        // at once.
        herdDimen = CurstomUtils.getInstance().dip2px(getApplicationContext(), 64);
        conflict = DBApi.getInstance().isConflict(getApplicationContext());
        newChatMsg = DBApi.getInstance().isMsgRead(getApplicationContext());
        if (conflict) {
            showConflictDialog();
        }

        // Turns off the analytics SDK's automatic per-activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);

        return R.layout.activity_main;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists the two flags that getLayoutResId reads back when the activity is recreated.
        DBApi.getInstance().saveConflict(getApplicationContext(), conflict);
        DBApi.getInstance().saveNewChatMsg(getApplicationContext(), newChatMsg);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A missing extra yields false, so any intent without it also clears the stored conflict
        // flag.
        conflict = intent.getBooleanExtra("conflict", false);
        DBApi.getInstance().saveConflict(getApplicationContext(), conflict);
        if (conflict) {
            showConflictDialog();
        }

    }

    @Override
    protected void findViews() {
        mMsgFlag = findViewById(R.id.tv_total_msg);
        mOrderMsgFlag = findViewById(R.id.tv_order_msg);
        mNewOrderMsgAlertView = (TextView) findViewById(R.id.tv_new_order_msg);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerMenu = findViewById(R.id.drawer_menu);
        mChatMsgFlag = findViewById(R.id.tv_user_msg);
        mMarketOrderFlag = findViewById(R.id.tv_market_order_msg);

        // Restores the chat dot from the value getLayoutResId read from DBApi.
        mChatMsgFlag.setVisibility(newChatMsg ? View.VISIBLE : View.GONE);

        boolean hasMarketOrderMsg = DBApi.getInstance().hasMarketOrderMsg(getApplicationContext());
        mMarketOrderFlag.setVisibility(hasMarketOrderMsg ? View.VISIBLE : View.GONE);


        mUserNameText = (TextView) mDrawerMenu.findViewById(R.id.tv_username);
        mUserHeadImageView = (ImageView) mDrawerMenu.findViewById(R.id.iv_userhead);
        mUserMobileText = (TextView) mDrawerMenu.findViewById(R.id.tv_usermobile);
        mMainFragment = new MainFragment();


        // From KitKat on the layout draws under the status bar, so the action bar and drawer
        // header grow by its height and pad their content down; for example a 72 px status bar and
        // a 168 px (56dp) bar give a 240 px action bar with 72 px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = getStatusBarHeight();
            int height = CurstomUtils.getInstance().dip2px(getApplicationContext(), 56);
            int homeHeight = CurstomUtils.getInstance().dip2px(getApplicationContext(), 144);

            View actionBar = findViewById(R.id.action_bar);
            actionBar.getLayoutParams().height = height + statusBarHeight;
            actionBar.setPadding(0, statusBarHeight, 0, 0);
            actionBar.requestLayout();

            View view = mDrawerMenu.findViewById(R.id.home_parent);
            view.setPadding(0, statusBarHeight, 0, 0);
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = homeHeight + statusBarHeight;
            view.setLayoutParams(lp);
        }

        // Puts the single MainFragment into fl_container; the popup's nearby-driver actions read
        // goods details from this same instance.
        setFragment();

    }

    private int getStatusBarHeight() {
        // Asks SystemBarTintManager's config for the device status bar height in pixels.
        return new SystemBarTintManager(this).getConfig().getStatusBarHeight();
    }

    /**
     * Uses replace, not add, so a repeated call swaps in mMainFragment instead of stacking a
     * second copy.
     */
    public void setFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction bt = fm.beginTransaction();
        bt.replace(R.id.fl_container, mMainFragment);
        bt.commit();
    }

    @Override
    protected void initViews() {

        // Drawer width is the screen width minus 56dp, leaving a strip of the main screen visible;
        // on a 1080 px screen where 56dp is 168 px the drawer is 912 px wide.
        ViewGroup.LayoutParams lp = mDrawerMenu.getLayoutParams();
        lp.width = getDeviceWidth() - CurstomUtils.getInstance().dip2px(getApplicationContext(), 56);
        mDrawerMenu.setLayoutParams(lp);

        findViewById(R.id.ib_drawer).setOnClickListener(this);
        mDrawerMenu.findViewById(R.id.home).setOnClickListener(this);
        findViewById(R.id.tv_my_order).setOnClickListener(this);
        findViewById(R.id.tv_my_pause).setOnClickListener(this);
        findViewById(R.id.tv_msg_center).setOnClickListener(this);
        findViewById(R.id.tv_collections).setOnClickListener(this);
        findViewById(R.id.tv_setting).setOnClickListener(this);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.tv_my_orders).setOnClickListener(this);
        findViewById(R.id.tv_my_market_order).setOnClickListener(this);
        findViewById(R.id.tv_my_orders_areas).setOnClickListener(this);
        mNewOrderMsgAlertView.setOnClickListener(this);
        mOrderMsgFlag.setOnClickListener(this);

        // Parks the banner 35dp above its spot and transparent, the same end state
        // showOfflineMsgLabel animates to.
        y = CurstomUtils.getInstance().dip2px(getApplicationContext(), 35);
        mNewOrderMsgAlertView.setVisibility(View.GONE);
        ViewHelper.setTranslationY(mNewOrderMsgAlertView, -y);
        ViewHelper.setAlpha(mNewOrderMsgAlertView, 0);

        // Registers the chat-SDK listeners once per activity instance; onDestroy removes only the
        // connection listener.
        chatInit();
    }


    /**
     * Asks the server whether the logged-in user has pending order events; skipped when logged out
     * or after a login conflict, and onResume's hasCheck gate runs it only once per login session.
     */
    private void checkOfflineOrderMsg() {
        if (this.isUserLogin() && !conflict) {
            Api.getInstance().checkOrdersStatus(getLoginUser().getUserCode(),
                    new VolleyCallBack<OrderStatusCheckBean>(OrderStatusCheckBean.class, VolleyCallBack.OBJ) {

                        @Override
                        public void onCallBack(JsonUtils.Result<OrderStatusCheckBean> result) {
                            // On success with events, records a new order message in DBApi and
                            // shows the banner with the event count; on failure, only the exact
                            // login-timeout message leads to the conflict dialog.
                            if (result.errorCode == JsonUtils.Result.OK) {
                                OrderStatusCheckBean data = result.getData();
                                if (data.isHasEvent()) {
                                    DBApi.getInstance().onNewOrderMsgRecieve(getApplicationContext());
                                    showOfflineMsgLabel(data.getEventCount());
                                }
                            } else if (result.errorMsg.equals("登录超时,请重新登录")) {
                                showConflictDialog();
                            }
                        }
                    });
        }

    }

    /**
     * Shows the banner at full opacity in its resting spot, then after 1 second slides it up by y
     * over 1 second while fading it out over 1.5 seconds with an accelerating curve.
     */
    protected void showOfflineMsgLabel(int eventCount) {
        mNewOrderMsgAlertView.setVisibility(View.VISIBLE);
        mNewOrderMsgAlertView.setText("你有" + eventCount + "条订单需要处理");
        ViewHelper.setAlpha(mNewOrderMsgAlertView, 1f);
        ViewHelper.setTranslationY(mNewOrderMsgAlertView, 0);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mNewOrderMsgAlertView, "translationY", -y);
        objectAnimator.setDuration(1000);
        objectAnimator.setStartDelay(1000);
        objectAnimator.start();

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mNewOrderMsgAlertView, "alpha", 0f);
        alphaAnimator.setDuration(1500);
        alphaAnimator.setStartDelay(1000);
        alphaAnimator.setInterpolator(new AccelerateInterpolator());
        alphaAnimator.start();

        alphaAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            // Hides the banner once the longer fade finishes, so it no longer takes taps.
            @Override
            public void onAnimationEnd(Animator animation) {
                mNewOrderMsgAlertView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

    }

    /**
     * Wires the chat SDK to this activity: the two DAOs back the contact and invite handlers, and
     * the listeners below receive connection, contact and group events.
     */
    private void chatInit() {
        inviteMessgeDao = new InviteMessgeDao(this);
        userDao = new UserDao(this);
        connectionListener = new MyConnectionListener();
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        EMContactManager.getInstance().setContactListener(new MyContactListener());
        EMGroupManager.getInstance().addGroupChangeListener(new MyGroupChangeListener());
    }

    @Override
    protected void initData() {

    }

    private void startLocation() {
        // Requests updates from the AMap "lbs" provider with GPS turned off; results arrive in
        // onLocationChanged(AMapLocation).
        mAMapLocationManager = LocationManagerProxy.getInstance(this);
        mAMapLocationManager.requestLocationData(
                "lbs", -1, 15, this);
        mAMapLocationManager.setGpsEnable(false);
    }

    @Override
    protected void onPause() {
        // Stops and destroys the location proxy whenever the activity leaves the foreground, and
        // nulls it so onDestroy will not release it twice; onResume starts a new one when needed.
        super.onPause();
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Fills the drawer header from the logged-in user, showing the unset label when the nick
        // is empty, and refreshes the order dots.
        if (isUserLogin()) {
            User loginUser = getLoginUser();
            mUserMobileText.setText(loginUser.getMobilePhone());
            mUserNameText.setText(loginUser.getNick().equals("") ? "未设置" : loginUser.getNick());

            UILUtils.loadRoundImg(loginUser.getAvatar(), mUserHeadImageView,
                    R.drawable.main_menu_default_head, herdDimen);
            weathorShowMmsgFalg();
            // hasCheck keeps the offline order check to one run per login; it is cleared in the
            // logged-out branch so the next login checks again.
            if (!hasCheck) {
                hasCheck = true;
                checkOfflineOrderMsg();
            }
        } else {
            hasCheck = false;
            mUserMobileText.setText("未登录");
            mUserNameText.setText("游客");
            mUserHeadImageView.setImageResource(R.drawable.main_menu_default_head);
        }

        // Broadcast actions handled in onRecieve; they are registered again on every resume.
        registEvent(new String[]
                {"notification_market_order_change",
                        "notification_order_change"
                        , "notification_request_location",
                        "notification_new_chat_msg",
                        "notification_chat_resume"});

        // Forces a fresh fix by clearing hasLocat before starting a request.
        if (needLocation()) {
            hasLocat = false;
            startLocation();
        }
    }

    /**
     * Returns false only when a fix was already accepted, the stored coordinates are not both zero
     * after truncation to int, and the last fix time is set and within one hour; for example a fix
     * 30 minutes old skips a new request, while a fix 61 minutes old triggers one.
     */
    private boolean needLocation() {
        if (hasLocat) {
            LatLng location = DBApi.getInstance().getLocation(getApplicationContext());
            if ((int) location.latitude != 0 || (int) location.longitude != 0) {//有了位置数据

                long lastLocationTime = DBApi.getInstance().getLastLocationTime(getApplicationContext());
                if (lastLocationTime != 0 && Math.abs(System.currentTimeMillis() - lastLocationTime) <= 60 * 60 * 1000) {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * True when the login account has at least one saved HistoryOrderLineBean row; the sort order
     * does not change the result, only the count is used.
     */
    private boolean hasLineHistory() {
        return DBUtils.getInstance().getListByOrder(
                HistoryOrderLineBean.class, "userCode=?",
                "lastUserTime DESC", DBApi.getInstance().getLoginAccount(this)).size() > 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRecieve(Intent intent) {
        // Each action is compared separately; only the actions registered in onResume are handled.
        if (intent.getAction().equals("notification_order_change")) {
            weathorShowMmsgFalg();
        }

        if (intent.getAction().equals("notification_request_location")) {
            // Another screen asked for a location, so the one-shot fix gate is reopened before
            // starting a new request.
            hasLocat = false;
            startLocation();
        }

        if (intent.getAction().equals("notification_new_chat_msg")) {
            onChatMsgRecieve();
        }

        if (intent.getAction().equals("notification_chat_resume")) {
            onChatMsgRead();
        }

        if (intent.getAction().equals("notification_market_order_change")) {
            onMarketOrderGet();
        }
    }

    /**
     * Market-order events switch on both the market dot and the aggregate dot.
     */
    private void onMarketOrderGet() {
        mMarketOrderFlag.setVisibility(View.VISIBLE);
        mMsgFlag.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the stored market-order flag and its dot; since the market dot is now gone, the
     * aggregate dot then follows the order dot alone.
     */
    private void onMarketOrderRead() {
        DBApi.getInstance().onMarketOrderMsgRead(getApplicationContext());
        mMarketOrderFlag.setVisibility(View.GONE);
        mMsgFlag.setVisibility(mMarketOrderFlag.getVisibility() != View.GONE || mOrderMsgFlag.getVisibility() != View.GONE ? View.VISIBLE : View.GONE);
    }

    /**
     * 上传用户位置信息
     */
    private void uploadUserLocationInfo(double lat, double lng) {
        // Sends the latest coordinates to the server; the response is not used.
        Api.getInstance().uploadLocationInfo(lat, lng,
                new VolleyCallBack<Void>(Void.class) {

                    @Override
                    public void onCallBack(JsonUtils.Result<Void> result) {
                    }
                });
    }

    /**
     * Reads the stored order-message flag into the order dot before recomputing the aggregate dot
     * from both flags.
     */
    private void weathorShowMmsgFalg() {
        boolean hasOrderMsg = DBApi.getInstance().hasOrderMsg(this);
        mOrderMsgFlag.setVisibility(hasOrderMsg ? View.VISIBLE : View.GONE);
        // The total flag shows while the order flag or the market flag does.
        mMsgFlag.setVisibility(mOrderMsgFlag.getVisibility() == View.VISIBLE || mMarketOrderFlag.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the profile when the user is logged in and the profile is complete, otherwise
            // the edit screen or the login screen; the edit-screen path breaks early, so only that
            // path leaves the drawer open.
            case R.id.home:
                if (isUserLogin()) {
                    if (getLoginUser().hasComPletInfo()) {
                        startActivity(new Intent(this, PersonActivity.class).putExtra(
                                PersonActivity.USER_CODE, DBApi.getInstance().getLoginAccount(getApplicationContext())));
                    } else {
                        toast("请先完善资料");
                        startActivity(new Intent(this, UserEditActivity.class));
                        break;
                    }

                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                // Closes the drawer 400 ms after the new screen is started, through the shared
                // action runnable.
                mDrawerLayout.postDelayed(action, 400);
                break;
            case R.id.ib_drawer:
                mDrawerLayout.openDrawer(mDrawerMenu);
                break;
            case R.id.iv_more:
                showPopWindow(v);
                break;
            case R.id.tv_new_order_msg:
                startActivity(new Intent(this, MyOrderListActivity.class));
                break;
            case R.id.tv_my_order:
                if (isUserLogin()) {
                    // Marks order messages read before opening the list, so weathorShowMmsgFalg
                    // hides the order dot on the next resume; tv_my_pause opens the same list
                    // without marking them.
                    DBApi.getInstance().onOrderMsgRead(this);
                    startActivity(new Intent(this, MyOrderListActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                mDrawerLayout.postDelayed(action, 400);
                break;
            case R.id.tv_my_market_order:
                if (isUserLogin()) {
                    startActivity(new Intent(this, LogisticsMarketActivity.class));
                    // Clears the market-order flag and dots right after launching the market
                    // screen.
                    onMarketOrderRead();
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                mDrawerLayout.postDelayed(action, 400);
                break;
            case R.id.tv_my_pause:
                if (isUserLogin()) {
                    startActivity(new Intent(this, MyOrderListActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                mDrawerLayout.postDelayed(action, 400);
                break;
            case R.id.tv_my_orders:
                if (isUserLogin()) {
                    startActivity(new Intent(this, MyAttempterOrderActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                mDrawerLayout.postDelayed(action, 400);
                break;
            case R.id.tv_my_orders_areas:
                startActivity(new Intent(this, MergerOrderAreaActivity.class));
                mDrawerLayout.postDelayed(action, 400);
                break;
            case R.id.tv_msg_center:
                if (isUserLogin()) {
                    startActivity(new Intent(this, ChatHistoryActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                mDrawerLayout.postDelayed(action, 400);
                break;
            case R.id.tv_collections:
                if (isUserLogin()) {
                    startActivity(new Intent(this, MyCollectionsActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                mDrawerLayout.postDelayed(action, 400);
                break;
            case R.id.tv_setting:
                startActivity(new Intent(this, SettingActivity.class));
                mDrawerLayout.postDelayed(action, 400);
                break;

            default:
                break;
        }

    }


    /**
     * Shared by the drawer entries in onClick, which post it with a 400 ms delay.
     */
    Runnable action = new Runnable() {
        @Override
        public void run() {
            mDrawerLayout.closeDrawer(mDrawerMenu);
        }
    };


    /**
     * Builds the 160dp by 120dp "more" popup; the two nearby entries open NearByDriversActivity
     * with the same goods extras read from mMainFragment and differ only in the IS_DRIVER flag.
     */
    @SuppressLint("InflateParams") private void createMorePopWindow() {
        viewPop = getLayoutInflater().inflate(R.layout.chat_window, null);
        mPop = new PopupWindow(viewPop, CurstomUtils.getInstance().dip2px(this, 160),
                CurstomUtils.getInstance().dip2px(this, 120), false);
        viewPop.findViewById(R.id.popu_msg_center).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPop.dismiss();
                if (isUserLogin()) {
                    startActivity(new Intent(MainActivity.this, ChatHistoryActivity.class));
                } else {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                }
            }
        });
        viewPop.findViewById(R.id.popu_nearby_driver).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPop.dismiss();
                Intent intent = new Intent(MainActivity.this, NearByDriversActivity.class);
                intent.putExtra("is_heavy_goods", mMainFragment.isHeavy());
                intent.putExtra("goods_weight_info", mMainFragment.getGoodsWeight());
                intent.putExtra("goods_name", mMainFragment.getGoodsName());
                intent.putExtra("start_date", mMainFragment.getStartDate());
                startActivity(intent.putExtra("IS_DRIVER", true));
            }
        });

        viewPop.findViewById(R.id.popu_nearby_company).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPop.dismiss();
                Intent intent = new Intent(MainActivity.this, NearByDriversActivity.class);
                intent.putExtra("is_heavy_goods", mMainFragment.isHeavy());
                intent.putExtra("goods_weight_info", mMainFragment.getGoodsWeight());
                intent.putExtra("goods_name", mMainFragment.getGoodsName());
                intent.putExtra("start_date", mMainFragment.getStartDate());
                startActivity(intent.putExtra("IS_DRIVER", false));
            }
        });

        // showPopWindow dims the activity window to 0.8 alpha, so every dismissal, by tap or by an
        // entry, sets it back to 1.
        mPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.alpha = 1;
                window.setAttributes(lp);
            }
        });
        mPop.setAnimationStyle(R.style.anim_popup_comment_right_top);
        // A background drawable together with outside-touchable and focusable lets taps outside
        // the popup and the back key dismiss it.
        mPop.setFocusable(true);
        mPop.setOutsideTouchable(true);
        mPop.setBackgroundDrawable(new BitmapDrawable());
        mPop.update();
    }

    /**
     * Creates the popup on first call, refreshes its chat dot from newChatMsg, and shows it just
     * under the anchor using screen coordinates; an anchor at (900, 60) with height 48 places the
     * popup's top-left at (900, 108).
     */
    private void showPopWindow(View v) {
        if (mPop == null) {
            createMorePopWindow();
        }
        Window window = getWindow();

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        viewPop.findViewById(R.id.tv_msg_1).setVisibility(newChatMsg ? View.VISIBLE : View.GONE);
        mPop.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1] + v.getHeight());
        // ObjectAnimator drives the window dim through WindowAlphaAnimator's getAlpha and
        // setAlpha, fading the window from its current alpha to 0.8 over 250 ms.
        ObjectAnimator.ofFloat(new WindowAlphaAnimator(window), "alpha", 0.80F).setDuration(250).start();
    }

    /**
     * Called when the chat screen resumes: clears the flag in memory and in DBApi and hides both
     * chat dots; the popup dot exists only after the popup has been built.
     */
    private void onChatMsgRead() {
        newChatMsg = false;
        DBApi.getInstance().saveNewChatMsg(getApplicationContext(), false);
        if (viewPop != null) {
            viewPop.findViewById(R.id.tv_msg_1).setVisibility(View.GONE);
        }
        mChatMsgFlag.setVisibility(View.GONE);
    }

    /**
     * While ChatHistoryActivity is active the message is already on screen, so the flag stays
     * cleared and nothing is stored; otherwise both dots are shown and the flag is persisted.
     */
    private void onChatMsgRecieve() {
        if (ChatHistoryActivity.isActive) {
            newChatMsg = false;
        } else {
            newChatMsg = true;
            DBApi.getInstance().saveNewChatMsg(getApplicationContext(), true);
            if (viewPop != null) {
                viewPop.findViewById(R.id.tv_msg_1).setVisibility(View.VISIBLE);
            }
            mChatMsgFlag.setVisibility(View.VISIBLE);
        }
    }

    public OrderBean getOrder() {
        return mOrder;
    }

    public AddressBean getStartAddress() {
        return this.startAddress;
    }

    public AddressBean getStopAddress() {
        return this.stopAddress;
    }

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
     * Accepts only the first error-free fix after hasLocat was reset, storing its coordinates and
     * the current time, which needLocation later uses for the one-hour freshness check.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        if (!hasLocat && location != null && location.getAMapException().getErrorCode() == 0) {
            hasLocat = true;
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            LatLng latLng = new LatLng(latitude, longitude);
            DBApi.getInstance().setLocation(getApplicationContext(), latLng);
            DBApi.getInstance().setLastLocationTime(getApplicationContext(), System.currentTimeMillis());

            // City and province are used only for fixes from the "lbs" provider.
            boolean isNet = location.getProvider().equals("lbs");

            if (isNet) {
                String city = location.getCity();
                // Strips a trailing city or province suffix character, turning "广州市" into "广州" and
                // "广东省" into "广东".
                if (city.endsWith("市")) {
                    city = city.substring(0, city.length() - 1);
                }

                String province = location.getProvince();
                if (province.endsWith("省")) {
                    province = province.substring(0, province.length() - 1);
                }

                // The fragment's province and city are only preset when the user has no saved
                // route history.
                if (!hasLineHistory()) {
                    mMainFragment.setCurruntProvinceAndCity(province, city);
                }

                if (isUserLogin()) {
                    uploadUserLocationInfo(latitude, longitude);
                }
            }

        }
    }

    /**
     * Adapter that exposes the window's alpha as a getter/setter pair so an ObjectAnimator can
     * animate it by the property name "alpha".
     */
    class WindowAlphaAnimator {

        Window window;

        public WindowAlphaAnimator(Window window) {
            this.window = window;
        }

        public float getAlpha() {
            return window.getAttributes().alpha;
        }

        public void setAlpha(float alpha) {
            // The attributes must be set back on the window for the new alpha to take effect.
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.alpha = alpha;
            window.setAttributes(lp);
        }
    }

    /**
     * isDiaogShow keeps a second conflict event from stacking another dialog; the user is logged
     * out before the dialog appears.
     */
    private void showConflictDialog() {
        if (!isDiaogShow) {
            AppCustomerApplication.logout(null);

            MaterialDialog dialog = new MaterialDialog.Builder(this).
                    title("提示").content("您的账号已经在另外一台移动设备上登录，如是本人操作，请忽略本次提醒，如非本人操作，您的密码可能已经泄露，建议您前往个人中心修改自己的密码。").positiveText("确定").callback(new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // On confirmation the application is closed, order messages are marked read, a
                    // fresh MainActivity is started and the stored conflict flag is cleared.
                    isDiaogShow = false;
                    dialog.dismiss();

                    AppCustomerApplication application = (AppCustomerApplication) getApplication();
                    application.close();
                    DBApi.getInstance().onOrderMsgRead(getApplicationContext());
                    startActivity(new Intent(
                            getApplicationContext(), MainActivity.class));

                    DBApi.getInstance().saveConflict(getApplicationContext(), false);
                }

            }).build();

            // The dialog cannot be left by tapping outside, and the key listener consumes every
            // key including back, so the confirm button is the only way out.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                     KeyEvent event) {
                    return true;
                }
            });
            dialog.show();
            isDiaogShow = true;
        }
    }

    private void showAccountRemovedDialog() {

    }

    public class MyConnectionListener implements EMConnectionListener {

        /**
         * When groups and contacts are both already synced, the SDK is told on a background thread
         * that events can be delivered; otherwise only the missing lists are fetched, and the
         * blacklist sync is checked only in that branch.
         */
        @Override
        public void onConnected() {
            // in case group and contact were already synced, we supposed to
            // notify sdk we are ready to receive the events
            boolean groupSynced = HXSDKHelper.getInstance().isGroupsSyncedWithServer();
            boolean contactSynced = HXSDKHelper.getInstance().isContactsSyncedWithServer();
            if (groupSynced && contactSynced) {
                new Thread() {
                    @Override
                    public void run() {
                        HXSDKHelper.getInstance().notifyForRecevingEvents();
                    }
                }.start();
            } else {
                if (!groupSynced) {
                    IMUtil.asyncFetchGroupsFromServer();
                }
                if (!contactSynced) {
                    IMUtil.asyncFetchContactsFromServer();
                }

                if (!HXSDKHelper.getInstance().isBlackListSyncedWithServer()) {
                    IMUtil.asyncFetchBlackListFromServer();
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }

            });
        }

        @Override
        public void onDisconnected(final int error) {
            // SDK callbacks may come off the main thread, so the dialog and offline handling are
            // posted to the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (error == -1023) {
                        showAccountRemovedDialog();
                    } else if (error == EMError.CONNECTION_CONFLICT) {
                        DBApi.getInstance().notifyUserOffline();
                    }
                }
            });
        }
    }

    private InviteMessgeDao inviteMessgeDao;
    private UserDao userDao;
    private MyConnectionListener connectionListener;

    /**
     * Stores the invite message and plays the notifier's vibration and tone with no chat message
     * attached.
     */
    private void notifyNewIviteMessage(InviteMessage msg) {
        saveInviteMsg(msg);
        // 提示有新消息
        HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(null);
    }

    /**
     * 保存邀请等msg
     */
    private void saveInviteMsg(InviteMessage msg) {
        // 保存msg
        inviteMessgeDao.saveMessage(msg);
        //保存未读数，这里没有精确计算
        User user = AppCustomerApplication.getContactList().get("item_new_friends");
        // The shared "item_new_friends" entry's unread count only ever goes from 0 to 1 here; a
        // nonzero count is left as it is.
        if (user.getUnreadMsgCount() == 0)
            user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
    }

    public void updateUnreadLabel(int c) {
    }

    /**
     * Starts from the SDK's total unread count and subtracts the unread counts of chat-room
     * conversations; with 10 unread in total and two chat rooms holding 3 and 2, the result is 5.
     */
    public int getUnreadMsgCountTotal() {
        int unreadMsgCountTotal = 0;
        int chatroomUnreadMsgCount = 0;
        unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
        for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
            if (conversation.getType() == EMConversation.EMConversationType.ChatRoom) {
                chatroomUnreadMsgCount = chatroomUnreadMsgCount + conversation.getUnreadMsgCount();
            }
        }
        return unreadMsgCountTotal - chatroomUnreadMsgCount;
    }

    /**
     * 设置header属性（昵称或用户名的首字母，非字母为#）
     */
    private void setUserHearder(String username, User user) {
        // The header source is the nick when it is non-empty, otherwise the username.
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        // The "item_new_friends" entry gets an empty header, a name starting with a digit gets
        // "#".
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            // Takes the pinyin of the first character and keeps its first letter in upper case, so
            // a nick starting with "张" gets "Z"; any result outside a to z after lower-casing
            // becomes "#".
            user.setHeader(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase(Locale.getDefault()));
            char header = user.getHeader().toLowerCase(Locale.getDefault()).charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }

    /**
     * 联系人变化listener
     */
    public class MyContactListener implements EMContactListener {

        @Override
        public void onContactAdded(List<String> usernameList) {
            // 保存增加的联系人

            final Map<String, User> localUsers = AppCustomerApplication.getContactList();
            // Collects only usernames not already in the local contact map, separated by commas.
            final Map<String, User> toAddUsers = new HashMap<String, User>();
            StringBuffer sb = new StringBuffer();
            for (String username : usernameList) {
                if (!localUsers.containsKey(username)) {
                    sb.append(username + ",");
                }

            }

            String toAddUserIds = "";
            // Drops the trailing comma, so ["a", "b"] with "a" already known becomes "b"; when all
            // names are known the list is empty.
            if (sb.length() > 1) {
                toAddUserIds = sb.substring(0, sb.length() - 1);
            }


            Api.getInstance().getUsersByEmUIDs(toAddUserIds,
                    new VolleyCallBack<User>(
                            User.class, VolleyCallBack.ARR) {

                        @Override
                        public void onCallBack(
                                JsonUtils.Result<User> result) {
                            // Returned users get their index headers computed before being merged
                            // into the shared contact map.
                            if (result.errorCode == JsonUtils.Result.OK) {
                                List<User> users = result.getDataList();
                                for (User user : users) {
                                    setUserHearder(user.getUsername(), user);
                                    toAddUsers.put(user.getUsername(), user);
                                }
                                localUsers.putAll(toAddUsers);
                            }
                        }
                    });
        }

        @Override
        public void onContactDeleted(final List<String> usernameList) {
            // 被删除
            final Map<String, User> localUsers = AppCustomerApplication.getContactList();
            // The open chat's contact is looked up before the removal loop, because the loop
            // deletes it from the map.
            User chatUser = null;
            if (ChatActivity.activityInstance != null && usernameList.contains(ChatActivity.activityInstance.getToChatUsername())) {
                String toChatUsername = ChatActivity.activityInstance.getToChatUsername();
                chatUser = localUsers.get(toChatUsername);
            }

            // Each removed name is deleted from the in-memory map, the contact table and the
            // invite messages.
            for (String username : usernameList) {
                localUsers.remove(username);
                userDao.deleteContact(username);
                inviteMessgeDao.deleteMessage(username);
            }
            if (chatUser != null) {

                final User chatUser1 = chatUser;

                // Toast and finish touch the UI, so they run on the main thread; this happens only
                // when the open chat partner was one of the removed contacts.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String removedFriendText = "把你移出了好友列表";
                        toast(chatUser1.getNick() + removedFriendText);
                        ChatActivity.activityInstance.finish();
                    }
                });
            }

        }

        @Override
        public void onContactInvited(final String username, final String reason) {
            // 删除该用户之前的好友邀请消息
            List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();

            // Earlier friend invites from the same user (those without a group id) are deleted so
            // only the newest remains.
            for (InviteMessage inviteMessage : msgs) {
                if (inviteMessage.getGroupId() == null && inviteMessage.getFrom().equals(username)) {
                    inviteMessgeDao.deleteMessage(username);
                }
            }
            User user = userDao.getContact(username);

            // A locally known contact gives the nick directly; otherwise the user is fetched from
            // the server and saved locally before the same BEINVITEED message is built.
            if (user != null) {
                InviteMessage msg = new InviteMessage();
                msg.setFrom(username);
                msg.setFromName(user.getNick());
                msg.setTime(System.currentTimeMillis());
                msg.setReason(reason);
                Log.e("", user.getNick() + "请求加你为好友,reason: " + reason);
                // 设置相应status
                msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
                notifyNewIviteMessage(msg);

            } else {
                Api.getInstance().getUserByEmUID(username,
                        new VolleyCallBack<User>(User.class, VolleyCallBack.OBJ) {

                            @Override
                            public void onCallBack(
                                    JsonUtils.Result<User> result) {
                                if (result.errorCode == JsonUtils.Result.OK) {
                                    User user = result.getData();
                                    if (user != null) {
                                        userDao.saveContact(user);
                                        InviteMessage msg = new InviteMessage();
                                        msg.setFrom(username);
                                        msg.setFromName(user.getNick());
                                        msg.setTime(System.currentTimeMillis());
                                        msg.setReason(reason);
                                        Log.e("", user.getNick() + "请求加你为好友,reason: " + reason);
                                        // 设置相应status
                                        msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
                                        notifyNewIviteMessage(msg);
                                    }
                                }
                            }
                        });
            }

        }

        @Override
        public void onContactAgreed(final String username) {
            // If any stored invite message is from this user, group or not, the agreement is not
            // recorded.
            List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
            for (InviteMessage inviteMessage : msgs) {
                if (inviteMessage.getFrom().equals(username)) {
                    return;
                }
            }
            User user = userDao.getContact(username);
            // As in onContactInvited, an unknown user is fetched and saved before the BEAGREED
            // message is stored and the notifier fires.
            if (user != null) {
                InviteMessage msg = new InviteMessage();
                msg.setFrom(username);
                msg.setTime(System.currentTimeMillis());
                Log.d("", username + "同意了你的好友请求");
                msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
                notifyNewIviteMessage(msg);
            } else {
                Api.getInstance().getUserByEmUID(username,
                        new VolleyCallBack<User>(User.class, VolleyCallBack.OBJ) {

                            @Override
                            public void onCallBack(
                                    JsonUtils.Result<User> result) {
                                if (result.errorCode == JsonUtils.Result.OK) {
                                    User user = result.getData();
                                    userDao.saveContact(user);
                                    InviteMessage msg = new InviteMessage();
                                    msg.setFrom(username);
                                    msg.setTime(System.currentTimeMillis());
                                    Log.d("", username + "同意了你的好友请求");
                                    msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
                                    notifyNewIviteMessage(msg);
                                }
                            }
                        });
            }
        }

        @Override
        public void onContactRefused(String username) {
            // 好友请求被拒绝，只记录日志
            Log.d(username, username + "拒绝了你的好友请求");
        }

    }


    public class MyGroupChangeListener implements EMGroupChangeListener {

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {

            // Invitations are recorded only for groups the local group manager already lists;
            // others are ignored.
            boolean hasGroup = false;
            for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
                if (group.getGroupId().equals(groupId)) {
                    hasGroup = true;
                    break;
                }
            }
            if (!hasGroup)
                return;

            // 被邀请

            String inviteText = "邀请你加入群聊";

            // Builds a received group text message with a random id and stores it in that group's
            // conversation so the invitation shows up in the chat history.
            EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            msg.setChatType(EMMessage.ChatType.GroupChat);
            msg.setFrom(inviter);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(inviter + " " + inviteText));
            // 保存邀请消息
            EMChatManager.getInstance().saveMessage(msg);
            // 提醒新消息
            HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(msg);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateUnreadLabel(1);
                }
            });

        }

        @Override
        public void onInvitationAccpted(String groupId, String inviter, String reason) {

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {
        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            // 刷新ui

            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        updateUnreadLabel(0);
                    } catch (Exception e) {
                        Log.e("", "refresh exception " + e.getMessage());
                    }

                }
            });
        }

        @Override
        public void onGroupDestroy(String groupId, String groupName) {
            // 群被解散，刷新ui
            runOnUiThread(new Runnable() {
                public void run() {
                    updateUnreadLabel(0);
                }

            });

        }

        @Override
        public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
            // 用户申请加入群聊
            InviteMessage msg = new InviteMessage();
            msg.setFrom(applyer);
            msg.setTime(System.currentTimeMillis());
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            msg.setReason(reason);
            Log.d("", applyer + " 申请加入群聊：" + groupName);
            msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
            notifyNewIviteMessage(msg);

        }

        @Override
        public void onApplicationAccept(String groupId, String groupName, String accepter) {
            String acceptText = "同意了你的加群申请";
            // The acceptance is stored as a received group text message, built the same way as the
            // invitation message above.
            EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            msg.setChatType(EMMessage.ChatType.GroupChat);
            msg.setFrom(accepter);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(accepter + " " + acceptText));
            // 保存同意消息
            EMChatManager.getInstance().saveMessage(msg);
            // 提醒新消息
            HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(msg);

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    updateUnreadLabel(0);
                }
            });
        }

        @Override
        public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {
            // 加群申请被拒绝，不做处理
        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; logged-in users then send the task to the background
        // instead of finishing.
        if (mDrawerLayout.isDrawerOpen(mDrawerMenu)) {
            mDrawerLayout.closeDrawer(mDrawerMenu);
        } else {
            if (!isUserLogin()) {
                if (sureToExit) {
                    // The second press within the window closes the application, reports the
                    // shutdown to the analytics SDK and then kills the process.
                    AppCustomerApplication application = (AppCustomerApplication) getApplication();
                    application.close();
                    this.finish();
                    MobclickAgent.onKillProcess(this);
                    android.os.Process
                            .killProcess(android.os.Process.myPid());
                    System.exit(0);
                } else {
                    sureToExit = true;
                    CurstomUtils.getInstance().showToast(this, "再按一次退出！");
                    // The exit window lasts 3 seconds, after which the flag resets and the next
                    // back press shows the hint again.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            sureToExit = false;
                        }
                    }, 3000);
                }
            } else {
                moveTaskToBack(false);
            }

        }
    }
}
