/*
 * One page of the guide pager hosted by GuideActivity. The GUIDE_POSITION argument selects the
 * picture, and only page 2 shows the start button. That button opens MainActivity and finishes the
 * guide. Its size and bottom margin come from the screen height, which is measured once and
 * cached, and from the screen width.
 */
package com.belbevel.www;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylelio.utils.CurstomUtils;

public class IntroduceFragment extends Fragment {

	private ImageView mGuidePicture;
	private GuideActivity guideActivity;
	private TextView mStartbutton;
	private int deviceHeight = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View inflate = inflater.inflate(R.layout.fragment_introduce, container, false);
		// The cast requires the hosting activity to be a GuideActivity.
		guideActivity = (GuideActivity) getActivity();
		initUI(inflate);
		// initUI must run first, because setFragImage uses the start button it binds.
		setFragImage();
		return inflate;
	}

	private void initUI(View inflate) {

		mGuidePicture = (ImageView) inflate.findViewById(R.id.fragment_image);

		mStartbutton = (TextView) inflate.findViewById(R.id.ib_fragment_start);

		initButtonLocation();

		mStartbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(guideActivity, MainActivity.class));
				guideActivity.finish();
			}
		});
	}

	/**
	 * Desc: 用于将startBtn放置在合适的位置上.
	 */
	private void initButtonLocation() {

		// The cast assumes the button's parent is a FrameLayout.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mStartbutton.getLayoutParams();
		int margin = getDeviceHeight() / 4;
		int btnheight = getDeviceHeight() / 16;
		int deviceWidth = CurstomUtils.getInstance().getDeviceWidth(getActivity());
		lp.height = btnheight;
		lp.width = deviceWidth / 3;
		// On a 1920-pixel-high screen: margin 480, button height 120, bottom margin 480 - 120 - 60
		// = 300 pixels.
		lp.setMargins(0, 0, 0, margin - btnheight - btnheight / 2);

		mStartbutton.setLayoutParams(lp);
	}

	/**
	 * Desc: 计算设备的分辨率
	 */
	private void measureDevice() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager service = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		service.getDefaultDisplay().getMetrics(dm);
		deviceHeight = dm.heightPixels;
	}

	/**
	 * Desc: 获取设备屏幕的高度
	 */
	public int getDeviceHeight() {
		// A value of 0 means not yet measured; later calls reuse the cached height.
		if (deviceHeight == 0) {
			measureDevice();
		}
		return deviceHeight;
	}

	/**
	 * Desc: 加载对应fragment的图
	 */
	private void setFragImage() {

		// Positions other than 0 to 2 leave both the picture and the button unchanged.
		int position = getArguments().getInt("GUIDE_POSITION");
		switch (position) {

			// 第一个fragment
			case 0:
				mGuidePicture.setImageResource(R.drawable.guide_1);
				break;

			// 第二个fragment
			case 1:
				mGuidePicture.setImageResource(R.drawable.guide_2);
				break;

			// 第三个fragment
			case 2:
				mGuidePicture.setImageResource(R.drawable.guide_3);
				mStartbutton.setVisibility(View.VISIBLE);
				break;
		}
	}
}
