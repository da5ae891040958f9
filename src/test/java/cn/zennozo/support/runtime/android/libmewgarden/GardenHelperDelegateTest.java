/*
 * End-to-end launch check for the garden. After the app starts, the test waits until the village's
 * loading view stops playing. It then expects the shared delegate's GardenView inside the village,
 * the loading view hidden, the web view shown, the first media player ended and a localhost URL
 * answering 200. Pausing and resuming the activity is expected to stop and then restore those
 * answers.
 */
package cn.zennozo.support.runtime.android.libmewgarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import cn.zennozo.support.runtime.android.Host;
import cn.zennozo.support.runtime.android.libmewchan.telvenor.LoadingView;
import cn.zennozo.support.runtime.android.libmewchan.telvenor.VillageView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class GardenHelperDelegateTest {

	/**
	 * Only a read timeout is set, so a server that accepts the connection but does not answer
	 * shows up as SocketTimeoutException after 500 ms.
	 */
	private static int status(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setReadTimeout(500);
		return connection.getResponseCode();
	}

	@Test
	public void theStartShowsTheGardenPageFromTheUIServerOverTheVillage() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects the shadow of each MediaPlayer created after this point, so the test can check
		// the state of the first one.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		ActivityController<Activity> controller = Host.launch();
		VillageView village = (VillageView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		LoadingView loadingView = village.getLoadingView();
		Host.loopUntil(() -> !loadingView.isPlaying());
		GardenView garden = GardenHelperDelegate.getSharedDelegate().getAutogardenView();
		assertSame(village, garden.getParent());
		assertEquals(0.0F, loadingView.getAlpha(), 0.0F);
		assertEquals(1.0F, garden.getChildAt(0).getAlpha(), 0.0F);
		// END is the state a MediaPlayer reaches after release.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertTrue(garden.getURL().startsWith("http://localhost:"));
		assertEquals(200, status(garden.getURL()));
		// The UI server answers only while the village activity is resumed.
		controller.pause();
		assertThrows(SocketTimeoutException.class, () -> status(garden.getURL()));
		controller.resume();
		assertEquals(200, status(garden.getURL()));
	}

}
