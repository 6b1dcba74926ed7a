/*
 * Fetches the whole body of a URL as text with one GET and turns every failure into "".
 */
package com.selvario.livenewsnepal;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONParser {

	/**
	 * Returns the body of a GET on the URL, or "" when the request fails.
	 */
	public static String readJSONFeed(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "";
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// All bytes are collected before decoding, so a multi-byte UTF-8 character split
				// across two 4096-byte reads still decodes correctly.
				for (int n; (n = in.read(buffer)) != -1;)
					body.write(buffer, 0, n);
				return body.toString("UTF-8");
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.d("NEWS: feed failed", url + " " + e);
			// Callers cannot tell a failure from an empty body, because both give "".
			return "";
		}
	}
}
