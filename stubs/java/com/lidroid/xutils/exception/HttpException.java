// Replacement for xUtils 2's HttpException (com.lidroid.xutils.exception), written from the
// project's calls: why a download failed (an HTTP status, or the I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(int status, String msg) {
		super(status + " " + msg);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
