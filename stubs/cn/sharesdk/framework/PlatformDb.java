// Stand-in for ShareSDK, a share and sign-in service that no registry here serves: the account
// held for one platform on this device, kept in the app's shared preferences "sharesdk_NAME"
// (keys userId, userName, userGender, userIcon, token, tokenSecret, expiresTime).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	private SharedPreferences preferences;

	PlatformDb(Context context, String platformName) {
		preferences = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return preferences.getString("userId", null);
	}

	public String getUserName() {
		return preferences.getString("userName", null);
	}

	public String getUserGender() {
		return preferences.getString("userGender", null);
	}

	public String getUserIcon() {
		return preferences.getString("userIcon", null);
	}

	public String getToken() {
		return preferences.getString("token", null);
	}

	public String getTokenSecret() {
		return preferences.getString("tokenSecret", null);
	}

	public long getExpiresTime() {
		return preferences.getLong("expiresTime", 0);
	}

}
