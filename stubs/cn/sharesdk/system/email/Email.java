// Stand-in for ShareSDK, a share and sign-in service that no registry here serves: one platform.
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

public class Email extends Platform {

	public static final String NAME = "Email";

	public Email() {
		super(NAME);
	}

}
