/*
 * Shows one freight order to the customer and offers only the actions its current status allows.
 * The host passes in an OrderBean through setOrderBean before the view is built. onCreateView
 * inflates the layout once, caches the widgets, fills them and binds the driver row. initViews is
 * the single redraw routine: it resets the three action buttons and the optional rows, then
 * applies each status branch that matches. Most action callbacks replace mOrder with the order
 * returned from OrderOptiosUtil or the Api and call initViews again. While an order waits to be
 * accepted, a one-second runnable on the duration text counts toward a 30-minute limit and moves
 * the order to status "2" once that limit passes.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.demo.PayDemoActivity;
import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.OrderStatusHelper;
import com.cylelio.volley.VolleyCallBack;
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

import java.math.BigDecimal;
import java.util.Date;

public class OrderDetailFragment extends Fragment {
	private OrderBean mOrder;
	private TextView mStatusLabelText;
	private TextView mAmountLabelText;
	private TextView mDurationText;
	private TextView mSenderText;
	private TextView mSenderMobileText;
	private TextView mSenderAddressText;
	private TextView mArriverText;
	private TextView mArriverMobileText;
	private TextView mArriverAddressText;
	private TextView mDriverNameText;
	private TextView mStartCityText;
	private TextView mStopCityText;
	private TextView mPriceUnitText;
	private TextView mFullPriceUnitText;
	private TextView mWeightLabelText;
	private TextView mWeightText;
	private TextView mRealWeightText;
	private TextView mRealWeightLabelText;
	private TextView mConfirmStatusText;
	private TextView mNumbenText;
	private TextView mAmountText;
	private TextView mGoodsTypeText;
	private TextView mGoodsNameText;
	private TextView mHowMuchToPayText;
	private TextView mBtn0;
	private TextView mBtn1;
	private TextView mBtn2;
	/**
	 * Text colors for plain and highlighted action buttons. highLightView applies the second one,
	 * and initViews restores the first on every redraw.
	 */
	private ColorStateList normalColor;
	private ColorStateList highLightColor;
	/**
	 * Kept across view recreation. onCreateView inflates only while this is null, so the widgets,
	 * listeners and popup bound to it survive. onDestroyView detaches it from its old parent so it
	 * can be returned again.
	 */
	private View mView;
	/**
	 * Created lazily by the first contactDriver call and reused by every later call.
	 */
	private PopupWindow mContactPopupWindow;
	private TextView mOrderIdText;
	private TextView mCreateDateText;
	private TextView mConfirmWeigtText;
	private TextView mSingText;
	/**
	 * Button padding in pixels, set in findViews from 8dp vertical and 16dp horizontal. It is
	 * reapplied after each background change because setting a background resource replaces the
	 * view's padding with the drawable's own padding.
	 */
	private int top=0;
	private int left = 0;
	private TextView mMeasureMethodText;
	private TextView mCarNumText;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// findViews must run before initViews and setListeners, because both read the fields it
		// caches. If mOrder is still null here, initViews returns at once and the widgets keep
		// their layout defaults until initViews is called again.
		if(mView==null){
			mView = inflater.inflate(R.layout.fragment_order_detail, null);
			findViews();
			initViews();
			setListeners();
		}
		
		return mView;
	}
	
	/**
	 * Only the driver-name row gets a fixed listener here. The action buttons are rebound inside
	 * initViews because their roles change with the order status.
	 */
	private void setListeners() {
		mView.findViewById(R.id.ll_drivername).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reads mOrder when the row is clicked, so it uses whichever order the latest
				// callback stored. IS_DRIVER is true for a personal driver and false for a team
				// order.
				startActivity(new Intent(getActivity(), DriverInfoActivity.class).
						putExtra("DRIVER_CODE", mOrder.getOrderDriverCode()).
						putExtra("IS_DRIVER", !mOrder.isTeam()));//是否个人司机
			}
		});
	}
	
	private void toast(String string) {
		Toast.makeText(getActivity(), string, Toast.LENGTH_SHORT).show();
		
	}
	/**
	 * Redraws everything from mOrder and can run many times: from onCreateView, after each action
	 * result, from the timer, and recursively on timeout. It first puts every row, button
	 * background, color, padding, enabled flag and clickable flag back to its default, so nothing
	 * from the previous status carries over. The status checks are separate ifs, not else-ifs, so
	 * when two of them match, the later one's texts and visibility win.
	 */
	public void initViews(){
		if(mOrder==null)
			return;
		// The car count is filled for every order, but its row is made visible below only for
		// whole-car orders.
		mCarNumText.setText(getCarNumber());
		boolean isHeavy = mOrder.isHeavyGoodsType();
		mFullPriceUnitText.setText("¥"+mOrder.getOrderFullPrice()+"/车");
		mMeasureMethodText.setText(mOrder.isMeasureByHoldCar()?"整车":"零担");
		mStatusLabelText.setText(OrderStatusHelper.getOrderStatusString(mOrder));
		mSenderText.setText(mOrder.getSrcAddressUserName());
		mSenderMobileText.setText(mOrder.getSrcAddressUserMobile());
		mSenderAddressText.setText(mOrder.getSrcAddress());
		mArriverText.setText(mOrder.getDesAddressUserName());
		mArriverMobileText.setText(mOrder.getDesAddressUserMobile());
		mArriverAddressText.setText(mOrder.getDesAddress());
		mDriverNameText.setText(mOrder.getOrderDriverName());
		mStartCityText.setText(mOrder.getSrcAddressCity());
		mStopCityText.setText(mOrder.getDesAddressCity());
		// Heavy goods are priced and measured in tonnes, other goods in cubic metres. The same
		// unit suffix goes on the line price and on the estimated and actual amounts.
		String unit = isHeavy?"吨":"m³";
		mPriceUnitText.setText("¥"+mOrder.getLinePrice()+"/"+unit);
		mWeightLabelText.setText(isHeavy?"预计重量":"预计体积");
		mWeightText.setText(mOrder.getWeight()+unit);
		mRealWeightText.setText(mOrder.getTotalWeight()+unit);
		mRealWeightLabelText.setText(isHeavy?"实际重量":"实际体积");
		mHowMuchToPayText.setText(mOrder.getOrderAmount());
		mView.findViewById(R.id.ll_drivername).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.ll_lineprice).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.ll_realweight).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.ll_goodsamount).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.ll_hasyouhui).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.line).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.ll_confirmdate).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.ll_singdate).setVisibility(View.VISIBLE);
		mView.findViewById(R.id.tv_mark).setVisibility(View.GONE);
		mAmountLabelText.setText("预计付款");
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
		
		// The confirmation-date and signing-date rows appear only once those steps have happened.
		// Their texts are still filled at the end of the method.
		if(!mOrder.haveConfirmWeight()){
			mView.findViewById(R.id.ll_confirmdate).setVisibility(View.GONE);
		}
		
		if(!mOrder.haveSingGoods()){
			mView.findViewById(R.id.ll_singdate).setVisibility(View.GONE);
		}
		
		// Whole-car orders show a per-car full price and a car count instead of the line price and
		// goods amount. Other orders show the reverse.
		if(mOrder.isMeasureByHoldCar()){
			mView.findViewById(R.id.ll_full_price).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.ll_lineprice).setVisibility(View.GONE);
			mView.findViewById(R.id.ll_goodsamount).setVisibility(View.GONE);
			mView.findViewById(R.id.ll_car_number).setVisibility(View.VISIBLE);
		}else{
			mView.findViewById(R.id.ll_lineprice).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.ll_goodsamount).setVisibility(View.VISIBLE);
			mView.findViewById(R.id.ll_full_price).setVisibility(View.GONE);
			mView.findViewById(R.id.ll_car_number).setVisibility(View.GONE);
		}
		
		//等待接单计时，超时后订单废弃
		if(mOrder.isWaitingAccept()){
			String start = mOrder.getUpdateDate();
			// The update date has the /Date(millis)/ shape that formate also reads. Dropping six
			// leading and two trailing characters leaves the millisecond value.
			start = start.substring(6, start.length()-2);
			long duration = (System.currentTimeMillis()-Long.valueOf(start))/1000;
			// An order already past the limit when the screen opens is set to status "2" and
			// redrawn at once, without starting the timer. For example, 2000 elapsed seconds is
			// more than 1800, so this path is taken.
			if (duration > ORDER_DEPRECATED_DURATION){
				mOrder.setOrderStatus("2");
				initViews();
				return;
			}
			// elapsedSeconds is shared with the runnable below.
			elapsedSeconds = duration;
			mDurationText.setVisibility(View.VISIBLE);
			// Shows minutes and seconds without zero padding, so 125 seconds appears as "2:5".
			mDurationText.setText(elapsedSeconds/60+":"+elapsedSeconds%60);
			// The counter advances by one per tick instead of rereading the clock. Each tick
			// reposts itself until the 1800-second limit is passed or the screen is finishing.
			final Activity host = getActivity();
			// The activity is captured once so that each tick can stop when the activity is
			// finishing. The timeout branch also requires isAdded, because it calls getActivity
			// and redraws the fragment's views.
			mDurationText.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (host != null && host.isFinishing())
						return;
					elapsedSeconds++;
					// Past the limit, the tick sets the local status, broadcasts the change
					// through DBApi and redraws. It then returns without reposting itself, which
					// ends the timer.
					if(elapsedSeconds>ORDER_DEPRECATED_DURATION && isAdded()){
						mOrder.setOrderStatus("2");
						DBApi.getInstance().notifyOrderStatusChange(getActivity(), mOrder, false);//发起通知
						initViews();
						return;
					}
					mDurationText.setText(elapsedSeconds/60+":"+elapsedSeconds%60);
					mDurationText.postDelayed(this, 1000);
				}
			}, 1000);
		}else{
			mDurationText.setVisibility(View.GONE);
		}

		//Refused
		if(mOrder.isRefused()){
			// A refused order hides the driver, pricing and weight rows and shows the mark text
			// instead. The user can give up or pick another driver, and picking another driver is
			// the highlighted choice.
			mConfirmStatusText.setText("");
			mView.findViewById(R.id.ll_drivername).setVisibility(View.GONE);
			mView.findViewById(R.id.ll_lineprice).setVisibility(View.GONE);
			mView.findViewById(R.id.ll_realweight).setVisibility(View.GONE);
			mView.findViewById(R.id.ll_goodsamount).setVisibility(View.GONE);
			mView.findViewById(R.id.ll_hasyouhui).setVisibility(View.GONE);
			mView.findViewById(R.id.line).setVisibility(View.GONE);
			mView.findViewById(R.id.ll_full_price).setVisibility(View.GONE);
			mView.findViewById(R.id.ll_car_number).setVisibility(View.GONE);
			mView.findViewById(R.id.tv_mark).setVisibility(View.VISIBLE);
			mBtn0.setVisibility(View.GONE);
			mBtn1.setVisibility(View.VISIBLE);
			mBtn2.setVisibility(View.VISIBLE);
			mBtn1.setText("我不叫了");
			mBtn2.setText("重新找车");
			highLightView(mBtn2);
			
			mBtn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					giveUpOrder();
				}
			});
			
			mBtn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					reChooseDriver();
				}
			});
		}
		
		//等待接单
		if(mOrder.isWaitingAccept()){
			// While the order waits to be accepted, giving up is the only action offered.
			mConfirmStatusText.setText("(未确认)");
			mBtn0.setVisibility(View.GONE);
			mBtn1.setVisibility(View.GONE);
			mBtn2.setVisibility(View.VISIBLE);
			mBtn2.setText("我不叫了");
			mBtn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					giveUpOrder();
				}
			});
		}
		
		// While the driver has yet to confirm the weight, the user can request cancellation or
		// contact the driver.
		if(mOrder.isWaitingDriverConfirmWeight()){
			mConfirmStatusText.setText("(未确认)");
			mBtn0.setVisibility(View.GONE);
			mBtn1.setVisibility(View.VISIBLE);
			mBtn1.setText("申请取消");
			mBtn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					applyCancelOrder();
				}
			});
			mBtn2.setVisibility(View.VISIBLE);
			mBtn2.setText("联系司机");
			mBtn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					contactDriver(v);
				}
			});
		}
		
		// Only this status shows all three buttons: request cancellation, confirm, and contact the
		// driver.
		if(mOrder.iswaitingCustomerConfirmWeight()){
			mConfirmStatusText.setText("(未确认)");
			mBtn0.setVisibility(View.VISIBLE);
			mBtn0.setText("申请取消");
			mBtn0.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					applyCancelOrder();
				}
			});
			mBtn1.setVisibility(View.VISIBLE);
			
			// The button asks to confirm weight or volume only when the weight changed and the
			// order is a team order or not whole-car. For example, a personal driver's whole-car
			// order with a changed weight still shows the loading confirmation.
			if(mOrder.isWeightChange() && (mOrder.isTeam() || !mOrder.isMeasureByHoldCar())){
				mBtn1.setText("确认"+(isHeavy?"重量":"体积"));
			}else{
				mBtn1.setText("确认装车");
			}
			
			highLightView(mBtn1);
			mBtn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					confirmWeight();
				}
			});
			mBtn2.setVisibility(View.VISIBLE);
			mBtn2.setText("联系司机");
			mBtn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					contactDriver(v);
				}
			});
		}
		
		// 拒绝对重，显示未确认状态
		if(mOrder.isCurstomerRefuseConfirmWeight()){
			// After the customer rejects the weight, the order stays unconfirmed and offers the
			// same cancel-or-contact pair as the driver-side wait.
			mConfirmStatusText.setText("(未确认)");
			mBtn0.setVisibility(View.GONE);
			mBtn1.setVisibility(View.VISIBLE);
			mBtn1.setText("申请取消");
			mBtn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					applyCancelOrder();
				}
			});
			mBtn2.setVisibility(View.VISIBLE);
			mBtn2.setText("联系司机");
			mBtn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					contactDriver(v);
				}
			});
		}
		
		//运输中
		if (mOrder.isTransporting() || mOrder.isRejectAmount()) {
			// Covers both transporting orders and orders whose amount was rejected. The delivery
			// button is shown but disabled until a later status redraws it.
			mConfirmStatusText.setText("");
			mBtn0.setVisibility(View.GONE);
			mBtn1.setVisibility(View.VISIBLE);
			mBtn1.setText("确认送达");
			mBtn1.setEnabled(false);
			mBtn2.setVisibility(View.VISIBLE);
			mBtn2.setText("联系司机");
			mBtn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					contactDriver(v);
				}
			});
		}
		
		//确认到货 等待确认金额
		if(mOrder.isWaitingGoodsRecieve()){
			// The amount label switches to the driver's quote. Confirming the price leads to
			// acceptance or rejection through confirmGoodsArrived.
			mConfirmStatusText.setText("");
			mBtn0.setVisibility(View.GONE);
			mAmountLabelText.setText("司机报价");
			mBtn1.setVisibility(View.VISIBLE);
			mBtn1.setText("确认价格");
			mBtn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					confirmGoodsArrived();
				}
			});
			mBtn2.setVisibility(View.VISIBLE);
			mBtn2.setText("联系司机");
			mBtn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					contactDriver(v);
				}
			});
		}
		
		// While payment is awaited, contacting the driver is the only action, and the label shows
		// the actual payment.
		if(mOrder.isWaitingMoneyRecieve()){
			mConfirmStatusText.setText("");
			mAmountLabelText.setText("实际付款");
			mBtn0.setVisibility(View.GONE);
			mBtn1.setVisibility(View.GONE);
			mBtn2.setVisibility(View.VISIBLE);
			mBtn2.setText("联系司机");
			mBtn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					contactDriver(v);
				}
			});
		}
		
		//等待我确认取消订单
		if(mOrder.isDriverApplyCancelOrder()){
			// A driver's cancel request is answered through the highlighted button, which opens
			// the accept-or-reject flow.
			mConfirmStatusText.setText("");
			mBtn0.setVisibility(View.GONE);
			mBtn1.setVisibility(View.VISIBLE);
			mBtn1.setText("收到申请");
			highLightView(mBtn1);
			mBtn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					recieveDriverApplyCancelOrder();
				}
			});
			mBtn2.setVisibility(View.VISIBLE);
			mBtn2.setText("联系司机");
			mBtn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					contactDriver(v);
				}
			});
		}
		//物流申请取消订单
		if(mOrder.isOfficeApplyCancelOrder()){
			// A logistics cancel request reuses the driver's handler. The contact button is
			// relabelled but opens the same popup with the driver's chat id and mobile number.
			mConfirmStatusText.setText("");
			mBtn0.setVisibility(View.GONE);
			mBtn1.setVisibility(View.VISIBLE);
			mBtn1.setText("收到申请");
			highLightView(mBtn1);
			mBtn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					recieveDriverApplyCancelOrder();
				}
			});
			mBtn2.setVisibility(View.VISIBLE);
			mBtn2.setText("联系物流");
			mBtn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					contactDriver(v);
				}
			});
		}
		//我申请取消订单
		if(mOrder.isCustomerApplyCancelOrder()){
			// The customer's own pending request shows as a disabled button until the other side
			// answers.
			mConfirmStatusText.setText("");
			mBtn0.setVisibility(View.GONE);
			mBtn1.setVisibility(View.VISIBLE);
			mBtn1.setText("已申请取消");
			mBtn1.setEnabled(false);
			mBtn2.setVisibility(View.VISIBLE);
			mBtn2.setText("联系司机");
			mBtn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					contactDriver(v);
				}
			});
		}
		//取消订单被拒绝
		if(mOrder.isDriverRefuseCancelOrder() || mOrder.isCustomerRefuseCancelOrder() || mOrder.isOfficeRefuseCancelOrder()){
			// Any of the three refusals lets the user send a new cancel request.
			mConfirmStatusText.setText("");
			mBtn0.setVisibility(View.GONE);
			mBtn1.setVisibility(View.VISIBLE);
			mBtn1.setText("申请取消");
			mBtn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					applyCancelOrder();
				}
			});
			mBtn2.setVisibility(View.VISIBLE);
			mBtn2.setText("联系司机");
			mBtn2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					contactDriver(v);
				}
			});
		}
		
		// A cancelled order can only be deleted, so the third button is hidden.
		if(mOrder.isCancelOrder()){
			mConfirmStatusText.setText("");
			mBtn0.setVisibility(View.GONE);
			mBtn1.setVisibility(View.VISIBLE);
			mBtn1.setText("删除订单");
			mBtn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteOrder();
				}
			});
			mBtn2.setVisibility(View.GONE);
		}
		
		//完成后 评价
		if(mOrder.isCompletedOrder()){
			mConfirmStatusText.setText("");
			mAmountLabelText.setText("实际付款");
			
			mBtn0.setVisibility(View.GONE);
			mBtn1.setVisibility(View.VISIBLE);
			mBtn1.setText("删除订单");
			mBtn1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteOrder();
				}
			});
			// isComment is set locally by onActivityResult once CommentDriverActivity returns
			// RESULT_OK with data, and that result leads to the disabled "already commented"
			// button.
			if(!mOrder.isComment()){
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("添加评价");
				mBtn2.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						commentOrder();
					}
				});
			}else{
				mBtn2.setVisibility(View.VISIBLE);
				mBtn2.setText("已评价");
				mBtn2.setEnabled(false);
			}
		}
		// Filled for every status after the branches have run.
		mGoodsTypeText.setText(isHeavy?"重货":"轻货");
		mGoodsNameText.setText(mOrder.getGoodsName());
		mNumbenText.setText("x"+mOrder.getTotalWeight());
		// The goods amount is the actual total multiplied by the line price and rounded to two
		// decimals. For example, 4 × 12.5 shows ¥50.0.
		mAmountText.setText("¥"+getFormatNumber((mOrder.getTotalWeight()*mOrder
				.getLinePrice())));
		mHowMuchToPayText.setText(mOrder.getOrderAmount());
		mOrderIdText.setText(mOrder.getOrderId());
		mCreateDateText.setText(formate(mOrder.getCreateTime()));
		mConfirmWeigtText.setText(formate(mOrder.getConfirmTime()));
		mSingText.setText(formate(mOrder.getSignTime()));
	}
	
	/**
	 * Must run before initViews. It converts the paddings to pixels, loads both color lists and
	 * caches every widget that initViews writes to.
	 */
	private void findViews() {
		top = CurstomUtils.getInstance().dip2px(getActivity(), 8);
		left = CurstomUtils.getInstance().dip2px(getActivity(), 16);
		normalColor = getResources().getColorStateList(R.color.blue_darktext_selector);
		highLightColor = getResources().getColorStateList(R.color.white_blue_selector);
		
		mStatusLabelText = (TextView) mView.findViewById(R.id.tv_order_status);
		mAmountLabelText = (TextView) mView.findViewById(R.id.tv_amount_label);
		mDurationText = (TextView) mView.findViewById(R.id.tv_duration);
		mSenderText = (TextView) mView.findViewById(R.id.tv_sender);
		mSenderMobileText = (TextView) mView.findViewById(R.id.tv_sender_mobile);
		mSenderAddressText = (TextView) mView.findViewById(R.id.tv_sender_address);
		mArriverText = (TextView) mView.findViewById(R.id.tv_arriver);
		mArriverMobileText = (TextView) mView.findViewById(R.id.tv_arriver_mobile);
		mArriverAddressText = (TextView) mView.findViewById(R.id.tv_arriver_address);
		mDriverNameText = (TextView) mView.findViewById(R.id.tv_driver_name);
		mStartCityText = (TextView) mView.findViewById(R.id.tv_start_city);
		mStopCityText = (TextView) mView.findViewById(R.id.tv_stop_city);
		mPriceUnitText = (TextView) mView.findViewById(R.id.tv_line_price);
		mFullPriceUnitText = (TextView) mView.findViewById(R.id.tv_full_price);
		mWeightLabelText = (TextView) mView.findViewById(R.id.tv_weight_label);
		mWeightText = (TextView) mView.findViewById(R.id.tv_weight);
		mRealWeightText = (TextView) mView.findViewById(R.id.tv_read_weight);
		mRealWeightLabelText = (TextView) mView.findViewById(R.id.tv_real_weight_label);
		mConfirmStatusText = (TextView) mView.findViewById(R.id.tv_confirm_status);
		mNumbenText = (TextView) mView.findViewById(R.id.tv_number);
		mAmountText = (TextView) mView.findViewById(R.id.tv_amount);
		mGoodsTypeText = (TextView) mView.findViewById(R.id.tv_goodstype);
		mGoodsNameText = (TextView) mView.findViewById(R.id.tv_goodsname);
		mHowMuchToPayText = (TextView) mView.findViewById(R.id.tv_how_to_pay);
		mBtn0 = (TextView) mView.findViewById(R.id.tv_btn_0);
		mBtn1 = (TextView) mView.findViewById(R.id.tv_btn_1);
		mBtn2 = (TextView) mView.findViewById(R.id.tv_btn_2);
		mOrderIdText = (TextView) mView.findViewById(R.id.tv_order_id);
		mCreateDateText = (TextView) mView.findViewById(R.id.tv_create_order_date);
		mConfirmWeigtText = (TextView) mView.findViewById(R.id.tv_confirm_weight_date);
		mSingText = (TextView) mView.findViewById(R.id.tv_sing_date);
		mMeasureMethodText = (TextView) mView.findViewById(R.id.tv_measure_method);
		mCarNumText = (TextView) mView.findViewById(R.id.tv_car_number);
	}

	@Override
	public void onDestroyView() {
		// The cached mView still belongs to the old container after the view is destroyed.
		// Removing it lets the next onCreateView return the same view without the "child already
		// has a parent" exception.
		super.onDestroyView();
		((ViewGroup)mView.getParent()).removeView(mView);
	}
	
	/**
	 * Only stores the order. If the view already exists, initViews must be called before the new
	 * order is shown.
	 */
	public void setOrderBean(OrderBean order){
		this.mOrder = order;
	}
	
	// 解析 /Date(毫秒)/ 格式的时间
	private String formate(String date){
		// Takes the millisecond number between "/Date(" and ")/" by dropping six leading and two
		// trailing characters, then formats it in the device's default time zone as yyyy-MM-dd
		// HH:mm. A null string, a too-short string, or a middle part that is not a long throws
		// instead of returning.
		String str = date;
		str = str.substring(6, str.length()-2);
		long times = Long.valueOf(str);
		CharSequence s = DateFormat.format("yyyy-MM-dd HH:mm", new Date(times));
		return s.toString();
	}
	
	@SuppressLint("InflateParams")
	protected void recieveDriverApplyCancelOrder() {
		OrderOptiosUtil.recieveDriverApplyCancelOrder((BasicActivity) getActivity(), mOrder, new OnOrderApplyOptionListener() {
			
			@Override
			public void onOrderApplyReject(OrderBean order) {
				mOrder = order;
				initViews();
				
				DBApi.getInstance().notifyOrderStatusChange(getActivity(), mOrder, false);//发起通知
				toast("已拒绝取消订单的请求");
				NotificationHelper.cancelAllOrdernotify(getActivity());
			}
			
			@Override
			public void onOrderApplyAccecp(OrderBean order) {
				mOrder = order;
				initViews();
				toast("已同意取消订单的请求");
				NotificationHelper.cancelAllOrdernotify(getActivity());
				DBApi.getInstance().notifyOrderStatusChange(getActivity(), mOrder, false);//发起通知
			}
		});
	}

	private void payForMoney() {
		// Offers three payment routes. WeChat is handed to PayUtils and nothing here waits for it.
		// Offline payment returns the updated order immediately. Alipay opens PayDemoActivity with
		// request code 0, and its outcome arrives in onActivityResult.
		OrderOptiosUtil.payForMoney((BasicActivity) getActivity(), mOrder, new OnOrderPayListener() {
			
			@Override
			public void onWeiXinPay() {
				PayUtils.getInstance().weixinPay(getActivity(), mOrder);
			}
			
			@Override
			public void onOffLinePay(OrderBean order) {
				mOrder = order;
				initViews();
				toast("货物签收成功");
				DBApi.getInstance().notifyOrderStatusChange(getActivity(), mOrder, false);//发起通知
				NotificationHelper.cancelAllOrdernotify(getActivity());
			}
			
			@Override
			public void onAliPay() {
				Intent intent = new Intent(getActivity(), PayDemoActivity.class);
				intent.putExtra("orderdetail_topay", true);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Applied to the main action of a status. initViews undoes it on the next redraw.
	 */
	private void highLightView(TextView view) {
		view.setBackgroundResource(R.drawable.high_light_order_shape);
		view.setTextColor(highLightColor);
		view.setPadding(left, top, left, top);
	}

	protected void confirmWeight() {
		// Both outcomes return the updated order. Rejection, as its toast says, sends the goods
		// details back for the driver to confirm again.
		OrderOptiosUtil.confirmWeight((BasicActivity) getActivity(), mOrder, new OnWeightConfirmListener() {
			
			@Override
			public void onWeightReject(OrderBean order) {
				mOrder = order;
				initViews();
				toast("发送成功，等待司机重新确认货物信息");
				DBApi.getInstance().notifyOrderStatusChange(getActivity(), mOrder, false);//发起通知
				NotificationHelper.cancelAllOrdernotify(getActivity());
			}
			
			@Override
			public void onWeightAccept(OrderBean order) {
				mOrder = order;
				initViews();
				toast("确认成功");
				DBApi.getInstance().notifyOrderStatusChange(getActivity(), mOrder, false);//发起通知
				NotificationHelper.cancelAllOrdernotify(getActivity());
			}
		});
	}

	/**
	 * Rounds half-up to two places, then narrows to float. For example, 0.625 is exact in binary
	 * and becomes 0.63. The double nearest 2.675 lies slightly below it, so 2.675 becomes 2.67.
	 */
	private float getFormatNumber(double totalAmount) {
		BigDecimal d = new BigDecimal(totalAmount);
		// Built from a double, the BigDecimal rounds the exact binary value of that double.
		d = d.setScale(2, BigDecimal.ROUND_HALF_UP);
		return d.floatValue();
	}
	protected void reChooseDriver() {
		// Passes the current order to ChooseDriverActivity and finishes the host, so going back
		// does not return to this refused order.
		startActivity(new Intent(getActivity(),ChooseDriverActivity.class).
				putExtra("order", mOrder));
		getActivity().finish();
	}

	protected void applyCancelOrder() {
		// The returned order carries the pending request, and redrawing shows the disabled
		// "already requested" state.
		OrderOptiosUtil.applyCancelOrder((BasicActivity) getActivity(), mOrder, new OnOrderApplyCancelListener() {
			
			@Override
			public void onOrderApplyCancel(OrderBean order) {
				mOrder = order;
				initViews();
				toast("请求已发送,等待司机确认");
				DBApi.getInstance().notifyOrderStatusChange(getActivity(), mOrder, false);//发起通知
				NotificationHelper.cancelAllOrdernotify(getActivity());
			}
		});
		
	}

	protected void giveUpOrder() {
		// Here mOrder is not replaced. The host is finished first, and the broadcast uses the
		// order from the callback.
		OrderOptiosUtil.giveUpOrder((BasicActivity) getActivity(), mOrder, new OnOrderGiveUpListener() {
			
			@Override
			public void onOrderGiveUp(OrderBean order) {
				getActivity().finish();
				toast("订单已取消");
				DBApi.getInstance().notifyOrderStatusChange(getActivity(), order, false);//发起通知
				NotificationHelper.cancelAllOrdernotify(getActivity());
			}
		});
	}

	protected void confirmGoodsArrived() {
		// Rejection returns the order to the driver. Acceptance leaves mOrder unchanged and goes
		// straight to choosing a payment route.
		OrderOptiosUtil.confirmAmount((BasicActivity) getActivity(), mOrder, new OnAmountConfirmListener() {
			
			@Override
			public void onAmountReject(OrderBean order) {
				mOrder = order;
				initViews();
				toast("发送成功，等待司机重新确认运费信息");
				DBApi.getInstance().notifyOrderStatusChange(getActivity(), mOrder, false);//发起通知
				NotificationHelper.cancelAllOrdernotify(getActivity());
			}
			
			@Override
			public void onAmountAccept(OrderBean order) {
				payForMoney();
			}
		});		
	}
	
	protected void contactDriver(View view) {
		// Places the popup by the clicked view's screen position. When the view's top is below
		// half the device height, the popup opens above it with the downward-pointing background;
		// otherwise it opens just below the view. For example, on a 1920-pixel screen a button at
		// y 1500 is past 960, so the popup is shown at 1500 minus the popup height. The cast
		// requires the host to be OrderDetailActivity.
		if(mContactPopupWindow==null)
			createContactPopupWindow();
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		int deviceHeight = ((OrderDetailActivity)getActivity()).getDeviceHeight();
		if(loc[1]>deviceHeight/2){
			mContactPopupWindow.setAnimationStyle(R.style.anim_popup_comment_right_bottom);
			viewPop.setBackgroundResource(R.drawable.pop);
			mContactPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY,loc[0], loc[1]-mContactPopupWindow.getHeight());
		}else{
			mContactPopupWindow.setAnimationStyle(R.style.anim_popup_comment);
			viewPop.setBackgroundResource(R.drawable.pop_up);
			mContactPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY,loc[0], loc[1]+view.getHeight());
		}
	}
	
	private View viewPop;
	@SuppressLint("InflateParams")
	private void createContactPopupWindow() {
		// The size is fixed at 120×72 dp converted to pixels, and contactDriver uses that height
		// for its placement.
		viewPop = getActivity().getLayoutInflater().inflate(R.layout.contact_popup, null);
		int width = CurstomUtils.getInstance().dip2px(getActivity(), 120);
		int height = CurstomUtils.getInstance().dip2px(getActivity(), 72);
		mContactPopupWindow = new PopupWindow(viewPop, width, height, false);
		viewPop.findViewById(R.id.popu_send_msg).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContactPopupWindow.dismiss();
				// Opens a chat with the driver's chat id and chatType 1.
				startActivity(new Intent(getActivity(),ChatActivity.class).putExtra("chatType",1).putExtra("userId", mOrder.getOrderDriverEmuid()));
			}
		});
		
		viewPop.findViewById(R.id.popu_call).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContactPopupWindow.dismiss();
				// ACTION_DIAL only fills the dialer with the number, and the user must still press
				// call.
				String number = mOrder.getOrderDriverMobile();
				Intent intent = new Intent();
				intent.setData(Uri.parse("tel:" + number));
				intent.setAction(Intent.ACTION_DIAL);
				startActivity(intent);
			}
		});
		// Being focusable and outside-touchable, with a background drawable set, lets a touch
		// outside the popup close it. update applies these flags to the window.
		mContactPopupWindow.setOutsideTouchable(true);
		mContactPopupWindow.setFocusable(true);
		mContactPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mContactPopupWindow.update();
	}
	
	protected void commentOrder() {
		// Request code 0 is shared with the Alipay screen, so onActivityResult tells the two
		// results apart only by their result codes.
		startActivityForResult(new Intent(getActivity(),CommentDriverActivity.class).putExtra("Data", mOrder), 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK with data marks the order as commented, and the redraw turns the comment
		// button into the disabled label.
		if(data!=null && resultCode==Activity.RESULT_OK){
			mOrder.setComment(true);
			initViews();
		}
		// Result code 2 with data sends acceptAmount for the current order. The progress dialog
		// cannot be dismissed by an outside touch and stays up until the callback runs.
		if(data != null && resultCode == 2){ //签收
			final ProgressDialog dialog = new ProgressDialog(getActivity());
			dialog.setCanceledOnTouchOutside(false);
			dialog.setMessage("正请求中...");
			dialog.show();
			Api.getInstance().acceptAmount(mOrder.getOrderId(), mOrder.getRec(), "2", new VolleyCallBack<OrderBean>(OrderBean.class, 0) {
				
				@Override
				public void onCallBack(JsonUtils.Result<OrderBean> result) {
					dialog.dismiss();
					// Only this error code counts as success. Any other code shows result.errorMsg
					// and keeps the old mOrder.
					if(result.errorCode==5596791){
						mOrder = (OrderBean)result.getData();
						initViews();
						toast("货物签收成功");
						DBApi.getInstance().notifyOrderStatusChange(getActivity(), mOrder, false);//发起通知
						NotificationHelper.cancelAllOrdernotify(getActivity());
					}else{
						toast(result.errorMsg);
					}
				}
			});
		}
	}

	protected void deleteOrder() {
		// After deletion the host is finished, and the broadcast passes true as its third
		// argument, unlike the other calls in this class.
		OrderOptiosUtil.deleteOrder((BasicActivity) getActivity(), mOrder, new OnOrderDeleteListener() {
			
			@Override
			public void onOrderDelete() {
				getActivity().finish();
				toast("订单已删除");
				DBApi.getInstance().notifyOrderStatusChange(getActivity(), mOrder, true);//发起通知
				NotificationHelper.cancelAllOrdernotify(getActivity());
			}
		});
	}
	
	/**
	 * Measured in seconds, the same unit as the elapsed counter and the clock difference computed
	 * in initViews.
	 */
	private final int ORDER_DEPRECATED_DURATION = 30*60; //废弃时长：30分钟
	/**
	 * Written by initViews and by each timer tick. A fresh redraw overwrites it with the value
	 * taken from the clock.
	 */
	private long elapsedSeconds = 0;
	/**
	 * For team orders, divides the order weight by a per-car figure chosen by goods type and
	 * rounds up to a whole number of cars. The result is returned as a string for the car-count
	 * row.
	 */
	private String getCarNumber(){
		String carNum = "";
		if(mOrder.isTeam()){
			double real = Double.valueOf(mOrder.getOrderWeight());
			int num;
			if(mOrder.isHeavyGoodsType()){
				// Rounded up: 50 / 38 = 1.32 gives 2, and 38 gives 1.
				num = (int) Math.ceil(real/38.0);//向上取整
				carNum +=num;
			}else{
				// Same ceiling for non-heavy goods with divisor 75: 100 / 75 = 1.33 gives 2.
				num = (int) Math.ceil(real/75.0);//向上取整
				carNum +=num;
			}
		}else{
			carNum = "1";//个人车永远都是1
		}
		return carNum;
	}
	
}
