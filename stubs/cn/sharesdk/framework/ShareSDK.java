// Stand-in for ShareSDK, a share and sign-in service that no registry here serves: it keeps the
// app's context and one instance of each platform.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static Context context;
	private static Map<String, Platform> platforms = new HashMap<String, Platform>();

	static {
		for (Platform platform : new Platform[]{new QQ(), new Wechat(), new WechatMoments(),
				new SinaWeibo(), new Email(), new ShortMessage()})
			platforms.put(platform.getName(), platform);
	}

	public static void initSDK(Context context) {
		ShareSDK.context = context;
	}

	static Context getContext() {
		return context;
	}

	/**
	 * Returns the one instance of the platform called <code>name</code>, or null for a name it
	 * does not know.
	 */
	public static Platform getPlatform(String name) {
		return platforms.get(name);
	}

}
