/*
 * Robolectric tests of the launch path and the loading animation. A delegate registered in the
 * static block records every action Helper sends in this process, and the tests read the launch
 * and activity-result actions from that list. Two launches check the theme, the VillageView with
 * its playing LoadingView, and that didFinishLaunching is sent once. The loop test drives the
 * animator with a paused choreographer, 20 ms at a time.
 */
package cn.zennozo.support.runtime.android.libmewchan.telvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Looper;
import android.view.ViewGroup;

import cn.zennozo.support.runtime.android.Host;
import cn.zennozo.support.runtime.android.libmewchan.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class VillageActivityTest {

	/**
	 * Every action of this process, recorded by a delegate registered before any start.
	 */
	private static List<Map<String, Object>> actions = new ArrayList<Map<String, Object>>();

	static {
		// Returns lastResult unchanged, so any delegate after it sees the same result. The list is
		// static, like the launched flag in VillageActivity.
		Helper.registerDelegate((action, lastResult) -> {
			actions.add(action);
			return lastResult;
		});
	}

	@Test
	public void theStartShowsTheVillageAndSendsDidFinishLaunchingOnce() throws Exception {
		// Two launches in one process; the second onCreate must find launched already set.
		for (int i = 0; i < 2; i++) {
			Activity activity = Host.launch().get();
			assertTrue(activity instanceof VillageActivity);
			TypedArray theme = activity.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
			assertEquals(R.drawable.mewvillage_launch_background, theme.getResourceId(0, 0));
			VillageView village = (VillageView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			assertTrue(village.getLoadingView().isPlaying());
		}
		// Exactly one launch action across both launches, because the static flag suppresses the
		// second.
		assertEquals(1, actions.stream().filter(action -> "android.application.didFinishLaunching".equals(action.get("event"))).count());
	}

	@Test
	public void anActivityResultReachesTheDelegatesWithItsCodes() throws Exception {
		Activity activity = Host.launch().get();
		Intent request = new Intent("pick");
		activity.startActivityForResult(request, 7);
		Intent data = new Intent("picked");
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		// The test relies on receiveResult calling onActivityResult before it returns, so the
		// result action is the last one recorded.
		Map<String, Object> action = actions.get(actions.size() - 1);
		assertEquals("android.application.didReceiveActivityResult", action.get("event"));
		// The 7 is boxed to an Integer here, which matches the Integer autoboxed when the map was
		// built.
		assertEquals(7, action.get("requestCode"));
		assertEquals(Activity.RESULT_OK, action.get("resultCode"));
		assertEquals(data, action.get("intent"));
	}

	/**
	 * Advances the clock by <code>millis</code>, a frame every 20 ms.
	 */
	private static void advance(long millis) {
		// Steps in whole 20 ms frames: advance(800) runs 40 frames and advance(1200) runs 60. Any
		// remainder below 20 still takes one step.
		for (long t = 0; t < millis; t += 20)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	@Test
	public void nextLoopListenersFireOnceAfterALoopWithTheCount() {
		// With the choreographer paused, animation frames run only as the looper clock is idled,
		// so loop timing follows advance.
		ShadowChoreographer.setPaused(true);
		LoadingView loadingView = new LoadingView(RuntimeEnvironment.getApplication());
		List<Integer> counts = new ArrayList<Integer>();
		loadingView.play();
		loadingView.addListenerForNextLoop((view, playedTimes) -> counts.add(playedTimes));
		// At 800 ms the first 1000 ms loop is still under way, so no listener has fired.
		advance(800);
		assertTrue(counts.isEmpty());
		// By 1200 ms the first loop has ended. playedTimes became 1, and the listener was taken
		// out of the list and run once.
		advance(400);
		assertEquals(List.of(1), counts);
		loadingView.addListenerForNextLoop((view, playedTimes) -> counts.add(playedTimes));
		// The second listener fires at the end of the second loop and reports 2. The first
		// listener was cleared and does not fire again.
		advance(1000);
		assertEquals(List.of(1, 2), counts);
		// Stopping starts the count again.
		loadingView.stop();
		loadingView.play();
		loadingView.addListenerForNextLoop((view, playedTimes) -> counts.add(playedTimes));
		// stop reset playedTimes, so the first loop after play reports 1 again.
		advance(1200);
		assertEquals(List.of(1, 2, 1), counts);
	}

}
