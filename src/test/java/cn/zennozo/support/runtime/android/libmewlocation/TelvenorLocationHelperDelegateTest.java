/*
 * Robolectric tests of the shared location delegate. Fixes are fed through the shadow
 * LocationManager, and a WrapperFunction set as the notifier pushes each argument list into a
 * blocking queue that tests wait on or poll. getCurrentLocation blocks, so it runs on a
 * single-thread executor while the test keeps feeding fixes. The cases cover monitoring and
 * stopping, a one-off request ending its own session, an interrupted request, and reuse of a fix
 * younger than five minutes while monitoring.
 */
package cn.zennozo.support.runtime.android.libmewlocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import cn.zennozo.support.runtime.android.libmewchan.core.WrapperFunction;

import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class TelvenorLocationHelperDelegateTest {

	/**
	 * The same shared instance serves every test, hence tearDown stops monitoring and clears the
	 * notifier.
	 */
	private TelvenorLocationHelperDelegate delegate = TelvenorLocationHelperDelegate.getSharedDelegate();
	private BlockingQueue<List<Object>> notified = new LinkedBlockingQueue<List<Object>>();
	private ExecutorService caller = Executors.newSingleThreadExecutor();

	@After
	public void tearDown() {
		delegate.stopMonitoringLocation();
		delegate.setLocationNotifier(null);
		caller.shutdownNow();
	}

	private static ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	private static Location fix(String provider, double latitude, long age) {
		Location location = new Location(provider);
		location.setLatitude(latitude);
		location.setLongitude(2.0);
		// age is in milliseconds before now; for example, 4 * 60 * 1000 makes a fix four minutes
		// old.
		location.setTime(System.currentTimeMillis() - age);
		return location;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> nextNotified() throws InterruptedException {
		// Waits up to 5 s. The notifier's first argument is expected to be null and the second a
		// list whose first element is the location map.
		List<Object> arguments = notified.poll(5, TimeUnit.SECONDS);
		assertNull(arguments.get(0));
		return ((List<Map<String, Object>>) arguments.get(1)).get(0);
	}

	private void notifyInto() {
		// The lambda's add returns a boolean, which becomes the function's result.
		delegate.setLocationNotifier(new WrapperFunction(arguments -> notified.add(arguments)));
	}

	/**
	 * Calls getCurrentLocation on another thread and feeds <code>latitude</code> until it answers.
	 */
	private Map<String, Object> currentLocationFed(double latitude) throws Exception {
		Future<Map<String, Object>> answer = caller.submit(() -> delegate.getCurrentLocation());
		// Feeds a fresh GPS fix every 50 ms, up to 100 times (about 5 s), because the call may
		// begin listening only after an earlier fix was simulated.
		for (int i = 0; i < 100 && !answer.isDone(); i++) {
			locationManager().simulateLocation(fix(LocationManager.GPS_PROVIDER, latitude, 0));
			Thread.sleep(50);
		}
		// answer.get throws TimeoutException if the call has not finished within one more second.
		return answer.get(1, TimeUnit.SECONDS);
	}

	@Test
	public void monitoringHandsEachFixToTheNotifierWithItsProvider() throws Exception {
		notifyInto();
		delegate.startToMonitorLocation();
		locationManager().simulateLocation(fix(LocationManager.GPS_PROVIDER, 10.0, 0));
		Map<String, Object> location = nextNotified();
		assertEquals(10.0, location.get("latitude"));
		assertEquals("gps", location.get("provider"));
		locationManager().simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 11.0, 0));
		assertEquals("network", nextNotified().get("provider"));
	}

	@Test
	public void stopEndsMonitoring() throws Exception {
		notifyInto();
		delegate.startToMonitorLocation();
		delegate.stopMonitoringLocation();
		locationManager().simulateLocation(fix(LocationManager.GPS_PROVIDER, 12.0, 0));
		// No notification within 300 ms counts as monitoring having stopped.
		assertNull(notified.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void getCurrentLocationWaitsForAFreshFix() throws Exception {
		assertEquals(20.0, currentLocationFed(20.0).get("latitude"));
		// The session started for that call has ended.
		notifyInto();
		// A session still running would pass this fix to the notifier set just before.
		locationManager().simulateLocation(fix(LocationManager.GPS_PROVIDER, 21.0, 0));
		assertNull(notified.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void anInterruptedCallEndsTheSessionStartedForIt() throws Exception {
		CountDownLatch called = new CountDownLatch(1);
		Future<Map<String, Object>> answer = caller.submit(() -> {
			called.countDown();
			return delegate.getCurrentLocation();
		});
		called.await();
		// cancel(true) interrupts the thread blocked in getCurrentLocation, and awaitTermination
		// confirms the call has returned.
		answer.cancel(true);
		caller.shutdown();
		assertTrue(caller.awaitTermination(5, TimeUnit.SECONDS));
		notifyInto();
		locationManager().simulateLocation(fix(LocationManager.GPS_PROVIDER, 22.0, 0));
		assertNull(notified.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	public void whileMonitoringAFixUnderFiveMinutesOldIsReused() throws Exception {
		notifyInto();
		delegate.startToMonitorLocation();
		// Four minutes old, which is under five, so the following getCurrentLocation is expected
		// to return it without waiting.
		locationManager().simulateLocation(fix(LocationManager.GPS_PROVIDER, 30.0, 4 * 60 * 1000));
		nextNotified();
		assertEquals(30.0, delegate.getCurrentLocation().get("latitude"));
		// Six minutes old, which is over five, so getCurrentLocation has to wait for the fresh
		// 32.0 fix fed by currentLocationFed.
		locationManager().simulateLocation(fix(LocationManager.GPS_PROVIDER, 31.0, 6 * 60 * 1000));
		nextNotified();
		assertEquals(32.0, currentLocationFed(32.0).get("latitude"));
		// Monitoring continues, so the fed fixes also reached the notifier.
		assertFalse(notified.isEmpty());
	}

}
