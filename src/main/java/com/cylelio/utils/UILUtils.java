package com.cylelio.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.garvito.www.hx.utils.URLConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Image loading over Universal-Image-Loader (configured in AppCustomerApplication.initImageLoader).
 * The server gives relative image paths; they are loaded from its image host.
 */
public final class UILUtils {

	private UILUtils() {
	}

	/** The default drawable shows while loading, for an empty url and when loading fails. */
	public static void loadImg(String url, ImageView imageView, int defaultResId) {
		ImageLoader.getInstance().displayImage(getHoleUri(url), imageView,
				getOptions(defaultResId, 0));
	}

	public static void loadRoundImg(String url, ImageView imageView, int defaultResId, int cornerRadiusPx) {
		ImageLoader.getInstance().displayImage(getHoleUri(url), imageView,
				getOptions(defaultResId, cornerRadiusPx));
	}

	/**
	 * "/upload/a.jpg" gives "http://freight.example/upload/a.jpg". Absolute uris ("http://",
	 * "file://"...) are returned unchanged, and null, "" and "null" give null (no image).
	 */
	public static String getHoleUri(String url) {
		if (TextUtils.isEmpty(url) || url.equals("null")) {
			return null;
		}
		if (url.contains("://")) {
			return url;
		}
		return URLConstants.URL_GET_MATERIALINFO_IMAGEURL + (url.startsWith("/") ? "" : "/") + url;
	}

	private static DisplayImageOptions getOptions(int defaultResId, int cornerRadiusPx) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(cornerRadiusPx > 0 ? new RoundedBitmapDisplayer(cornerRadiusPx)
						: new SimpleBitmapDisplayer())
				.build();
	}
}
