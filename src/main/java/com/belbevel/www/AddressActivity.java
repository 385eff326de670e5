/*
 * Edits one shipper or receiver address. With the intent extra type at 1 (also the default) it
 * creates a new address seeded with CITY and PROVINCE; otherwise it loads the AddressBean from
 * DATA and allows editing or deletion. The place fields start from the intent, are replaced by
 * MapActivity's result, and are shown through showPlace. save validates the form and calls
 * createAddress or editAddress; delete asks for confirmation first and then calls deleteAddress.
 * Both return RESULT_OK with extras to the caller and finish.
 */
package com.belbevel.www;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.volley.VolleyCallBack;
import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.garvito.www.bean.AddressBean;

/**
 * 地址：新增(type=1)或查看、修改、删除(type=0)一个发货/收货地址，地点在地图上选取
 */
public class AddressActivity extends BasicActivity {

	private static final int REQUEST_MAP = 0;

	private EditText mNameEdit, mMobileEdit;
	private TextView mTitleView, mAreaView, mAddressView, mDeleteView;

	/**
	 * isSender defaults to true when ADDRESS_TYPE_SENDER is absent; isAdd is true when type is
	 * missing or equals 1.
	 */
	private boolean isSender, isAdd;
	private AddressBean mAddress;
	private String province, city, distribute, address;
	private double longitude, latitude;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_address;
	}

	@Override
	protected void findViews() {
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mNameEdit = (EditText) findViewById(R.id.ed_name);
		mMobileEdit = (EditText) findViewById(R.id.ed_mobile);
		mAreaView = (TextView) findViewById(R.id.tv_area);
		mAddressView = (TextView) findViewById(R.id.tv_address);
		mDeleteView = (TextView) findViewById(R.id.tv_delete);
		addEditText(mNameEdit, mMobileEdit);
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		isSender = intent.getBooleanExtra(AddressListActivity.ADDRESS_TYPE_SENDER, true);
		isAdd = intent.getIntExtra("type", 1) == 1;
		if (isAdd) {
			city = intent.getStringExtra("CITY");
			province = intent.getStringExtra("PROVINCE");
		} else {
			// In edit mode DATA must be present, since every field below is read from mAddress.
			mAddress = intent.getParcelableExtra("DATA");
			province = mAddress.province;
			city = mAddress.city;
			distribute = mAddress.distribute;
			address = mAddress.address;
			longitude = mAddress.longitude;
			latitude = mAddress.latitude;
		}
	}

	@Override
	protected void initViews() {
		mTitleView.setText((isAdd ? "新增" : "编辑") + (isSender ? "发货人地址" : "收货人地址"));
		if (!isAdd) {
			mNameEdit.setText(mAddress.peopleName);
			mMobileEdit.setText(mAddress.mobile);
			mDeleteView.setVisibility(View.VISIBLE);
		}
		showPlace();
		findViewById(R.id.ll_pick_place).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current place goes to the map so it can open at the previous choice; in add
				// mode the coordinates are still 0 until a place has been picked.
				startActivityForResult(new Intent(AddressActivity.this, MapActivity.class)
						.putExtra("CITY", city).putExtra("PROVINCE", province)
						.putExtra("DISTRIBUTE", distribute).putExtra("LONGITUDE", longitude)
						.putExtra("LATITUDE", latitude), REQUEST_MAP);
			}
		});
		findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		mDeleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new MaterialDialog.Builder(AddressActivity.this).title("提示").content("确定删除该地址吗")
						.positiveColorRes(R.color.base_blue).negativeColorRes(R.color.base_blue)
						.positiveText("确定").negativeText("取消")
						.callback(new MaterialDialog.ButtonCallback() {
							@Override
							public void onPositive(MaterialDialog dialog) {
								delete();
							}
						}).show();
			}
		});
	}

	private void showPlace() {
		// The area stays blank until a province is known; a null distribute is left out, so the
		// text becomes province, space, city, space.
		mAreaView.setText(TextUtils.isEmpty(province) ? "" : province + " " + city + " "
				+ (distribute == null ? "" : distribute));
		// A null address means nothing has been picked yet, and save refuses to continue in that
		// state.
		mAddressView.setText(address == null ? "点击在地图上选择地址" : address);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or null data leaves the previous place untouched.
		if (requestCode == REQUEST_MAP && resultCode == RESULT_OK && data != null) {
			province = data.getStringExtra("PROVINCE");
			city = data.getStringExtra("CITY");
			distribute = data.getStringExtra("DISTRIBUTE");
			address = data.getStringExtra("ADDRESS");
			// Missing coordinates fall back to 0.
			longitude = data.getDoubleExtra("LONGITUDE", 0);
			latitude = data.getDoubleExtra("LATITUDE", 0);
			showPlace();
		}
	}

	private void save() {
		String name = mNameEdit.getText().toString().trim();
		String mobile = mMobileEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			toast("请输入联系人姓名");
			return;
		}
		if (!CurstomUtils.getInstance().isMobileNO(mobile)) {
			toast(R.string.PhoneNum_error_hint);
			return;
		}
		// Only address is checked here; the province and city returned by the map are not
		// validated.
		if (address == null) {
			toast("请在地图上选择地址");
			return;
		}
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在保存...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		VolleyCallBack<AddressBean> callBack = new VolleyCallBack<AddressBean>(AddressBean.class, VolleyCallBack.OBJ) {
			@Override
			public void onCallBack(JsonUtils.Result<AddressBean> result) {
				pd.dismiss();
				if (result.errorCode == JsonUtils.Result.OK) {
					hideInputSoft();
					toast("保存成功");
					// HAS_EDIT tells the caller whether an existing address was changed (true) or
					// a new one was added (false); DATA carries the address the server returned.
					setResult(RESULT_OK, new Intent().putExtra("HAS_EDIT", !isAdd).putExtra("DATA", result.getData()));
					finish();
				} else {
					toast(result.errorMsg);
				}
			}
		};
		if (isAdd) {
			Api.getInstance().createAddress(name, mobile, city, address, longitude, latitude, distribute,
					province, isSender, callBack);
		} else {
			// The edit passes addressId and rec from the loaded address; note that its argument
			// order differs from createAddress.
			Api.getInstance().editAddress(mAddress.addressId, name, mobile, city, distribute, province, address,
					longitude, latitude, isSender, mAddress.rec, callBack);
		}
	}

	private void delete() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("正在删除...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		// Reachable only in edit mode, where the delete button is made visible, so mAddress is
		// set.
		Api.getInstance().deleteAddress(mAddress.addressId, mAddress.rec, new VolleyCallBack<Void>(Void.class) {
			@Override
			public void onCallBack(JsonUtils.Result<Void> result) {
				pd.dismiss();
				if (result.errorCode == JsonUtils.Result.OK) {
					toast("删除成功");
					// DELETE set to true tells the caller to drop the entry rather than read DATA.
					setResult(RESULT_OK, new Intent().putExtra("DELETE", true));
					finish();
				} else {
					toast(result.errorMsg);
				}
			}
		});
	}
}
