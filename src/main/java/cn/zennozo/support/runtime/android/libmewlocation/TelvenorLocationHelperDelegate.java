package cn.zennozo.support.runtime.android.libmewlocation;

import android.annotation.TargetApi;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import cn.zennozo.support.runtime.android.libmewchan.core.Function;
import cn.zennozo.support.runtime.android.libmewchan.telvenor.Helper;
import cn.zennozo.support.runtime.android.libmewutil.CollectionSolution;
import cn.zennozo.support.runtime.android.libmewutil.ContextSolution;
import cn.zennozo.support.runtime.android.libmewutil.TypeSolution;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * <code>TelvenorLocationHelperDelegate</code> is the delegate for telvenor
 * location helper instances.
 *
 * @see cn.zennozo.support.runtime.android.libmewchan.telvenor.Helper telvenorHelper
 *
 */
public class TelvenorLocationHelperDelegate
        implements
        Helper.Delegate {
    private static TelvenorLocationHelperDelegate sharedDelegate = new TelvenorLocationHelperDelegate();
    private static volatile Looper locationLooper;
    private LocationListener locationListener;
    private Function locationNotifier;
    private Map<String, Object> lastLocation;
    private Object locationWaiter = new Object();

    /**
     * Location callbacks are delivered on this thread's looper, not the caller's, so they can
     * still arrive while getCurrentLocation blocks its calling thread in wait.
     */
    private static Thread locationThread = new Thread(new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            locationLooper = Looper.myLooper();
            Looper.loop();
        }
    });

    static {
        locationThread.start();
    }

    /**
     * Returns the shared instance.
     *
     * @return the shared instance.
     */
    public static TelvenorLocationHelperDelegate getSharedDelegate() {
        return sharedDelegate;
    }

    private TelvenorLocationHelperDelegate() {}

    /**
     * Returns the location notifier function.
     *
     * @return the location notifier function.
     */
    public Function getLocationNotifier() {
        return locationNotifier;
    }

    /**
     * Sets location notifier function to <code>locationNotifier</code>.
     *
     * @param locationNotifier the location notifier function.
     */
    public void setLocationNotifier(Function locationNotifier) {
        this.locationNotifier = locationNotifier;
    }

    /**
     * For implementing the required <code>Helper.Delegate</code> interface.
     *
     * @param argumentsAndContext  the arguments and context of the action.
     * @param result               the result to be returned.
     * @return                     the result.
     */
    @Override
    public Object onTelvenorActionExecuted(
            Map<String, Object> argumentsAndContext,
            Object result) {
        return result;
    }

    /**
     * Uses the application context, so the manager does not hold an activity.
     */
    private LocationManager getLocationManager() {
        return (LocationManager)
                ContextSolution.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts to monitor location of the current device.
     *
     * Updated location will be notified through the location notifier
     * set with <code>setLocationNotifier</code>.
     */
    public void startToMonitorLocation() {
        synchronized (this) {
            // Only one listener is ever registered; repeated calls while monitoring do nothing.
            if (locationListener == null) {
                LocationManager locationManager = getLocationManager();
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Map<String, Object> telvenorLocation =
                                new HashMap<String, Object>();
                        telvenorLocation.put("latitude", location.getLatitude());
                        telvenorLocation.put(
                                "longitude", location.getLongitude());
                        telvenorLocation.put(
                                "coordinateAccuracy", location.getAccuracy());
                        telvenorLocation.put(
                                "altitude", location.getAltitude());
                        telvenorLocation.put(
                                "altitudeAccuracy", Build.VERSION.SDK_INT >= 26 && location.hasVerticalAccuracy()
                                        ? location.getVerticalAccuracyMeters() : null);
                        telvenorLocation.put("floor", null);
                        // Fix time in epoch milliseconds, compared with the wall clock in
                        // getCurrentLocation.
                        telvenorLocation.put("timestamp", location.getTime());
                        String locationProvider = location.getProvider();
                        // The provider key is left out for providers other than GPS and network.
                        if (LocationManager.GPS_PROVIDER.equals(
                                locationProvider)) {
                            telvenorLocation.put("provider", "gps");
                        } else if (LocationManager.NETWORK_PROVIDER.equals(
                                locationProvider)) {
                            telvenorLocation.put("provider", "network");
                        }
                        // Must be assigned before notifyAll so a woken waiter sees a non-null
                        // location.
                        lastLocation = telvenorLocation;
                        // notifyAll requires holding the waiter's monitor.
                        synchronized(locationWaiter) {
                            locationWaiter.notifyAll();
                        }
                        if (locationNotifier != null) {
                            // The notifier receives a two-element list: null first, then a
                            // one-element list holding the location map.
                            locationNotifier.invoke(
                                    CollectionSolution.generateList(
                                            null,
                                            CollectionSolution.generateList(
                                                    telvenorLocation)),
                                    null);
                        }
                    }
                    @Override
                    public void onStatusChanged(
                            String provider,
                            int status,
                            Bundle extras) {
                        // Do nothing.
                    }
                    @Override
                    public void onProviderEnabled(String provider) {
                        // Do nothing.
                    }
                    @Override
                    public void onProviderDisabled(String provider) {
                        // Do nothing.
                    }
                };
                // The location thread can set its looper only once this class has initialized.
                while (locationLooper == null) {
                    Thread.yield();
                }
                // Both providers feed the same listener with zero minimum time and distance, so
                // every fix from either one replaces lastLocation.
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER, 0, 0,
                        locationListener, locationLooper);
                locationManager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER, 0, 0,
                        locationListener, locationLooper);
            }
        }
    }

    /**
     * Stops to monitor location of the current device.<br>
     * <br>
     * Does nothing if monitoring has been stopped.
     */
    public void stopMonitoringLocation() {
        synchronized (this) {
            if (locationListener != null) {
                LocationManager locationManager = getLocationManager();
                // Unregisters the listener from both providers; clearing the field lets the next
                // start register a new one.
                locationManager.removeUpdates(locationListener);
                locationListener = null;
            }
        }
    }

    /**
     * Returns location of the current device.
     *
     * If location monitoring has not been started, starts a temporary
     * monitoring session. Otherwise, waits if no location has been obtained
     * or assumes last obtained location has been invalid if it has been
     * obtained more than 5 minutes ago.
     *
     * @return                       location of the current device.
     * @throws RuntimeException      if interrupted when waiting location
     *                               to be obtained.
     */
    @TargetApi(9)
    public Map<String, Object> getCurrentLocation() {
        boolean monitoringHasBeenStarted = false;
        if (locationListener != null) {
            monitoringHasBeenStarted = true;
        }
        // Restarts when not monitoring, when no fix exists yet, or when the fix is older than
        // 300000 ms (5 minutes); a fix stamped at t is reused up to t + 300000 and discarded at t
        // + 300001.
        if (!monitoringHasBeenStarted
                || lastLocation == null
                || (new Date()).getTime() -
                        TypeSolution.castLong(lastLocation.get("timestamp"))
                        > 300000) {
            // Clearing the cached fix makes the wait below block until the restarted listener
            // delivers a fresh one.
            lastLocation = null; // Assumes last obtained location has expired.
            stopMonitoringLocation(); // Re-synchronizes all location sensors.
            startToMonitorLocation();
        }
        // The check and the wait share the monitor used for notifyAll, and lastLocation is set
        // before that monitor is taken, so a fix arriving between the check and the wait is not
        // missed.
        synchronized(locationWaiter) {
            while (lastLocation == null) {
                try {
                    // Waits with no timeout until a fix arrives.
                    locationWaiter.wait();
                } catch (InterruptedException exception) {
                    if (!monitoringHasBeenStarted) {
                        stopMonitoringLocation();
                    }
                    throw new RuntimeException(exception);
                }
            }
        }
        // A session started only for this call is stopped after one fix; a session started by
        // startToMonitorLocation keeps running.
        if (!monitoringHasBeenStarted) {
            stopMonitoringLocation();
        }
        return lastLocation;
    }
}
