// Stand-in for Crosswalk's command line, which no registry here serves: it keeps the switches given.
package org.chromium.base;

public class CommandLine {

	private static String[] args;

	public static boolean isInitialized() {
		return args != null;
	}

	public static void init(String[] args) {
		CommandLine.args = args.clone();
	}

}
