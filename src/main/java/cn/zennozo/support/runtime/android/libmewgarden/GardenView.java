/*
 * Hosts a Crosswalk-based web view under a LoadingView overlay, fading the overlay in while a page
 * loads and swapping to the page once loading finishes, optionally with a short sound. Pages talk
 * to native code by navigating to "garden:event?json" URLs, which are routed by event name to
 * static EventListener entries. Native code answers by filling a script template the page sends
 * with "ui.listener", and queues events until the page has sent one. Every instance is kept in a
 * static map of weak references so activity results and broadcast events reach all live views.
 * Readiness comes either from the page finishing its load or, when uiReady is set, from the page's
 * own "ui.ready" event.
 */
package cn.zennozo.support.runtime.android.libmewgarden;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import cn.zennozo.support.runtime.android.libmewchan.core.Core;
import cn.zennozo.support.runtime.android.libmewchan.core.Function;
import cn.zennozo.support.runtime.android.libmewchan.telvenor.FlexibleLayoutHelper;
import cn.zennozo.support.runtime.android.libmewchan.telvenor.Helper;
import cn.zennozo.support.runtime.android.libmewchan.telvenor.LoadingView;
import cn.zennozo.support.runtime.android.libmewutil.CollectionSolution;
import cn.zennozo.support.runtime.android.libmewutil.ContextSolution;
import cn.zennozo.support.runtime.android.libmewutil.TypeSolution;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.chromium.base.CommandLine;
import org.xwalk.core.XWalkPreferences;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class GardenView extends ViewGroup implements FlexibleLayoutHelper.FlexibleLayoutSubview {

	public static interface EventListener {
		public void onGardenEventReceived(GardenView gardenView, Object eventParameter);
	}

	/**
	 * Keyed by a random UUID per instance. Entries are never removed here, so lookups must allow
	 * get() to return null once a view is collected.
	 */
	private static Map<String, WeakReference<GardenView>> gardenViews = new HashMap<String, WeakReference<GardenView>>();

	/**
	 * Holds one listener per event name, shared by all instances; installing the same name again
	 * replaces the earlier listener.
	 */
	private static Map<String, EventListener> listeners = new HashMap<String, EventListener>();

	/**
	 * Holds events sent before the page supplies a listener template. Each is a map of "event" and
	 * already-serialized "parameters", replayed when "ui.listener" arrives.
	 */
	private List<Map<String, Object>> listenerEvents = new ArrayList<Map<String, Object>>();

	static {
		// The Chromium command line is set only if nothing initialized it first; if something did,
		// these flags are not applied.
		final String[] args = new String[]{"Xwalk", "--disable-pull-to-refresh-effect", "--disable-overscroll-edge-effect",
		};
		if (!CommandLine.isInitialized())
			CommandLine.init(args);
	}

	static {
		// These preferences are process-wide and are set once when the class loads, before any
		// view is built.
		XWalkPreferences.setValue(XWalkPreferences.ALLOW_UNIVERSAL_ACCESS_FROM_FILE, true);
		XWalkPreferences.setValue(XWalkPreferences.ANIMATABLE_XWALK_VIEW, true);
		XWalkPreferences.setValue("javascript-can-open-window", false);
		XWalkPreferences.setValue(XWalkPreferences.SUPPORT_MULTIPLE_WINDOWS, false);
	}

	static {
		Helper.registerDelegate(new Helper.Delegate() {
			@Override
			public Object onTelvenorActionExecuted(Map<String, Object> action, Object lastResult) {
				// Forwards activity results to the web view of every view that is still
				// referenced.
				if ("android.application.didReceiveActivityResult".equals(action.get("event"))) {
					int requestCode = TypeSolution.cast(action.get("requestCode"));
					int resultCode = TypeSolution.cast(action.get("resultCode"));
					Intent intent = (Intent) action.get("intent");
					for (String k : gardenViews.keySet()) {
						GardenView gardenView = gardenViews.get(k).get();
						if (gardenView != null) {
							gardenView.webView.onActivityResult(requestCode, resultCode, intent);
						}
					}
				}
				return lastResult;
			}
		});
	}

	static {
		installEventListener("ui.listener", new EventListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onGardenEventReceived(final GardenView gardenView, Object eventParameter) {
				// The page's parameter must be a map whose "template" may use ${event} and
				// ${parameters}. For example, "h('${event}',${parameters})" with event "tap" and
				// parameters {"x":1} becomes "h('tap',{"x":1})".
				gardenView.uiListenerTemplate = (String) ((Map<String, Object>) TypeSolution.cast(eventParameter)).get("template");
				// The queue is copied and cleared before replay, so if the template is null the
				// queued events are dropped rather than kept.
				List<Map<String, Object>> listenerEvents = new ArrayList<Map<String, Object>>(gardenView.listenerEvents);
				gardenView.listenerEvents.clear();
				if (gardenView.uiListenerTemplate != null) {
					for (Map<String, Object> event : listenerEvents) {
						String parameters = (String) event.get("parameters");
						String script = gardenView.uiListenerTemplate
								.replace("${event}", (String) event.get("event"))
								.replace("${parameters}", parameters);
						gardenView.evaluate(script);
					}
				}
			}
		});
		installEventListener("ui.ready", new EventListener() {
			@Override
			public void onGardenEventReceived(final GardenView gardenView, Object eventParameter) {
				// Honoured only in uiReady mode; otherwise readiness comes from the resource
				// client's load-finished callback.
				if (gardenView.isUIReady()) {
					gardenView.onLoadFinished();
				}
			}
		});
	}

	public static void installEventListener(String event, EventListener listener) {
		listeners.put(event, listener);
	}

	private WebView webView;
	private Function readyListener;
	private int flexibleLayoutParameters;

	public GardenView() {
		this(ContextSolution.getCurrentActivity());
	}

	@TargetApi(11)
	public GardenView(Context context) {
		super(context);
		// A process-wide preference rewritten by every constructor, enabling remote debugging only
		// for debuggable apps.
		XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING,
				(context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		// The web view is added before the loading view, so the loading view is the later child
		// and draws over it.
		initializeWebView();
		gardenViews.put(UUID.randomUUID().toString(), new WeakReference<GardenView>(this));
		loadingView = new LoadingView(context);
		// Starts transparent; browse fades it in when a load begins.
		loadingView.setAlpha(0.0F);
		normalColor = Color.argb(255, 0x32, 0xb8, 0xad);
		errorColor = Color.argb(255, 0xdb, 0x5a, 0x5d);
		loadingView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the overlay retries only after an error. The colour is reset, the last
				// URL is reloaded with the previous loading setting, and taps are disabled again
				// until the next error.
				if (hasError) {
					hasError = false;
					loadingView.stop();
					loadingView.setColor(normalColor);
					browse(lastURL, showLoading, null);
					loadingView.setClickable(false);
					loadingView.play();
				}
			}
		});
		loadingView.setClickable(false);
		setBackgroundColor(Color.TRANSPARENT);
		addView(loadingView);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Once fully transparent, the view reports touches as unhandled so they reach views
		// underneath. Otherwise it consumes every touch, whether or not a child handled it.
		if (getAlpha() > 0.0F) {
			super.dispatchTouchEvent(event);
			return true;
		}
		return false;
	}

	public int getFlexibleLayoutParameters() {
		return flexibleLayoutParameters;
	}

	public void setFlexibleLayoutParameters(int flexibleLayoutParameters) {
		this.flexibleLayoutParameters = flexibleLayoutParameters;
	}

	/**
	 * True from browse until the first readiness signal of that load.
	 */
	private boolean loading;

	private void onLoadFinished() {
		// Runs once per load and not after an error. If the loading animation has not finished a
		// loop yet, the reveal waits for the end of the current loop.
		if (loading && !hasError) {
			loading = false;
			if (loadingView.getPlayedTimes() > 0)
				showWebView();
			else
				loadingView.addListenerForNextLoop(new LoadingView.Listener() {
					@Override
					public void onLoadingViewFinishedOneLoop(LoadingView loadingView, int playedTimes) {
						showWebView();
					}
				});
		}
	}

	private void initializeWebView() {
		webView = new WebView(getContext());
		webView.setUserAgentString(webView.getUserAgentString() + " MewGarden/2.0");
		webView.setResourceClient(new XWalkResourceClient(webView) {
			@Override
			public void onLoadFinished(XWalkView view, String url) {
				// The initial script runs after every finished page load, and readyListener is
				// called with an empty argument list each time.
				if (initialScript != null)
					evaluate(initialScript);
				if (!uiReady)
					GardenView.this.onLoadFinished();
				if (readyListener != null)
					readyListener.invoke(new ArrayList<Object>(), null);
			}

			@Override
			public void onLoadStarted(XWalkView view, String url) {
				// Remembered so the overlay's retry reloads the page that last started.
				lastURL = url;
			}

			@Override
			public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
				// Errors outside a load are ignored. During a load, the overlay switches to the
				// error colour and becomes tappable at the end of its current loop, and hasError
				// stops onLoadFinished from revealing the page.
				if (loading) {
					hasError = true;
					loadingView.addListenerForNextLoop(new LoadingView.Listener() {
						@Override
						public void onLoadingViewFinishedOneLoop(LoadingView loadingView, int playedTimes) {
							GardenView.this.loadingView.setClickable(true);
							GardenView.this.loadingView.setColor(errorColor);
						}
					});
				}
			}

			@Override
			public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
				// Every certificate error cancels the request.
				callback.onReceiveValue(false);
			}

			@Override
			public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
				// "garden:ui.ready" gives event "ui.ready" and null parameters.
				// "garden:ui.listener?%7B%7D" gives "ui.listener" with "{}", decoded from
				// everything after the first '?', so any later '?' stays in the parameters.
				// Returning true keeps the web view from navigating.
				if (url.startsWith("garden:")) {
					String[] components = url.split("\\?");
					String event = components[0].split(":")[1];
					String jsonParameters = null;
					try {
						if (components.length > 1)
							jsonParameters = URLDecoder.decode(url.substring(components[0].length() + 1), "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
					EventListener listener = listeners.get(event);
					if (listener != null) {
						if (jsonParameters != null)
							listener.onGardenEventReceived(GardenView.this, Core.fromJSON(jsonParameters));
						else
							listener.onGardenEventReceived(GardenView.this, null);
					} else {
						Log.w("garden", "Failed to find listener for garden view with event " + event);
					}
					return true;
				} else
					return super.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.setUIClient(new XWalkUIClient(webView) {
			@Override
			public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				// File chooser requests are answered at once with null.
				uploadFile.onReceiveValue(null);
			}
		});
		webView.setBackgroundColor(Color.WHITE);
		addView(webView);
	}

	public void setReadyListener(Function readyListener) {
		this.readyListener = readyListener;
	}

	private String initialScript;

	public void setInitialScript(String initialScript) {
		this.initialScript = initialScript;
	}

	private String uiListenerTemplate;

	/**
	 * Serializes the parameters to JSON for each live view. Each view either runs its filled
	 * template or, if it has none yet, queues the event.
	 */
	public static void sendStaticEvent(String event, Object parameters) {
		for (String k : gardenViews.keySet()) {
			GardenView view = gardenViews.get(k).get();
			if (view != null) {
				String jsonParameters = Core.toJSON(parameters);
				if (view.uiListenerTemplate != null) {
					String script = view.uiListenerTemplate
							.replace("${event}", event)
							.replace("${parameters}", jsonParameters);
					view.evaluate(script);
				} else {
					Map<String, Object> map = TypeSolution.cast(CollectionSolution.generateMap(
							"event", event,
							"parameters", jsonParameters
					));
					view.listenerEvents.add(map);
				}
			}
		}
	}

	/**
	 * Per-view counterpart of sendStaticEvent, with the same evaluate-or-queue rule.
	 */
	public void sendEvent(String event, Object parameters) {
		String jsonParameters = Core.toJSON(parameters);
		if (uiListenerTemplate != null) {
			String script = uiListenerTemplate
					.replace("${event}", event)
					.replace("${parameters}", jsonParameters);
			evaluate(script);
		} else {
			Map<String, Object> map = TypeSolution.cast(CollectionSolution.generateMap(
					"event", event,
					"parameters", jsonParameters
			));
			listenerEvents.add(map);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The web view is sized exactly to this view. A loading view that belongs to another
		// parent (see setLoadingView) is left to that parent's layout.
		if (changed) {
			webView.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
			webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
			if (loadingView.getParent() == this)
				loadingView.layout(0, 0, r - l, b - t);
		}
	}

	@Override
	public boolean isOpaque() {
		return false;
	}

	public String getURL() {
		return webView.getUrl();
	}

	private LoadingView loadingView;
	private String lastURL;
	private boolean loadingVisible;

	@TargetApi(12)
	public void browse(final String url, final boolean showLoading, String initialScript) {
		final boolean lastLoading = loading;
		loading = true;
		this.showLoading = showLoading;
		if (initialScript != null)
			this.initialScript = initialScript;
		// The overlay transition starts only when no load was already in progress and loading
		// display is requested; otherwise the URL loads at once.
		if (!lastLoading && this.showLoading) {
			loadingVisible = true;
			// When the overlay is idle, it fades in while the web view fades out over 500. The URL
			// loads when that fade ends or is cancelled, and the overlay animation then starts.
			if (!loadingView.isPlaying()) {
				loadingView.stop();
				if (this.showLoading)
					loadingView.animate().alpha(1.0F).setDuration(500).setListener(null);
				webView.animate().alpha(0.0F).setDuration(500).setListener(new AnimatorListenerAdapter() {
					private void onAnimationFinished(boolean successful) {
						webView.load(url, null);
						if (GardenView.this.showLoading)
							loadingView.play();
					}

					@Override
					public void onAnimationEnd(Animator animator) {
						super.onAnimationEnd(animator);
						onAnimationFinished(true);
					}

					@Override
					public void onAnimationCancel(Animator animator) {
						super.onAnimationCancel(animator);
						onAnimationFinished(false);
					}
				});
			} else
				webView.load(url, null);
		} else
			webView.load(url, null);
	}

	/**
	 * Script results are discarded.
	 */
	public void evaluate(String script) {
		webView.evaluateJavascript(script, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
			}
		});
	}

	public LoadingView getLoadingView() {
		return loadingView;
	}

	@TargetApi(11)
	public void setLoadingView(LoadingView loadingView) {
		// The old overlay is stopped and removed if it was a child. The new one is not added here,
		// so it stays where its owner placed it, and it counts as visible if its alpha is above
		// zero.
		if (loadingView != this.loadingView) {
			this.loadingView.stop();
			if (this.loadingView.getParent() == this)
				removeView(this.loadingView);
			this.loadingView = loadingView;
			if (this.loadingView.getAlpha() > 0.0F)
				loadingVisible = true;
		}
	}

	private int normalColor;

	private int errorColor;

	public int getNormalColor() {
		return normalColor;
	}

	public void setNormalColor(int normalColor) {
		this.normalColor = normalColor;
		// The colour is applied at the end of the current loop, and only if the error state has
		// not changed in between; setErrorColor mirrors this for the error state.
		if (!hasError)
			loadingView.addListenerForNextLoop(new LoadingView.Listener() {
				@Override
				public void onLoadingViewFinishedOneLoop(LoadingView loadingView, int playedTimes) {
					if (!hasError)
						GardenView.this.loadingView.setColor(GardenView.this.normalColor);
				}
			});
	}

	public int getErrorColor() {
		return errorColor;
	}

	public void setErrorColor(int errorColor) {
		this.errorColor = errorColor;
		if (hasError)
			loadingView.addListenerForNextLoop(new LoadingView.Listener() {
				@Override
				public void onLoadingViewFinishedOneLoop(LoadingView loadingView, int playedTimes) {
					if (hasError)
						GardenView.this.loadingView.setColor(GardenView.this.errorColor);
				}
			});
	}

	private boolean hasError;
	private boolean showLoading;

	@Override
	@TargetApi(11)
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the overlay animation when the view is reattached during a shown load;
		// detaching stops it.
		if (loading && showLoading)
			if (!loadingView.isPlaying())
				loadingView.play();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (loadingView.isPlaying())
			loadingView.stop();
	}

	private File prepareReadySound() throws IOException {
		// Decodes the embedded sound into a uniquely named file in the cache directory. The suffix
		// has no dot, and showWebView deletes the file once it is set as the player's data source.
		byte[] readySoundContent = Base64.decode(ReadySound.BASE64_CONTENT, Base64.DEFAULT);
		File tempFile = File.createTempFile(UUID.randomUUID().toString(), "mp3", getContext().getCacheDir());
		tempFile.deleteOnExit();
		FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
		try {
			fileOutputStream.write(readySoundContent);
		} finally {
			fileOutputStream.close();
		}
		return tempFile;
	}

	@TargetApi(12)
	private void showWebView() {
		final int duration = 500;
		// The overlay fades only when browse or setLoadingView marked it visible. It grows to 1.1
		// while fading, then is stopped and reset to scale 1 and alpha 0 for the next load.
		if (loadingVisible) {
			loadingVisible = false;
			if (isPlayReadySound()) {
				final MediaPlayer mediaPlayer = new MediaPlayer();
				// The player releases itself after playback. If preparing the sound throws
				// IOException, no sound plays and the reveal goes on.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						if (mediaPlayer.isPlaying())
							mediaPlayer.stop();
						mediaPlayer.reset();
						mediaPlayer.release();
					}
				});
				try {
					File readySoundFile = prepareReadySound();
					FileInputStream readyFileInputStream = new FileInputStream(readySoundFile);
					try {
						mediaPlayer.setDataSource(readyFileInputStream.getFD());
					} finally {
						readyFileInputStream.close();
						readySoundFile.delete();
					}
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (IOException e) {
				}
			}
			loadingView.animate()
					.alpha(0.0F)
					.scaleX(1.1F).scaleY(1.1F)
					.setDuration(duration)
					.setListener(new AnimatorListenerAdapter() {
						private void onAnimationFinished(boolean successful) {
							loadingView.stop();
							loadingView.setScaleX(1.0F);
							loadingView.setScaleY(1.0F);
							loadingView.setAlpha(0.0F);
						}

						@Override
						public void onAnimationEnd(Animator animator) {
							onAnimationFinished(true);
						}

						@Override
						public void onAnimationCancel(Animator animator) {
							onAnimationFinished(false);
						}
					});
		} else {
			loadingView.stop();
		}
		// The web view fades in whether or not an overlay was shown.
		webView.animate().alpha(1.0F).setDuration(duration).setListener(null);
	}

	private boolean playReadySound;

	public boolean isPlayReadySound() {
		return playReadySound;
	}

	public void setPlayReadySound(boolean playReadySound) {
		this.playReadySound = playReadySound;
	}

	/**
	 * When true, a finished page load does not reveal the page; the page must send
	 * "garden:ui.ready".
	 */
	private boolean uiReady;

	public boolean isUIReady() {
		return uiReady;
	}

	public void setUIReady(boolean uiReady) {
		this.uiReady = uiReady;
	}

}
