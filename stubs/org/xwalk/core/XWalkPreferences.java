// Stand-in for Crosswalk's preferences, which no registry here serves: it keeps the values given.
package org.xwalk.core;

import java.util.HashMap;
import java.util.Map;

public class XWalkPreferences {

	public static final String REMOTE_DEBUGGING = "remote-debugging";
	public static final String ANIMATABLE_XWALK_VIEW = "animatable-xwalk-view";
	public static final String ALLOW_UNIVERSAL_ACCESS_FROM_FILE = "allow-universal-access-from-file";
	public static final String SUPPORT_MULTIPLE_WINDOWS = "support-multiple-windows";

	private static Map<String, Boolean> values = new HashMap<String, Boolean>();

	public static synchronized void setValue(String key, boolean enabled) {
		values.put(key, enabled);
	}

}
