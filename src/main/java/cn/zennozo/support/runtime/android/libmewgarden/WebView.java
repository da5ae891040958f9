package cn.zennozo.support.runtime.android.libmewgarden;

import android.content.Context;

import org.xwalk.core.XWalkView;

/**
 * The garden's own web view.
 */
public class WebView extends XWalkView {

	public WebView(Context context) {
		super(context);
	}

}
