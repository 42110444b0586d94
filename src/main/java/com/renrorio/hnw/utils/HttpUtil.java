/*
 * Sends a form-style POST over HttpURLConnection and returns the whole reply as one string. It
 * blocks until the reply arrives, so it belongs off the main thread. A non-200 status and an
 * IOException both give null, so callers can't tell them apart.
 */
package com.renrorio.hnw.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

public class HttpUtil {

	/** 以表单提交参数，返回服务器的应答；连不上时返回 null */
	public String doPost(String url, Map<String, String> params) {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				// Only values are URL-encoded; keys go as they are, and a null value is not
				// allowed. For example, uid=7 and def=1 give "uid=7&def=1", in the map's iteration
				// order.
				body.append(param.getKey()).append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Enabling output makes HttpURLConnection send the request as a POST.
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The "\\A" delimiter makes next() return the whole stream as one token; an empty body
			// has no token and gives "".
			Scanner scanner = new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
