/*
 * Handles WeChat request callbacks through ShareSDK's WechatHandlerActivity; both overrides pass
 * the message straight to the superclass.
 */
package com.telvenor.service.shareSDK;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

public class WechatActivity extends WechatHandlerActivity {

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		super.onGetMessageFromWXReq(msg);
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		super.onShowMessageFromWXReq(msg);
	}
	
}
