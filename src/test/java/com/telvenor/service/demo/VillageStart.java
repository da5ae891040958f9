package com.telvenor.service.demo;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.zennozo.support.runtime.android.Host;
import cn.zennozo.support.runtime.android.libmewgarden.GardenHelperDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the manifest's launcher activity under Robolectric, the app's host here,
 * runs the main looper for a few seconds and prints what the app shows. It asserts nothing and
 * is not part of the test run: mvn -q test -Dtest=VillageStart
 */
@RunWith(RobolectricTestRunner.class)
public class VillageStart {

	@Test
	public void start() throws Exception {
		Activity activity = Host.launch().get();
		Host.loopUntil(() -> false);
		System.out.println("== " + activity.getClass().getName() + ", the view tree under android.R.id.content:");
		print(activity.findViewById(android.R.id.content), "");
		System.out.println("== The log:");
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			System.out.println("VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
		System.out.println("== The garden view loaded: "
				+ GardenHelperDelegate.getSharedDelegate().getAutogardenView().getURL());
	}

	private static void print(View view, String indent) {
		String visibility = view.getVisibility() == View.VISIBLE ? "visible"
				: view.getVisibility() == View.INVISIBLE ? "invisible" : "gone";
		System.out.println(indent + view.getClass().getName() + " " + view.getWidth() + "x" + view.getHeight()
				+ " " + visibility + " alpha=" + view.getAlpha());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
	}

}
