/*
 * Lets code on any thread run a Thread.Action on the main thread. It wraps the action in a
 * Runnable and posts it to a Handler on the main looper after the given delay in milliseconds.
 */
package cn.zennozo.support.runtime.android.libmewchan.rtti;

import android.os.Handler;
import android.os.Looper;

import cn.zennozo.support.runtime.android.libmewchan.core.Thread;

public final class MainThread {

	private MainThread() {
	}

	/**
	 * Runs <code>action</code> on the main thread after <code>delay</code> milliseconds.
	 */
	public static void schedule(final Thread.Action action, long delay) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				action.act();
			}
		}, delay);
	}

}
