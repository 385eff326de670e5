// Replacement for xUtils 2's HttpHandler (com.lidroid.xutils.http), written from the project's
// calls: one download over HttpURLConnection, run on a background thread, reporting start,
// progress, success and failure to its RequestCallBack on the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private final String mUrl;
	private final File mTarget;
	private final boolean mAutoResume;
	private final RequestCallBack<File> mCallBack;

	public HttpHandler(String url, File target, boolean autoResume, RequestCallBack<File> callBack) {
		mUrl = url;
		mTarget = target;
		mAutoResume = autoResume;
		mCallBack = callBack;
	}

	@Override
	public void run() {
		post(new Runnable() {
			public void run() {
				mCallBack.onStart();
			}
		});
		HttpURLConnection conn = null;
		try {
			long have = mAutoResume && mTarget.exists() ? mTarget.length() : 0;
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			if (have > 0) {
				conn.setRequestProperty("Range", "bytes=" + have + "-");
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code, conn.getResponseMessage());
			}
			boolean append = have > 0 && code == HttpURLConnection.HTTP_PARTIAL;
			long current = append ? have : 0;
			long length = conn.getContentLength();
			final long total = length < 0 ? -1 : current + length;
			File dir = mTarget.getAbsoluteFile().getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(mTarget, append);
			try {
				byte[] buf = new byte[8192];
				long reported = 0;
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (total > 0 && (now - reported >= 200 || current == total)) {
						reported = now;
						loading(total, current);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			post(new Runnable() {
				public void run() {
					mCallBack.onSuccess(new ResponseInfo<File>(mTarget));
				}
			});
		} catch (final HttpException e) {
			failure(e);
		} catch (final IOException e) {
			failure(new HttpException(e));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void loading(final long total, final long current) {
		post(new Runnable() {
			public void run() {
				mCallBack.onLoading(total, current, false);
			}
		});
	}

	private void failure(final HttpException e) {
		post(new Runnable() {
			public void run() {
				mCallBack.onFailure(e, e.getMessage());
			}
		});
	}

	private void post(Runnable r) {
		mMain.post(r);
	}
}
