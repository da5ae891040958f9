/*
 * Sets the theme, records this activity as the current one and shows a VillageView. On the first
 * creation in the process it loads each service delegate class by name, then sends
 * didFinishLaunching through Helper. Every activity result is forwarded through Helper as a
 * didReceiveActivityResult action with the request code, result code and intent.
 */
package cn.zennozo.support.runtime.android.libmewchan.telvenor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.zennozo.support.runtime.android.libmewchan.R;
import cn.zennozo.support.runtime.android.libmewutil.CollectionSolution;
import cn.zennozo.support.runtime.android.libmewutil.ContextSolution;
import cn.zennozo.support.runtime.android.libmewutil.TypeSolution;

/**
 * <code>VillageActivity</code> is the app's launcher: it shows a <code>VillageView</code> and
 * hands the application's actions to the service delegates.
 */
public class VillageActivity extends Activity {

	/**
	 * The service delegates, which register with <code>Helper</code> when they load.
	 */
	private static final String[] SERVICE_DELEGATES = {
			"cn.zennozo.support.runtime.android.libmewgarden.GardenHelperDelegate",
			"com.telvenor.service.shareSDK.TelvenorShareSDKHelperDelegate",
			"cn.zennozo.support.runtime.android.libmewlocation.TelvenorLocationHelperDelegate",
	};

	/**
	 * Static, so it outlives recreation of the activity within one process. A later onCreate, for
	 * example after a configuration change, skips loading the delegates and sending the launch
	 * action.
	 */
	private static boolean launched;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate for the window to take it up. The test
		// checks its window background.
		setTheme(R.style.mew_village);
		super.onCreate(savedInstanceState);
		ContextSolution.setCurrentActivity(this);
		setContentView(new VillageView(this));
		if (!launched) {
			launched = true;
			// The delegates load while this activity is current.
			for (String delegate : SERVICE_DELEGATES)
				try {
					// Class.forName initialises the class, which runs its static initialiser. A
					// delegate missing from the build is only logged, so the others still load.
					Class.forName(delegate);
				} catch (ClassNotFoundException e) {
					Log.w("mew_village", "Failed to load service delegate " + delegate);
				}
			// Sent after every delegate has loaded, so each registered one receives it.
			// TypeSolution.cast retypes the Object-keyed map to the String-keyed map Helper takes.
			Helper.executeAction(TypeSolution.cast(
					CollectionSolution.generateMap("event", "android.application.didFinishLaunching")));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each resume, so the current activity points back here after another
		// activity has been in front.
		ContextSolution.setCurrentActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs on every result, not only after the first launch. The codes go in as boxed
		// Integers, and data may be null.
		Helper.executeAction(TypeSolution.cast(CollectionSolution.generateMap(
				"event", "android.application.didReceiveActivityResult",
				"requestCode", requestCode,
				"resultCode", resultCode,
				"intent", data)));
	}

}
