// Stand-in for Crosswalk's web view, a web renderer that no registry here serves. It renders
// nothing and runs no script: it offers each address to its resource client, fetches it off the
// main thread and reports the load back on the main thread, and logs what a page would be given.
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class XWalkView extends View {

	private static final String TAG = "XWalkView";

	private String userAgent = "Mozilla/5.0 (Linux; Android) XWalkView";
	private String url;
	private XWalkResourceClient resourceClient = new XWalkResourceClient(this);
	private XWalkUIClient uiClient = new XWalkUIClient(this);

	public XWalkView(Context context) {
		super(context);
	}

	public String getUserAgentString() {
		return userAgent;
	}

	public void setUserAgentString(String userAgent) {
		this.userAgent = userAgent;
	}

	public void setResourceClient(XWalkResourceClient resourceClient) {
		this.resourceClient = resourceClient;
	}

	public void setUIClient(XWalkUIClient uiClient) {
		this.uiClient = uiClient;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Loads <code>url</code>, as a page's own navigation would; <code>content</code> is not
	 * rendered.
	 */
	public void load(final String url, String content) {
		if (resourceClient.shouldOverrideUrlLoading(this, url))
			return;
		this.url = url;
		resourceClient.onLoadStarted(this, url);
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String error = fetch(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (error == null)
							resourceClient.onLoadFinished(XWalkView.this, url);
						else
							resourceClient.onReceivedLoadError(XWalkView.this, -1, error, url);
					}
				});
			}
		}).start();
	}

	/**
	 * Returns null where <code>url</code> answers its page, or what went wrong.
	 */
	private String fetch(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestProperty("User-Agent", userAgent);
			int status = connection.getResponseCode();
			if (status >= 400)
				return "HTTP " + status;
			InputStream input = connection.getInputStream();
			byte[] buffer = new byte[8192];
			int length = 0;
			for (int n; (n = input.read(buffer)) > 0; )
				length += n;
			input.close();
			Log.i(TAG, "Fetched " + url + ": HTTP " + status + ", " + length + " bytes");
			return null;
		} catch (IOException e) {
			return e.toString();
		}
	}

	public void evaluateJavascript(String script, ValueCallback<String> callback) {
		Log.i(TAG, "evaluateJavascript: " + script);
		if (callback != null)
			callback.onReceiveValue(null);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult: " + requestCode + " " + resultCode + " " + data);
	}

}
