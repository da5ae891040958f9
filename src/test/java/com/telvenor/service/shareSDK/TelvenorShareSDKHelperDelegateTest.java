/*
 * Checks how the delegate orders answers, reports errors and cancels, and how its WeChat entry
 * activity reacts, with no app registered for sharing. setUp launches the host before each test
 * and takes the shared delegate.
 */
package com.telvenor.service.shareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;
import cn.zennozo.support.runtime.android.Host;
import cn.zennozo.support.runtime.android.libmewchan.core.WrapperFunction;
import cn.zennozo.support.runtime.android.libmewchan.telvenor.VillageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelvenorShareSDKHelperDelegateTest {

	private TelvenorShareSDKHelperDelegate delegate;
	/**
	 * JUnit makes a new instance for each test, so each starts with an empty list.
	 */
	private List<Object> answers = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		Host.launch();
		delegate = TelvenorShareSDKHelperDelegate.getSharedDelegate();
	}

	@Test
	public void twoSharesToOnePlatformAreAnsweredInOrder() throws Exception {
		// With no app for ACTION_SEND, each share fails; the callback's argument list prints as
		// [message].
		delegate.share("qq", "1", "one", List.of(), null, new WrapperFunction(arguments -> answers.add("first " + arguments)));
		delegate.share("qq", "2", "two", List.of(), null, new WrapperFunction(arguments -> answers.add("second " + arguments)));
		Host.loopUntil(() -> answers.size() == 2);
		assertEquals(List.of("first [No app on this device takes a post to QQ]",
				"second [No app on this device takes a post to QQ]"), answers);
	}

	@Test
	public void signInWithNoAccountHeldGivesTheError() throws Exception {
		delegate.signIn("sinaWeibo", new WrapperFunction(arguments -> answers.add(arguments)));
		Host.loopUntil(() -> !answers.isEmpty());
		// The message carries SinaWeibo, the platform's own name, not the delegate's sinaWeibo.
		assertEquals(List.of(List.of("No account of SinaWeibo is held on this device")), answers);
	}

	@Test
	public void aCancelReportedByTheSDKGivesUserCanceled() {
		delegate.signIn("wechat", new WrapperFunction(arguments -> answers.add(arguments)));
		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
		// Calls the listener that signIn set on the Wechat platform directly, so the answer
		// arrives at once, with no looping.
		wechat.getPlatformActionListener().onCancel(wechat, Platform.ACTION_USER_INFOR);
		assertEquals(List.of(List.of("User canceled")), answers);
	}

	@Test
	public void wechatActivityHandsAMessageOnAndBringsTheAppUp() {
		Intent message = new Intent()
				.putExtra(WechatHandlerActivity.EXTRA_COMMAND, "show")
				.putExtra(WechatHandlerActivity.EXTRA_TITLE, "Hello");
		// setup takes the activity through onCreate, start and resume; it must then be finishing
		// and have opened VillageActivity.
		WechatActivity activity = Robolectric.buildActivity(WechatActivity.class, message).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(VillageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

}
