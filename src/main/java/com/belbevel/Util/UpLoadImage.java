/*
 * Uploads one image file together with text fields in a single multipart/form-data POST and
 * returns the server's reply text. getInstance hands out one shared instance. communication02
 * builds the body by hand: one text part per params entry, then the file part, then the closing
 * boundary, with copy streaming the file out and the reply in. Any IOException or non-200 status
 * yields "", and the connection is disconnected in finally on every path.
 */
package com.belbevel.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 图片上传: a blocking multipart/form-data POST (run it off the main thread).
 */
public final class UpLoadImage {

	private static UpLoadImage upLoadImage = new UpLoadImage();

	private UpLoadImage() {
	}

	public static UpLoadImage getInstance() {
		return upLoadImage;
	}

	/**
	 * Posts each entry of params as a text part and the file at filePath as a part named field
	 * (also its file name). Returns the reply text, or "" when the upload fails or the reply is
	 * not HTTP 200.
	 */
	public String communication02(String url, Map<String, Object> params, String filePath, String field) {
		// A random boundary makes it unlikely that the delimiter occurs by chance inside the file
		// bytes or field values; every part opens with "--" plus this value.
		String boundary = "----" + UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
						+ entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			// The file part is labelled image/jpeg whatever the file holds, and field serves as
			// both the part name and the filename.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field
					+ "\"; filename=\"" + field + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			InputStream file = new FileInputStream(new File(filePath));
			try {
				copy(file, out);
			} finally {
				file.close();
			}
			// The leading CRLF ends the file bytes, and the trailing "--" marks this as the final
			// boundary of the body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			// Any other status, for example 500, returns "" without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try {
				copy(in, reply);
			} finally {
				in.close();
			}
			// The reply is decoded as UTF-8 whatever charset the server declares.
			return reply.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Copies until read returns -1; neither stream is closed here, so callers close them.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
