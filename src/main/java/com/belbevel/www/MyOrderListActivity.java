/*
 * Shows the user's freight orders as a paged list, filtered by status tabs, and lets each row act
 * on its order. getOrdersFromServer fetches one page for the current type and pageIndex into
 * mOrders, which is the only list OrderAdapter reads. The isClick, isRefresh and isLoadMore flags
 * tell each reply whether to replace the rows or append to them. Each row's buttons are chosen
 * from the order's status and call action methods that mostly hand a dialog to OrderOptiosUtil and
 * write the returned order back into mOrders at that row. Payment results arrive later through
 * onNewIntent or onActivityResult, and broadcasts in onRecieve replace or drop rows by order id.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.OrderStatusHelper;
import com.cylelio.utils.UILUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.belbevel.Util.AnimatorObject;
import com.belbevel.Util.NotificationHelper;
import com.belbevel.Util.OrderOptiosUtil;
import com.belbevel.Util.OrderOptiosUtil.OnAmountConfirmListener;
import com.belbevel.Util.OrderOptiosUtil.OnOrderApplyCancelListener;
import com.belbevel.Util.OrderOptiosUtil.OnOrderApplyOptionListener;
import com.belbevel.Util.OrderOptiosUtil.OnOrderDeleteListener;
import com.belbevel.Util.OrderOptiosUtil.OnOrderGiveUpListener;
import com.belbevel.Util.OrderOptiosUtil.OnOrderPayListener;
import com.belbevel.Util.OrderOptiosUtil.OnWeightConfirmListener;
import com.belbevel.Util.PayUtils;
import com.garvito.www.bean.OrderBean;
import com.garvito.www.hx.activity.ChatActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrderListActivity extends BasicActivity {

	/**
	 * Button text colors: normalColor restores the default look on every bind, and highLightColor
	 * marks the one suggested action through highLightView.
	 */
	private ColorStateList normalColor;

	/**
	 * Built lazily by createContactPopupWindow on the first contactDriver call and reused for
	 * every row afterwards; dispatchTouchEvent dismisses it on any touch-down.
	 */
	private PopupWindow mContactPopupWindow;

	private ColorStateList highLightColor;

	/**
	 * Shared loading dialog, shown by getOrdersFromServer only for tab taps and the first load,
	 * and dismissed in every reply.
	 */
	private ProgressDialog pd;

	private PullToRefreshListView mPullView;

	/**
	 * Tab to highlight at start, taken from the INDEX extra; it is read separately from the TYPE
	 * extra that decides which orders are fetched.
	 */
	private int index = 0;

	/**
	 * Item positions reported by the ListView run one ahead of these indexes, which onItemClick
	 * (position - 1) and removeOrder (seleIndex + 1) correct for.
	 */
	private ArrayList<OrderBean> mOrders = new ArrayList<OrderBean>();

	private OrderAdapter mOrderAdapter;

	private ListView mLsitView;

	/**
	 * Set by refreshList so that the next reply clears mOrders and shows the success toast; it is
	 * reset after that reply.
	 */
	private boolean isRefresh;

	/**
	 * Filter value sent with every page request; only the tab listeners and the TYPE extra change
	 * it.
	 */
	private String type = "All";// 查询类型

	private boolean isLoadMore = false;

	private LinearLayout mLinearLayout;

	private View viewPop;

	/**
	 * Row whose driver the contact popup acts on; contactDriver sets it and both popup buttons
	 * read it when tapped.
	 */
	private int orderIndex = 0;

	/**
	 * Button padding in pixels, 8 dp vertical and 16 dp horizontal, applied again on every bind.
	 */
	private int top = 0;

	private int left = 0;
	
	/**
	 * True between onResume and onPause; onRecieve shows its progress dialog and delays the row
	 * swap only while the screen is visible.
	 */
	private boolean isActive;

	// 等待接单的超时时长（秒）
	private final int ORDER_DEPRECATED_DURATION = 1800;

	/**
	 * Filter values that match the string literals the tab listeners assign to type.
	 */
	private final String ALL = "All";

	private final String BEFORE_TRANSPORT = "BeforeTransport";

	private final String TRANSPORTING = "Transporting";

	private final String RECEIVING_GOODS = "ReceivingGoods";

	private final String CLOSED = "Closed";

	/**
	 * Starts true, so the first fetch shows the dialog and clears the list. Every tab tap sets it
	 * again, and each reply clears it.
	 */
	protected boolean isClick = true;

	/**
	 * One-based page number; tabs and refresh reset it to 1, and loadMoreResult increments it.
	 */
	private int pageIndex = 1;

	@Override
	protected int getLayoutResId() {
		// Converts the button paddings from dp to pixels for this screen density and reads the
		// launch extras before returning the layout id. A missing TYPE falls back to All, and a
		// missing INDEX falls back to tab 0.
		top = CurstomUtils.getInstance().dip2px(getApplicationContext(), 8);
		left = CurstomUtils.getInstance().dip2px(getApplicationContext(), 16);
		type = getIntent().getStringExtra("TYPE");
		index = getIntent().getIntExtra("INDEX", 0);
		if (type == null) {
			type = "All";
		}
		return R.layout.activity_order_data;
	}

	@Override
	protected void findViews() {
		normalColor = getResources().getColorStateList(
				R.color.blue_darktext_selector);
		highLightColor = getResources().getColorStateList(
				R.color.white_blue_selector);
		// setCanceledOnTouchOutside(false) keeps a tap outside the dialog from closing it while a
		// page loads.
		pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		mPullView = (PullToRefreshListView) findViewById(R.id.list_orders);
		// Starts with pull-down only; the fetch reply switches to BOTH once a page returns rows,
		// which makes pull-up loading possible.
		initPullView(mPullView, Mode.PULL_FROM_START);
		mLsitView = mPullView.getRefreshableView();
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_container);
		// The empty-state image shows whenever the adapter reports zero orders.
		mLsitView.setEmptyView(findViewById(R.id.iv_empty));
	}

	@Override
	protected void initData() {
		// Fetches the first page for the type from the launch extras; isClick is still true at
		// this point, so the dialog shows.
		getOrdersFromServer();
	}

	@Override
	protected void initViews() {
		mOrderAdapter = new OrderAdapter();
		mLsitView.setAdapter(mOrderAdapter);
		// Highlights the launch tab before any fetch returns.
		setSelected(index);
		// Each tab tap selects its tab, sets the filter type, rewinds to page 1 and fetches again;
		// isClick makes the reply clear the old rows and show the dialog. The five listeners
		// differ only in tab index and type value.
		findViewById(R.id.tv_all).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isClick = true;
				setSelected(0);
				type = "All";
				pageIndex = 1;
				getOrdersFromServer();
			}
		});
		findViewById(R.id.tv_waiting_transport).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isClick = true;
						type = "BeforeTransport";
						setSelected(1);
						pageIndex = 1;
						getOrdersFromServer();
					}
				});
		findViewById(R.id.tv_transporting).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isClick = true;
						setSelected(2);
						type = "Transporting";
						pageIndex = 1;
						getOrdersFromServer();
					}
				});
		findViewById(R.id.tv_waiting_recieve).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isClick = true;
						setSelected(3);
						type = "ReceivingGoods";
						pageIndex = 1;
						getOrdersFromServer();
					}
				});
		findViewById(R.id.tv_has_closes).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isClick = true;
						setSelected(4);
						type = "Closed";
						pageIndex = 1;
						getOrdersFromServer();
					}
				});
		mPullView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time before the delayed reload
				// starts.
				String label = DateUtils.formatDateTime(getApplicationContext().getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refreshList();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext().getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadMoreResult();

			}
		});
		mLsitView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts one for the row ahead of the data. The detail screen opens on its
				// first page (index 0), whereas seeLogisticDetail opens it at index 1.
				OrderBean order = mOrders.get(position - 1);
				startActivity(new Intent(MyOrderListActivity.this,
						OrderDetailActivity.class).putExtra("order", order)
						.putExtra("index", 0));
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	protected void refreshList() {
		// Flags the reply to clear mOrders and restarts at page 1. The fetch is posted 800 ms
		// later, so the pull indicator stays up for at least that long.
		isRefresh = true;
		pageIndex = 1;
		mLsitView.postDelayed(new Runnable() {
			@Override
			public void run() {
				getOrdersFromServer();
			}
		}, 800);
	}
	
	@Override
	protected void onPause() {
		// onRecieve reads this flag to decide whether to show its dialog.
		isActive = false;
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		isActive = true;
		// Subscribes, through BasicActivity, to the two broadcast actions that onRecieve handles;
		// this runs on every resume.
		registEvent(new String[] { "notification_create_order_success", "notification_order_recieve" });
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// A WEIXINPAY_SUCCESS extra marks a finished WeChat payment started by payForMoney,
			// and the row to confirm is the one payForMoney stored in payIndex. Only the specific
			// errorCode checked below counts as success. On success the server's copy replaces
			// that row and order notifications are cleared; any other reply only toasts its
			// message.
			isPayed = intent.getBooleanExtra("WEIXINPAY_SUCCESS", false);
			if (isPayed) {
				final OrderBean payOrder = mOrders.get(payIndex);
				Api.getInstance().acceptAmount(payOrder.getOrderId(),
						payOrder.getRec(), "3",
						new VolleyCallBack<OrderBean>(OrderBean.class, 0) {
							@Override
							public void onCallBack(JsonUtils.Result<OrderBean> result) {
								if (result.errorCode == 5596791) {
									mOrders.set(payIndex, result.getData());
									mOrderAdapter.notifyDataSetChanged();
									toast("确认成功");
									NotificationHelper.cancelAllOrdernotify(
											MyOrderListActivity.this.getApplicationContext());
								} else {
									toast(result.errorMsg);
								}
							}
						});
			}
		}
	}

	@Override
	public void onRecieve(Intent intent) {
		super.onRecieve(intent);
		// A created-order broadcast closes this list.
		if (intent.getAction().equals(
				"notification_create_order_success")) {
			finish();
		}
		if (intent.getAction().equals(
				"notification_order_recieve")) {
			// An order-changed broadcast is matched to a row by order id, and orders not in
			// mOrders are ignored. With is_del the row is removed at once; otherwise the
			// broadcast's order replaces the row.
			final OrderBean order = intent
					.getParcelableExtra("order");
			boolean isDel = intent
					.getBooleanExtra("is_del", false);
			final int index =  getRefreshOrderIndex(order.getOrderId());
			if (isDel) {
				if(index != -1){
					mOrders.remove(index);
					mOrderAdapter.notifyDataSetChanged();
				}
				return;
			}
			if (index != -1) {
				// While the screen is visible, a dialog shows for 800 ms before the swap. index
				// and order are final copies, so the delayed runnable uses the values from this
				// broadcast.
				if(isActive){
					final ProgressDialog pd = new ProgressDialog(this);
					pd.setMessage("有订单状态改变,刷新列表中...");
					pd.show();
					mLsitView.postDelayed(new Runnable() {
						@Override
						public void run() {
							pd.dismiss();
							mOrders.set(index, order);
							mOrderAdapter.notifyDataSetChanged();
						}
					}, 800);
				}else{
					mOrders.set(index, order);
					mOrderAdapter.notifyDataSetChanged();
				}
				return;
			}
		}
	}

	/**
	 * Linear scan that returns the first row whose order id equals orderId, or -1 when none does
	 * or the list is empty. Example: ids [A, B, B] with orderId B give 1.
	 */
	private int getRefreshOrderIndex(String orderId) {
		for (int i = 0; i < mOrders.size(); i++) {
			if (mOrders.get(i).getOrderId().equals(orderId)) {
				return i;
			}
		}
		return -1;
	}

	// 加载更多
	protected void loadMoreResult() {
		// isLoadMore lets the reply tell the user when the page came back empty. pageIndex is
		// bumped before the request is sent, and a failed reply takes it back.
		isLoadMore = true;
		pageIndex++;
		getOrdersFromServer();

	}

	// 根据订单类型选择列表
	private void setSelected(int index) {
		// Selects only the child at index across the tab container; an index at or past the child
		// count leaves every tab unselected.
		int count = mLinearLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = mLinearLayout.getChildAt(i);
			view.setSelected(i == index);
		}
	}

	private void getOrdersFromServer() {// 拉取数据
		// Only tab taps and the first load show the dialog; pull refresh and load more rely on the
		// pull indicator instead.
		if (isClick) {
			pd.setMessage("加载中...");
			pd.show();
		}
		Api.getInstance().getOrdersByUserCode(pageIndex, PAGE_SIZE, "", type,
				new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.ARR) {
					public void onCallBack(JsonUtils.Result<OrderBean> result) {
						// Ends the pull animation whether the reply succeeded or failed.
						mPullView.onRefreshComplete();
						if (result.errorCode == JsonUtils.Result.OK) {
							// A tab tap or pull refresh replaces the list, and a load-more reply
							// appends to it. Example: page 2 with 10 rows after page 1's 10 rows
							// leaves 20 rows.
							if (isRefresh || isClick) {
								mOrders.clear();
							}
							List<OrderBean> datas = result.getDataList();
							mOrders.addAll(datas);
							// An empty page turns pull-up off until a later non-empty reply turns
							// it back on. In that case the "no more" toast appears only for load
							// more.
							if (datas.size() == 0) {
								if (isLoadMore) {
									toast("没有更多了");
								}
								mPullView.setMode(Mode.PULL_FROM_START);
							} else {
								mPullView.setMode(Mode.BOTH);
							}
							mOrderAdapter.notifyDataSetChanged();
							if (isRefresh) {
								toast("刷新成功");
							}
						} else {
							// Takes back the page increment, so the next pull-up asks for the same
							// page again.
							if (isLoadMore) {
								pageIndex--;
							}
							toast(result.errorMsg);
						}
						// All three flags are reset after every reply, success or failure, so each
						// request's mode comes only from the call that made it.
						isClick = false;
						isLoadMore = false;
						isRefresh = false;
						pd.dismiss();
					};
				});

	}

	// 查看物流
	protected void seeLogisticDetail(int position) {
		// Opens the detail screen at index 1 with this row's order.
		OrderBean orderBean = mOrders.get(position);
		startActivity(new Intent(this, OrderDetailActivity.class).putExtra(
				"order", orderBean).putExtra("index", 1));
	}

	// 微信分享
	private PopupWindow mPop;
	/**
	 * Share popup and its view are built on the first showPopWindow call and reused after that.
	 */
	private View viewSharePop;

	private void showPopWindow(View v) {
		// Created on first use; later calls reuse the same popup and its listeners.
		if (mPop == null) {
			createMorePopWindow();
		}
		final Window window = this.getWindow();
		mPop.showAtLocation(v, Gravity.BOTTOM, 0, 0);
		// ObjectAnimator drives the window's alpha through WindowAlphaAnimator's getAlpha and
		// setAlpha, dimming it from the current value to 0.8 over 250 ms while the popup shows at
		// the bottom.
		ObjectAnimator animator = ObjectAnimator.ofFloat(
				new WindowAlphaAnimator(window), "alpha", 0.8f)
				.setDuration(250);
		animator.start();
	}

	/**
	 * 创建底部分享弹出框
	 */
	@SuppressLint("InflateParams")
	private void createMorePopWindow() {
		// Inflated with no parent because it becomes the popup's root view.
		viewSharePop = getLayoutInflater().inflate(R.layout.share_window, null);
		mPop = new PopupWindow(viewSharePop, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		mPop.setAnimationStyle(R.style.myPopWindowStyle);
		// A focusable, outside-touchable popup with a background set lets taps outside it and the
		// back key dismiss it.
		mPop.setFocusable(true);// 获得焦点
		mPop.setOutsideTouchable(true);
		// Semi-transparent black background behind the share options.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		mPop.setBackgroundDrawable(dw);

		mPop.update();

		// 监听取消选择
		viewSharePop.findViewById(R.id.cancel_share_layout)
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPop.dismiss();
					}
				});
		// The share button first closes the popup and then starts the WeChat share.
		viewSharePop.findViewById(R.id.weixin_friend).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mPop.dismiss();
						stepToWeixinShareApp();
					}

					private void stepToWeixinShareApp() {
						// The WeChat API is registered with the app id before use. If WeChat is
						// missing, the user gets a toast and nothing is sent.
						IWXAPI api = WXAPIFactory.createWXAPI(
								MyOrderListActivity.this,
								"YOUR_WEIXIN_APP_ID");
						api.registerApp("YOUR_WEIXIN_APP_ID");
						boolean wxAppInstalled = api.isWXAppInstalled();
						if (!wxAppInstalled) {
							toast("未安装微信或者不是最新的微信版本，请更新微信后重试！");
							return;
						}
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://appapi.shop.example/home/magazine";
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = "示例商城_管理驱动营销，做最专业的石材互联网商业圈";
						msg.description = "示例商城_管理驱动营销，做最专业的石材互联网商业圈";
						// The thumbnail is the bundled share image scaled to 80 by 80 pixels. The
						// full bitmap is recycled once the scaled copy exists, and a decode or
						// scale failure only drops the thumbnail.
						try {
							Bitmap bmp = BitmapFactory.decodeResource(
									getResources(), R.drawable.wx_share);
							Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
									80, 80, true);
							bmp.recycle();
							msg.setThumbImage(thumbBmp);
						} catch (Exception e) {
							e.printStackTrace();
						}
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("web");
						req.message = msg;
						// Sends to the timeline scene rather than to a single chat.
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);
					}

					private String buildTransaction(final String type) {
						// Tags the request with the type followed by the current milliseconds, so
						// "web" at 123 ms gives "web123"; a null type gives only the milliseconds.
						return (type == null) ? String.valueOf(System
								.currentTimeMillis()) : type
								+ System.currentTimeMillis();
					}
				});
	}

	/**
	 * Exposes the window's alpha as a property named alpha so ObjectAnimator can call getAlpha and
	 * setAlpha by name. Each setAlpha writes the changed attributes back with setAttributes, which
	 * is what makes the change show.
	 */
	class WindowAlphaAnimator {
		Window window;

		public WindowAlphaAnimator(Window window) {
			this.window = window;
		}

		public float getAlpha() {
			return window.getAttributes().alpha;
		}

		public void setAlpha(float a) {
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = a;
			window.setAttributes(lp);
		}

	}

	// 处理取消订单的申请
	@SuppressLint("InflateParams")
	protected void recieveDriverApplyCancelOrder(final int position) {
		// Also serves office cancel requests. Both outcomes write the returned order back at the
		// captured position and clear all order notifications.
		final OrderBean orderBean = mOrders.get(position);
		OrderOptiosUtil.recieveDriverApplyCancelOrder(this, orderBean,
				new OnOrderApplyOptionListener() {
					@Override
					public void onOrderApplyReject(OrderBean order) {
						mOrders.set(position, order);
						mOrderAdapter.notifyDataSetChanged();
						toast("已拒绝取消订单的请求");
						NotificationHelper.cancelAllOrdernotify(
								MyOrderListActivity.this.getApplicationContext());
					}

					@Override
					public void onOrderApplyAccecp(OrderBean order) {
						mOrders.set(position, order);
						mOrderAdapter.notifyDataSetChanged();
						toast("已同意取消订单的请求");
						NotificationHelper.cancelAllOrdernotify(
								MyOrderListActivity.this.getApplicationContext());
					}
				});
	}

	/**
	 * Row of the pending payment. payForMoney sets it, and onNewIntent reads it when WeChat
	 * reports success, so it has to point at the same order until that intent arrives.
	 */
	private int payIndex = -1;
	/**
	 * Last WEIXINPAY_SUCCESS value read in onNewIntent.
	 */
	protected boolean isPayed;

	// 货款支付
	protected void payForMoney(final int position) {
		// Remembers the row for the WeChat route, whose result comes back through onNewIntent
		// rather than through this listener.
		payIndex = position;
		final OrderBean orderBean = mOrders.get(position);
		OrderOptiosUtil.payForMoney(this, orderBean,
				new OnOrderPayListener() {
					@Override
					public void onWeiXinPay() {
						// WeChat pay hands off to PayUtils; nothing changes here until
						// onNewIntent.
						PayUtils.getInstance().weixinPay(
								MyOrderListActivity.this, orderBean);
					}

					@Override
					public void onOffLinePay(OrderBean order) {
						// Offline payment is confirmed inside OrderOptiosUtil, which passes back
						// the updated order.
						mOrders.set(position, order);
						mOrderAdapter.notifyDataSetChanged();
						toast("确认成功");
						NotificationHelper.cancelAllOrdernotify(
								MyOrderListActivity.this.getApplicationContext());
					}

					@Override
					public void onAliPay() {
						// Alipay runs in PayDemoActivity with request code 0. The position travels
						// as PAYPOSITION, and onActivityResult replaces the row when result code 1
						// comes back.
						Intent intent = new Intent(MyOrderListActivity.this,
								PayDemoActivity.class);
						intent.putExtra("PAY_ORDER",
								(Parcelable) mOrders.get(position));
						intent.putExtra("PAYPOSITION", position);
						startActivityForResult(intent, 0);
					}
				});
	}

	/**
	 * Row last acted on by confirmWeight, applyCancelOrder, giveUpOrder or confirmGoodsArrived.
	 * The applyCancelOrder and giveUpOrder callbacks write at whatever value it holds when they
	 * fire, not at the position captured on click.
	 */
	private int optionIndex = 0;

	// 确认重量
	protected void confirmWeight(final int position) {
		// Rejecting sends the load back for the driver to confirm again, and accepting confirms
		// it. Both outcomes replace the row and clear order notifications.
		optionIndex = position;
		final OrderBean orderBean = mOrders.get(position);
		OrderOptiosUtil.confirmWeight(this, orderBean,
				new OnWeightConfirmListener() {
					@Override
					public void onWeightReject(OrderBean order) {
						mOrders.set(position, order);
						mOrderAdapter.notifyDataSetChanged();
						NotificationHelper.cancelAllOrdernotify(
								MyOrderListActivity.this.getApplicationContext());
						toast("发送成功，等待司机重新确认重量");
					}

					@Override
					public void onWeightAccept(OrderBean order) {
						mOrders.set(position, order);
						mOrderAdapter.notifyDataSetChanged();
						NotificationHelper.cancelAllOrdernotify(
								MyOrderListActivity.this.getApplicationContext());
						toast("确认成功");
					}
				});
	}

	// 重新找车
	protected void reChooseDriver(int position) {
		// Opens driver selection with the refused order.
		OrderBean orderBean = mOrders.get(position);
		startActivity(new Intent(this, ChooseDriverActivity.class).putExtra(
				"order", orderBean));
	}

	// 申请取消订单
	protected void applyCancelOrder(final int position) {
		// The cancel request is sent from OrderOptiosUtil's dialog; the callback only stores the
		// returned order at optionIndex, with no toast or notification clearing.
		optionIndex = position;
		final OrderBean orderBean = mOrders.get(position);
		OrderOptiosUtil.applyCancelOrder(this, orderBean,
				new OnOrderApplyCancelListener() {
					@Override
					public void onOrderApplyCancel(OrderBean order) {
						mOrders.set(optionIndex, order);
						mOrderAdapter.notifyDataSetChanged();
					}
				});
	}

	// 订单放弃
	protected void giveUpOrder(final int position) {
		// Confirmation happens in OrderOptiosUtil. On success the row shows the cancelled order
		// and order notifications are cleared.
		final OrderBean orderBean = mOrders.get(position);
		optionIndex = position;
		OrderOptiosUtil.giveUpOrder(this, orderBean,
				new OnOrderGiveUpListener() {
					@Override
					public void onOrderGiveUp(OrderBean order) {
						mOrders.set(optionIndex, order);
						mOrderAdapter.notifyDataSetChanged();
						toast("订单已取消");
						NotificationHelper.cancelAllOrdernotify(
								MyOrderListActivity.this.getApplicationContext());
					}
				});

	}

	// 收件确认
	protected void confirmGoodsArrived(final int position) {
		// Confirms the freight amount through OrderOptiosUtil. Rejecting sends the charge back to
		// the driver, while accepting leads straight into payForMoney for the same row, so
		// delivery confirmation and payment happen in one flow.
		optionIndex = position;
		final OrderBean orderBean = mOrders.get(position);
		OrderOptiosUtil.confirmAmount(this, orderBean,
				new OnAmountConfirmListener() {
					@Override
					public void onAmountReject(OrderBean order) {
						mOrders.set(position, order);
						mOrderAdapter.notifyDataSetChanged();
						toast("发送成功，等待司机重新确认运费信息");
						NotificationHelper.cancelAllOrdernotify(MyOrderListActivity.this);
					}

					@Override
					public void onAmountAccept(OrderBean order) {
						payForMoney(position);
					}
				});
	}

	// 联系司机
	protected void contactDriver(View v, int position) {
		// Remembers the row so the popup's message and call buttons act on it.
		orderIndex = position;
		if (mContactPopupWindow == null) {
			createContactPopupWindow();
		}
		int[] location = new int[2];
		// Anchors the popup on the tapped button's screen position and opens it on the side with
		// more room. Example: on a 1920 px high screen, a button at y 1200 is past 960, so the
		// popup opens above at 1200 minus its height; at y 400 it opens just under the button.
		v.getLocationOnScreen(location);
		int x = location[0];
		int y = location[1];
		int deviceHeight = getDeviceHeight();
		if (y > deviceHeight / 2) {
			mContactPopupWindow
					.setAnimationStyle(R.style.anim_popup_comment_right_bottom);
			viewPop.setBackgroundResource(R.drawable.pop);
			mContactPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y
					- mContactPopupWindow.getHeight());
		} else {
			mContactPopupWindow.setAnimationStyle(R.style.anim_popup_comment);
			viewPop.setBackgroundResource(R.drawable.pop_up);
			mContactPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x, y
					+ v.getHeight());
		}
	}

	// 添加评价
	protected void commentOrder(int position) {
		// Opens the comment screen with the row's order under the Data extra.
		startActivity(new Intent(this, CommentDriverActivity.class).putExtra(
				"Data", mOrders.get(position)));
	}

	// 订单删除
	protected void deleteOrder(final int position) {
		final OrderBean orderBean = mOrders.get(position);
		// Removes the row only after OrderOptiosUtil reports the deletion, and the row's view
		// shrinks away first.
		OrderOptiosUtil.deleteOrder(this, orderBean, new OnOrderDeleteListener() {
			@Override
			public void onOrderDelete() {
				removeOrder(orderBean, position);
				toast("订单已删除");
			}
		});
	}

	private void removeOrder(final OrderBean order, final int seleIndex) {
		// Turns a data index into an index among the visible child views: add one for the leading
		// row, then subtract the first visible position. Example: seleIndex 4 with
		// firstVisiblePosition 2 gives child 3. This works for a row that is on screen.
		int firstVisiblePosition = mLsitView.getFirstVisiblePosition();
		final View view = mLsitView.getChildAt((seleIndex + 1)
				- firstVisiblePosition);
		// Pins the current height as an explicit layout height and hides the row, so the height
		// animation has a starting value.
		final int height = view.getHeight();
		view.getLayoutParams().height = height;
		ViewHelper.setAlpha(view, 0.0f);
		view.requestLayout();
		// 在开始重新设置一次，否则没有动画效果
		ObjectAnimator animator = ObjectAnimator.ofInt(new AnimatorObject(view),
				"height", 0);
		animator.addListener(new AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				// The view is recycled for other rows, so its height and alpha are restored before
				// the data row is removed and the list rebinds.
				ViewGroup.LayoutParams lp = view.getLayoutParams();
				lp.height = height;
				ViewHelper.setAlpha(view, 1.0f);
				view.setLayoutParams(lp);
				mOrders.remove(seleIndex);
				mOrderAdapter.notifyDataSetChanged();
				NotificationHelper.cancelAllOrdernotify(
						MyOrderListActivity.this.getApplicationContext());
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		// Shrinks the view to height 0 over 400 ms through AnimatorObject's height property.
		animator.setDuration(400).start();
	}

	private String formate(String date) {
		// Drops a fixed six-character prefix and two-character suffix, parses the rest as epoch
		// milliseconds and formats it as year.month.day. A string shorter than eight characters
		// throws, and so does a middle part that is not a number.
		String time = date.substring(6, date.length() - 2);
		long mi = Long.valueOf(time);
		return DateFormat.format("yyyy.MM.dd", new Date(mi)).toString();
	}

	@SuppressLint("InflateParams")
	private void createContactPopupWindow() {
		viewPop = getLayoutInflater().inflate(R.layout.contact_popup, null);
		// Fixed 120 by 72 dp popup. The message button opens chat type 1 with the driver's emuid,
		// and the call button opens the dialer prefilled with the driver's mobile without placing
		// the call.
		mContactPopupWindow = new PopupWindow(viewPop,
				CurstomUtils.getInstance().dip2px(this, 120),
				CurstomUtils.getInstance().dip2px(this, 72), false);
		viewPop.findViewById(R.id.popu_send_msg).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mContactPopupWindow.dismiss();
						final OrderBean orderBean = mOrders.get(orderIndex);
						startActivity(new Intent(MyOrderListActivity.this,
								ChatActivity.class).putExtra("chatType", 1)
								.putExtra("userId",
										orderBean.getOrderDriverEmuid()));
					}
				});
		viewPop.findViewById(R.id.popu_call).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mContactPopupWindow.dismiss();
						String phone = mOrders.get(orderIndex)
								.getOrderDriverMobile();
						Intent intent = new Intent();
						intent.setData(Uri.parse("tel:" + phone));// 拨号：方式一
						intent.setAction(Intent.ACTION_DIAL);
						startActivity(intent);
					}
				});
		// Outside touch plus a background drawable let the popup close on outside taps;
		// dispatchTouchEvent also closes it on any touch-down.
		mContactPopupWindow.setOutsideTouchable(true);
		mContactPopupWindow.setFocusable(true);
		mContactPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mContactPopupWindow.update();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 触摸屏幕时隐藏联系弹框
			if (mContactPopupWindow != null
					&& mContactPopupWindow.isShowing()) {
				mContactPopupWindow.dismiss();
			}
		}
		// The event is still passed on, so the tap that closes the popup also reaches the view
		// underneath.
		return super.dispatchTouchEvent(ev);
	}

	private void highLightView(TextView v) {
		// setBackgroundResource can replace the padding with the drawable's own, so the 8 and 16
		// dp padding is set again afterward.
		v.setBackgroundResource(R.drawable.high_light_order_shape);
		v.setTextColor(highLightColor);
		v.setPadding(left, top, left, top);
	}

	/**
	 * Binds one row per entry in mOrders. getItem and getItemId return placeholders, so callers
	 * index mOrders directly.
	 */
	class OrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mOrders.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are recycled, so the shared labels, visibility and button state below are reset
			// before the status-specific changes; otherwise values from the previous order would
			// carry over.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_order, null);
			}
			TextView tv_driver_name = ViewHolderUtils.get(convertView,
					R.id.tv_driver_name);
			final TextView tv_order_status = ViewHolderUtils.get(convertView,
					R.id.tv_order_status);
			ImageView iv_driver_head = ViewHolderUtils.get(convertView,
					R.id.iv_driver_head);
			TextView tv_start_city = ViewHolderUtils.get(convertView,
					R.id.tv_start_city);
			TextView tv_stop_city = ViewHolderUtils.get(convertView,
					R.id.tv_stop_city);
			TextView tv_start_date = ViewHolderUtils.get(convertView,
					R.id.tv_start_date);
			TextView tv_order_amount = ViewHolderUtils.get(convertView,
					R.id.tv_order_amount);
			TextView tv_price = ViewHolderUtils.get(convertView, R.id.tv_price);
			TextView tv_weight = ViewHolderUtils
					.get(convertView, R.id.tv_weight);
			TextView tv_is_merger_order = ViewHolderUtils.get(convertView,
					R.id.tv_is_merger_order);
			final TextView mBtn0 = ViewHolderUtils.get(convertView,
					R.id.tv_btn_0);
			final TextView mBtn1 = ViewHolderUtils.get(convertView,
					R.id.tv_btn_1);
			final TextView mBtn2 = ViewHolderUtils.get(convertView,
					R.id.tv_btn_2);
			TextView tv_mark = ViewHolderUtils.get(convertView, R.id.tv_mark);
			TextView tv_total_amount_label = ViewHolderUtils.get(convertView,
					R.id.tv_total_amount_label);
			tv_price.setVisibility(View.VISIBLE);
			tv_weight.setVisibility(View.VISIBLE);
			tv_mark.setVisibility(View.GONE);
			final OrderBean order = mOrders.get(position);
			tv_total_amount_label.setText("预计付款：");
			tv_is_merger_order
					.setVisibility(order.isMergerOrder() ? View.VISIBLE
							: View.GONE);
			String driverName = order.getOrderDriverName();
			tv_driver_name.setText(driverName);
			tv_order_status.setText(OrderStatusHelper.getOrderStatusString(order));
			// Setting tag_one to false stops any ticker still posted on this recycled view; only a
			// waiting order still inside the time window sets it back to true.
			tv_order_status.setTag(R.id.tag_one, false);//初始动画标记
			if (order.isWaitingAccept()) {// 等待接单
				String createTime = order.getUpdateDate();
				// Elapsed seconds since the last update, using the same prefix and suffix trimming
				// as formate: now minus that millisecond value, divided by 1000. Example: an
				// update 600,000 ms ago gives 600 s, shown as "10:0"; seconds are not padded, so
				// 125 s shows "2:5".
				String time = createTime.substring(6, createTime.length() - 2);
				final long create = (System.currentTimeMillis() - Long
						.valueOf(time)) / 1000;
				// Past 1800 s the order gets status "2" locally and is relabeled without asking
				// the server.
				if (create > ORDER_DEPRECATED_DURATION) {// 超过半小时
					order.setOrderStatus("2");
					tv_order_status
							.setText(OrderStatusHelper.getOrderStatusString(order));
				} else {// 30分钟内
					// tag_zero holds the elapsed seconds, tag_one lets the ticker run, the plain
					// tag holds the order shown, and tag_two records that a ticker is already
					// posted on this view.
					tv_order_status.setTag(R.id.tag_zero, create);
					tv_order_status.setTag(R.id.tag_one, true);
					tv_order_status.setTag(order);
					tv_order_status.setText((create / 60) + ":" + create % 60);
					Object isPost = tv_order_status.getTag(R.id.tag_two);
					// Posts a new ticker only if none is running on this view, so rebinding the
					// same view never stacks tickers; a running ticker picks up the new tags.
					if (isPost == null || (boolean) isPost == false) {
						// This ticks once a second and adds one to the stored elapsed seconds. It
						// stops and refreshes the list when the row no longer allows ticking, or
						// when the count passes ORDER_DEPRECATED_DURATION. In the second case the
						// order the row shows now (the view's plain tag) first gets status "2"
						// locally. Either way tag_two is cleared so the next bind can post again.
						tv_order_status.postDelayed(new Runnable() {
							@Override
							public void run() {
								long elapsedSeconds = (long) tv_order_status.getTag(R.id.tag_zero);
								boolean canRun = (boolean) tv_order_status.getTag(R.id.tag_one);
								elapsedSeconds = elapsedSeconds + 1;
								tv_order_status.setTag(R.id.tag_zero, elapsedSeconds);
								if (!canRun) {
									tv_order_status.setTag(R.id.tag_two, false);
									mOrderAdapter.notifyDataSetChanged();
								} else if (elapsedSeconds > ORDER_DEPRECATED_DURATION) {
									tv_order_status.setTag(R.id.tag_two, false);
									OrderBean shown = (OrderBean) tv_order_status.getTag();
									shown.setOrderStatus("2");
									shown.updateRec();
									mOrderAdapter.notifyDataSetChanged();
								} else {
									tv_order_status.setText((elapsedSeconds / 60)
											+ ":" + elapsedSeconds % 60);
									tv_order_status.postDelayed(this, 1000);
								}
							}
						}, 1000);
						tv_order_status.setTag(R.id.tag_two, true);
					}
				}
			}
			// Loads the driver's avatar, with the default head image as placeholder.
			String imgUrl = order.getOrderDriverLogo();
			// 司机
			UILUtils.loadImg(imgUrl, iv_driver_head,
					R.drawable.icon_default_driver_head);
			tv_start_city.setText(order.getSrcAddressCity());
			tv_stop_city.setText(order.getDesAddressCity());
			tv_start_date.setText(formate(order.getDeliveryTime()));
			tv_order_amount.setText(order.getOrderAmount());
			// Heavy goods are counted in tons, other goods in cubic meters.
			String unit = null;
			boolean isHeavy = order.isHeavyGoodsType();
			if (isHeavy) {
				unit = "吨";
			} else {
				unit = "m³";
			}
			// Whole-vehicle orders show the full price per truck. Shared-load orders show the line
			// price per unit, and the weight carries that unit.
			if (order.isMeasureByHoldCar()) {
				tv_price.setText(
						"¥" + getFormatNumber(order.getOrderFullPrice(), 0) + "/车");
				tv_weight.setText("x" + order.getOrderWeight() + unit
						+ "(整车)");
			} else {
				tv_price.setText(
						"¥" + getFormatNumber(order.getLinePrice(), 0) + "/" + unit);
				tv_weight.setText("x" + order.getOrderWeight() + unit
						+ "(零拼)");
			}
			// Resets all three buttons to the normal style, with no animation and enabled, because
			// a recycled row may carry a highlighted or disabled button from another order.
			mBtn0.setBackgroundResource(R.drawable.order_shape);
			mBtn1.setBackgroundResource(R.drawable.order_shape);
			mBtn2.setBackgroundResource(R.drawable.order_shape);
			mBtn0.setTextColor(normalColor);
			mBtn1.setTextColor(normalColor);
			mBtn2.setTextColor(normalColor);
			mBtn0.setPadding(left, top, left, top);
			mBtn1.setPadding(left, top, left, top);
			mBtn2.setPadding(left, top, left, top);
			mBtn0.clearAnimation();
			mBtn1.clearAnimation();
			mBtn2.clearAnimation();
			mBtn0.setEnabled(true);
			mBtn1.setEnabled(true);
			mBtn2.setEnabled(true);
			mBtn0.setClickable(true);
			mBtn1.setClickable(true);
			mBtn2.setClickable(true);
			// The status checks below are independent ifs, not else-ifs. If more than one matches,
			// the later block's text, visibility and listener win for each button it touches.
			if (order.isWaitingAccept()) {// 待确认接单
				mBtn0.setVisibility(View.GONE);
				mBtn1.setVisibility(View.GONE);
				mBtn2.setVisibility(View.VISIBLE);
				// Lets the user withdraw the request while no driver has accepted it.
				mBtn2.setText("我不叫了");
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						giveUpOrder(position);
					}
				});

			}
			// A refused order shows its mark and offers either giving up or finding another
			// driver, with the second option highlighted.
			if (order.isRefused()) {// 已被拒绝
				tv_mark.setVisibility(View.VISIBLE);
				mBtn0.setVisibility(View.GONE);
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText("我不叫了");
				mBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						giveUpOrder(position);
					}
				});
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("重新找车");
				highLightView(mBtn2);
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						reChooseDriver(position);
					}
				});

			}
			if (order.isWaitingDriverConfirmWeight()) {// 等待司机确认重量
				mBtn0.setVisibility(View.GONE);
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText("申请取消");
				mBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						applyCancelOrder(position);
					}
				});
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("联系司机");
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						contactDriver(v, position);
					}
				});
			}
			if (order.iswaitingCustomerConfirmWeight()) {// 确认装车
				mBtn0.setVisibility(View.VISIBLE);
				mBtn0.setText("申请取消");
				mBtn0.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						applyCancelOrder(position);
					}
				});
				mBtn1.setVisibility(View.VISIBLE);
				// A changed load on a team order or on a shared-load order asks the user to
				// confirm the weight, or the volume for light goods; otherwise the button confirms
				// loading.
				if(order.isWeightChange() && (order.isTeam() || !order.isMeasureByHoldCar())){
					mBtn1.setText("确认" + (isHeavy?"重量" : "体积"));
				}else{
					mBtn1.setText("确认装车");
				}
				highLightView(mBtn1);
				mBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmWeight(position);
					}
				});
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("联系司机");
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						contactDriver(v, position);
					}
				});

			}
			if (order.isCurstomerRefuseConfirmWeight()) {// 等待司机重新确认重量
				mBtn0.setVisibility(View.GONE);
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText("申请取消");
				mBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						applyCancelOrder(position);
					}
				});
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("联系司机");
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						contactDriver(v, position);
					}
				});
			}
			if (order.isTransporting() || order.isRejectAmount()) {// 运输中
				mBtn0.setVisibility(View.VISIBLE);
				mBtn0.setText("确认送达");
				// During transport the delivery button is shown but disabled; it becomes active in
				// the waiting-for-goods state below.
				mBtn0.setEnabled(false);
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText("查看物流");
				mBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						seeLogisticDetail(position);
					}
				});
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("联系司机");
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						contactDriver(v, position);
					}
				});
			}
			if (order.isWaitingGoodsRecieve()) {// 等待收货
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText("查看物流");
				mBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						seeLogisticDetail(position);
					}
				});
				mBtn0.setVisibility(View.VISIBLE);
				mBtn0.setText("确认送达");
				mBtn0.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						confirmGoodsArrived(position);
					}
				});
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("联系司机");
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						contactDriver(v, position);
					}
				});
			}
			if (order.isWaitingMoneyRecieve()) {// 等待付款
				// The label switches from the estimated to the actual amount once payment is due.
				// The first button offers a review until one exists, then shows a disabled
				// reviewed state.
				tv_total_amount_label.setText("实际付款：");
				if (!order.isComment()) {
					mBtn0.setVisibility(View.VISIBLE);
					mBtn0.setText("添加评价");
					mBtn0.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							commentOrder(position);
						}
					});
				}else{
					mBtn0.setVisibility(View.VISIBLE);
					mBtn0.setText("已评价");
					mBtn0.setEnabled(false);
				}
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText("查看物流");
				mBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						seeLogisticDetail(position);
					}
				});
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("联系司机");
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						contactDriver(v, position);
					}
				});
			}
			if (order.isDriverApplyCancelOrder()) {// 司机申请取消
				mBtn0.setVisibility(View.GONE);
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText("收到申请");
				highLightView(mBtn1);
				mBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						recieveDriverApplyCancelOrder(position);
					}
				});
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("联系司机");
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						contactDriver(v, position);
					}
				});

			}
			// Office cancel requests reuse the driver-cancel handler; only the second button's
			// label differs.
			if (order.isOfficeApplyCancelOrder()) {// 物流公司申请取消
				mBtn0.setVisibility(View.GONE);
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText("收到申请");
				highLightView(mBtn1);
				mBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						recieveDriverApplyCancelOrder(position);
					}
				});
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("联系物流");
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						contactDriver(v, position);
					}
				});

			}
			if (order.isCustomerApplyCancelOrder()) {// 用户申请取消
				mBtn0.setVisibility(View.GONE);
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText("已申请取消");
				// The user's own cancel request is pending, so its button is disabled.
				mBtn1.setEnabled(false);
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("联系司机");
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						contactDriver(v, position);
					}
				});
			}
			if (order.isDriverRefuseCancelOrder() || order.isCustomerRefuseCancelOrder() || order.isOfficeRefuseCancelOrder()) {// 取消申请被拒绝
				// 申请取消
				mBtn0.setVisibility(View.GONE);
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText("申请取消");
				mBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						applyCancelOrder(position);
					}
				});
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("联系司机");
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						contactDriver(v, position);
					}
				});

			}
			// Cancelled orders offer deletion only.
			if (order.isCancelOrder()) {// 已经取消订单
				mBtn0.setVisibility(View.GONE);
				mBtn1.setVisibility(View.VISIBLE);
				mBtn1.setText("删除订单");
				mBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteOrder(position);
					}
				});
				mBtn2.setVisibility(View.GONE);
			}
			if (order.isCompletedOrder()) {// 订单完成
				tv_total_amount_label.setText("实际付款：");
				if (!order.isComment()) {
					mBtn0.setVisibility(View.VISIBLE);
					mBtn0.setText("添加评价");
					mBtn0.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							commentOrder(position);
						}
					});
				}else{
					mBtn0.setVisibility(View.VISIBLE);
					mBtn0.setText("已评价");
					mBtn0.setEnabled(false);
				}
				// The share button is hidden, but its listener is still bound to showPopWindow.
				mBtn1.setVisibility(View.GONE);
				mBtn1.setText("　分享　");
				mBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopWindow(v);
					}
				});
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("删除订单");
				mBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteOrder(position);
					}
				});

			}
			return convertView;
		}

	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		// Returning without result data changes nothing.
		if (data == null) {
			return;
		}
		switch (resultcode) {// 支付页面回传的结果标记
		// Result code 1 carries the updated order under ACCEPAMOUNTDATA and its row under
		// PAYPOSITION, which defaults to row 0; other result codes are ignored.
		case 1:
			int position = data.getIntExtra("PAYPOSITION", 0);
			OrderBean order = (OrderBean) data
					.getParcelableExtra("ACCEPAMOUNTDATA");
			mOrders.set(position, order);
			mOrderAdapter.notifyDataSetChanged();
			toast("确认成功");
			break;
		}
	}

}
