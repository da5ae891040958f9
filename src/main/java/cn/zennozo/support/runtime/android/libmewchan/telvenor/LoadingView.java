package cn.zennozo.support.runtime.android.libmewchan.telvenor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>LoadingView</code> draws a dot in its colour that swells and shrinks in loops while
 * playing.
 */
public class LoadingView extends View {

	public static interface Listener {
		public void onLoadingViewFinishedOneLoop(LoadingView loadingView, int playedTimes);
	}

	private static final long LOOP_DURATION = 1000;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
	private List<Listener> nextLoopListeners = new ArrayList<Listener>();
	private float phase;
	private boolean playing;
	private int playedTimes;

	public LoadingView(Context context) {
		super(context);
		paint.setColor(Color.WHITE);
		animator.setDuration(LOOP_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				phase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (!playing)
					return;
				playedTimes++;
				// Listeners added while these run wait for the loop after.
				List<Listener> listeners = new ArrayList<Listener>(nextLoopListeners);
				nextLoopListeners.clear();
				for (Listener listener : listeners)
					listener.onLoadingViewFinishedOneLoop(LoadingView.this, playedTimes);
				// Each loop is one run of the animator, started again while playing.
				if (playing && !animator.isStarted())
					animator.start();
			}
		});
	}

	public void play() {
		if (!playing) {
			playing = true;
			animator.start();
		}
	}

	/**
	 * Stops the loops and starts their count again.
	 */
	public void stop() {
		playing = false;
		animator.cancel();
		playedTimes = 0;
		phase = 0.0F;
		invalidate();
	}

	public boolean isPlaying() {
		return playing;
	}

	/**
	 * Returns the loops finished since <code>play</code>.
	 */
	public int getPlayedTimes() {
		return playedTimes;
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * Calls <code>listener</code> once, when the loop under way ends.
	 */
	public void addListenerForNextLoop(Listener listener) {
		nextLoopListeners.add(listener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 12.0F
				* (1.0F + 0.5F * (float) Math.sin(phase * 2 * Math.PI));
		canvas.drawCircle(getWidth() / 2.0F, getHeight() / 2.0F, radius, paint);
	}

}
