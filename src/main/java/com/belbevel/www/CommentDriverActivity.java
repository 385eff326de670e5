/*
 * Shows a finished order's driver, route, amount and delivery-to-signing time, then collects three
 * star ratings and a text comment and submits them. initData reads the OrderBean from the "Data"
 * extra, and initViews fills the screen from it, so initData has to run first. The three score
 * fields start at 5.0, matching initStar selecting all five stars in each row. Star taps update
 * the score fields, and submitComment sends them with the trimmed comment. On success it publishes
 * the returned order through DBApi and finishes with RESULT_OK.
 */
package com.belbevel.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.OrderBean;

public class CommentDriverActivity extends BasicActivity {

	private ImageView mDriverhead;
	private TextView mDriverName;
	private TextView mDriverMobile;
	private TextView mStartCity;
	private TextView mStopCity;
	private TextView mAmountView;
	private TextView mTimeView;
	private LinearLayout mServiceRatingView;
	private LinearLayout mSpeedRatingView;
	private LinearLayout mPriceRatingView;
	private EditText mCommentView;

	private OrderBean mOrder;
	/**
	 * Scores hold a star count from 1 to 5 and stay at 5.0 unless the user taps a star in that
	 * row.
	 */
	double attitudeScore = 5.0;
	double speedScore = 5.0;
	double priceScore = 5.0;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_comment_driver;
	}

	@Override
	protected void findViews() {// 查找控件
		mDriverhead = ((ImageView) findViewById(R.id.iv_driver_head));
		mDriverName = ((TextView) findViewById(R.id.tv_driver_name));
		mDriverMobile = ((TextView) findViewById(R.id.tv_driver_mobile));
		mStartCity = ((TextView) findViewById(R.id.tv_start_city));
		mStopCity = ((TextView) findViewById(R.id.tv_stop_city));
		mAmountView = ((TextView) findViewById(R.id.tv_fee));
		mTimeView = ((TextView) findViewById(R.id.tv_time));

		mServiceRatingView = (LinearLayout) findViewById(R.id.rb_service);
		mSpeedRatingView = (LinearLayout) findViewById(R.id.rb_speed);
		mPriceRatingView = (LinearLayout) findViewById(R.id.rb_price);
		mCommentView = (EditText) findViewById(R.id.et_comment);

		// Registers the comment field with the base activity, which hideInputSoft later relies on
		// to close the keyboard.
		addEditText(mCommentView);
	}

	@Override
	protected void initData() {// 初始化数据 getIntent
		mOrder = getIntent().getParcelableExtra("Data");
	}

	@Override
	protected void initViews() {// 初始化
		// load driver head
		String url = mOrder.getOrderDriverLogo();
		UILUtils.loadImg(url, mDriverhead, R.drawable.icon_default_driver_head);
		// set text
		mDriverName.setText(mOrder.getOrderDriverName());
		mDriverMobile.setText(mOrder.getOrderDriverMobile());
		mStartCity.setText(mOrder.getSrcAddressCity());
		mStopCity.setText(mOrder.getDesAddressCity());
		mAmountView.setText(mOrder.getOrderAmount());
		mTimeView.setText(getPassTime());
		// set listener
		findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitComment();
			}
		});
		// set star evaluate listener
		initStar(mServiceRatingView);
		initStar(mSpeedRatingView);
		initStar(mPriceRatingView);
		// Each rating row must have at least five children; getChildAt returns null past the end,
		// and setting a listener on it would then fail.
		for (int i = 0; i < 5; i++) {
			View child = mServiceRatingView.getChildAt(i);
			final int index = i;
			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The stored score is one more than the child index, so tapping the third star
					// (index 2) stores 3 and selects stars 0 to 2.
					attitudeScore = index + 1;
					setSelectedStar(mServiceRatingView, index);
				}
			});
		}
		for (int i = 0; i < 5; i++) {
			View child = mSpeedRatingView.getChildAt(i);
			final int index = i;
			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					speedScore = index + 1;
					setSelectedStar(mSpeedRatingView, index);
				}
			});
		}
		for (int i = 0; i < 5; i++) {
			View child = mPriceRatingView.getChildAt(i);
			final int index = i;
			child.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					priceScore = index + 1;
					setSelectedStar(mPriceRatingView, index);
				}
			});
		}

	}

	/**
	 * Selects all five stars so the display matches the default score of 5.0.
	 */
	private void initStar(LinearLayout parent) {
		for (int i = 0; i < 5; i++) {
			parent.getChildAt(i).setSelected(true);
		}
	}

	/**
	 * Selects every star up to and including index and clears the rest, so lowering a rating also
	 * clears the higher stars.
	 */
	protected void setSelectedStar(LinearLayout parent, int index) {
		for (int i = 0; i < 5; i++) {
			parent.getChildAt(i).setSelected((i <= index));
		}
	}

	protected void submitComment() {// 提交评论
		final String comment = mCommentView.getText().toString().trim();
		// A blank or whitespace-only comment shows a prompt and sends no request.
		if (comment.length() == 0) {
			toast("请输入评价内容");
		} else {
			final ProgressDialog pd = new ProgressDialog(this);
			// The dialog cannot be dismissed by an outside touch, which keeps the screen blocked
			// until the request answers.
			pd.setCanceledOnTouchOutside(false);
			pd.setMessage("提交评论中...");
			pd.show();

			// The argument order is price, attitude, then speed; swapping them would file each
			// score under the wrong category.
			Api.getInstance().addOrderComment(mOrder.getOrderId(), comment,
					priceScore, attitudeScore, speedScore,
					new VolleyCallBack<OrderBean>(OrderBean.class, VolleyCallBack.OBJ) {

						@Override
						public void onCallBack(JsonUtils.Result<OrderBean> result) {
							// The dialog is dismissed before the result is checked, so it closes
							// on failure as well as success.
							pd.dismiss();
							hideInputSoft();
							if (result.errorCode == JsonUtils.Result.OK) {
								toast("评价成功");
								// Passes the order returned by the server, not the one from the
								// intent, so listeners receive its updated status.
								DBApi.getInstance().notifyOrderStatusChange(
										getApplicationContext(),
										result.getData(), false);
								// RESULT_OK tells the calling screen that the comment was saved.
								setResult(RESULT_OK, new Intent());
								finish();
							} else {
								toast(result.errorMsg);
							}
						}
					});
		}
	}

	/**
	 * 计算从发货到签收所用的时间，格式为 X天Y小时
	 */
	private String getPassTime() {
		String deliverTime = mOrder.getDeliveryTime();
		String signTime = mOrder.getSignTime();
		// Drops the first six and last two characters and parses what remains as epoch
		// milliseconds. A null field, a string shorter than eight characters or a non-numeric
		// remainder throws before anything is shown.
		deliverTime = deliverTime.substring(6, deliverTime.length() - 2);
		long sourceTime = Long.valueOf(deliverTime);
		signTime = signTime.substring(6, signTime.length() - 2);
		long destTime = Long.valueOf(signTime);
		// Whole hours, truncated. For example, 93,600,000 ms gives 26 hours, shown as "1天2小时".
		int hours = (int) ((destTime - sourceTime) / 1000 / 3600);
		int day = hours / 24;
		int hour = hours % 24;
		return day + "天" + hour + "小时";
	}
}
