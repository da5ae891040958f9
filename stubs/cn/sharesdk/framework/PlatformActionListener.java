// Stand-in for ShareSDK, a share and sign-in service that no registry here serves: what a platform
// reports of an action (8 a sign-in, 9 a share).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

	public void onComplete(Platform platform, int action, HashMap<String, Object> result);

	public void onError(Platform platform, int action, Throwable t);

	public void onCancel(Platform platform, int action);

}
