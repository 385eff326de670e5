/*
 * Abstract base for the app's screens, fixing the order of setup. onCreate tints the status bar,
 * runs doingBeforeSetContentView, inflates getLayoutResId, then calls findViews, initData and
 * initViews, and registers the activity with AppCustomerApplication. onResume and onStop push and
 * pop the activity on DemoHXSDKHelper, and the analytics agent is told of resume and pause.
 * onDestroy undoes the application registration and the broadcast receiver. Subclasses also get
 * helpers for hiding the keyboard, toasts, broadcast subscription routed to onRecieve, number
 * formatting, pull-to-refresh labels and a logout flow.
 */
package com.elrolix.www.basic;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elrolix.www.api.DBApi;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.SystemBarTintManager;
import com.belbevel.www.MainActivity;
import com.belbevel.www.R;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;
import com.garvito.www.hx.helper.DemoHXSDKHelper;
import com.garvito.www.hx.helper.HXSDKHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public abstract class BasicActivity extends AppCompatActivity {
    public static final int PAGE_SIZE = 10;
    /**
     * Created lazily by registEvent; when it is non-null it is registered, which is the only case
     * where onDestroy unregisters it.
     */
    protected BasicBroadcastReciever mRecieve;

    /**
     * Fields whose soft keyboard hideInputSoft dismisses, filled by addEditText. The list is set
     * to null in onDestroy, so these helpers must not run after that.
     */
    ArrayList<EditText> mEditTexts = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses return false from makeStatuBarTranslucent to skip tinting. The translucent
        // flag is only set on API 19 (KitKat) and later, but the tint manager is applied on every
        // version.
        if (makeStatuBarTranslucent()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(true);
            }
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getStatusBarColor());
            tintManager.setStatusBarDarkMode(false,this);
        }
        // Runs before setContentView, so subclasses can do work that must come before the content
        // is inflated.
        doingBeforeSetContentView(savedInstanceState);
        setContentView(getLayoutResId());
        // Views are found right after inflation, and initData runs before initViews, so initViews
        // can use both the views and the loaded data.
        findViews();
        initData();
        initViews();

        AppCustomerApplication application = (AppCustomerApplication) getApplication();
        // Paired with removeActivity in onDestroy; AppCustomerApplication.close finishes every
        // activity registered here.
        application.addActivity(BasicActivity.this);

        // 600000 ms is 10 minutes of background time that still counts as the same analytics
        // session.
        MobclickAgent.setSessionContinueMillis(600000);

    }
    protected abstract void findViews();

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract int getLayoutResId();

    public void clearEditText() {
        mEditTexts.clear();
    }

    /**
     * Appends every argument in order with no duplicate check, so addEditText(a, b) adds both
     * fields.
     */
    public void addEditText(EditText... editText) {
        for (int i = 0; i < editText.length; i++) {
            mEditTexts.add(editText[i]);
        }
    }

    public void backpress(View v) {
        // The keyboard is hidden before the list is cleared, because hideInputSoft walks that
        // list; in the reverse order nothing would be hidden.
        hideInputSoft();
        clearEditText();
        this.finish();
    }

    public void hideInputSoft() {
        for (int i = 0; i < mEditTexts.size(); i++) {
            EditText editText = mEditTexts.get(i);
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Only fields that currently hold the input method are hidden.
            if (inputMethodManager.isActive(editText)) {
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected int getStatusBarColor() {
        return getResources().getColor(R.color.title_bar_color);
    }
    protected void doingBeforeSetContentView(Bundle savedInstanceState) {

    }


    @Override
    protected void onStop() {
        // The cast assumes getInstance returns a DemoHXSDKHelper; this undoes pushActivity from
        // onResume.
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        sdkHelper.popActivity(this);
        super.onStop();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and leaves the other window flags as they
        // were.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected boolean makeStatuBarTranslucent() {
        return true;
    }

    public boolean isUserLogin() {
        return HXSDKHelper.getInstance().isLogined();
    }

    public User getLoginUser() {
        UserDao dao = new UserDao(this);
        // Looks up the contact whose user code matches the login account stored through DBApi.
        User user = dao.getContactByUserCode(DBApi.getInstance().getLoginAccount(getApplicationContext()));
        return user;
    }
    protected View getContentView() {
        // The first child of the content frame is the root of the layout inflated by
        // setContentView.
        View contentView = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        return contentView;
    }

    /**
     * Zero means not measured yet; one measureDevice call fills both fields, e.g. a 1080x1920
     * display gives width 1080 and height 1920.
     */
    private int deviceHeight = 0;
    private int deviceWidth = 0;

    private void measureDevice() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager service = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        service.getDefaultDisplay().getMetrics(dm);
        deviceHeight = dm.heightPixels;
        deviceWidth = dm.widthPixels;
    }

    public int getDeviceHeight() {
        if (deviceHeight == 0) {
            measureDevice();
        }
        return deviceHeight;

    }
    protected int getDeviceWidth() {
        if (deviceWidth == 0) {
            measureDevice();
        }
        return deviceWidth;
    }

    public void toast(String content) {
        // The exact login-timeout message is never shown as a toast; any other text shows for the
        // short duration.
        if(!"登录超时,请重新登录".equals(content)){
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        }
    }
    public void toast(int contentId) {
        Toast.makeText(this, contentId, Toast.LENGTH_SHORT).show();
    }
    public String getCurrentUserCode() {
        return DBApi.getInstance().getLoginAccount(this);
    }
    public void registEvent(String[] actions) {
        // Only the first call registers; later calls are ignored even when they pass different
        // actions.
        if(mRecieve==null){
            mRecieve = new BasicBroadcastReciever();
            IntentFilter filter =  new IntentFilter();
            for(int i=0;i<actions.length;i++){
                filter.addAction(actions[i]);
            }
            registerReceiver(mRecieve,filter);
        }
    }
    class BasicBroadcastReciever extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every matching broadcast goes to onRecieve, which does nothing unless a subclass
            // overrides it.
            BasicActivity.this.onRecieve(intent);
        }
    }

    @Override
    protected void onDestroy() {
        AppCustomerApplication application = (AppCustomerApplication) getApplication();
        application.removeActivity(BasicActivity.this);
        super.onDestroy();
        // Unregisters only if registEvent created the receiver.
        if(mRecieve != null)
            unregisterReceiver(mRecieve);
        mEditTexts.clear();
        mEditTexts = null;
    }

    public String formateNumber0(double settleWeight) {
        // Formats with zero decimal places.
        return CurstomUtils.getInstance().forNumber(settleWeight, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DemoHXSDKHelper sdkHelper = (DemoHXSDKHelper) DemoHXSDKHelper.getInstance();
        sdkHelper.pushActivity(this);
        MobclickAgent.onResume(this);
        HXSDKHelper.getInstance().getNotifier().reset();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    public void onRecieve(Intent intent){

    }
    protected void logout(){
        final ProgressDialog pd = new ProgressDialog(BasicActivity.this);
        String st = "正在退出...";
        pd.setMessage(st);
        // The dialog stays up during the asynchronous logout, and a touch outside it cannot
        // dismiss it.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        AppCustomerApplication.logout(new EMCallBack() {

            @Override
            public void onSuccess() {

                // 重新显示登陆页面
                pd.dismiss();
                AppCustomerApplication  application = (AppCustomerApplication)getApplication();
                // On success every registered activity is finished, order messages are marked
                // read, MainActivity is started and the stored conflict flag is reset to false.
                application.close();

                DBApi.getInstance().onOrderMsgRead(getApplicationContext());
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(intent);
                DBApi.getInstance().saveConflict(getApplicationContext(),false);
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, final String message) {
                // The dialog dismissal and the error toast are posted to the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        toast("退出失败:" + message);
                    }
                });
            }
        });
    }
    protected String getFormatNumber(double d,int offset){
        return CurstomUtils.getInstance().forNumber(d, offset);
    }
    protected String getFormatNumber(String d,int offset){
        return CurstomUtils.getInstance().forNumber(d, offset);
    }

    public void initPullView(PullToRefreshListView pullView,PullToRefreshBase.Mode finalMode){

        // Mode is set to BOTH first so the start and end loading-layout proxies both receive their
        // labels; finalMode then limits which directions are active.
        pullView.setMode(PullToRefreshBase.Mode.BOTH);
        ILoadingLayout startLabels = pullView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("放开手立即刷新...");// 下来达到一定距离时，显示的提示
        // ======================上拉样式===========
        ILoadingLayout endLabels = pullView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载更多...");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载...");// 加载时
        endLabels.setReleaseLabel("放开手立即加载...");// 上拉达到一定距离时，显示的提示
        pullView.setMode(finalMode);
    }
}
