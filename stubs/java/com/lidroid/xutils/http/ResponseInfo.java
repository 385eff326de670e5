// Replacement for xUtils 2's ResponseInfo (com.lidroid.xutils.http), written from the project's
// calls: the result of a finished request (the downloaded file).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
