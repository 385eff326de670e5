/*
 * Lists the current user's sender or receiver addresses, optionally limited to a city, and either
 * returns a tapped address to the caller or opens it for viewing and editing. initData reads the
 * launch extras before initViews builds the adapter and fetches the list from the server, so the
 * filters are in place before the request goes out. Results from the add and view screens are
 * merged into the in-memory list, which the adapter renders directly.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.ViewHolderUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 地址列表页
 */
public class AddressListActivity extends BasicActivity {

	private ListView mListview;
	private TextView mTitleView;
	/** true=发货人  false=收货人 */
	private boolean isSenderAddress = true;
	/** true=选择地址并返回   false=仅显示和查看地址 */
	private boolean isSeleted = true;
	/**
	 * Backs the adapter; readAddress replaces it wholesale and onActivityResult patches it in
	 * place.
	 */
	private List<AddressBean> addresses = new ArrayList<AddressBean>(); 
	private AddressAdapter mAdapter;
	public static final String ADDRESS_TYPE_SENDER = "address_type_sender";
    public static final String IS_SELETED = "is_seleted";
    public static final String CITY = "city";
    public static final String PROVINCE = "province";
	/**
	 * Request codes that tell a view/edit result (1) apart from an add result (0) in
	 * onActivityResult.
	 */
	private final int REQUEST_LOOK = 1;
	private final int REQUEST_ADD = 0;
	/**
	 * Position of the last tapped row, set before the view screen opens so that its result updates
	 * or removes that same row.
	 */
	private int seleteIndex = 0;
	private String city = "";
	private String province = "";
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_addresser;
	}

	@Override
	protected void findViews() {
		mListview = (ListView) findViewById(R.id.list_content);
		mTitleView = (TextView) findViewById(R.id.tv_title);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts whenever data comes back, whatever the result code; a screen closed without data
		// changes nothing.
		if(data != null) {
			if(requestCode == REQUEST_ADD) {
				AddressBean address = data.getParcelableExtra("DATA");
				// A new address is kept only if its city and the filter city are prefixes of one
				// another: with filter "Ab", an address in "Abc" is added and one in "Xy" is
				// dropped.
				if(!address.city.startsWith(city)
						&& !city.startsWith(address.city)){return;}
				addresses.add(address);
				mAdapter.notifyDataSetChanged();
			}else if(requestCode == REQUEST_LOOK) {
				boolean hasEdit = data.getBooleanExtra("HAS_EDIT", false);
				boolean isDel = data.getBooleanExtra("DELETE", false);
				if(hasEdit) {
					AddressBean address = data.getParcelableExtra("DATA");
					// Replaces the locally stored copy by deleting the row with the same
					// addressId, then saving the edited bean.
					new Delete().from(AddressBean.class).where("addressId=?", address.addressId).execute();
					address.save();
					addresses.set(seleteIndex, address);
					mAdapter.notifyDataSetChanged();
				}
				if(isDel){
					// If both flags are set, the row is replaced first and then removed.
					addresses.remove(seleteIndex);
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	@Override
	protected void initData() {
		isSenderAddress = getIntent().getBooleanExtra(ADDRESS_TYPE_SENDER, true);
		// A missing extra means view mode, even though the field starts as true.
		isSeleted = getIntent().getBooleanExtra(IS_SELETED, false);
		city = getIntent().getStringExtra(CITY);
		province = getIntent().getStringExtra(PROVINCE);
		// A missing city also clears province, so later prefix checks and outgoing extras get
		// non-null strings.
		if(city == null) {
			city = "";
			province = "";
		}
	}

	@Override
	protected void initViews() {
		mAdapter = new AddressAdapter();
		mListview.setAdapter(mAdapter);
		mListview.setEmptyView(findViewById(R.id.iv_empty));
		if(isSenderAddress) {
			mTitleView.setText("发货人地址");
		}else {
			mTitleView.setText("收货人地址");
		}
		// Called after the adapter is set, since the callback notifies mAdapter.
		readAddress();
		findViewById(R.id.iv_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.tv_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addNewAddress();
					}
				});
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				AddressBean addressBean = addresses.get(position);
				seleteIndex = position;
				// Selection mode ends the activity with the tapped address as a RESULT_OK result;
				// otherwise the address opens in AddressActivity with type 0 for viewing.
				if(isSeleted) {
					Intent data = new Intent();
					data.putExtra("DATA", addressBean);
					setResult(RESULT_OK, data);
					finish();
				} else {
					startActivityForResult(
							new Intent(AddressListActivity.this,
									AddressActivity.class)
									.putExtra(
											ADDRESS_TYPE_SENDER,
											isSenderAddress)
									.putExtra("type", 0)
									.putExtra("DATA", addressBean),
							REQUEST_LOOK);
				}
			}
		});
	}

	private void readAddress() {
		// Blocks touches outside the dialog until the request answers; it is dismissed on both
		// success and error.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setCanceledOnTouchOutside(false);
		pd.setMessage("加载数据中...");
		pd.show();
		String userCode = getCurrentUserCode();
		Api.getInstance().getAddressesByUserCode(userCode,city,isSenderAddress,new VolleyCallBack<AddressBean>(AddressBean.class , VolleyCallBack.ARR) {
			@Override
			public void onCallBack(JsonUtils.Result<AddressBean> result) {
				pd.dismiss();
				if(result.errorCode == JsonUtils.Result.OK) {
					List<AddressBean> datas = result.getDataList();
					// Clears before adding, so a reload replaces the rows rather than appending to
					// them.
					addresses.clear();
					addresses.addAll(datas);
					mAdapter.notifyDataSetChanged();
				}else {
					toast(result.errorMsg);
				}
			};
		});
	}

	protected void addNewAddress() {
		// Opens AddressActivity with type 1 and passes the current filter under the uppercase keys
		// "CITY" and "PROVINCE"; the new address comes back through REQUEST_ADD.
		startActivityForResult(
				new Intent(this, AddressActivity.class)
						.putExtra(ADDRESS_TYPE_SENDER,
								isSenderAddress)
						.putExtra("CITY", city)
						.putExtra("PROVINCE", province)
						.putExtra("type", 1) ,
				REQUEST_ADD);
	}

	class AddressAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public Object getItem(int position) {
			// Not used by this screen: row data is read straight from addresses by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_addresser, null);
			}
			TextView tv_address_owner = ViewHolderUtils.get(convertView,
					R.id.tv_address_owner);
			TextView tv_address = ViewHolderUtils.get(convertView,
					R.id.tv_address);
			View iv_detail = ViewHolderUtils.get(convertView, R.id.iv_detail);
			TextView tv_address_mobile = ViewHolderUtils.get(convertView,
					R.id.tv_address_mobile);
			TextView tv_city = ViewHolderUtils.get(convertView, R.id.tv_city);
			
			AddressBean addressBean = addresses.get(position);
			tv_address_owner.setText(addressBean.peopleName);
			tv_address.setText(addressBean.address);
			tv_address_mobile.setText(addressBean.mobile);
			// Renders the city in brackets with 市 appended; for example, city "Ab" shows "[Ab市] ".
			tv_city.setText("["+addressBean.city+"市] ");
			// INVISIBLE rather than GONE keeps the row layout the same in both modes.
			iv_detail.setVisibility(isSeleted?View.INVISIBLE:View.VISIBLE);
			return convertView;
		}
	}

}
