package cn.zennozo.support.runtime.android.libmewchan.core;

public final class Thread {

	/**
	 * <code>Action</code> is a piece of work to run on a thread.
	 */
	public static interface Action {
		public void act();
	}

	private Thread() {
	}

}
