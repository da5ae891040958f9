// Stand-in for ShareSDK, a share and sign-in service that no registry here serves: one platform.
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

	public static final String NAME = "ShortMessage";

	public ShortMessage() {
		super(NAME);
	}

}
