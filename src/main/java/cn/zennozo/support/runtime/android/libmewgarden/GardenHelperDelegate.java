/*
 * Reacts to the application's did-finish-launching action by starting a local HTTP server for a UI
 * resource named in a bundled JSON configuration. When the "autogarden" option is set, it also
 * overlays a GardenView on the first VillageActivity that starts and points that view at the
 * server. A single shared instance registers itself with Helper during class initialization and
 * reads the configuration in its constructor. Every action returns the previous result unchanged.
 * Activity lifecycle callbacks tie the server to that first activity, resuming it on resume and
 * suspending it on pause.
 */
package cn.zennozo.support.runtime.android.libmewgarden;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import cn.zennozo.support.runtime.android.libmewchan.telvenor.Helper;
import cn.zennozo.support.runtime.android.libmewchan.telvenor.VillageActivity;
import cn.zennozo.support.runtime.android.libmewchan.telvenor.VillageView;
import cn.zennozo.support.runtime.android.libmewchan.rtti.MainThread;
import cn.zennozo.support.runtime.android.libmewui.HTTPServer;
import cn.zennozo.support.runtime.android.libmewutil.StorageSolution;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GardenHelperDelegate implements Helper.Delegate {

    /**
     * Port the server was last started on or tried; the lifecycle callback reads it to build the
     * localhost URL. It stays 0 until a UI path is resolved.
     */
    private int uiPort;
    private boolean autogarden;
    private GardenView autogardenView;

    /**
     * Static initializers run in textual order, so this instance exists before the block below
     * registers it; moving that block above this field would register null.
     */
    private static GardenHelperDelegate sharedDelegate = new GardenHelperDelegate();

    static {
        Helper.registerDelegate(sharedDelegate);
    }

    public static GardenHelperDelegate getSharedDelegate() {
        return sharedDelegate;
    }

    /**
     * Parsed once from res/raw/androidchan.json and left null if reading or parsing fails.
     */
    private JSONObject configuration;
    private HTTPServer uiServer;

    private GardenHelperDelegate() {
        try {
            configuration = new JSONObject(StorageSolution.getPackageResource("res/raw/androidchan.json"));
        } catch (JSONException | IOException e) {
        }
    }

    public boolean isAutogarden() {
        return this.autogarden;
    }

    public GardenView getAutogardenView() {
        return this.autogardenView;
    }

    @Override
    public Object onTelvenorActionExecuted(Map<String, Object> action, Object lastResult) {
        // Only this event does any work; every other action falls through to return lastResult.
        if ("android.application.didFinishLaunching".equals(action.get("event"))) {
            JSONObject extraOptions = configuration.optJSONObject("extraOptions");
            if (extraOptions != null) {
                // The garden options sit under extraOptions."com.telvenor.service.garden"; if
                // either level is absent the result is null.
                extraOptions = extraOptions.optJSONObject("com.telvenor.service.garden");
            }
            final JSONObject finalExtraOptions = extraOptions;
            Application application = null;
            try {
                // Fetches the running Application through the ActivityThread.currentApplication
                // call, made by reflection.
                application = (Application) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null, (Object[]) null);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException |
                    ClassNotFoundException e) {
            }
            // A one-element array lets the anonymous callbacks record the activity. It holds only
            // the first VillageActivity started, and later ones are ignored.
            final VillageActivity[] villageActivity = new VillageActivity[1];
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityStarted(final Activity activity) {
                    if (activity instanceof VillageActivity) {
                        if (villageActivity[0] == null) {
                            villageActivity[0] = (VillageActivity) activity;
                            // If the server is not running when that first activity starts, the
                            // activity is still recorded, so no garden view is added for this
                            // launch.
                            if (uiServer != null) {
                                if (finalExtraOptions.optBoolean("autogarden")) {
                                    autogarden = true;
                                    final GardenView gardenView = new GardenView(activity);
                                    autogardenView = gardenView;
                                    // The content frame's first child is checked for a
                                    // VillageView. When it is one, its loading view and colours
                                    // are reused for the overlay.
                                    final ViewGroup rootView = (ViewGroup) (
                                            (ViewGroup) activity.getWindow().findViewById(android.R.id.content)
                                    ).getChildAt(0); // For VillageView

                                    if (rootView instanceof VillageView) {
                                        gardenView.setLoadingView(((VillageView) rootView).getLoadingView());
                                        gardenView.setErrorColor(((VillageView) rootView).getErrorColor());
                                        gardenView.setNormalColor(((VillageView) rootView).getNormalColor());
                                    }
                                    gardenView.setUIReady(finalExtraOptions.optBoolean("uiReady"));
                                    if (finalExtraOptions.has("readySound"))
                                        gardenView.setPlayReadySound(finalExtraOptions.optBoolean("readySound"));
                                    // Layout, insertion and loading are deferred through
                                    // MainThread.schedule with 100 as its delay argument. The view
                                    // is framed to the root's current size, added, then loads the
                                    // local server with the loading overlay shown.
                                    MainThread.schedule(new cn.zennozo.support.runtime.android.libmewchan.core.Thread.Action() {
                                        @Override
                                        public void act() {
                                            gardenView.layout(0, 0, rootView.getWidth(), rootView.getHeight());
                                            gardenView.setFlexibleLayoutParameters(0x22);
                                            rootView.addView(gardenView);
                                            gardenView.browse(String.format("http://localhost:%d", uiPort), true, null);
                                        }
                                    }, 100);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Server resume and suspend follow only the recorded activity; other
                    // activities do not affect it.
                    if (villageActivity[0] == activity) {
                        if (uiServer != null) {
                            uiServer.resume();
                        }
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    if (villageActivity[0] == activity) {
                        if (uiServer != null) {
                            uiServer.suspend();
                        }
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
            if (extraOptions != null) {
                // optString with a null fallback returns null when "ui" is absent, so no server is
                // started without it.
                if (extraOptions.optString("ui", null) != null) {
                    String uiPath = null;
                    try {
                        // The result is the path handed to the server. On IOException uiPath stays
                        // null and only the error log below runs.
                        uiPath = StorageSolution.ensureResourceOutside(extraOptions.optString("ui"));
                    } catch (IOException e) {
                    }
                    if (uiPath != null) {
                        int uiPort = extraOptions.optInt("port");
                        // A missing or zero port is derived from the path's hash. Java's % keeps
                        // the hash's sign, so the result lies between 10039 and 29983.
                        if (uiPort == 0)
                            uiPort = (uiPath.hashCode() % 9973) + 20011;
                        // Makes up to 32 attempts and stops at the first server that starts. Each
                        // failure remaps the port, e.g. 25000 becomes 5054 + 20011 = 25065.
                        for (int k = 0; k < 32 && uiServer == null; k++)
                            try {
                                uiServer = HTTPServer.uifs(uiPath, uiPort, 32, false);
                            } catch (HTTPServer.HTTPServerException e) {
                                uiPort = (uiPort % 9973) + 20011;
                            }
                        // Stored even if every attempt failed, in which case it is the last port
                        // tried.
                        this.uiPort = uiPort;
                    }
                    if (uiServer == null)
                        Log.e("mew_ui", "Failed to launch UI server");
                }
            }
        }
        return lastResult;
    }

}
