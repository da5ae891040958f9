/*
 * Takes the full size its parent offers and lays every child over its whole area. It starts with a
 * LoadingView drawn in the normal colour and playing from construction.
 */
package cn.zennozo.support.runtime.android.libmewchan.telvenor;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * <code>VillageView</code> fills the village activity with a playing loading view; each view
 * added to it fills it too.
 */
public class VillageView extends ViewGroup {

	private LoadingView loadingView;

	public VillageView(Context context) {
		super(context);
		loadingView = new LoadingView(context);
		loadingView.setColor(getNormalColor());
		addView(loadingView);
		loadingView.play();
	}

	public LoadingView getLoadingView() {
		return loadingView;
	}

	public int getNormalColor() {
		return Color.argb(255, 0x32, 0xb8, 0xad);
	}

	public int getErrorColor() {
		return Color.argb(255, 0xdb, 0x5a, 0x5d);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Uses the spec sizes whatever their mode, so the view fills its parent. Children are not
		// measured here but in onLayout.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child is measured to exactly this view's size before layout, so a child added
			// later is drawn over the loading view.
			child.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
			child.layout(0, 0, r - l, b - t);
		}
	}

}
