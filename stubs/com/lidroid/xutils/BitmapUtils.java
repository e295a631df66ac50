/*
 * Stand-in for xUtils' bitmap loader (com.lidroid.xutils), which is not served by Maven Central:
 * own small code with only the members this project calls.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from their http address on background threads and hands them to the view on the
 * main thread. The loading picture shows until the download ends; the failure picture shows when
 * it fails. Decoded pictures are kept in a small memory cache. display(...) must be called on the
 * main thread.
 */
public class BitmapUtils {

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	private final Context mContext;
	private final BitmapDisplayConfig mDisplayConfig = new BitmapDisplayConfig();
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The address each view shows now; a row recycled for another address drops the old result. */
	private final Map<View, String> mViewUris = new WeakHashMap<View, String>();
	private final LruCache<String, Bitmap> mMemoryCache;

	public BitmapUtils(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		mDisplayConfig.setLoadingDrawable(mContext.getResources().getDrawable(resId, null));
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		mDisplayConfig.setLoadFailedDrawable(mContext.getResources().getDrawable(resId, null));
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		mDisplayConfig.setBitmapConfig(config);
		return this;
	}

	public <T extends View> void display(final T container, final String uri,
			final BitmapLoadCallBack<T> callBack) {
		if (container == null) {
			return;
		}
		// Copied so that later configuration does not change a load already running.
		final BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setLoadingDrawable(copyOf(mDisplayConfig.getLoadingDrawable()));
		config.setLoadFailedDrawable(copyOf(mDisplayConfig.getLoadFailedDrawable()));
		config.setBitmapConfig(mDisplayConfig.getBitmapConfig());

		mViewUris.put(container, uri);
		Bitmap cached = uri == null ? null : mMemoryCache.get(uri);
		if (cached != null) {
			callBack.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
			return;
		}
		showDrawable(container, config.getLoadingDrawable());

		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(uri, config);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							mMemoryCache.put(uri, bitmap);
						}
						if (!isCurrent(container, uri)) {
							return;
						}
						if (bitmap != null) {
							callBack.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
						} else {
							callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
						}
					}
				});
			}
		});
	}

	/**
	 * Downloads and decodes the picture on the calling (background) thread; null when it fails.
	 */
	private Bitmap load(String uri, BitmapDisplayConfig config) {
		if (uri == null) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			int read;
			while ((read = is.read(buffer)) != -1) {
				data.write(buffer, 0, read);
			}
			byte[] bytes = data.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = config.getBitmapConfig();
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					// nothing more to read
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private boolean isCurrent(View container, String uri) {
		String now = mViewUris.get(container);
		return now != null && now.equals(uri);
	}

	/**
	 * Each view gets its own drawable, since a drawable draws for one view at a time.
	 */
	private static Drawable copyOf(Drawable drawable) {
		if (drawable == null || drawable.getConstantState() == null) {
			return drawable;
		}
		return drawable.getConstantState().newDrawable();
	}

	private static void showDrawable(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackground(drawable);
		}
	}
}
