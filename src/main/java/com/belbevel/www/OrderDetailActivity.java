/*
 * Shows one order in two tabs, order details and logistics, by swapping fragments in a single
 * container. The order comes either as a parcelable extra or, when only an order number is passed,
 * is fetched by that number behind a progress dialog. In both cases createFragmnet builds both tab
 * fragments for mOrder, and refresh then shows the tab chosen by index and wires the two tab
 * buttons. Broadcasts registered in onResume replace the order when the ids match, and onNewIntent
 * can swap in a new order and, given a payment flag, report the payment to the server.
 */
package com.belbevel.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.AppCustomerApplication;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.belbevel.Util.NotificationHelper;
import com.garvito.www.bean.OrderBean;

public class OrderDetailActivity extends BasicActivity {

	private LogisticsDetailFragment mLogisticsFragment;

	private OrderDetailFragment mOrderDetailFragment;

	private OrderBean mOrder;
	/**
	 * Selected tab: 0 is the order detail and 1 is logistics; it is read from the INDEX extra and
	 * changed by the tab buttons.
	 */
	private int index = 0;
	public static final String INDEX = "index";
	public static final String ORDER = "order";

	private View mLogisticsBtn, mContentBtn;
	/**
	 * Set when an order update arrives while the detail tab is not resumed, so that the next
	 * onResume runs refresh once more and clears the flag.
	 */
	private boolean hasChangeOrder = false;
	/**
	 * Static, so it is shared by every instance and readable from other classes; it is true from
	 * onCreate or onResume until onStop.
	 */
	public static boolean isActive = false;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_order_details;
	}

	@Override
	protected void findViews() {
		mLogisticsBtn = findViewById(R.id.rl_order_sl);
		mContentBtn = findViewById(R.id.rl_order_detail);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	
	@Override
	public void onBackPressed() {
		
		AppCustomerApplication	app = (AppCustomerApplication) getApplication();
		
		// When the application reports this as its last activity, MainActivity is started before
		// finishing so that going back does not leave the app; super.onBackPressed still runs
		// afterwards.
		if(app.isLastActivity()){
			startActivity(new Intent(this,MainActivity.class));
			finish();
		}

		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isActive = true;
	}

	@Override
	protected void onResume() {
		isActive = true;
		if (hasChangeOrder) {
			hasChangeOrder = false;
			refresh();
		}

		// Both actions are delivered to onRecieve below.
		registEvent(new String[]{"notification_create_order_success", "notification_order_recieve"});
		super.onResume();
	}

	@Override
	public void onRecieve(Intent intent) {
		// A successful order creation closes this screen.
		if (intent.getAction().equals("notification_create_order_success")) {
			finish();
		}
		
		
		if (intent.getAction().equals("notification_order_recieve")) {
			final OrderBean order = intent.getParcelableExtra(ORDER);
			// While the order is still loading by its number (or failed to load), nothing shown
			// can change.
			if(mOrder != null && order.getOrderId().equals(mOrder.getOrderId())){
				mOrder = order;
				if(isActive&&mOrderDetailFragment!=null&&mOrderDetailFragment.isResumed()){
					// The detail tab is on screen, so a dialog stays up for 800 ms before the
					// fragments are rebuilt; posting on a view runs the rebuild on the UI thread.
					final ProgressDialog pd = new ProgressDialog(this);
					pd.setMessage("订单状态改变,刷新页面中...");
					pd.show();
					mLogisticsBtn.postDelayed(new Runnable() {

						@Override
						public void run() {
							pd.dismiss();
							createFragmnet();
							refresh();
						}
					}, 800);
					
				}else{
					// The detail tab is not showing, so the tabs are rebuilt at once and the flag
					// makes onResume refresh again.
					hasChangeOrder = true;
					createFragmnet();
					refresh();
				}
						
			}
		}
		

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();

		isActive = false;
	}

	/**
	 * Set in onDestroy so that a late load callback returns without touching the destroyed screen.
	 */
	private boolean  isDestory;
	/** The dialog of a load by order number; a screen left before the answer closes it here. */
	private ProgressDialog mLoadDialog;
	@Override
	protected void onDestroy() {
		isDestory = true;
		if (mLoadDialog != null) {
			mLoadDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void initData() {
		// A missing INDEX extra defaults to the detail tab.
		index = getIntent().getIntExtra(INDEX, 0);
		mOrder = getIntent().getParcelableExtra(ORDER);

		mLogisticsBtn.setSelected(index == 1);
		mContentBtn.setSelected(index == 0);

		if (mOrder == null) {// 只传了订单号,按订单号加载
			final ProgressDialog pd = mLoadDialog = new ProgressDialog(this);
			pd.setMessage("加在订单信息中...");
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			String orderId = getIntent().getStringExtra("ORDER_ID");
			Api.getInstance().getOrderByCode(orderId,
					new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {

						@Override
						public void onCallBack(JsonUtils.Result<OrderBean> result) {
							// An answer that arrives after the screen has closed is dropped,
							// because the dialog was already dismissed in onDestroy.
							if(isFinishing()||isDestory)
								return;
								
							pd.dismiss();
							// A new intent may have brought the order to show meanwhile (onNewIntent).
							if (mOrder != null)
								return;
							if (result.errorCode == JsonUtils.Result.OK) {
								mOrder = result.getData();
								createFragmnet();
								refresh();
							} else {
								toast(result.errorMsg);
								showErrorLayout();
							}
						}
					});
		} else {
			createFragmnet();
			refresh();
		}

	}

	protected void showErrorLayout() {
		findViewById(R.id.iv_error).setVisibility(View.VISIBLE);
	}

	/**
	 * Each call makes fresh fragment instances that share the current mOrder; the old instances
	 * are dropped once setFragment replaces the container.
	 */
	private void createFragmnet() {
		mLogisticsFragment = new LogisticsDetailFragment();
		mLogisticsFragment.setOrderBean(mOrder);
		mOrderDetailFragment = new OrderDetailFragment();
		mOrderDetailFragment.setOrderBean(mOrder);
	}

	private boolean isPayed;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		OrderBean order = intent.getParcelableExtra(ORDER);

		if (order != null) {
			mOrder = order;
			// Opened by an order number that has not loaded (yet): the tabs are made for this order.
			if (mOrderDetailFragment == null) {
				createFragmnet();
				refresh();
			}
			// This runs both when the fragments already existed and when they were just built, so
			// both always carry the new order.
			mLogisticsFragment.setOrderBean(mOrder);
			mOrderDetailFragment.setOrderBean(mOrder);

			// Views are re-initialised only once the fragment is attached, and logistics data is
			// reloaded only while that tab is resumed.
			if (mOrderDetailFragment.isAdded()) {
				mOrderDetailFragment.initViews();
			}
			if (mLogisticsFragment.isResumed()) {
				mLogisticsFragment.getDatas();
			}
		}

		// With the WEIXINPAY_SUCCESS extra, the order's id and rec are sent with "3" to
		// acceptAmount.
		isPayed = intent.getBooleanExtra("WEIXINPAY_SUCCESS", false);
		if (isPayed && mOrder != null) { // 通知后台微信支付成功
			Api.getInstance().acceptAmount(mOrder.getOrderId(),
					mOrder.getRec(), "3",
					new VolleyCallBack<OrderBean>(OrderBean.class, 0) {

						@Override
						public void onCallBack(JsonUtils.Result<OrderBean> result) {
							// On this code the response order replaces mOrder, the local order
							// status is updated and all order notifications are cancelled; any
							// other code only shows its message.
							if (result.errorCode == 5596791) {
								mOrder = result.getData();
								initViews();
								toast("货物签收成功");
								
								DBApi.getInstance().notifyOrderStatusChange(OrderDetailActivity.this, mOrder, false);
								NotificationHelper.cancelAllOrdernotify(OrderDetailActivity.this);
							} else {
								toast(result.errorMsg);
							}
						}
					});
		}
	}

	@Override
	protected void initViews() {
	}

	/**
	 * Does nothing while mOrder is null, so the tab buttons stay unwired until an order is loaded.
	 * A click replaces the fragment only when it switches tabs: with index 0, tapping logistics
	 * calls setFragment(1) and sets index to 1, and a second tap changes nothing.
	 */
	private void refresh() {
		if (mOrder != null) {
			setFragment(index);
			mLogisticsBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (index == 0)
						setFragment(1);

					index = 1;
					mLogisticsBtn.setSelected(true);
					mContentBtn.setSelected(false);

				}
			});

			mContentBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (index == 1)
						setFragment(0);

					index = 0;
					mLogisticsBtn.setSelected(false);
					mContentBtn.setSelected(true);

				}
			});
		}
	}

	/**
	 * which must be 0 or 1; any other value commits an empty transaction. The loss-tolerant commit
	 * keeps a commit made from a delayed post or a network callback from throwing after state is
	 * saved.
	 */
	private void setFragment(int which) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();

		if (which == 0)
			bt.replace(R.id.fl_container, mOrderDetailFragment);

		if (which == 1)
			bt.replace(R.id.fl_container, mLogisticsFragment);

		bt.commitAllowingStateLoss();
	}

}
