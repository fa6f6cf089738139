/*
 * Opens one HttpURLConnection per call with 20-second connect and read timeouts and caching off. A
 * non-empty body is sent as UTF-8, and the full response is read back as UTF-8 text. The
 * connection is disconnected in finally on every path.
 */
package brasaria.tools.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * HTTP 请求：body 为空时 GET，否则 POST。HTTP 200 时返回应答内容，其他情况或出错时返回 null，不抛异常。
 */
public class Brasaria_Go_Http {

	private static final int TIMEOUT = 20000;

	// context 可为 null
	public Brasaria_Go_Http(Context context) {
	}

	/**
	 * isForm 为 true 按表单发送（加密包、表单），false 按 JSON 发送（统计、崩溃包）；headers 可为 null。
	 * option 调用方总传 false，mode 总传 0。
	 */
	public String Get_HttpString(String url, String body, boolean option, boolean isForm,
			HashMap<String, String> headers, int mode) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			// A null or empty body means a GET with no Content-Type. The headers map is applied
			// after Content-Type, so it can override it.
			boolean isPost = body != null && body.length() > 0;
			if (isPost) {
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", isForm
						? "application/x-www-form-urlencoded; charset=UTF-8"
						: "application/json; charset=UTF-8");
			}
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (isPost) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes(StandardCharsets.UTF_8));
				out.close();
			}
			// Any status other than 200, including other 2xx codes, gives null without reading the
			// body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream res = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				res.write(buf, 0, len);
			}
			in.close();
			return new String(res.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
