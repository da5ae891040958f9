/*
 * Registers a fake app for plain-text ACTION_SEND intents, then shares to each of the six platform
 * names in turn through the delegate and checks what the device was asked to open. Each share
 * answers through its callback on the main looper, so the loop waits for it before the intent is
 * read.
 */
package com.telvenor.service.shareSDK;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import cn.zennozo.support.runtime.android.Host;
import cn.zennozo.support.runtime.android.libmewchan.core.WrapperFunction;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What reaches the device from the share delegate that the start loads, once a process.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void aShareToEachPlatformReachesTheDevice() throws Exception {
		Host.launch();
		Application application = RuntimeEnvironment.getApplication();
		ResolveInfo sharer = new ResolveInfo();
		sharer.activityInfo = new ActivityInfo();
		sharer.activityInfo.packageName = "com.example.sharer";
		sharer.activityInfo.name = "com.example.sharer.Share";
		// Without an app that takes the intent, the stub Platform reports an error rather than
		// starting an activity.
		shadowOf(application.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
		for (String platform : new String[]{"qq", "wechat", "wechatMoment", "sinaWeibo", "mail", "sms"}) {
			List<List<Object>> answers = new ArrayList<List<Object>>();
			TelvenorShareSDKHelperDelegate.getSharedDelegate().share(platform, "Title", "Text", List.of("a.png"),
					"https://telvenor.example/post", new WrapperFunction(arguments -> answers.add(arguments)));
			Host.loopUntil(() -> !answers.isEmpty());
			// One call with no arguments is a share that succeeded.
			assertEquals(List.of(List.of()), answers);
			Intent sent = shadowOf(application).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals("Title", sent.getStringExtra(Intent.EXTRA_SUBJECT));
			// Text and address join with a newline, as Platform.share builds EXTRA_TEXT.
			assertEquals("Text\nhttps://telvenor.example/post", sent.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

}
