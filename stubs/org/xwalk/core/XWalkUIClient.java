// Stand-in for Crosswalk's UI client, which no registry here serves: a page here asks for no file.
package org.xwalk.core;

import android.net.Uri;
import android.webkit.ValueCallback;

public class XWalkUIClient {

	public XWalkUIClient(XWalkView view) {
	}

	public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		uploadFile.onReceiveValue(null);
	}

}
