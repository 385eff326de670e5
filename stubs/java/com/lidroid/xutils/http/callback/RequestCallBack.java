// Replacement for xUtils 2's RequestCallBack (com.lidroid.xutils.http.callback), written from the
// project's calls: what a download reports, always on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {
	public abstract void onStart();

	/** total is the full length in bytes (always > 0), current the bytes there so far. */
	public abstract void onLoading(long total, long current, boolean isUploading);

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
