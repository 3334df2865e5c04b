// Stand-in for android-query's AQuery: view chaining, image loading and JSON requests.
package com.androidquery;

import stub.Replies;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class AQuery {

	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(64);
	private static final ExecutorService LOADER = Executors.newFixedThreadPool(3);
	private static final Map<ImageView, String> PENDING = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Context context;
	private View view;
	private Dialog progress;

	public AQuery(Context context) {
		this.context = context;
	}

	/** 选中一个视图，后续的 image 作用在它上面 */
	public AQuery id(View view) {
		AQuery aq = new AQuery(context);
		aq.view = view;
		return aq;
	}

	/** 下一次请求期间显示的进度框 */
	public AQuery progress(Dialog dialog) {
		AQuery aq = new AQuery(context);
		aq.progress = dialog;
		return aq;
	}

	public <T> AQuery ajax(String url, Class<T> type, AjaxCallback<T> callback) {
		callback.url(url).type(type);
		return run(callback);
	}

	/** 以 JSON 为请求体 POST */
	public <T> AQuery post(String url, JSONObject params, Class<T> type, AjaxCallback<T> callback) {
		callback.url(url).type(type);
		try {
			callback.param("%entity", new StringEntity(params.toString(), "UTF-8"));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return run(callback);
	}

	private <T> AQuery run(AjaxCallback<T> callback) {
		if (progress != null)
			callback.progress(progress);
		callback.async(context);
		return this;
	}

	/** 清掉图片视图的图，并取消它还在取的图 */
	public AQuery clear() {
		if (view instanceof ImageView) {
			PENDING.remove(view);
			((ImageView) view).setImageBitmap(null);
		}
		return this;
	}

	public AQuery image(String url) {
		return image(url, true, true, 0, 0);
	}

	public AQuery image(String url, boolean memCache, boolean fileCache) {
		return image(url, memCache, fileCache, 0, 0);
	}

	/** 后台取图并缩到 targetWidth（0 为原图），失败时显示 fallbackId（0 为不变） */
	public AQuery image(final String url, final boolean memCache, final boolean fileCache, final int targetWidth,
			final int fallbackId) {
		if (!(view instanceof ImageView) || url == null)
			return this;
		final ImageView iv = (ImageView) view;
		PENDING.put(iv, url);
		Bitmap cached = memCache ? MEMORY.get(url) : null;
		if (cached != null) {
			iv.setImageBitmap(cached);
			return this;
		}
		final File cacheFile = new File(context.getCacheDir(), "aq_" + Integer.toHexString(url.hashCode()));
		final Object asker = Replies.asker();
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bm = null;
				try {
					if (!(fileCache && cacheFile.exists())) {
						File tmp = new File(cacheFile.getPath() + ".tmp");
						InputStream in = new URL(url).openStream();
						FileOutputStream out = new FileOutputStream(tmp);
						byte[] buf = new byte[8192];
						for (int n; (n = in.read(buf)) > 0;)
							out.write(buf, 0, n);
						out.close();
						in.close();
						tmp.renameTo(cacheFile);
					}
					bm = decode(cacheFile.getPath(), targetWidth);
					if (!fileCache)
						cacheFile.delete();
				} catch (Exception e) {
					bm = null;
				}
				if (bm != null && memCache)
					MEMORY.put(url, bm);
				final Bitmap result = bm;
				Replies.post(asker, new Runnable() {
					@Override
					public void run() {
						if (!url.equals(PENDING.get(iv)))
							return;
						if (result != null)
							iv.setImageBitmap(result);
						else if (fallbackId != 0)
							iv.setImageResource(fallbackId);
					}
				});
			}
		});
		return this;
	}

	private static Bitmap decode(String path, int targetWidth) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		if (targetWidth > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, opts);
			int sample = 1;
			while (opts.outWidth / (sample * 2) >= targetWidth)
				sample *= 2;
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(path, opts);
	}
}
