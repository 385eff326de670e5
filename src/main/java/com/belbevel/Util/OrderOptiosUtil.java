/*
 * Static helpers that put an order action in front of the user as a dialog, send the matching
 * request through Api, and pass the OrderBean the server returns to a listener supplied by the
 * caller. Most methods follow the same path: inflate a layout or build a MaterialDialog, wire its
 * buttons, show a ProgressDialog while the request runs, then either hand the result data to the
 * listener or toast the server's errorMsg. The weight, amount and driver-cancel dialogs keep their
 * accept-or-reject mode only in the cancel button's text, and both click handlers read it. Each
 * call keeps its dialog state in final locals captured by anonymous listeners, so calls share no
 * state.
 */
package com.belbevel.Util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.belbevel.www.R;
import com.garvito.www.bean.OrderBean;

/**
 * Suppresses the lint warning for inflating with a null parent, which every custom dialog layout
 * here does because the dialog supplies the window.
 */
@SuppressLint("InflateParams")
/**
 * 订单点击操作工具类
 */
public class OrderOptiosUtil {
	
	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private OrderOptiosUtil() {
	}
	
	/**
	 * 确认重量，定义接受与拒绝回调接口
	 * @param activity
	 * @param bean
	 * @param l
	 */
	public static void confirmWeight(final BasicActivity activity,final OrderBean bean,final OnWeightConfirmListener l) {
		View view = activity.getLayoutInflater().inflate(R.layout.layout_confirm_weight, null);
		final MaterialDialog dialog = new MaterialDialog.Builder(activity).customView(view, false).build();
		// The window animation is set before show() so that the opening transition already uses
		// it.
		dialog.getWindow().setWindowAnimations(R.style.dialog_three);
		dialog.show();
		final EditText reasonText = (EditText) view.findViewById(R.id.et_reason);
		// Moves the cursor past any text the layout prefills in the reason box.
		reasonText.setSelection(reasonText.getText().toString().length());
		final TextView confirmBtn = (TextView) view.findViewById(R.id.tv_confirm);
		final TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
		TextView goodsNameTextView = (TextView) view.findViewById(R.id.tv_goods_name);
		TextView goodsTypeTextView =(TextView) view.findViewById(R.id.tv_goods_type);
		TextView goodsPriceUnitTextView =(TextView) view.findViewById(R.id.tv_lineprice);
		TextView orignalTextView = (TextView) view.findViewById(R.id.tv_or_label);
		TextView realTextView = (TextView) view.findViewById(R.id.tv_real_label);
		TextView realUnitLabelTextView = (TextView) view.findViewById(R.id.tv_unit_label);
		TextView weightTextView = (TextView) view.findViewById(R.id.tv_weight);
		TextView totalWeightTextView =(TextView) view.findViewById(R.id.tv_real_weight);
		TextView exceptAmountText =(TextView) view.findViewById(R.id.tv_except_amount);
		TextView amountText =(TextView) view.findViewById(R.id.tv_amount);
		
		// Strikes through the estimated weight and estimated amount so they read as replaced by
		// the actual values beside them. The flag is added to the paint's own flags.
		TextPaint paint = weightTextView.getPaint();
		paint.setFlags(paint.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		TextPaint paint2 = exceptAmountText.getPaint();
		paint2.setFlags(paint2.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		
		// The goods type picks every unit and label below. For example, a heavy order with weight
		// 12 shows "12吨", and a light one shows "12m³".
		boolean isHeavy = bean.isHeavyGoodsType();
		goodsNameTextView.setText(bean.getGoodsName());
		goodsTypeTextView.setText(isHeavy?"重货":"轻货");
		String unit = isHeavy?"吨":"m³";
		weightTextView.setText(bean.getWeight()+unit);
		totalWeightTextView.setText(bean.getTotalWeight()+unit);
		orignalTextView.setText(isHeavy?"预计重量":"预计体积");
		realTextView.setText(isHeavy?"实际重量":"实际体积");
		
		// Whole-vehicle pricing shows the order's full price. Otherwise the per-ton or per-m³ line
		// price is shown with a matching label.
		if (bean.isMeasureByHoldCar()) {
			realUnitLabelTextView.setText("整车报价");
			goodsPriceUnitTextView.setText("¥"+bean.getOrderFullPrice());
		}else {
			realUnitLabelTextView.setText(isHeavy?"每吨报价":"每m³报价");
			goodsPriceUnitTextView.setText("¥"+bean.getLinePrice());
			}
		
		// The estimated amount, struck through above, sits beside the actual order amount so the
		// two can be compared.
		exceptAmountText.setText(bean.getExceptAmount());
		amountText.setText(bean.getOrderAmount());
		
		// Toggles between accept mode (reason hidden, buttons "不接受" and "确认") and reject mode
		// (reason shown, buttons "取消" and "发送"). The mode is stored only in this button's text,
		// and the layout's initial label decides which branch the first click takes.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Any text other than "不接受" counts as reject mode, so a click here returns to
				// accept mode.
				if (!cancelBtn.getText().toString().equals("不接受")) {
					reasonText.setVisibility(View.GONE);
					cancelBtn.setText("不接受");
					confirmBtn.setText("确认");
				}else {
					reasonText.setVisibility(View.VISIBLE);
					cancelBtn.setText("取消");
					confirmBtn.setText("发送");
				}
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The cancel button reading "不接受" means accept mode, so confirming accepts the
				// driver's weight without asking for a reason.
				if (cancelBtn.getText().toString().equals("不接受")) {
					// The dialog is closed before the request, so the progress dialog is the only
					// thing on screen while it runs.
					dialog.dismiss();
					final ProgressDialog progress = new ProgressDialog(activity);
					// Stops a tap outside from hiding the progress dialog while the request is
					// pending.
					progress.setCanceledOnTouchOutside(false);
					progress.setMessage("正请求中...");
					progress.show();
					Api.getInstance().acceptDriverWeight(bean.getOrderId(),bean.getRec(),new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {
						@Override
						public void onCallBack(JsonUtils.Result<OrderBean> result) {
							progress.dismiss();
							if (result.errorCode == JsonUtils.Result.OK) {
								// A null listener is allowed here; the accepted order is then
								// simply not reported.
								if (l != null) {
									l.onWeightAccept(result.getData());
								}
							}else {
								activity.toast(result.errorMsg);
							}
						}
					});
				}else {
					// Reject mode requires a non-blank reason after trimming. A reason of only
					// spaces is refused with a toast, and the dialog stays open.
					String reason = reasonText.getText().toString().trim();
					if(reason.length() == 0){
						activity.toast("请输入不同意的理由");
					}else{
						 dialog.dismiss();
						 final ProgressDialog progress = new ProgressDialog(activity);
						 progress.setCanceledOnTouchOutside(false);
						 progress.setMessage("正请求中...");
						 progress.show() ;
						 // Sends the reason along with the order id and rec, and reports the
						 // updated order through onWeightReject.
						 Api.getInstance().donotAcceptDriverWeight(bean.getOrderId(), bean.getRec(), reason, new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {
							 
							@Override
							public void onCallBack(JsonUtils.Result<OrderBean> result) {
								progress.dismiss();
								if (result.errorCode == JsonUtils.Result.OK) {
									if (l != null) {
										l.onWeightReject(result.getData());
									}
								}else {
									activity.toast(result.errorMsg);
								}
							}
						});
					}
					
				}
			}
		});
	}
	
	
	/**
	 * 确认运费
	 * @param activity
	 * @param bean
	 * @param l
	 */
	public static void confirmAmount(final BasicActivity activity,final OrderBean bean,final OnAmountConfirmListener l){
		// Uses the same two-mode button scheme as confirmWeight, but only the reject path calls
		// the server.
		View view = activity.getLayoutInflater().inflate(R.layout.layout_confirm_amount, null);
		final MaterialDialog dialog = new MaterialDialog.Builder(activity).customView(view, false).build();
		dialog.getWindow().setWindowAnimations(R.style.dialog_three);
		dialog.show();
		final EditText reasonText = (EditText) view.findViewById(R.id.et_reason);
		reasonText.setSelection(reasonText.getText().toString().length());
		final TextView confirmBtn = (TextView) view.findViewById(R.id.tv_confirm);
		final TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
		TextView goodsNameTextView = (TextView) view.findViewById(R.id.tv_goods_name);
		TextView goodsTypeTextView =(TextView) view.findViewById(R.id.tv_goods_type);
		TextView goodsPriceUnitTextView =(TextView) view.findViewById(R.id.tv_lineprice);
		TextView realTextView = (TextView) view.findViewById(R.id.tv_real_label);
		TextView realUnitLabelTextView = (TextView) view.findViewById(R.id.tv_unit_label);
		TextView totalWeightTextView =(TextView) view.findViewById(R.id.tv_real_weight);
		TextView amountRealTextView =(TextView) view.findViewById(R.id.tv_amount_real);
		TextView amountDriverRealTextView =(TextView) view.findViewById(R.id.tv_driver_amount_real);
		
		boolean isHeavy = bean.isHeavyGoodsType();
		goodsNameTextView.setText(bean.getGoodsName());
		goodsTypeTextView.setText(isHeavy?"重货":"轻货");
		String unit = isHeavy?"吨":"m³";
		totalWeightTextView.setText(bean.getTotalWeight()+unit);
		realTextView.setText(isHeavy?"货物重量":"货物体积");
		
		if (bean.isMeasureByHoldCar()) {
			realUnitLabelTextView.setText("整车报价");
			goodsPriceUnitTextView.setText("¥"+bean.getOrderFullPrice());
		}else {
			realUnitLabelTextView.setText(isHeavy?"每吨报价":"每m³报价");
			goodsPriceUnitTextView.setText("¥"+bean.getLinePrice());
			}
		amountRealTextView.setText(bean.getOrderAmount());
		// The driver's total is prefixed with "¥" here, while the order amount above is shown as
		// returned.
		amountDriverRealTextView.setText("¥"+bean.getTotalAmount());
		// Same toggle as in confirmWeight: "不接受" marks accept mode, and any other text marks
		// reject mode.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!cancelBtn.getText().toString().equals("不接受")) {
					reasonText.setVisibility(View.GONE);
					cancelBtn.setText("不接受");
					confirmBtn.setText("确认");
				}else {
					reasonText.setVisibility(View.VISIBLE);
					cancelBtn.setText("取消");
					confirmBtn.setText("发送");
				}
			}
		});
		
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (cancelBtn.getText().toString().equals("不接受")) {
					// Switches to a different window animation just before dismissal, so accepting
					// closes with the dialog_one transition.
					dialog.getWindow().setWindowAnimations(R.style.dialog_one);
					dialog.dismiss();
					// Accepting makes no request and passes the original bean, unchanged, to
					// onAmountAccept.
					l.onAmountAccept(bean);
				}else {
					String reason = reasonText.getText().toString().trim();
					if(reason.length() == 0){
						activity.toast("请输入不同意的理由");
					}else{
						 dialog.dismiss();
						 final ProgressDialog progress = new ProgressDialog(activity);
						 progress.setCanceledOnTouchOutside(false);
						 progress.setMessage("正请求中...");
						 progress.show() ;
						 // On success the listener receives the server's updated order, not the
						 // bean passed in.
						 Api.getInstance().rejectAmount(bean.getOrderId(), bean.getRec(), reason, new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {
							@Override
							public void onCallBack(JsonUtils.Result<OrderBean> result) {
								progress.dismiss();
								if (result.errorCode == JsonUtils.Result.OK) {
									l.onAmountReject(result.getData());
								}else {
									activity.toast(result.errorMsg);
								}
							}
						});
					}
				}
			}
			});
	}
	
	
	/**
	 * 放弃订单
	 * @param activity
	 * @param bean
	 * @param l
	 */
	public static void giveUpOrder(final BasicActivity activity,final OrderBean bean,final OnOrderGiveUpListener l){
		// No confirmation is asked: the progress dialog appears and the request is sent at once.
		final ProgressDialog pd = new ProgressDialog(activity);
		pd.setMessage("正在取消订单...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		Api.getInstance().giveUpOrder(bean.getOrderId(), bean.getRec(), new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {
			
			@Override
			public void onCallBack(JsonUtils.Result<OrderBean> result) {
				// The progress dialog is dismissed only after the listener or the toast has run.
				if (result.errorCode == JsonUtils.Result.OK) {
					l.onOrderGiveUp(result.getData());
				}else {
					activity.toast(result.errorMsg);
				}
				pd.dismiss();
			}
		});
	}
	
	
	/**
	 * 申请取消订单
	 * @param activity
	 * @param bean
	 * @param l
	 */
	public static void applyCancelOrder(final BasicActivity activity,final OrderBean bean,final OnOrderApplyCancelListener l){
		View view = activity.getLayoutInflater().inflate(R.layout.layout_apply_cancel_order, null);
		final MaterialDialog dialog = new MaterialDialog.Builder(activity).customView(view, false).build();
		// The reason field is read when confirm is pressed, not when the dialog is built.
		final EditText reasonEdit = (EditText) view.findViewById(R.id.et_reason);
		dialog.show();
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String reason = reasonEdit.getText().toString().trim();
				// A blank or whitespace-only reason keeps the dialog open and only shows a toast.
				if (reason.length() == 0) {
					activity.toast("请输入申请理由");
				}else{
					dialog.dismiss();
					final ProgressDialog pd = new ProgressDialog(activity);
					pd.setMessage("正在取消订单...");
					pd.setCanceledOnTouchOutside(false);
					pd.show();
					// The reason is passed before rec in this call, unlike the reject calls above
					// where rec comes first.
					Api.getInstance().applyCancelOrder(bean.getOrderId(), reason, bean.getRec(), new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {
						
						@Override
						public void onCallBack(JsonUtils.Result<OrderBean> result) {
							if (result.errorCode == JsonUtils.Result.OK) {
								// After the listener, the user is told the request awaits the
								// driver's confirmation, and every order notification is cleared
								// through NotificationHelper.
								l.onOrderApplyCancel(result.getData());
								activity.toast("请求已发送,等待司机确认");
								NotificationHelper.cancelAllOrdernotify(activity);
							}else {
								activity.toast(result.errorMsg);
							}
							pd.dismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * 删除订单
	 * @param activity
	 * @param bean
	 * @param l
	 */
	public static void deleteOrder(final BasicActivity activity,final OrderBean bean,final OnOrderDeleteListener l){
		// A plain confirm dialog. Only the positive button sends a request; "取消" attaches no
		// callback of its own.
		new MaterialDialog.Builder(activity)
		.title("提示")
		.content("确定删除该订单吗")
		.positiveColorRes(R.color.base_blue)
		.positiveText("确定")
		.neutralText("取消")
		.callback(new MaterialDialog.ButtonCallback() {
		@Override
		public void onPositive(MaterialDialog dialog) {
			final ProgressDialog progress = new ProgressDialog(activity);
			progress.setCanceledOnTouchOutside(false);
			progress.setMessage("删除订单中...");
			progress.show();
			// Delete returns no data, so the callback is typed to Void and the listener receives
			// no order.
			Api.getInstance().deleteOrder(bean.getOrderId(),bean.getRec(),new VolleyCallBack<Void>(Void.class) {
				@Override
				public void onCallBack(JsonUtils.Result<Void> result) {
					if (result.errorCode == JsonUtils.Result.OK) {
						l.onOrderDelete();
					}else {
						activity.toast(result.errorMsg);
					}
					progress.dismiss();
				}
			});
		}
		}).show();
	}

	/**
	 * 订单支付
	 * @param activity
	 * @param bean
	 * @param l
	 */
	public static void payForMoney(final BasicActivity activity,final OrderBean bean,final OnOrderPayListener l){
		View view = activity.getLayoutInflater().inflate(R.layout.layout_offline_or_online, null);
		// cancelable(false) keeps back presses and outside taps from closing it; only the cancel
		// or confirm button does.
		final MaterialDialog dialog = new MaterialDialog.Builder(activity).customView(view, false).cancelable(false).build();
		dialog.getWindow().setWindowAnimations(R.style.dialog_two);
		final View offlineBtn = view.findViewById(R.id.rl_isoffline);
		final View onlineBtn = view.findViewById(R.id.rl_isonline);
		final View weiXinBtn = view.findViewById(R.id.rl_isWeixin);
		// Offline payment is preselected. Each option's click selects itself and clears the other
		// two, so exactly one option is always selected.
		offlineBtn.setSelected(true);
		offlineBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				offlineBtn.setSelected(true);
				onlineBtn.setSelected(false);
				weiXinBtn.setSelected(false);
			}
		});
		onlineBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				offlineBtn.setSelected(false);
				onlineBtn.setSelected(true);
				weiXinBtn.setSelected(false);
			}
		});
		
		weiXinBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				offlineBtn.setSelected(false);
				onlineBtn.setSelected(false);
				weiXinBtn.setSelected(true);
			}
		});
		
		view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The offline choice goes to the server through acceptAmount with "1" as its third
				// argument. The two online choices only notify the listener and leave the payment
				// to the caller.
				if (offlineBtn.isSelected()) {
					dialog.dismiss();
					final ProgressDialog progress = new ProgressDialog(activity);
					progress.setCanceledOnTouchOutside(false);
					progress.setMessage("正请求中...");
					progress.show();
					Api.getInstance().acceptAmount(bean.getOrderId(), bean.getRec(), "1", new VolleyCallBack<OrderBean>(OrderBean.class, 0) {
						
						@Override
						public void onCallBack(JsonUtils.Result<OrderBean> result) {
							progress.dismiss();
							// Only this exact code leads to onOffLinePay; any other result is
							// shown as the server's error message.
							if (result.errorCode == 5596791) {
								l.onOffLinePay(result.getData());
							}else {
								activity.toast(result.errorMsg);
							}
						}
					});
				}else {
					// Since offline was handled above and exactly one option is selected, anything
					// that is not WeChat here is the online (Ali) option.
					if (weiXinBtn.isSelected()) {
						l.onWeiXinPay();
						dialog.dismiss();
					}else {
						
						dialog.dismiss();
						l.onAliPay();
					}
				}
			}
		});
		view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		
	}
	
	/**
	 * Lets the user answer a driver's request to cancel. The dialog shows the driver's name and
	 * reason, and offers agree or refuse using the same button-text mode scheme.
	 */
	public static void recieveDriverApplyCancelOrder(final BasicActivity activity,final OrderBean orderBean,final OnOrderApplyOptionListener l){
		View view = activity.getLayoutInflater().inflate(R.layout.layout_driver_apply_cancel_order, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title.setText(orderBean.getOrderDriverName()+"请求取消订单");
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		tv_content.setText("申请理由:"+orderBean.getReason());
		final MaterialDialog dialog = new MaterialDialog.Builder(activity).customView(view, false).build();
		final TextView cancelBtn = (TextView) view.findViewById(R.id.tv_cancel);
		final TextView confirmBtn = (TextView) view.findViewById(R.id.tv_confirm);
		
		final EditText reasonText=(EditText) view.findViewById(R.id.et_reason);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Here the accept-mode label is "拒绝". When the button shows it, the confirm button
				// agrees to the driver's request.
				if (!cancelBtn.getText().toString().equals("拒绝")) {
					reasonText.setVisibility(View.GONE);
					cancelBtn.setText("拒绝");
					confirmBtn.setText("确认");
				}else {
					reasonText.setVisibility(View.VISIBLE);
					cancelBtn.setText("取消");
					confirmBtn.setText("发送");
				}
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String btnText = cancelBtn.getText().toString();
				// The progress dialog is built on every click but shown only when a request is
				// actually sent. A blank refusal reason never shows it.
				final ProgressDialog progress = new ProgressDialog(activity);
				progress.setCanceledOnTouchOutside(false);
				progress.setMessage("正请求中...");
				if (btnText.equals("拒绝")) {
					dialog.dismiss();
					progress.show();
					Api.getInstance().agreeDriverApply(orderBean.getOrderId(), orderBean.getRec(), new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {

						@Override
						public void onCallBack(JsonUtils.Result<OrderBean> result) {
							progress.dismiss();
							if (result.errorCode == JsonUtils.Result.OK) {
								l.onOrderApplyAccecp(result.getData());
							}else {
								activity.toast(result.errorMsg);
							}
						}
					});
				}else {
					String reason = reasonText.getText().toString().trim();
					if (reason.length() == 0) {
						activity.toast("请输入拒绝理由");
					}else{
						dialog.dismiss();
						progress.show();
						// As in applyCancelOrder, the reason comes before rec in this call.
						Api.getInstance().refuseDriverApply(orderBean.getOrderId(), reason, orderBean.getRec(), new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {

							@Override
							public void onCallBack(JsonUtils.Result<OrderBean> result) {
								progress.dismiss();
								if (result.errorCode == JsonUtils.Result.OK) {
									l.onOrderApplyReject(result.getData());
								}else {
									activity.toast(result.errorMsg);
								}
							}
						});
					}
				}
			}
		});
		dialog.show();
	}
	
	
	/**
	 * Reports the fee decision. Accept receives the bean that was shown, and reject receives the
	 * server's updated order.
	 */
	public interface OnAmountConfirmListener{
		public void onAmountAccept(OrderBean bean);
		public void onAmountReject(OrderBean bean);
	}
	
	/**
	 * Both callbacks receive the order as the server returned it after the weight decision.
	 */
	public interface OnWeightConfirmListener{
		public void onWeightAccept(OrderBean bean);
		public void onWeightReject(OrderBean bean);
	}
	/**
	 * Called only when giving up the order succeeds, with the server's updated order.
	 */
	public interface OnOrderGiveUpListener{
		public void onOrderGiveUp(OrderBean bean);
	}
	
	/**
	 * Called on success before the notifications are cleared.
	 */
	public interface OnOrderApplyCancelListener{
		public void onOrderApplyCancel(OrderBean bean);
	}
	
	/**
	 * Has no argument because the delete call returns no order data.
	 */
	public interface OnOrderDeleteListener{
		public void onOrderDelete();
	}
	
	/**
	 * Only onOffLinePay carries an order; the online choices need the caller to start payment
	 * itself.
	 */
	public interface OnOrderPayListener{
		public void onOffLinePay(OrderBean bean);
		public void onAliPay();
		public void onWeiXinPay();
	}
	
	/**
	 * 接收到司机请求取消订单
	 *
	 */
	public interface OnOrderApplyOptionListener{
		/**
		 * Accept and reject each receive the server's updated order after the driver's request has
		 * been answered.
		 */
		public void onOrderApplyAccecp(OrderBean bean);
		public void onOrderApplyReject(OrderBean bean);
	} 
		
}
