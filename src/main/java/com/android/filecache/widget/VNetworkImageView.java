/*
 * Shows an image fetched through a Volley ImageLoader, with a placeholder until it arrives: a
 * solid color from a hex string, a default resource, or nothing. setImageUrl stores the URL and
 * color and calls loadImage, which also runs again after each layout. loadImage waits until the
 * view has a size, keeps or cancels the current request, then starts a task that can wait a set
 * delay, looks up a cached container off the UI thread, and then either delivers the cached bitmap
 * through imageListener or starts a loader request. Setting an image directly from outside
 * ImageView turns loading off, and detaching clears the URL and image.
 */
package com.android.filecache.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import base.image.loader.AppGlobals;
import base.image.loader.util.LoadUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.util.HashMap;

public class VNetworkImageView extends ImageView {
	/**
	 * URL currently wanted; an empty string means none. Tasks and imageListener compare it with
	 * request URLs so that stale results are dropped.
	 */
	public String imageUrl;
	public ImageLoader imageLoader;
	/**
	 * Set false by a direct image set from outside ImageView and by detaching; set true again only
	 * by setImageUrl.
	 */
	public boolean loadEnabled = true;
	public ImageContainer imageContainer;
	/**
	 * Eight hex digits in AARRGGBB order as set by setColorFromString, or null when no usable
	 * color was given.
	 */
	public String colorHex;
	public ColorDrawable colorDrawable = new ColorDrawable();
	public long delayLoadMillis = 0;
	/**
	 * True while a task's background thread is in its delay; loadImage then interrupts
	 * loadingThread before starting a newer task.
	 */
	public boolean delayPending = false;
	public Thread loadingThread;

	public int errorImageResId;
	public int defaultImageResId = 0;
	/**
	 * Last delivered bitmap; loadImage uses it to tell a finished request for the same URL from
	 * one still pending.
	 */
	public Bitmap bitmap = null;
	/**
	 * Cleared by setImageUrl and set by onLayout; onResponse reads it to decide how an immediate
	 * response is handled.
	 */
	public boolean laidOut = false;

	public OnLoadedListener loadedListener;
	public void setDefaultImageResId(int defaultImageResId) {
		this.defaultImageResId = defaultImageResId;
	}

	/**
	 * Sets the error image resource ID to be used for this view in the event
	 * that the image requested fails to load.
	 */
	public void setErrorImageResId(int errorImageResId) {
		this.errorImageResId = errorImageResId;
	}

	public void setDelayLoadNetworkImage(long millis) {
		this.delayLoadMillis = millis;
	}

	public VNetworkImageView(Context context) {
		super(context);
	}

	public VNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Sets URL and placeholder color of the image that should be loaded into this view,
	 * using the shared image loader.
	 *
	 * @param url
	 *            The URL that should be loaded into this ImageView.
	 * @param color
	 *            Placeholder color as a hex string.
	 */
	public void setImageUrl(final String url, final String color) {
		setImageUrl(url, color, AppGlobals.imageLoader);
	}

	public interface OnLoadedListener {
		public void onLoaded(VNetworkImageView view);
	}

	public void setOnLoadedListener(OnLoadedListener listener) {
		loadedListener = listener;
	}

	public void setImageUrl(final String url, final String color, ImageLoader imageLoader) {

		// When the URL is rejected, the request is cancelled and the URL cleared. colorHex is not
		// updated here, so the placeholder keeps the previous color state.
		if (!LoadUtils.isValidUrl(url)) {
			Log.v("VNetworkImageView", "VNetworkImageView url is invalid:" + url);
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;
			}
			imageUrl = "";
			bitmap = null;
			showDefaultImage();
			return;
		}
		imageUrl = url;
		setColorFromString(color);

