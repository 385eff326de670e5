// Replacement for xUtils 2's HttpUtils (com.lidroid.xutils), written from the project's calls:
// downloads a URL to a file on a background thread (see HttpHandler).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class HttpUtils {

	/** autoResume continues a partly downloaded target; autoRename (a name from the reply) isn't done. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), autoResume, callBack);
		new Thread(handler, "xutils-download").start();
		return handler;
	}
}
