package cn.zennozo.support.runtime.android.libmewutil;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;

public final class ContextSolution {

	private static WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);

	private ContextSolution() {
	}

	/**
	 * Returns the activity in front, or null before one is created.
	 */
	public static Activity getCurrentActivity() {
		return currentActivity.get();
	}

	public static void setCurrentActivity(Activity activity) {
		currentActivity = new WeakReference<Activity>(activity);
	}

	/**
	 * Returns the application's context, without holding an activity.
	 */
	public static Context getApplicationContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

}