		this.imageLoader = imageLoader;
		// The URL has potentially changed. See if we need to load it.
		loadEnabled = true;
		laidOut = false;
		// Returns early if the view has no size yet; onLayout calls loadImage again once it does.
		loadImage();
	}

	/**
	 * Used to spot calls that come from ImageView's own code by checking the call stack.
	 */
	public static final String IMAGE_VIEW_CLASS_NAME = ImageView.class.getName();

	/**
	 * Each public image setter goes through setImageSafely, so a direct set by outside code stops
	 * network loading.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		setImageSafely(bm);
	}

	/**
	 * Hands the value to the matching superclass setter by its runtime type, bypassing
	 * setImageSafely. An Integer is taken as a resource id, and values of any other type are
	 * ignored.
	 */
	private void setImageReal(Object bm) {
		if (bm == null) {
			super.setImageBitmap(null);
		} else if (bm instanceof Bitmap) {
			super.setImageBitmap((Bitmap) bm);
		} else if (bm instanceof Drawable) {
			super.setImageDrawable((Drawable) bm);
		} else if (bm instanceof Integer) {
			super.setImageResource((Integer) bm);
		} else if (bm instanceof Uri) {
			super.setImageURI((Uri) bm);
		}
	}

	@Override
	public void setImageDrawable(Drawable bm) {
		setImageSafely(bm);
	}

	@Override
	public void setImageResource(int resId) {
		setImageSafely(resId);
	}

	@Override
	public void setImageURI(Uri uri) {
		setImageSafely(uri);
	}

	/**
	 * Calls made from ImageView itself are applied directly; any other caller
	 * stops the network loading of this view first.
	 */
	public final void setImageSafely(Object bm) {
		boolean isValid = false;
		// If any frame on the stack belongs to ImageView, for example its constructor applying a
		// src attribute, the image is applied without changing the loading state.
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		for (StackTraceElement element : trace) {
			if (IMAGE_VIEW_CLASS_NAME.equals(element.getClassName())) {
				isValid = true;
				break;
			}
		}
		if (isValid) {
			setImageReal(bm);
		} else {
			// An outside caller takes over the image, so loading is turned off and the in-flight
			// request cancelled; otherwise a later network result would overwrite the caller's
			// image.
			loadEnabled = false;
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;
			}
			setImageReal(bm);
		}
	}

	@Override
	public void drawableStateChanged() {
		super.drawableStateChanged();
		invalidate();
	}

	/**
	 * Loads the image for the view if it isn't already loaded.
	 */
	public final void loadImage() {
		if (!loadEnabled) {
			return;
		}

		// if the view's bounds aren't known yet, hold off on loading the image.
		int width = getWidth();
		int height = getHeight();
		boolean wrapWidth = false, wrapHeight = false;
		if (getLayoutParams() != null) {
			wrapWidth = getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
			wrapHeight = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
		}

		boolean wrapContent = wrapWidth && wrapHeight;
		// A view with zero width and height is skipped unless both layout dimensions are
		// WRAP_CONTENT; for example 0x0 with MATCH_PARENT returns here and onLayout retries.
		if (width == 0 && height == 0 && !wrapContent) {
			return;
		}

		// if the URL to be loaded in this view is empty, cancel any old requests
		// and show the placeholder.
		if (TextUtils.isEmpty(imageUrl)) {
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;

			}
			showDefaultImage();
			return;
		}

		// if there was an old request in this view, check if it needs to be
		// canceled.
		if (imageContainer != null && imageContainer.getRequestUrl() != null) {
			// Same URL and a live bitmap: nothing is reloaded and the loaded listener is only
			// notified again. Same URL with a recycled bitmap falls through and is requested
			// again.
			if (imageContainer.getRequestUrl().equals(imageUrl)) {
				if (bitmap != null && !bitmap.isRecycled()) {
					if (loadedListener != null) {
						loadedListener.onLoaded(this);
					}
					return;
				}
				// No bitmap yet: the request for this URL is still pending, so it is left to finish.
				if (bitmap == null) {
					return;
				}
			}
			// Cancel the old request and show the placeholder.
			imageContainer.cancelRequest();
			showDefaultImage();
		} else {
			showDefaultImage();
		}
		if (delayPending && delayLoadMillis > 0) {
			delayPending = false;
			// The thread of an older task still in its delay is interrupted; after waking, that
			// task compares its URL with the current one and returns null if they differ.
			loadingThread.interrupt();
		}
		AsyncTask asyncTask = new AsyncTask<Object, Void, ImageContainer>() {
			public String requestUrl;
			{
				// Captured on the calling thread when the task is built. Both task steps compare
				// it with the current URL, so a task overtaken by a newer setImageUrl or by
				// detaching does nothing.
				requestUrl = getUrl(VNetworkImageView.this);
			}

			@Override
			public ImageContainer doInBackground(Object... params) {
				// Recorded so that the next loadImage can interrupt this thread while it waits.
				loadingThread = Thread.currentThread();
				delayPending = true;
				LoadUtils.sleep(getDelayLoadNetworkImage(VNetworkImageView.this));
				delayPending = false;
				// check is the request is still valid
				if (!isLoadEnabled(VNetworkImageView.this) || !requestUrl.equals(getUrl(VNetworkImageView.this))) {
					// the request is invalid
					return null;
				}
				// Cache lookup runs off the UI thread; a null result is treated by onPostExecute
				// as not cached.
				return LoadUtils.getCacheImageContainer(getImageLoader(VNetworkImageView.this), getUrl(VNetworkImageView.this));
			}

			@Override
			public void onPostExecute(ImageContainer result) {
				if (isLoadEnabled(VNetworkImageView.this) && requestUrl.equals(getUrl(VNetworkImageView.this))) {
					if (result != null) {
						// cached: show the bitmap immediately
						getImageListener(VNetworkImageView.this).onResponse(result, true);
						setImageContainer(VNetworkImageView.this, result);
					} else {
						// not cached: cancel any old request first
						if (getImageContainer(VNetworkImageView.this) != null) {
							getImageContainer(VNetworkImageView.this).cancelRequest();
							setImageContainer(VNetworkImageView.this, null);
						}
						// load the image
						result = getImageLoader(VNetworkImageView.this).get(requestUrl,
								getImageListener(VNetworkImageView.this));
						setImageContainer(VNetworkImageView.this, result);
					}
				}

			}
		};
		LoadUtils.execute(asyncTask);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Set before loadImage so that responses arriving during this call see the view as laid
		// out.
		laidOut = true;
		loadImage();
	}

	@Override
	public void onDetachedFromWindow() {
		// Cancel any pending requests.
		if (loadEnabled) {
			if (imageContainer != null) {
				imageContainer.cancelRequest();
				imageContainer = null;
			}
		}
		// Stays false until setImageUrl is called again, so a view that is attached again does not
		// reload on its own.
		loadEnabled = false;
	
		// Goes straight to the superclass so that the cleared image does not pass through
		// setImageSafely.
		setImageReal(null);
		bitmap = null;
		// With the URL cleared, late responses no longer match it and are dropped in onResponse.
		imageUrl = "";
		super.onDetachedFromWindow();
	}

	public final boolean isLoadable() {
		// A colored placeholder needs both a color and a URL.
		return !TextUtils.isEmpty(colorHex) && !TextUtils.isEmpty(imageUrl);
	}

	@Override
	public void onDraw(Canvas canvas) {
		try {

			// Draws only when loading is off, a colored placeholder is possible, a default or error
			// resource is set, or a live bitmap is held.
			if (!loadEnabled || isLoadable() || defaultImageResId != 0 || errorImageResId != 0
					|| bitmap != null && !bitmap.isRecycled()) {
				super.onDraw(canvas);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds a bitmap the size of the view filled with colorHex; returns null if there is no color
	 * or URL, the view has no size, or parsing or allocation fails.
	 */
	public Bitmap getBitmapColor() {
		try {
			if (!isLoadable()) {
				return null;
			}
			String src = colorHex;
			if (getWidth() == 0 || getHeight() == 0) {
				return null;
			}
			int w = getWidth(), h = getHeight();

			switch (getScaleType()) {
				case FIT_START:
				case FIT_END:
				case FIT_CENTER: {
					// Reduces the size to its aspect ratio: 300x200 gives a divisor of 100, so w
					// and h become 3 and 2.
					int gcd = greatestCommonDivisor(getWidth(), getHeight());
					w = getWidth() / gcd;
					h = getHeight() / gcd;
				}
					break;
				default:{
					break;
				}
			}

			// Digits are read from the right end: for "80ff0000", R is ff (255), G and B are 00,
			// and the leading "80" gives alpha 128.
			int R = Integer.parseInt(src.substring(src.length() - 6, src.length() - 4), 16);
			int G = Integer.parseInt(src.substring(src.length() - 4, src.length() - 2), 16);
			int B = Integer.parseInt(src.substring(src.length() - 2, src.length()), 16);
			int alpha = Integer.parseInt(src.substring(0, src.length() - 6), 16);
			Bitmap image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(image);
			canvas.drawARGB(alpha, R, G, B);
			return image;
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError a garbage collection is requested and no bitmap is returned.
			System.gc();
			return null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Normalizes a hex color string to eight digits (AARRGGBB); longer strings
	 * give no color.
	 */
	public final void setColorFromString(String str) {
		if (str != null) {
			// Removes every "0x" and "#", not just a leading one, before the length is checked.
			str = str.replace("0x", "").replace("#", "");
			int len = str.length();
			// Worked cases: "#f00" (3) gives "ffff0000"; "8f00" (4) doubles each digit to
			// "88ff0000"; "12345" (5) gives "ff012345"; "1234567" (7) gives "01234567".
			switch (len) {
				case 8:
					colorHex = str;
					break;
				case 7:
					colorHex = "0" + str;
					break;
				case 6:
					colorHex = "ff" + str;
					break;
				case 5:
					colorHex = "ff0" + str;
					break;
				case 4: {
					StringBuilder b = new StringBuilder();
					for (int i = 0; i < 4; i++) {
						b.append(str.charAt(i));
						b.append(str.charAt(i));
					}
					colorHex = b.toString();
					break;
				}
				case 3: {
					StringBuilder b = new StringBuilder().append("ff");
					for (int i = 0; i < 3; i++) {
						b.append(str.charAt(i));
						b.append(str.charAt(i));
					}
					colorHex = b.toString();
					break;
				}
				case 0:
				case 1:
				case 2:
					// Strings of up to two digits give fully transparent black.
					colorHex = "00000000";
					break;

				default:
					colorHex = null;
					break;
			}
		} else {
			colorHex = null;
		}
	}

	public final void showDefaultImage() {
		// A colored placeholder takes precedence over the default resource; if neither is
		// available, the image is cleared.
		if (isLoadable()) {
			try {
				// If the color does not parse, the exception is swallowed and the current image
				// stays.
				colorDrawable.setColor(Color.parseColor("#" + colorHex));
				setImageReal(colorDrawable);
			} catch (Exception e) {
			}
		} else if (defaultImageResId != 0) {
			setImageReal(defaultImageResId);
		} else {
			setImageReal(null);
		}
	}

	/**
	 * Euclid's algorithm: (300, 200) leaves remainder 100, so it recurses to (200, 100), which
	 * divides evenly and returns 100. A zero b returns 1.
	 */
	public static int greatestCommonDivisor(int a, int b) {
		if (b == 0) {
			return 1;
		}

		if (a % b == 0) {
			return b;
		}

		return greatestCommonDivisor(b, a % b);
	}

	public void setTagObj(String key, Object obj) {
		// The map is created on the first put.
		if (tags == null) {
			tags = new HashMap<String, Object>();
		}
		tags.put(key, obj);
	}

	/**
	 * The static accessors below let the anonymous task and listener read and write the view's
	 * fields.
	 */
	public static ImageLoader getImageLoader(VNetworkImageView obj) {
		return obj.imageLoader;
	}

	public static boolean isLoadEnabled(VNetworkImageView obj) {
		return obj.loadEnabled;
	}

	public static int getErrorImageResId(VNetworkImageView obj) {
		return obj.errorImageResId;
	}

	public static ImageListener getImageListener(VNetworkImageView obj) {
		return obj.imageListener;
	}

	public static ImageContainer getImageContainer(VNetworkImageView obj) {
		return obj.imageContainer;
	}

	public static ImageContainer setImageContainer(VNetworkImageView obj, ImageContainer container) {
		obj.imageContainer = container;
		return container;
	}

	public static void applyImage(VNetworkImageView obj, Object res) {
		obj.setImageReal(res);
	}

	public static String getUrl(VNetworkImageView obj) {
		return obj.imageUrl;
	}

	public static boolean isLaidOut(VNetworkImageView obj) {
		return obj.laidOut;
	}

	public static int getDefaultImageResId(VNetworkImageView obj) {
		return obj.defaultImageResId;
	}

	public static Bitmap setBitmap(VNetworkImageView obj, Bitmap bm) {
		obj.bitmap = bm;
		return bm;
	}

	public static Bitmap getBitmap(VNetworkImageView obj) {
		return obj.bitmap;
	}

	public static boolean setDelayPending(VNetworkImageView obj, boolean pending) {
		obj.delayPending = pending;
		return pending;
	}

	public static long getDelayLoadNetworkImage(VNetworkImageView obj) {
		return obj.delayLoadMillis;
	}

	public static Thread setLoadingThread(VNetworkImageView obj, Thread thread) {
		obj.loadingThread = thread;
		return thread;
	}

	public static OnLoadedListener getOnLoadedListener(VNetworkImageView obj) {
		return obj.loadedListener;
	}
	public HashMap<String, Object> tags;

	public ImageListener imageListener = new ImageListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Without an error resource, a failed load leaves the current placeholder in place.
			if (getErrorImageResId(VNetworkImageView.this) != 0) {
				applyImage(VNetworkImageView.this, getErrorImageResId(VNetworkImageView.this));
			}

		}

		@Override
		public void onResponse(ImageContainer response, boolean isImmediate) {

			// check is the request is still valid
			if (response.getBitmap() == null && getDefaultImageResId(VNetworkImageView.this) == 0) {
				return;
			}
			// Drops responses for a URL the view no longer wants, such as after a new setImageUrl
			// or detach.
			if (!getUrl(VNetworkImageView.this).equals(response.getRequestUrl())) {
				return;
			}

			if (isImmediate && isLaidOut(VNetworkImageView.this)) {
				// Re-enters as a non-immediate response; the image applied is the same either way.
				onResponse(response, false);
				return;
			}
			if (response.getBitmap() != null && !response.getBitmap().isRecycled()) {
				// Storing the bitmap lets loadImage treat the same URL as loaded next time.
				setBitmap(VNetworkImageView.this, response.getBitmap());
				applyImage(VNetworkImageView.this, getBitmap(VNetworkImageView.this));
			} else if (getDefaultImageResId(VNetworkImageView.this) != 0) {
				applyImage(VNetworkImageView.this, getDefaultImageResId(VNetworkImageView.this));
			} else {
				applyImage(VNetworkImageView.this, null);
			}

			if (getOnLoadedListener(VNetworkImageView.this) != null) {
				// Called after the image is applied, whether it was the bitmap, the default
				// resource or nothing.
				getOnLoadedListener(VNetworkImageView.this).onLoaded(VNetworkImageView.this);
			}

		}
	};
}
