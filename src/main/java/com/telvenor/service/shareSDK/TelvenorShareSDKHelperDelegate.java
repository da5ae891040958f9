/*
 * Bridges share and sign-in requests to ShareSDK platforms and hands each outcome to a
 * caller-supplied Function. share and signIn map a short platform key to a ShareSDK platform name,
 * make this object the platform's action listener, queue the callback under that platform name and
 * action, then start the SDK call. onComplete, onError and onCancel take the oldest queued
 * callback for that platform and action. They invoke it with an empty list on success or a
 * one-element list holding a message otherwise. One instance is created and registered when the
 * class loads.
 */
package com.telvenor.service.shareSDK;

import cn.zennozo.support.runtime.android.libmewchan.core.Function;
import cn.zennozo.support.runtime.android.libmewchan.core.WrapperFunction;
import cn.zennozo.support.runtime.android.libmewchan.telvenor.Helper;
import cn.zennozo.support.runtime.android.libmewutil.CollectionSolution;
import cn.zennozo.support.runtime.android.libmewutil.ContextSolution;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class TelvenorShareSDKHelperDelegate implements Helper.Delegate, PlatformActionListener {
	
	private static TelvenorShareSDKHelperDelegate sharedDelegate;
	public static TelvenorShareSDKHelperDelegate getSharedDelegate() {
		return sharedDelegate;
	}
	
	static {
		// Created during class initialization, so the constructor's ShareSDK.initSDK call runs
		// once, with whatever activity is current at that moment.
		sharedDelegate = new TelvenorShareSDKHelperDelegate();
		Helper.registerDelegate(sharedDelegate);
	}
	
	private TelvenorShareSDKHelperDelegate() {
		super();
		this.callbacks = new HashMap<String, Map<Integer, Queue<Function>>>();
		ShareSDK.initSDK(ContextSolution.getCurrentActivity());
	}
	
	/**
	 * Matching is exact and case-sensitive, so "QQ" or any unlisted key yields null.
	 */
	public String getPlatformType(String platform) {
		if ("qq".equals(platform)) {
			return QQ.NAME;
		} else if ("wechat".equals(platform)) {
			return Wechat.NAME;
		} else if ("wechatMoment".equals(platform)) {
			return WechatMoments.NAME;
		} else if ("sinaWeibo".equals(platform)) {
			return SinaWeibo.NAME;
		} else if ("mail".equals(platform)) {
			return Email.NAME;
		} else if ("sms".equals(platform)) {
			return ShortMessage.NAME;
		}
		return null;
	}
	
	/**
	 * Pending callbacks keyed by platform name, then action; each queue is first-in first-out, so
	 * overlapping requests on one platform and action are answered in the order they were made.
	 */
	private Map<String, Map<Integer, Queue<Function>>> callbacks;
	/**
	 * Returns null when no queue was ever created for this platform name and action, and the
	 * listener methods then invoke nothing.
	 */
	private Function getCallback(Platform platform, int action) {
		Function callback = null;
		Map<Integer, Queue<Function>> platformCallbacks = this.callbacks.get(platform.getName());
		if (platformCallbacks != null) {
			Queue<Function> callbackQueue = platformCallbacks.get(action);
			if (callbackQueue != null) {
				callback = callbackQueue.remove();
			}
		}
		return callback;
	}
	
	/**
	 * Creates the inner map and queue on first use, then appends to the tail.
	 */
	private void addCallback(Platform platform, int action, Function callback) {
		if (!this.callbacks.containsKey(platform.getName())) {
			this.callbacks.put(platform.getName(), new HashMap<Integer, Queue<Function>>());
		}
		Map<Integer, Queue<Function>> platformCallbacks = this.callbacks.get(platform.getName());
		if (!platformCallbacks.containsKey(action)) {
			platformCallbacks.put(action, new LinkedList<Function>());
		}
		Queue<Function> callbackQueue = platformCallbacks.get(action);
		callbackQueue.add(callback);
	}
	
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Function callback = this.getCallback(platform, action);
		if (callback != null) {
			// An empty argument list signals success; the SDK's result map is not passed on.
			callback.invoke(CollectionSolution.generateList(), null);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Function callback = this.getCallback(platform, action);
		if (callback != null) {
			// Falls back to toString() when the throwable carries no message.
			callback.invoke(CollectionSolution.generateList(t.getMessage() != null ? t.getMessage() : t.toString()), null);
		}
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Function callback = this.getCallback(platform, action);
		if (callback != null) {
			callback.invoke(CollectionSolution.generateList("User canceled"), null);
		}
	}

	@Override
	public Object onTelvenorActionExecuted(Map<String, Object> context, Object data) {
		return null;
	}
	
	public void share(String platform, String title, String text, List<String> images, String url, Function callback) {
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(text);
		sp.setImageArray(CollectionSolution.castArray(images, String.class));
		sp.setUrl(url);
		sp.setShareType(4);
		Platform pt = ShareSDK.getPlatform(this.getPlatformType(platform));
		// A null platform, including one from an unmapped key, gets "Unknown platform <key>" and
		// no share starts.
		if (pt == null) {
			callback.invoke(CollectionSolution.generateList("Unknown platform " + platform), null);
			return;
		}
		// Routes this platform's outcomes to the listener methods above, which hold the callback
		// queues.
		if (pt.getPlatformActionListener() != this) {
			pt.setPlatformActionListener(this);
		}
		// Queued before share() so a completion reported during the call still finds it. The
		// callback is found only if the SDK reports ACTION_SHARE.
		this.addCallback(pt, Platform.ACTION_SHARE, callback);
		pt.share(sp);
	}
	
	public void signIn(final String platform, final Function callback) {
		final Platform pt = ShareSDK.getPlatform(this.getPlatformType(platform));
		if (pt == null) {
			callback.invoke(CollectionSolution.generateList("Unknown platform " + platform), null);
			return;
		}
		if (pt.getPlatformActionListener() != this) {
			pt.setPlatformActionListener(this);
		}
		// The wrapper turns the bare outcome into sign-in data: a non-empty list from onError or
		// onCancel is forwarded unchanged, while onComplete's empty list triggers reading the
		// stored account from the platform's PlatformDb.
		this.addCallback(pt, Platform.ACTION_USER_INFOR, new WrapperFunction(new WrapperFunction.Delegate() {

			@Override
			public Object onFunctionInvoked(List<Object> args) {
				if (args.size() > 0) {
					callback.invoke(args, null);
				} else {
					PlatformDb db = pt.getDb();
					String gender = db.getUserGender();
					// For example, "m" becomes "male" and "f" becomes "female"; null or any other
					// value becomes "unknown".
					if ("m".equals(gender) || "male".equals(gender)) {
						gender = "male";
					} else if ("f".equals(gender) || "female".equals(gender)) {
						gender = "female";
					} else {
						gender = "unknown";
					}
					Map<Object, Object> userInfo = CollectionSolution.generateMap(
							"id", db.getUserId(),
							"platform", platform,
							"nickname", db.getUserName(),
							"gender", gender,
							"icon", db.getUserIcon(),
							"credential", CollectionSolution.generateMap(
									"token", db.getToken(),
									"secret", db.getTokenSecret(),
									"expired", db.getExpiresTime()
									)
							);
					// A null first element marks success, and the user map follows it.
					callback.invoke(CollectionSolution.generateList(null, userInfo), null);
				}
				return null;
			}
			
		}));
		pt.SSOSetting(true);
		// The wrapper above runs only when the listener reports an outcome for ACTION_USER_INFOR
		// on this platform.
		pt.showUser(null);
	}
	
}
