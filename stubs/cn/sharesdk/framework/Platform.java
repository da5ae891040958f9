// Stand-in for ShareSDK, a share and sign-in service that no registry here serves. A share hands
// the post to the device as an ACTION_SEND intent; a sign-in answers with the account that
// PlatformDb holds on this device. Each is reported to the listener later, on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	public static class ShareParams {
		private String title;
		private String text;
		private String[] imageArray;
		private String url;
		private int shareType;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageArray(String[] imageArray) {
			this.imageArray = imageArray;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	private String name;
	private PlatformActionListener listener;
	private boolean ssoDisabled;

	protected Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformActionListener getPlatformActionListener() {
		return listener;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only stored here: nothing in this stub reads the flag, while in ShareSDK true turns off
	 * sign-in through the platform's own app.
	 */
	public void SSOSetting(boolean disabled) {
		this.ssoDisabled = disabled;
	}

	public PlatformDb getDb() {
		return new PlatformDb(ShareSDK.getContext(), name);
	}

	public void share(ShareParams params) {
		Context context = ShareSDK.getContext();
		String text = params.text == null ? params.url : params.url == null ? params.text : params.text + "\n" + params.url;
		Intent intent = new Intent(Intent.ACTION_SEND)
				.setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, params.title)
				.putExtra(Intent.EXTRA_TEXT, text)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			report(ACTION_SHARE, null, new IllegalStateException("No app on this device takes a post to " + name));
			return;
		}
		context.startActivity(intent);
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("title", params.title);
		result.put("text", text);
		report(ACTION_SHARE, result, null);
	}

	/**
	 * Reports the account held for this platform on this device.
	 */
	public void showUser(String account) {
		PlatformDb db = getDb();
		if (db.getUserId() == null) {
			report(ACTION_USER_INFOR, null, new IllegalStateException("No account of " + name + " is held on this device"));
			return;
		}
		HashMap<String, Object> result = new HashMap<String, Object>();
		result.put("id", db.getUserId());
		result.put("nickname", db.getUserName());
		result.put("gender", db.getUserGender());
		result.put("icon", db.getUserIcon());
		report(ACTION_USER_INFOR, result, null);
	}

	private void report(final int action, final HashMap<String, Object> result, final Throwable error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (error != null)
					listener.onError(Platform.this, action, error);
				else
					listener.onComplete(Platform.this, action, result);
			}
		});
	}

}
