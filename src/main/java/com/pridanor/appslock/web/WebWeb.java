/*
 * Small HTTP helpers: send fetches a url's body as UTF-8 text, and readAll drains a stream into a
 * byte array and closes it.
 */
package com.pridanor.appslock.web;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebWeb {

	/* HTTP GET of url; the body, or "" when the request fails. */
	public static String send(String url) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			try {
				return new String(readAll(con.getInputStream()), "UTF-8");
			} finally {
				con.disconnect();
			}
		} catch (Exception e) {
			return "";
		}
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Reads 8 KB at a time until the end of the stream.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
