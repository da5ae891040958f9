package cn.zennozo.support.runtime.android.libmewchan.telvenor;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <code>Helper</code> hands each action of the runtime to the service delegates.
 */
public final class Helper {

	/**
	 * <code>Delegate</code> is what a service registers to receive actions.
	 */
	public static interface Delegate {
		/**
		 * @param action     the action: its <code>"event"</code> and its values.
		 * @param lastResult the result of the delegate before, or null for the first.
		 * @return the result handed to the next delegate.
		 */
		public Object onTelvenorActionExecuted(Map<String, Object> action, Object lastResult);
	}

	private static List<Delegate> delegates = new CopyOnWriteArrayList<Delegate>();

	private Helper() {
	}

	public static void registerDelegate(Delegate delegate) {
		delegates.add(delegate);
	}

	/**
	 * Sends <code>action</code> through every registered delegate in turn.
	 *
	 * @return the result of the last delegate.
	 */
	public static Object executeAction(Map<String, Object> action) {
		Object result = null;
		for (Delegate delegate : delegates)
			result = delegate.onTelvenorActionExecuted(action, result);
		return result;
	}

}
