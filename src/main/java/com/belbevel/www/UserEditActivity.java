/*
 * Lets the logged-in user change their nickname and head picture, then saves the result to the
 * server and to the local contact store. The nickname is edited in a dialog and kept only in the
 * on-screen text view until save() reads it back. The picture goes through a bottom popup, then a
 * camera or gallery activity, then a system crop activity that writes to the file named by
 * imagePath and imageName; only a finished crop sets hasEditHead. save() then either uploads the
 * picture together with the name on a background task or calls the name-only API. Both paths copy
 * the server's values into mUser, store it through UserDao and finish.
 */
package com.belbevel.www;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.elrolix.www.api.Api;
import com.elrolix.www.basic.BasicActivity;
import com.cylelio.dialog.MaterialDialog;
import com.cylelio.utils.CurstomUtils;
import com.cylelio.utils.ErrorCodeUtils;
import com.cylelio.utils.JsonUtils;
import com.cylelio.utils.UILUtils;
import com.cylelio.volley.VolleyCallBack;
import com.belbevel.www.widget.FloatingEditText;
import com.garvito.www.hx.User;
import com.garvito.www.hx.UserDao;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UserEditActivity extends BasicActivity {
	
	private TextView mUserNameText;// 昵称
	private ImageView mUserHeadView;// 头像

	private User mUser;

	private ProgressDialog progressDialog;
	private View popbg;
	private View popContent;
	private PopupWindow imageWindow;

	private String imageName;
	private String imagePath;
	/**
	 * Holds the camera's target file, and is then overwritten by startPhotoZoom with the crop's
	 * target file.
	 */
	private File camaraImageFile;
	/**
	 * Set true only when the crop activity returns; it decides which branch save() takes.
	 */
	private boolean hasEditHead;

	private static final int CAMERA_REQUEST_CODE = 1; // 请求码
	private static final int IMAGE_REQUEST_CODE = 2;
	/**
	 * Marks the crop step, the last one before the picture counts as edited.
	 */
	private static final int RESULT_REQUEST_CODE = 3;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_account;
	}

	@Override
	protected void findViews() {
		mUserNameText = (TextView) findViewById(R.id.tv_username);
		mUserHeadView = (ImageView) findViewById(R.id.iv_user_head);
	}

	@Override
	protected void initData() {
		// initViews reads the avatar and nick from mUser, so mUser has to be set first.
		mUser = getLoginUser();
	}

	@Override
	protected void initViews() {
		int radiu = CurstomUtils.getInstance().dip2px(this, 40);
		UILUtils.loadRoundImg(mUser.getAvatar(), mUserHeadView,
				R.drawable.icon_client, radiu);
		
		String nick = mUser.getNick();
		// An empty nickname shows the placeholder text. save(), the edit dialog and the upload
		// task all treat that same string as "no name", so the literal has to match in every
		// place.
		mUserNameText.setText(nick.equals("")?"未设置":nick);
		
		findViewById(R.id.rl_change_user_head).setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						seleteUserImg();
					}
				});
		
		findViewById(R.id.rl_change_user_name).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showEditUserNameDialog();
					}
				});
		
		findViewById(R.id.rl_change_password).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goToChangePassword();
					}
				});
		
		findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						save();
					}
				});
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}
	
	 protected void save() {
		 
		String name = mUserNameText.getText().toString(); 
		// With no nickname there is nothing to save, unless a new head picture waits to go up.
		if((name.equals("") || name.equals("未设置")) && !hasEditHead){
			finish();
			return;
		}
		 
		// Kept in a field so that either save path can dismiss it when its reply arrives.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("保存中...");
		progressDialog.show();
		
		if(hasEditHead){// 修改图片（获取文件流）// 更新当前界面和环信联系人库中当前联系人信息
			// The upload task also sends the current name, so a changed nickname is saved along
			// with the picture.
			new ImageUploadTask().execute();
		}else{// 调用修改用户名接口
			Api.getInstance().updateUserInfo(name, new VolleyCallBack<User>(
					User.class, VolleyCallBack.OBJ) {
				@Override
				public void onCallBack(JsonUtils.Result<User> result) {

					progressDialog.dismiss();
					
					// On success the avatar and nick from the server reply replace the local ones
					// before mUser is stored.
					if (result.errorCode == JsonUtils.Result.OK) {
						User user = result.getData();

						mUser.setAvatar(user.getAvatar());
						mUser.setNick(user.getNick());

						UserDao userDao = new UserDao(UserEditActivity.this);
						userDao.saveContact(mUser);
						
						finish();
					} else{
						// On failure the progress dialog is already gone and the screen stays
						// open, so the user can try again.
						toast(result.errorMsg);
					}
				}
			});
		}
	}

	protected void goToChangePassword() {
		startActivity(new Intent(this, ChangePsaawordActivity.class));
	}

	protected void showEditUserNameDialog() {

		CharSequence nameStr = mUserNameText.getText();
		// The placeholder is cleared so the edit field starts empty instead of prefilled with it.
		if(nameStr.equals("未设置")){
			nameStr = "";
		}
		
		View view = getLayoutInflater().inflate(R.layout.alert_dialog, null);
		final TextView mTitle = (TextView) view.findViewById(R.id.title);
		
		view.findViewById(R.id.alert_message).setVisibility(View.GONE);
		final FloatingEditText mEditEt = (FloatingEditText) view.findViewById(R.id.edit);
		addEditText(mEditEt);

		mTitle.setText("请输入新的名称：");
		mEditEt.setHint("请输入新的昵称");
		mEditEt.setText(nameStr);

		// Not cancelable, so only the cancel and commit buttons close the dialog.
		final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(view, false)
				.cancelable(false).build();

		view.findViewById(R.id.tv_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		view.findViewById(R.id.tv_commit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The trimmed input is checked in this order. Empty input shows a toast
						// and keeps the dialog open. The literal text "null" is refused, but the
						// dialog closes. Anything else only replaces the on-screen name; nothing
						// reaches the server until save().
						final String userName = mEditEt.getText().toString()
								.trim();
						if (TextUtils.isEmpty(userName)) {
							toast("请输入用户名");
						} else {
							if (userName.equals("null")) {
								toast("非法字符串,请重新输入");
							} else {
								hideInputSoft();
								mUserNameText.setText(userName);
							}
							dialog.dismiss();
						}
					}
				});

		dialog.show();
	}

	protected void seleteUserImg() {
		// The popup is built on first use and reused after that.
		if (imageWindow == null)
			createPopWindow();
		imageWindow.showAtLocation(getContentView(), Gravity.BOTTOM, 0, 0);
		// Posted so it runs after showAtLocation has returned: the backdrop fades in while the
		// content slides up from its own height to 0 over 300 ms.
		mUserHeadView.post(new Runnable() {
			@Override
			public void run() {
				popbg.setVisibility(View.VISIBLE);
				ObjectAnimator.ofFloat(popbg, "alpha", 0.0f, 1.0f)
						.setDuration(300).start();
				ObjectAnimator
						.ofFloat(popContent, "translationY", popContent.getHeight(), 0.0f)
						.setDuration(300).start();
			}
		});
	}

	@SuppressLint("InflateParams")
	private void createPopWindow() {
		View popImage = getLayoutInflater().inflate(
				R.layout.pop_select_user_image, null);
		imageWindow = new PopupWindow(popImage, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// A background drawable together with setFocusable(true) lets the popup receive outside
		// touches and key events.
		imageWindow.setBackgroundDrawable( new BitmapDrawable());
		imageWindow.setFocusable(true);

		popbg = popImage.findViewById(R.id.popbg);
		popContent = popImage.findViewById(R.id.ll_content);

		// Both this empty area and the cancel button use action 0, which only closes the popup.
		popImage.findViewById(R.id.tv_empty).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPopWindowByAction(0);
					}
				});

		popImage.findViewById(R.id.btn_detail).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPopWindowByAction(1);
					}
				});

		popImage.findViewById(R.id.btn_gallery).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPopWindowByAction(2);
					}
				});
		popImage.findViewById(R.id.btn_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPopWindowByAction(3);
					}
				});

		popImage.findViewById(R.id.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissPopWindowByAction(0);
					}
				});
	}

	/**
	 * Action codes: 0 only closes, 1 shows the current picture, 2 opens the gallery, 3 opens the
	 * camera. The chosen action starts only when the 300 ms backdrop fade ends; then the backdrop
	 * alpha is reset to 0 and the window is dismissed.
	 */
	protected void dismissPopWindowByAction(final int action) {
		popbg.clearAnimation();
		ObjectAnimator bgAnim = ObjectAnimator
				.ofFloat(popbg, "alpha", 1.0f, 0.0f).setDuration(300);
		bgAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}
			@Override
			public void onAnimationEnd(Animator arg0) {
				if (action == 1) {
					setHeadDetail();
				} else if (action == 2) {
					getPhotoFromgallery();
				} else if (action == 3) {
					getPhotoFromCamara();
				}
				popbg.setAlpha(0);
				imageWindow.dismiss();
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});

		ObjectAnimator contentAnim = ObjectAnimator.ofFloat(popContent,
				"translationY", 0.0f, popContent.getHeight());
		contentAnim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Resets the slid-out content so it is not left offset inside the dismissed
				// window.
				ViewHelper.setTranslationY(popContent, 0.0F);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		contentAnim.setDuration(300).start();
		bgAnim.start();
	}

	protected void setHeadDetail() {
		Intent intent = new Intent(this, ImageDetailActivity.class);
		// Both the full avatar address and a thumbnail address derived from it by getHoleUri are
		// passed to the detail screen.
		String thumUrl = UILUtils.getHoleUri(mUser.getAvatar());
		intent.putExtra(ImageDetailActivity.IMAGE_URL, mUser.getAvatar());
		intent.putExtra(ImageDetailActivity.IMAGE_THUM_URL, thumUrl);
		startActivity(intent);
	}

	protected void getPhotoFromCamara() {
		// 用于保存调用相机拍照后所生成的文件
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/ruishiimage";
		File imageDir = new File(path);
		if (!imageDir.exists())
			imageDir.mkdirs();
		// The name is the current time in milliseconds; for example 1234567 gives "1234567.jpg".
		String imagename = System.currentTimeMillis() + ".jpg";

		// Stored in a field so that onActivityResult can find the file the camera wrote.
		camaraImageFile = new File(imageDir, imagename);

		Uri mOutPutFileUri = Uri.fromFile(camaraImageFile);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	protected void getPhotoFromgallery() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, IMAGE_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel from the camera, the gallery or the crop step leaves all state unchanged.
		if (resultCode == RESULT_CANCELED) { // 如果返回码是0就直接返回,什么都不做
			return;
		}
		switch (requestCode) {// 通过请求码来判断是从哪里返回的
		case CAMERA_REQUEST_CODE:
			// Without a held camera target file there is nothing to crop.
			if (camaraImageFile == null) {
				toast("文件路径不存在，请重试");
				return;
			}
			Uri cameraUri = Uri.fromFile(camaraImageFile);
			startPhotoZoom(cameraUri);
			break;
		case IMAGE_REQUEST_CODE:// 获取系统图库图片
			// The gallery returns the chosen picture's Uri in the result intent, and that Uri is
			// cropped directly.
			Uri uri = data.getData();
			this.startPhotoZoom(uri);
			break;
		case RESULT_REQUEST_CODE:
			// The crop is finished, so the picture counts as edited. The preview loads from the
			// crop file with a radius of half the view width; for example, a 120 px wide view
			// gives 60.
			hasEditHead = true;
			UILUtils.loadRoundImg("file://" + imagePath,
					mUserHeadView, R.drawable.icon_client, mUserHeadView.getWidth() / 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Makes a new timestamped file as the crop output, replacing camaraImageFile. It records the
	 * file's full path and bare name for the upload task, then asks the system crop activity for a
	 * square 400×400 JPEG written to that file.
	 */
	private void startPhotoZoom(Uri uri) {
		String path = Environment.getExternalStorageDirectory().toString()
				+ "/ruishiimage/";
		File imageDir = new File(path);
		if (!imageDir.exists())
			imageDir.mkdirs();

		String imagename = System.currentTimeMillis() + ".jpg";

		camaraImageFile = new File(imageDir, imagename);

		imagePath = camaraImageFile.getAbsolutePath();

		// For example, ".../1234567.jpg" gives imageName "1234567.jpg".
		int lastIndexOf = imagePath.lastIndexOf("/");
		imageName = imagePath.substring(lastIndexOf + 1);

		Uri mOutPutFileUri = Uri.fromFile(camaraImageFile);

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示View可裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX , outputY 是裁剪图片宽高
		intent.putExtra("outputX", 400);
		intent.putExtra("outputY", 400);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 上传图片
	 */
	class ImageUploadTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String userName = mUserNameText.getText().toString();
			// The placeholder is not a name: the upload then carries none.
			if (userName.equals("未设置"))
				userName = "";
			// This endpoint address is passed with the name, the file path and the file name to
			// updateUserImageUrl, whose string result is the raw server reply.
			String url = "http://app-server.example/apis/users/uploadportrait";
			String result = "";
			try {
				result = Api.getInstance().updateUserImageUrl(userName, url, imagePath, imageName);
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception is turned into this marker string, which onPostExecute checks for.
				result = "上传失败";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			// 显示结果
			if ("".equals(result) || result.equals("上传失败")) {
				progressDialog.dismiss();
				toast("上传图片失败,请重试！");
			} else {
				progressDialog.dismiss();
				try {
					// The reply is JSON. A boolean "Result" reports success; on success "Data"
					// holds the new avatar address, and on failure "MSG_CODE" is mapped to a
					// message by ErrorCodeUtils.
					JSONObject jo = new JSONObject(result);
					boolean rs = jo.getBoolean("Result");

					if (rs) {
						toast("保存成功！");
						
						String url = jo.getString("Data");
						mUser.setAvatar(url);
						
						String nick = mUserNameText.getText().toString();
						// The nick is copied only when a real name is shown, so the placeholder
						// never becomes the stored nick.
						if(!nick.equals("") && !nick.equals("未设置")){
							mUser.setNick(nick);
						}

						UserDao userDao = new UserDao(UserEditActivity.this);
						userDao.saveContact(mUser);
						
						finish();
					} else {
						String msg_code = jo.getString("MSG_CODE");
						toast(ErrorCodeUtils.judge(msg_code));
					}
				} catch (JSONException e) {
					// A reply that does not parse, or lacks the expected keys, is reported as a
					// failed upload.
					e.printStackTrace();
					toast("上传图片失败,请重试！");
				}
			}
		}
	}

}
