package com.lannolix.fw;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * HTTP通信処理
 * */
public class HttpUtil {
	private static final int TIMEOUT = 10000; // 10秒

	/* GET送信: 応答本文(UTF-8)を返す。失敗時は空文字 */
	public String doGet(String s_url) {
		String s_ret = "";
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(s_url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d("doGet", "status=" + conn.getResponseCode());
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int i_len;
			while ((i_len = in.read(buf)) != -1) {
				out.write(buf, 0, i_len);
			}
			in.close();
			s_ret = out.toString("UTF-8");
		} catch (Exception e) {
			Log.d("doGet", e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return s_ret;
	}
}
