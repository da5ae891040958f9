// Stand-in for ShareSDK's WeChat entry activity, which no registry here serves. WeChat opens it
// with the extras EXTRA_COMMAND ("get" or "show"), EXTRA_TITLE and EXTRA_DESCRIPTION; it hands
// the message on and closes.
package cn.sharesdk.wechat.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WechatHandlerActivity extends Activity {

	public static final String EXTRA_COMMAND = "wx_command";
	public static final String EXTRA_TITLE = "wx_title";
	public static final String EXTRA_DESCRIPTION = "wx_description";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = intent.getStringExtra(EXTRA_TITLE);
		msg.description = intent.getStringExtra(EXTRA_DESCRIPTION);
		String command = intent.getStringExtra(EXTRA_COMMAND);
		if ("get".equals(command))
			onGetMessageFromWXReq(msg);
		else if ("show".equals(command))
			onShowMessageFromWXReq(msg);
		finish();
	}

	/**
	 * Brings the app's launcher activity up.
	 */
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		startLauncher();
	}

	/**
	 * Brings the app's launcher activity up.
	 */
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		startLauncher();
	}

	private void startLauncher() {
		Intent launcher = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launcher != null)
			startActivity(launcher);
	}

}
