/*
 * Profile screen for the user whose code arrives in the USER_CODE extra. Comparing that code with
 * the logged-in account picks the own-profile layout (personal data and edit icon) or the
 * other-user layout (chat). Order counts and points are fetched from the server once in initData,
 * while the name, phone, avatar and title are reloaded from the local contact store on every
 * resume. The rows open address lists, profile editing, comments, the completed order list and the
 * dialer.
 */
package com.belbevel.www;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrolix.www.api.Api;
import com.elrolix.www.api.DBApi;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.garvito.www.bean.UserSubInfoBean;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;

public class PersonActivity extends BasicActivity {

	public static final String USER_CODE= "user_code";
	private String userCode;
	
	private User mCurrentUser;
	private View mChatView,mPersonalDataView,mEditNotifyView;
	private TextView mUserNameTextView,mMobileText,mTitleView;
	private ImageView mUserHead;
	@Override
	protected int getLayoutResId() {
		
		 // A missing code calls finish, but the layout id is still returned.
		 userCode= getIntent().getStringExtra(USER_CODE);
		if(userCode == null){
			finish();
		}
		return R.layout.activity_person_data;
	}

	@Override
	protected void findViews() {
		mTitleView=(TextView) findViewById(R.id.te_title);
		mUserNameTextView=(TextView) findViewById(R.id.tv_user_name);
		mChatView=findViewById(R.id.ll_chat);
		mPersonalDataView=findViewById(R.id.sv_personal_data);
		mMobileText=(TextView) findViewById(R.id.tv_mobile);
		mEditNotifyView=findViewById(R.id.iv_edit_user);
		mUserHead=(ImageView) findViewById(R.id.iv_user_head);
	}
	
	@Override
	protected void initData() {
		
		// Own profile shows personal data and the edit icon and hides chat; another user's profile
		// does the reverse.
		if(isSelf()){
			mPersonalDataView.setVisibility(View.VISIBLE);
			mChatView.setVisibility(View.GONE);
			mEditNotifyView.setVisibility(View.VISIBLE);
		}else{
			mPersonalDataView.setVisibility(View.GONE);
			mChatView.setVisibility(View.VISIBLE);
			mEditNotifyView.setVisibility(View.GONE);
		}
		
		readUserOrderInfos();

	}
	
	private void readUserOrderInfos(){
		// On success the completed count, break count and integral fill three text views; on
		// failure only the error message is shown.
		Api.getInstance().getUserSubInfos(userCode, new VolleyCallBack<UserSubInfoBean>(UserSubInfoBean.class, VolleyCallBack.OBJ) {

			@Override
			public void onCallBack(JsonUtils.Result<UserSubInfoBean> result) {
				if (result.errorCode == JsonUtils.Result.OK) {
					
					UserSubInfoBean data = result.getData();
					((TextView)findViewById(R.id.tv_completed_orders)).setText(data.completedOrderCount+"");
					((TextView)findViewById(R.id.tv_break_orders)).setText(data.breakOrderCount+"");
					((TextView)findViewById(R.id.tv_integral)).setText(data.integral+"");
					
				} else {
					toast(result.errorMsg);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		
		// Reading the contact on every resume lets changes made in other screens, such as
		// UserEditActivity, appear on return.
		mCurrentUser = new UserDao(this).getContactByUserCode(userCode);
		String nick = mCurrentUser.getNick();
		
		// An empty nickname shows a placeholder text instead.
		mUserNameTextView.setText(nick.equals("") ? "未填写" : nick);
		mMobileText.setText(mCurrentUser.getMobilePhone()+"");
		
		// 64 dp converted to pixels is the corner radius of the round avatar, and icon_client is
		// the fallback image.
		int radiu = (int) CurstomUtils.getInstance().dip2px(this, 64);
		UILUtils.loadRoundImg(mCurrentUser.getAvatar(), mUserHead, R.drawable.icon_client, radiu);
		
		
		if(isSelf()){
			mTitleView.setText("个人资料");
		}else
			mTitleView.setText(nick+"的个人资料");
	}
	
	/**
	 * Asks DBApi for the login account on each call rather than caching it.
	 */
	private boolean isSelf(){
		String loginUserCode = DBApi.getInstance().getLoginAccount(this);
		if(loginUserCode.equals(userCode)){
			return true;
		}
		return false;
	}

	@Override
	protected void initViews() {
		findViewById(R.id.rl_send_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the sender address list in browse mode, since IS_SELETED is false.
				startActivity(new Intent(PersonActivity.this, AddressListActivity.class).putExtra(AddressListActivity.ADDRESS_TYPE_SENDER, true).putExtra(AddressListActivity.IS_SELETED, false));
			}
		});
		// 收货地址
		findViewById(R.id.rl_recieve_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same list for receiving addresses.
				startActivity(new Intent(PersonActivity.this, AddressListActivity.class).putExtra(AddressListActivity.ADDRESS_TYPE_SENDER, false).putExtra(AddressListActivity.IS_SELETED, false));
			}
		});
		findViewById(R.id.rl_user_info).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only the own profile opens the edit screen; taps on another user's info do
				// nothing.
				if(isSelf())
					startActivity(new Intent(PersonActivity.this, UserEditActivity.class));
			}
		});
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.rl_my_comments).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the comments screen whoever's profile is shown.
				startActivity(new Intent(PersonActivity.this, MyCommentsActivity.class));
			}
		});
		
		findViewById(R.id.rl_userful_driver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		findViewById(R.id.rl_contact_server).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// ACTION_DIAL only fills in the dialer, so the user places the call and no call
				// permission is needed.
				intent.setData(Uri.parse("tel:0000-0000000"));
				intent.setAction(Intent.ACTION_DIAL);
				startActivity(intent);// 跳至拨号页面
			}
		});

		findViewById(R.id.rl_completedorder).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only the own profile opens the order list, with TYPE "Closed" and INDEX 4.
				boolean isSelf = isSelf();
				if(isSelf){
					Intent intent = new Intent(PersonActivity.this,MyOrderListActivity.class);
					intent.putExtra("TYPE", "Closed");  //已经完成
					intent.putExtra("INDEX", 4);
					startActivity(intent);
				}
				
			}
		});

	}

}
