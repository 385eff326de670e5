package com.belbevel.www;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.elrolix.www.basic.BasicActivity;
import com.garvito.www.hx.task.PhotoViewAttacher;

public class ImageDetailActivity extends BasicActivity {

	/**
	 * Extra keys for the starting Intent: IMAGE_URL carries a path appended to the fixed host, and
	 * IMAGE_THUM_URL carries a complete URL.
	 */
	public static final String IMAGE_URL = "imageURL";
	public static final String IMAGE_THUM_URL = "thumURL";
	private PhotoViewAttacher mAttacher;
	private ProgressBar mProgressBar;
	private ImageView mImageView;
	private TextView loadText;
	private DisplayImageOptions options;
	private ImageView mThumbnail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initView, or options would still be null when the images are displayed.
		imageLoad();
		initView();
	}

	@Override
	protected int getStatusBarColor() {
		return Color.parseColor("#252a30");
	}

	private void initView() {

		mProgressBar = (ProgressBar) findViewById(R.id.pb_img_detail);
		loadText = (TextView) findViewById(R.id.tv_progress);
		mImageView = (ImageView) findViewById(R.id.iv_photo);
		mThumbnail = (ImageView) findViewById(R.id.iv_thumbnail);
		Intent intent = getIntent();
		String imgURL = intent.getStringExtra(ImageDetailActivity.IMAGE_URL);
		String urlTotal = intent.getStringExtra(ImageDetailActivity.IMAGE_THUM_URL);

		ImageLoader.getInstance().displayImage(urlTotal, mThumbnail, options);

		// The full image loads into a separate view from the thumbnail, so the thumbnail stays
		// visible until loading completes.
		ImageLoader.getInstance().displayImage("http://photos.example" + imgURL, mImageView, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						mProgressBar.setVisibility(View.VISIBLE);
						loadText.setVisibility(View.VISIBLE);
						mThumbnail.setVisibility(View.VISIBLE);

					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						// On failure the thumbnail is left showing, so the user still sees the
						// low-resolution version.
						mProgressBar.setVisibility(View.GONE);
						loadText.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loadText.setVisibility(View.GONE);
						mProgressBar.setVisibility(View.GONE);
						// Created only after the bitmap arrives, so a tap closes the screen only
						// once the full image has loaded.
						mAttacher = new PhotoViewAttacher(mImageView);
						mAttacher.setOnViewTapListener(new PhotoTapListener());
						mThumbnail.setVisibility(View.GONE);

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				}, new ImageLoadingProgressListener() {

					@Override
					public void onProgressUpdate(String imageUri, View view, int current, int total) {

						// Integer percentage with the multiply done first: 512 of 2048 bytes gives
						// 51200 / 2048 = 25%.
						loadText.setText("加载中..." + current * 100 / total + "%");
					}
				});

	}

	/**
	 * 图片显示配置
	 */
	private void imageLoad() {
		// The null placeholders show nothing while loading, for an empty URI or on failure. The
		// fade of 0 ms shows the image at once, and it is cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(null).showImageForEmptyUri(null)
				.showImageOnFail(null).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new FadeInBitmapDisplayer(0)).build();
	}

	private class PhotoTapListener implements PhotoViewAttacher.OnViewTapListener {

		@Override
		public void onViewTap(View view, float x, float y) {
			finish();
		}
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_image_detail;
	}

	/**
	 * Left empty because initView, called from onCreate, binds the views itself.
	 */
	@Override
	protected void findViews() {
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
	}

}
