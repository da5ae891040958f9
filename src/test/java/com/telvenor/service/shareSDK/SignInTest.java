/*
 * Stores a QQ account in the shared preferences that the stub PlatformDb reads, then signs in once
 * for each raw gender value and checks the user info the callback gets. Each sign-in answers on
 * the main looper, so the loop runs until the callback has been called.
 */
package com.telvenor.service.shareSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import cn.zennozo.support.runtime.android.Host;
import cn.zennozo.support.runtime.android.libmewchan.core.WrapperFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A sign-in through the share delegate that the start loads, once a process, with the account
 * that this device holds.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	@Test
	@SuppressWarnings("unchecked")
	public void signInGivesTheHeldAccountWithItsGenderMadeMaleFemaleOrUnknown() throws Exception {
		Host.launch();
		RuntimeEnvironment.getApplication().getSharedPreferences("sharesdk_QQ", Context.MODE_PRIVATE).edit()
				.putString("userId", "42").putString("userName", "Mew").putString("token", "t0k").commit();
		// Pairs of the stored gender and the value the delegate is expected to give for it.
		String[][] genders = {{"m", "male"}, {"female", "female"}, {"x", "unknown"}};
		for (String[] gender : genders) {
			RuntimeEnvironment.getApplication().getSharedPreferences("sharesdk_QQ", Context.MODE_PRIVATE).edit()
					.putString("userGender", gender[0]).commit();
			List<List<Object>> answers = new ArrayList<List<Object>>();
			TelvenorShareSDKHelperDelegate.getSharedDelegate().signIn("qq", new WrapperFunction(arguments -> answers.add(arguments)));
			Host.loopUntil(() -> !answers.isEmpty());
			// The first argument is the error, null on success; the second is the user info map.
			assertNull(answers.get(0).get(0));
			Map<Object, Object> userInfo = (Map<Object, Object>) answers.get(0).get(1);
			assertEquals(gender[1], userInfo.get("gender"));
			assertEquals("42", userInfo.get("id"));
			assertEquals("Mew", userInfo.get("nickname"));
			assertEquals("qq", userInfo.get("platform"));
			assertEquals("t0k", ((Map<Object, Object>) userInfo.get("credential")).get("token"));
		}
	}

}
