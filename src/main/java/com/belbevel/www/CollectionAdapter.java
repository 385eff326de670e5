/*
 * Binds a list of collected entries, each either an office (team) or a single driver, to one of
 * two row layouts, and wires each row's chat, dial and un-collect actions. getItemViewType picks
 * the layout from isTeam, and getView fills the matching row from the same DriverCompatBean,
 * shared by both layouts. Three constructor flags shape every row: whether the like icon and its
 * right padding appear, whether the tag shows, and whether a straight-line distance from the
 * stored device location is shown. The un-collect tap is handed to the subclass through
 * weathorDelete.
 */
package com.belbevel.www;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.elrolix.www.api.DBApi;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.garvito.www.bean.DriverCompatBean;
import com.garvito.www.hx.activity.ChatActivity;
import com.garvito.www.hx.helper.DemoHXSDKHelper;

import java.util.List;

/**
 * Abstract only because weathorDelete is left to subclasses, which decide what removing a
 * collected entry does.
 */
public abstract class CollectionAdapter extends BaseAdapter {

	private Context context;
	private List<DriverCompatBean> drivers;
	private boolean isColletionMode = true;
	private boolean showTag = true;
	private boolean showDistance;

	/**
	 * Right padding in pixels, converted from 40 dp once at construction. It is applied to the
	 * distance view's parent only in collection mode.
	 */
	private int rightPadding;

	/**
	 * The list is kept by reference, not copied, so any change a caller makes to it must be
	 * followed by notifyDataSetChanged before the list reads it again.
	 */
	public CollectionAdapter(List<DriverCompatBean> drivers, Context context,
			boolean showTag, boolean isColletionMode, boolean showDistance) {
		rightPadding = CurstomUtils.getInstance().dip2px(context, 40);
		this.drivers = drivers;
		this.context = context;
		this.showTag = showTag;
		this.isColletionMode = isColletionMode;
		this.showDistance = showDistance;
	}

	@Override
	public int getCount() {
		return drivers.size();
	}

