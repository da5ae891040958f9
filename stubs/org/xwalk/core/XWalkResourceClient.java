// Stand-in for Crosswalk's resource client, which no registry here serves: the calls that a
// loading page makes on it, each doing nothing unless overridden.
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;

public class XWalkResourceClient {

	public XWalkResourceClient(XWalkView view) {
	}

	public void onLoadStarted(XWalkView view, String url) {
	}

	public void onLoadFinished(XWalkView view, String url) {
	}

	public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
	}

	public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
		callback.onReceiveValue(false);
	}

	/**
	 * Returns true where the app takes the navigation to <code>url</code> itself.
	 */
	public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
		return false;
	}

}
