/*
 * Fetches a URL on a new thread for each execute call and hands the outcome to the Handler, so the
 * outcome is processed on the Handler's thread. The headers come from the Request, and a status
 * outside 2xx counts as a failure.
 */
package com.app.core.util.net;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Runs a GET on a background thread and reports to the handler: what=1 with the Exception, or
 * what=2 with the body as text (ISO-8859-1, so every byte is kept).
 */
public class HttpRequestTask {

	public static final int FAILED = 1;
	public static final int COMPLETE = 2;

	/** A GET of a URL with request headers. */
	public static class Request {
		/**
		 * Read by execute; a null headers map sends no extra headers.
		 */
		final String url;
		final Map<String, String> headers;

		public Request(String url, Map<String, String> headers) {
			this.url = url;
			this.headers = headers;
		}
	}

	private final Handler handler;

	public HttpRequestTask(Handler handler) {
		this.handler = handler;
	}

	public void execute(final Request request) {
		new Thread("HttpRequestTask") {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
					if (request.headers != null) {
						for (Map.Entry<String, String> header : request.headers.entrySet()) {
							connection.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					int status = connection.getResponseCode();
					// Any status outside 200 to 299 becomes an IOException, so the catch below
					// reports it as FAILED: a 404 gives "HTTP 404 for " plus the URL.
					if (status < 200 || status >= 300) {
						throw new java.io.IOException("HTTP " + status + " for " + request.url);
					}
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
					in.close();
					connection.disconnect();
					// ISO-8859-1 maps every byte to one char, so ImageWorker can turn the text
					// back into the same bytes.
					handler.sendMessage(Message.obtain(handler, COMPLETE, new String(out.toByteArray(), "ISO-8859-1")));
				} catch (Exception e) {
					handler.sendMessage(Message.obtain(handler, FAILED, e));
				}
			}
		}.start();
	}
}