	@Override
	public DriverCompatBean getItem(int position) {
		return drivers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two row types (0 office, 1 driver) let the list recycle a convertView only into a row of
		// the same layout, so the ids looked up below always exist in the reused view.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must return only 0 or 1, matching getViewTypeCount, or the list's recycler fails.
		if (drivers.get(position).isTeam()) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final DriverCompatBean driver = getItem(position);
		// Office rows show an address instead of vehicle details, and use the office's name rather
		// than the user name as the title.
		if (getItemViewType(position) == 0) {
			// A non-null view here is a recycled office row, so it is filled again rather than
			// inflated.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.list_item_colletion_office, parent, false);
			}
			View tv_contact_by_chat = ViewHolderUtils.get(view,
					R.id.tv_contact_by_chat);
			View tv_number = ViewHolderUtils.get(view, R.id.tv_number);
			TextView tv_address = ViewHolderUtils.get(view, R.id.tv_address);
			TextView tv_access = ViewHolderUtils.get(view, R.id.tv_access);
			RatingBar rb_assess = ViewHolderUtils
					.get(view, R.id.rb_assess);
			TextView tv_driver_name = ViewHolderUtils.get(view,
					R.id.tv_driver_name);
			ImageView iv_driver_head = ViewHolderUtils.get(view,
					R.id.iv_driver_head);
			ImageView iv_is_like = ViewHolderUtils.get(view, R.id.iv_is_like);
			TextView tv_tag = ViewHolderUtils.get(view, R.id.tv_tag);
			TextView tv_distance = ViewHolderUtils.get(view, R.id.tv_distance);
			// Visibility is set on every bind because a recycled row keeps whatever state its
			// previous item left.
			iv_is_like.setVisibility(isColletionMode?View.VISIBLE:View.INVISIBLE);
			tv_tag.setVisibility(showTag ? View.VISIBLE : View.INVISIBLE);

			String url = driver.getImageUrl();
			UILUtils.loadRoundImg(url, iv_driver_head,
					R.drawable.icon_office_default, 6);

			// Listeners are replaced on each bind so a recycled row's clicks act on the current
			// driver and position, not the item it showed before.
			tv_contact_by_chat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Without a chat session, the tap opens the login screen instead of
					// ChatActivity.
					if (DemoHXSDKHelper.getInstance().isLogined()) {
						context.startActivity(new Intent(context,
								ChatActivity.class).putExtra("chatType", 1)
								.putExtra("userId", driver.getEmUid()));
					} else {
						context.startActivity(new Intent(context,
								LoginActivity.class));
					}
				}
			});

			tv_number.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String phone = driver.getPhone();
					Intent intent = new Intent();
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					intent.setData(Uri.parse("tel:" + phone));
					intent.setAction(Intent.ACTION_DIAL);
					context.startActivity(intent);
				}
			});

			iv_is_like.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					weathorDelete(driver.getUserName(), driver.getUserCode(),
							driver.getOficeCode(), position);
				}
			});

			tv_address.setText(driver.getOfficeAddress());
			tv_access.setText("(" + driver.getCommentCount() + ")");
			rb_assess.setRating((float) driver.getStarCount());
			tv_driver_name.setText(driver.getOficeName());
			if (showDistance) {
				tv_distance.setVisibility(View.VISIBLE);
				tv_distance.setText(getDistance(driver));
			} else {
				tv_distance.setVisibility(View.GONE);
			}
			// Padding is set in both branches so a recycled row never keeps the other mode's
			// padding.
			if (isColletionMode) {
				((ViewGroup) tv_distance.getParent()).setPadding(0, 0,
						rightPadding, 0);
			} else {
				((ViewGroup) tv_distance.getParent()).setPadding(0, 0, 0, 0);
			}
		}

		// The driver branch repeats the office wiring, but adds vehicle type, length, weight and a
		// masked vehicle id.
		if (getItemViewType(position) == 1) {
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.list_item_collection_driver, parent, false);
			}
			View tv_contact_by_chat = ViewHolderUtils.get(view,
					R.id.tv_contact_by_chat);
			View tv_number = ViewHolderUtils.get(view, R.id.tv_number);
			TextView tv_access = ViewHolderUtils.get(view, R.id.tv_access);
			RatingBar rb_assess = ViewHolderUtils
					.get(view, R.id.rb_assess);
			TextView tv_driver_name = ViewHolderUtils.get(view,
					R.id.tv_driver_name);
			ImageView iv_driver_head = ViewHolderUtils.get(view,
					R.id.iv_driver_head);
			TextView tv_car_type = ViewHolderUtils.get(view, R.id.tv_car_type);
			TextView tv_car_length = ViewHolderUtils.get(view,
					R.id.tv_car_length);
			TextView tv_car_weight = ViewHolderUtils.get(view,
					R.id.tv_car_weight);
			TextView tv_carid = ViewHolderUtils.get(view, R.id.tv_carid);
			ImageView iv_is_like = ViewHolderUtils.get(view, R.id.iv_is_like);
			TextView tv_tag = ViewHolderUtils.get(view, R.id.tv_tag);
			TextView tv_distance = ViewHolderUtils.get(view, R.id.tv_distance);
			iv_is_like.setVisibility(isColletionMode?View.VISIBLE:View.INVISIBLE);
			tv_tag.setVisibility(showTag ? View.VISIBLE : View.INVISIBLE);

			String url = driver.getImageUrl();
			UILUtils.loadRoundImg(url, iv_driver_head,
					R.drawable.icon_driver_default, 6);

			tv_contact_by_chat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (DemoHXSDKHelper.getInstance().isLogined()) {
						context.startActivity(new Intent(context,
								ChatActivity.class).putExtra("chatType", 1)
								.putExtra("userId", driver.getEmUid()));
					} else {
						context.startActivity(new Intent(context,
								LoginActivity.class));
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
					context.startActivity(intent);
				}
			});

			tv_car_type.setText(driver.getCarType() + "");
			tv_car_length.setText(driver.getCarLength() + "m");
			tv_car_weight.setText(driver.getCarWeight() + "吨");
			String carid = driver.getCarId();
			// Only a seven-character id is masked: it keeps the first three characters and the
			// last one, so "ABCDEFG" becomes "ABC***G". Ids of any other length are shown in full.
			if (carid.length() == 7) {
				String start = carid.substring(0, carid.length() - 4);
				String end = carid.substring(carid.length() - 1,
						carid.length());
				carid = start + "***" + end;
			}
			tv_carid.setText(carid);
			tv_access.setText("(" + driver.getCommentCount() + ")");
			rb_assess.setRating((float) driver.getStarCount());
			tv_driver_name.setText(driver.getUserName());

			iv_is_like.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					weathorDelete(driver.getUserName(), driver.getUserCode(),
							driver.getOficeCode(), position);
				}
			});
			if (showDistance) {
				tv_distance.setVisibility(View.VISIBLE);
				tv_distance.setText(getDistance(driver));
			} else {
				tv_distance.setVisibility(View.GONE);
			}
			if (isColletionMode) {
				((ViewGroup) tv_distance.getParent()).setPadding(0, 0,
						rightPadding, 0);
			} else {
				((ViewGroup) tv_distance.getParent()).setPadding(0, 0, 0, 0);
			}
		}
		// Exactly one of the two branches has run, because getItemViewType returns only 0 or 1.
		return view;
	}

	/**
	 * Called from the like icon of either row type with the row's user name, user code, office
	 * code and list position.
	 */
	protected abstract void weathorDelete(String userName, String userCode,
			String officeCode, int position);

	private LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(context);
	}

	/**
	 * Returns a display string, not a number: "0m" when either location is missing, whole metres
	 * under 1000, otherwise kilometres.
	 */
	public String getDistance(DriverCompatBean bean) {
		String result = "0m";
		LatLng point = new LatLng(bean.getLatitude(), bean.getLongitude());
		LatLng myPoint = DBApi.getInstance().getLocation(context);
		// The casts truncate toward zero, so any point with both coordinates strictly between -1
		// and 1 counts as missing and gives "0m".
		if ((int) myPoint.latitude == 0 && (int) myPoint.longitude == 0) {// 未获取到经纬度
			return result;
		}
		if ((int) point.latitude == 0 && (int) point.longitude == 0) {// 司机没有经纬度
			return result;
		}
		// AMapUtils gives the straight-line distance in metres between the stored device location
		// and the entry's point.
		float distance = AMapUtils.calculateLineDistance(myPoint, point);
		// For example 999.7 is cut to "999m", while 2345 becomes 2.345 and is passed to
		// getFormatNumber with one decimal place before "km" is added.
		if (distance < 1000) {
			result = String.valueOf((int) distance) + "m";
		} else {
			distance = distance / 1000;
			result = getFormatNumber(distance, 1) + "km";
		}
		return result;
	}

	/**
	 * Delegates to CurstomUtils.forNumber, where point is the number of decimal places asked for.
	 */
	protected String getFormatNumber(double number, int point) {
		return CurstomUtils.getInstance().forNumber(number, point);
	}
}
