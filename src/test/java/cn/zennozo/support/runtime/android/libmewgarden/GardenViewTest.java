/*
 * Robolectric tests of GardenView inside a plain activity. The page talks to the view by
 * navigating to garden:EVENT?JSON, and the scripts the view runs are read back from the XWalkView
 * log lines. The cases cover: page events reaching their listener; events sent before the page
 * names its template arriving once it does; a reload when the view is tapped after a failed load;
 * the loading animation following attachment to the window; and activity results reaching the web
 * view through Helper.
 */
package cn.zennozo.support.runtime.android.libmewgarden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import cn.zennozo.support.runtime.android.Host;
import cn.zennozo.support.runtime.android.libmewchan.telvenor.Helper;
import cn.zennozo.support.runtime.android.libmewchan.telvenor.LoadingView;
import cn.zennozo.support.runtime.android.libmewui.HTTPServer;
import cn.zennozo.support.runtime.android.libmewutil.CollectionSolution;
import cn.zennozo.support.runtime.android.libmewutil.TypeSolution;

import java.io.File;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.xwalk.core.XWalkView;

@RunWith(RobolectricTestRunner.class)
public class GardenViewTest {

	private GardenView garden;
	private XWalkView webView;
	private HTTPServer server;

	@Before
	public void setUp() {
		// Paused so animation frames run only as the looper clock advances, as in Host.loopUntil.
		ShadowChoreographer.setPaused(true);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		garden = new GardenView(activity);
		activity.setContentView(garden);
		// The web view is expected to be the garden's first child.
		webView = (XWalkView) garden.getChildAt(0);
	}

	private static boolean evaluated(String script) {
		// Matches the whole log message, so the script must equal the filled template character
		// for character.
		return ShadowLog.getLogsForTag("XWalkView").stream().anyMatch(item -> item.msg.equals("evaluateJavascript: " + script));
	}

	/**
	 * Navigates the page to <code>garden:EVENT?JSON</code>, as its script would.
	 */
	private void pageSends(String event, String json) throws Exception {
		// The JSON is URL-encoded so that characters such as ? and quotes survive in the query. A
		// null json sends the event with no query at all.
		webView.load("garden:" + event + (json == null ? "" : "?" + URLEncoder.encode(json, "UTF-8")), null);
	}

	@Test
	public void anEventFromThePageReachesItsListener() throws Exception {
		List<Object> received = new ArrayList<Object>();
		GardenView.installEventListener("test.echo", (gardenView, parameter) -> {
			assertSame(garden, gardenView);
			received.add(parameter);
		});
		// The encoded ? inside the string must not split the query. The listener should receive a
		// map holding a list of 1 and "two?".
		pageSends("test.echo", "{\"a\": [1, \"two?\"]}");
		// With no query, the listener is expected to receive null.
		pageSends("test.echo", null);
		assertEquals(CollectionSolution.generateMap("a", CollectionSolution.generateList(1, "two?")), received.get(0));
		assertNull(received.get(1));
	}

	@Test
	public void eventsReachThePageAlikeBeforeAndAfterItsTemplate() throws Exception {
		garden.sendEvent("early", CollectionSolution.generateMap("n", 1));
		GardenView.sendStaticEvent("everywhere", "hi");
		// Nothing has been evaluated yet, because the page has not sent its template.
		assertTrue(ShadowLog.getLogsForTag("XWalkView").isEmpty());
		// The template holds ${event} and ${parameters}. Once it arrives, the queued early and
		// static events and the later one are expected to be run as on(NAME, JSON).
		pageSends("ui.listener", "{\"template\": \"on(${event}, ${parameters})\"}");
		garden.sendEvent("late", CollectionSolution.generateMap("n", 2));
		assertTrue(evaluated("on(early, {\"n\":1})"));
		assertTrue(evaluated("on(everywhere, \"hi\")"));
		assertTrue(evaluated("on(late, {\"n\":2})"));
	}

	@Test
	public void aTapAfterALoadErrorLoadsThePageAgainAndRunsItsScript() throws Exception {
		int port;
		// Binds a free port and closes it at once. The first browse then fails to connect, and the
		// same port can later host the server.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		LoadingView loadingView = garden.getLoadingView();
		garden.browse("http://127.0.0.1:" + port, true, "start()");
		// After the load error, the loading view is expected to become clickable.
		Host.loopUntil(loadingView::isClickable);
		assertTrue(loadingView.isClickable());
		File page = File.createTempFile("garden", ".html");
		Files.write(page.toPath(), "<p>garden</p>".getBytes("UTF-8"));
		server = HTTPServer.uifs(page.getPath(), port);
		// The tap is expected to load the now-served page again and then run start().
		loadingView.performClick();
		Host.loopUntil(() -> !loadingView.isPlaying());
		assertEquals(1.0F, webView.getAlpha(), 0.0F);
		assertEquals(0.0F, loadingView.getAlpha(), 0.0F);
		assertTrue(evaluated("start()"));
	}

	@Test
	public void theLoadingAnimationRunsOnlyWhileTheViewIsInItsWindow() throws Exception {
		LoadingView loadingView = garden.getLoadingView();
		// Loads a garden: URL; the test only needs the loading animation to start.
		garden.browse("garden:test.none", true, null);
		Host.loopUntil(loadingView::isPlaying);
		ViewGroup window = (ViewGroup) garden.getParent();
		// Detaching should stop the animation and reattaching should start it again, checked
		// without advancing the clock.
		window.removeView(garden);
		assertFalse(loadingView.isPlaying());
		window.addView(garden);
		assertTrue(loadingView.isPlaying());
	}

	@Test
	public void anActivityResultReachesTheWebView() {
		Intent data = new Intent("picked");
		// Sent through Helper as VillageActivity sends it. The expected log line is
		// "onActivityResult: 5 -1 " followed by the intent's text, where -1 is RESULT_OK.
		Helper.executeAction(TypeSolution.cast(CollectionSolution.generateMap(
				"event", "android.application.didReceiveActivityResult",
				"requestCode", 5, "resultCode", Activity.RESULT_OK, "intent", data)));
		assertTrue(ShadowLog.getLogsForTag("XWalkView").stream()
				.anyMatch(item -> item.msg.equals("onActivityResult: 5 -1 " + data)));
	}

}
