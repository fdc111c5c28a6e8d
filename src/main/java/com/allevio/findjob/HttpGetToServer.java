/*
 * Fetches text and images from the server and posts multipart forms, all through one private
 * chain: open sets both timeouts, read checks the status and drains the body, then disconnects. A
 * status other than 200 is thrown as an IOException, so it ends on the same logged failure path as
 * a network error. getSizedBitmapFromServer decodes the downloaded bytes twice, first for bounds
 * only, and picks its power-of-two sample size with the same rule GetSizedBitmapByPath uses for
 * local files.
 */
package com.allevio.findjob;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Talks to the question server over HttpURLConnection. A failure gives "" for text and null for
 * a bitmap, which is what the callers test for.
 */
public class HttpGetToServer {

	/**
	 * Used for both the connect and the read timeout, in milliseconds, so a stalled server fails
	 * after 10 seconds at each stage.
	 */
	private static final int TIMEOUT = 10000;

	public static String sendGet(String url) {
		try {
			// The body is decoded as UTF-8 whatever charset the server declares.
			return new String(read(open(url)), "UTF-8");
		} catch (IOException e) {
			Log.w("HttpGetToServer", url + " " + e);
			return "";
		}
	}

	public static String getStringFromServer(String url) {
		return sendGet(url);
	}

	public static Bitmap getBitmapFromServer(String url) {
		// 0 x 0 fails sampleSize's positive-size check, so the scale stays 1 and the image is
		// decoded at full size.
		return getSizedBitmapFromServer(url, 0, 0);
	}

	/**
	 * targetW and targetH may be MATCH_PARENT or WRAP_CONTENT, which are negative: the image is
	 * then decoded at full size.
	 */
	public static Bitmap getSizedBitmapFromServer(String url, int targetW, int targetH) {
		try {
			// The whole body is held in memory because it is decoded twice, and a network stream
			// could be read only once.
			byte[] data = read(open(url));
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels
			// are allocated; for a 120 x 160 image and a 60 x 60 target, 160/2 = 80 and 120/2 = 60
			// are both at least 60, so the scale becomes 2, while 120/4 = 30 stops it there.
			BitmapFactory.decodeByteArray(data, 0, data.length, opts);
			opts.inSampleSize = GetSizedBitmapByPath.sampleSize(opts, targetW, targetH);
			opts.inJustDecodeBounds = false;
			// BitmapFactory gives null here when the bytes are not a decodable image, the same
			// value a failed download gives.
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (IOException e) {
			Log.w("HttpGetToServer", url + " " + e);
			return null;
		}
	}

	/**
	 * Posts textMap's fields and the files at fileMap's paths (fileMap may be null) as
	 * multipart/form-data, and gives the reply body.
	 */
	public static String formUpload(String url, Map<String, String> textMap, Map<String, String> fileMap) {
		// Each part starts with "--" plus this boundary, and the body ends with "--" plus the
		// boundary plus "--".
		String boundary = "----findjob" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url);
			// Output must be enabled and the method set before getOutputStream connects.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, String> entry : textMap.entrySet()) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
						+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
			}
			if (fileMap != null) {
				for (Map.Entry<String, String> entry : fileMap.entrySet()) {
					File file = new File(entry.getValue());
					// Every file part is labelled image/jpeg whatever it holds; its filename is
					// the last segment of the path.
					out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
					out.write(readAll(new FileInputStream(file)));
					out.write("\r\n".getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// The reply is read only after the closing boundary is written and the output closed;
			// read also disconnects.
			return new String(read(conn), "UTF-8");
		} catch (IOException e) {
			Log.w("HttpGetToServer", url + " " + e);
			return "";
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static byte[] read(HttpURLConnection conn) throws IOException {
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode());
			return readAll(conn.getInputStream());
		} finally {
			// Disconnects in every case, including when the status check throws.
			conn.disconnect();
		}
	}

	/**
	 * Reads 8 KiB at a time until read returns -1, then closes the stream it was given.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
}
