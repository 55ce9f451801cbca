package com.lecloud.sdk.http.request;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * SDK 请求基类：由 buildUrl / buildUrlParameter 拼出地址，在线程池中带着头参数和请求体参数发出，
 * 回包交给 parseData，结果在主线程交给 OnResultListener。
 * 设置了系统属性 app.server 时（如 http://127.0.0.1:8765），请求发往该服务器，保留原地址的路径和参数。
 */
public abstract class HttpRequest extends AsyncTask<Object, Object, Object> {
	/** GET：参数只在地址中 */
	public static final int METHOD_GET = 0;
	/** POST：buildHttpClientParameter 的参数以表单放在请求体中 */
	public static final int METHOD_POST = 1;

	public interface OnResultListener {
		void OnRequestResult(HttpRequest request, Object result);
	}

	protected Context mContext;
	private OnResultListener onResultListener;
	private int requestMethod = METHOD_GET;
	private int statusCode;

	public void setContext(Context context) {
		this.mContext = context;
	}

	public void setOnResultListener(OnResultListener listener) {
		this.onResultListener = listener;
	}

	public void setRequestMethod(int method) {
		this.requestMethod = method;
	}

	/** http 状态码，未拿到回应时为 0 */
	public int getStatusCode() {
		return statusCode;
	}

	public void executeOnPoolExecutor() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** 请求体参数（POST 时发送），可为 null */
	public abstract Map<String, String> buildHttpClientParameter();

	/** 请求头，可为 null */
	public abstract Map<String, String> buildHttpHeadParameter();

	public abstract Uri.Builder buildUrl();

	/** 地址参数，值为 null 的不发送 */
	public abstract Map<String, String> buildUrlParameter();

	/** 回包文字（失败时为 null）解析为结果 */
	public abstract Object parseData(Object data);

	@Override
	protected Object doInBackground(Object... params) {
		return parseData(request());
	}

	@Override
	protected void onPostExecute(Object result) {
		if (onResultListener != null) {
			onResultListener.OnRequestResult(this, result);
		}
	}

	/** 完整的请求地址 */
	protected String buildRequestUrl() {
		Uri.Builder builder = buildUrl();
		Map<String, String> urlParams = buildUrlParameter();
		if (urlParams != null) {
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (e.getValue() != null) {
					builder.appendQueryParameter(e.getKey(), e.getValue());
				}
			}
		}
		return target(builder.build().toString());
	}

	/** 地址实际发往的位置：设置了 app.server 时以它代替协议和主机 */
	public static String target(String url) {
		String server = System.getProperty("app.server");
		if (server == null || server.length() == 0) {
			return url;
		}
		URI uri = URI.create(url);
		String query = uri.getRawQuery();
		return server.replaceAll("/+$", "") + uri.getRawPath() + (query == null ? "" : "?" + query);
	}

	/** 发出请求，返回 2xx 回包的文字，否则为 null */
	protected String request() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(buildRequestUrl()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			Map<String, String> heads = buildHttpHeadParameter();
			if (heads != null) {
				for (Map.Entry<String, String> e : heads.entrySet()) {
					conn.setRequestProperty(e.getKey(), e.getValue());
				}
			}
			writeBody(conn);
			statusCode = conn.getResponseCode();
			if (statusCode < 200 || statusCode >= 300) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 设置方法并写请求体：POST 时为表单编码的 buildHttpClientParameter */
	protected void writeBody(HttpURLConnection conn) throws IOException {
		if (requestMethod != METHOD_POST) {
			conn.setRequestMethod("GET");
			return;
		}
		conn.setRequestMethod("POST");
		StringBuilder form = new StringBuilder();
		Map<String, String> body = buildHttpClientParameter();
		if (body != null) {
			for (Map.Entry<String, String> e : body.entrySet()) {
				if (e.getValue() != null) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		}
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = conn.getOutputStream();
		try {
			out.write(form.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
