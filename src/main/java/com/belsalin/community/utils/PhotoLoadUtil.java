/*
 * Wraps Universal Image Loader so views can show remote or local images with a placeholder, a
 * fade-in, memory and disk caching, and RGB_565 decoding. initImageLoader must configure the
 * ImageLoader singleton before any load method runs, because each of them calls
 * ImageLoader.getInstance().displayImage. Missing input short-circuits to setting the placeholder
 * directly, so no request is queued. The overloads differ in placeholder type, fade duration,
 * listeners, or a post-load resize to the screen width.
 */
package com.belsalin.community.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallevel.life.R;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

/**
 * 图片加载工具类
 * 
 */
public class PhotoLoadUtil {
	/**
	 * Read once when the shared options below are built at class load. Changing it later only
	 * affects the overloads that build their options per call.
	 */
	public static int fadeTime = 600;
	/**
	 * Shared options for the overloads without a custom placeholder. default_img_bg shows while
	 * loading and on failure. RGB_565 uses two bytes per pixel instead of ARGB_8888's four.
	 * EXACTLY scales the decoded bitmap to the view's target size.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_img_bg)
			.showImageOnFail(R.drawable.default_img_bg).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(fadeTime)).build();

	public static void loadImageView(String imageUrl, ImageView imageView) {
		if(TextUtils.isEmpty(imageUrl))
		{
			imageView.setImageResource(R.drawable.default_img_bg);
		}
		else
		{
			ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
		}
	}

	/**
	 * Builds fresh options on every call so the caller's resource replaces default_img_bg in both
	 * the loading and failure slots.
	 */
	public static void loadImageView(String imageUrl, ImageView imageView, int defaultResourceId) {
		if(TextUtils.isEmpty(imageUrl))
		{
			imageView.setImageResource(defaultResourceId);
		}
		else
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultResourceId)
			.showImageOnFail(defaultResourceId).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(fadeTime)).build();
			ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
		}
	}
	/**
	 * Identical to the three-argument form except the fade lasts mFadeTime milliseconds instead of
	 * fadeTime.
	 */
	public static void loadImageView(String imageUrl, ImageView imageView, int defaultResourceId,int mFadeTime) {
		if(TextUtils.isEmpty(imageUrl))
		{
			imageView.setImageResource(defaultResourceId);
		}
		else
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultResourceId)
			.showImageOnFail(defaultResourceId).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(mFadeTime)).build();
			ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
		}
	}
	/**
	 * With a Drawable placeholder, an empty URL sets it as the view's background, not its image,
	 * so any image already in the view stays drawn on top.
	 */
	public static void loadImageView(String imageUrl, ImageView imageView, Drawable defaultDrawable) 
	{
		if(TextUtils.isEmpty(imageUrl))
		{
			imageView.setBackground(defaultDrawable);
		}
		else
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultDrawable)
			.showImageOnFail(defaultDrawable).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(fadeTime)).build();
			ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
		}
		
	}
	
	/**
	 * The fadeTime parameter shadows the static field, so the caller's value drives this fade.
	 */
	public static void loadImageView(String imageUrl, ImageView imageView, Drawable defaultDrawable,int fadeTime) {
		if(TextUtils.isEmpty(imageUrl))
		{
			imageView.setBackground(defaultDrawable);
		}
		else
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultDrawable)
			.showImageOnFail(defaultDrawable).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(fadeTime)).build();
			ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
		}
	}
	
	/**
	 * Once loading completes, resizes the view so the bitmap keeps its aspect ratio at
	 * screenWidth.
	 */
	public static void loadImageViewWithScreenWidth(String imageUrl,final ImageView imageView,int defaultResourceId,final int screenWidth) 
	{
		if(TextUtils.isEmpty(imageUrl))
		{
			imageView.setImageResource(defaultResourceId);
		}
		else
		{
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(defaultResourceId)
			.showImageOnFail(defaultResourceId).cacheInMemory(true)
			.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.displayer(new FadeInBitmapDisplayer(fadeTime)).build();
			// Only completion is handled. On failure the placeholder stays at the view's current
			// size, and the progress listener is passed as null.
			ImageLoader.getInstance().displayImage(imageUrl, imageView, options, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) 
				{
					Drawable drawable = ((ImageView) imageView).getDrawable();
					// The height is screenWidth divided by the drawable's intrinsic width, times
					// its intrinsic height; for example, 1080 across a 540×300 drawable gives 600.
					// The new LinearLayout.LayoutParams presume a LinearLayout parent and stretch
					// the width to MATCH_PARENT.
					if(drawable != null)
					{
						// 按屏幕宽度等比缩放高度，宽度撑满父布局
						int height = (int)((float)screenWidth/drawable.getMinimumWidth()*drawable.getMinimumHeight());
					
							((ImageView) imageView).setLayoutParams(new LinearLayout.LayoutParams(
									 LinearLayout.LayoutParams.MATCH_PARENT, height));
						
						((ImageView) imageView).invalidate();
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					
				}
			}, null);
		}
	}
	/**
	 * Only null counts as missing here; otherwise the Uri's string form goes through the shared
	 * options.
	 */
	public static void loadImageView(Uri imageUri, ImageView imageView) 
	{
		if(imageUri == null)
		{
			imageView.setImageResource(R.drawable.default_img_bg);
		}
		else
		{
			ImageLoader.getInstance().displayImage(imageUri.toString(), imageView, options);
		}
		
	}
	
	/**
	 * Checks only for null, so an empty string still reaches the loader; the listeners receive
	 * load events and download progress.
	 */
	public static void loadImageView(String imageUri, ImageView imageView,ImageLoadingListener loadingListener,ImageLoadingProgressListener progressListener) 
	{
		if(imageUri == null)
		{
			imageView.setImageResource(R.drawable.default_img_bg);
		}
		else
		{
			ImageLoader.getInstance().displayImage(imageUri, imageView, options,loadingListener,progressListener);
		}
		
	}
	
	/**
	 * Follows the same path as loadImageView(String, ImageView): placeholder on an empty URL,
	 * shared options otherwise, with no width adjustment.
	 */
	public static void loadImageViewScreenWidth(String imageUrl, final ImageView imageView) 
	{
		if(TextUtils.isEmpty(imageUrl))
		{
			imageView.setImageResource(R.drawable.default_img_bg);
		}
		else
		{
			ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
		}
		
	}

	/**
	 * 
	 * ImageLoader 初始化配置
	 */
	public static void initImageLoader(Context context) {

		// The disk cache folder comes from StorageUtils.getOwnCacheDirectory with the relative
		// path brc/Cache.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"brc/Cache");
		DiskCache diskCache;
		try {
			// The LRU cache is capped at 50 MB (52,428,800 bytes) and 100 files, with hash-code
			// file names. If its constructor throws IOException, an unbounded cache in the same
			// folder is used instead.
			diskCache = new LruDiscCache(cacheDir, null, new HashCodeFileNameGenerator(), 50 * 1024 * 1024, 100);
		} catch (IOException e) {
			diskCache = new UnlimitedDiscCache(cacheDir);
		}

		// Three threads load images concurrently, and LIFO serves the most recently requested
		// image first. The second diskCacheFileNameGenerator call replaces the Md5 one on the
		// builder.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPoolSize(3)
				.memoryCache(new WeakMemoryCache())
				.memoryCacheSize(2 * 1024 * 1024).diskCacheSize(50 * 1024 * 1024)
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100).diskCache(diskCache)
				.build();
		// Installs the configuration on the process-wide singleton that every load method above
		// uses.
		ImageLoader.getInstance().init(config);
	}
}
