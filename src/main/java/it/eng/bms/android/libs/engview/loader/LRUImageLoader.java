/*
 * Shows remote images through two static caches, an in-memory LRU sized in kilobytes and a disk
 * LRU, and falls back to a background download queue. displayImage looks up the MD5 of the URL in
 * memory and then on disk, and sends any hit through checkPattern. That method either reuses the
 * disk copy and promotes it to memory or, for a pattern-matched URL with a stale timestamp, queues
 * a fresh download. The worker downloads queued requests, writes both caches and a per-hash
 * timestamp, and posts the bitmap if the view still carries that URL as its tag.
 */
package it.eng.bms.android.libs.engview.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.collection.LruCache;

import it.eng.bms.android.libs.engview.loader.lru.DiskLruImageCache;
import it.eng.bms.android.libs.utilities.DateUtils;
import it.eng.bms.android.libs.utilities.FileManager;
import it.eng.bms.android.libs.utilities.HttpManager;
import it.eng.bms.android.libs.utilities.Response;
import it.eng.bms.android.libs.utilities.TASK_TYPE;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class LRUImageLoader extends Loader implements ImageLoader {
	
	private static LruCache<String, Bitmap> primaryCache;
	private static DiskLruImageCache secondaryCache;
	/**
	 * Holds one load timestamp per URL hash, written by the worker and read by checkPattern.
	 */
	private SharedPreferences prefs;
	private SharedPreferences.Editor edit;
	private static LRUImageLoader loader;
	private List<Pattern> patterns;
	
	public static ImageLoader getLoader(Context context, OnLoadingImageListener listener) {
		if(loader == null) {
			loader = new LRUImageLoader(context, listener);
		}
		return loader;
	}
	
	private LRUImageLoader(Context context, OnLoadingImageListener listener) {
		super(context, listener);
		this.photoLoaderThread = new PhotosThreadLoader();
		this.photoLoaderThread.setPriority(Thread.MIN_PRIORITY);
		
		prefs = context.getSharedPreferences("imageCache", Context.MODE_PRIVATE);
		edit = prefs.edit();
		
		// The memory budget in kilobytes is an eighth of the heap limit: a 256 MB limit gives
		// 262144 KB and a 32768 KB cache, matching sizeOf, which counts bitmaps in KB.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		if(primaryCache == null) {
		
			primaryCache = new LruCache<String, Bitmap>(cacheSize) {
				
	            @SuppressLint("NewApi")
	            protected int  sizeOf(String key, Bitmap value){
	                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
	                            return value.getByteCount()/1024;
	                    else
	                            return value.getRowBytes() * value.getHeight() / 1024;
	            }
			};
		}
		
		if(secondaryCache == null)
			secondaryCache = new DiskLruImageCache(context, "image", cacheDimension(context)*1024*1024, Bitmap.CompressFormat.JPEG, 90);
		
	}
	
	private int cacheDimension(Context context) {
		if(context!=null) {
			int width = context.getResources().getDisplayMetrics().widthPixels;
			int height = context.getResources().getDisplayMetrics().heightPixels;
			// The divisor is 1000000, and the division is done in ints before the result becomes a
			// float: 1080x1920 gives 2073600, then 2, so a 2 MB disk cache. Screens under one
			// megapixel give 0 and fall back to 10.
			float megapixels = width*height/(10*10*100*100);
			if(Math.abs(Math.round(megapixels))<=0) return 10;
			else return Math.abs(Math.round(megapixels));
		}else return 10;
	}

	@Override
	public void displayImage(String url, Context context, ImageView image) {
		if (url != null) {
			image.setTag(url);
			String filename = FileManager.md5(url);
			// Memory is tried before disk; a hit at either level still goes to checkPattern, which
			// sets the image again.
			if(primaryCache.get(filename)!=null) {
				image.setImageBitmap(primaryCache.get(filename));
				checkPattern(url, filename, image);
			}else if(secondaryCache.containsKey(filename)){
				image.setImageBitmap(secondaryCache.getBitmap(filename));
				checkPattern(url, filename, image);
			}else {
				if(listener!=null) image.setImageResource(listener.getDefaultResource());
				queuePhoto(url, context, image, null);
			}
		}else if(listener!=null) image.setImageResource(listener.getDefaultResource());
	}


	@Override
	public void displayImage(String url, Context context, ImageView image,
			ViewSwitcher switcher) {
		if (url != null) {
			image.setTag(url);
			String filename = FileManager.md5(url);
			if(primaryCache.get(filename)!=null) {
				image.setImageBitmap(primaryCache.get(filename));
				if (switcher!=null) switcher.setDisplayedChild(1);
				
				checkPattern(url, filename, image);
			}else if(secondaryCache.containsKey(filename)){
				image.setImageBitmap(secondaryCache.getBitmap(filename));
				if (switcher!=null) switcher.setDisplayedChild(1);
				checkPattern(url, filename, image);
			}else {
				if(listener!=null) image.setImageResource(listener.getDefaultResource());
				queuePhoto(url, context, image, switcher);
			}
		}else {
			switcher.setDisplayedChild(1);
		}
	}
	
	private void checkPattern(String url, String filename, ImageView image){
		
		// For a URL that matches one of the patterns, freshness is judged by the timestamp saved
		// per URL hash in the "imageCache" preferences.
		boolean matches = false;
		// matches() needs the whole URL to fit a pattern; with a null list no URL is checked.
		if(patterns != null)
			for (Pattern pattern : patterns) matches |= pattern.matcher(url).matches();
		if(matches) {
			Date memoryDate = null;
			Date actual;
			try {
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				// If the stored value does not parse, actual becomes null and the image is queued
				// again.
				memoryDate = dateFormat.parse(prefs.getString(FileManager.md5(url), ""));
				
				actual = DateUtils.addMillisecond(new Date(), -10000);
			} catch (ParseException e) {
				actual = null;
			}
			// Cached copies stored within the last 10 seconds are reused, otherwise the image is downloaded again
			if(actual!=null && !actual.after(memoryDate)){
				Bitmap bitmap = secondaryCache.getBitmap(filename);
				image.setImageBitmap(bitmap);
				if (filename != null && bitmap != null)
					primaryCache.put(filename, bitmap);
			}else {
				// Requeues with no switcher, using the loader's context field; the cached bitmap
				// already set stays visible until it is replaced.
				queuePhoto(url, context, image, null);
			}
		}else {
			// Re-reads the disk copy even after a memory hit and puts it in memory, so disk hits
			// are promoted.
			Bitmap bitmap = secondaryCache.getBitmap(filename);
			image.setImageBitmap(bitmap);
			if (filename != null && bitmap != null)
				primaryCache.put(filename, bitmap);
		}
	}
	
	/**
	 * Returns the bitmap only for HTTP 200 with content; any other code or any Throwable gives
	 * null.
	 */
	private Bitmap download(String url) {
		HttpManager httpManager = new HttpManager();
        try {
        	Response response = httpManager.get(context, url, TASK_TYPE.BITMAP, null);
        	if(response.getResponseCode()==HttpURLConnection.HTTP_OK && response.getContent()!=null){
        		// The Last-Modified value goes into a separate preferences file keyed by the raw
        		// URL, not by its hash.
        		SharedPreferences prefs = context.getSharedPreferences("IfModifiedSince", Context.MODE_PRIVATE);
        		prefs.edit().putString(url, response.getLastModifiedsDate()).commit();
        		return (Bitmap) response.getContent();
        	}else return null;
        } catch (Throwable e) {
        	e.printStackTrace();
            return null;
        }
    }
	
	private class PhotosThreadLoader extends PhotosLoader {
		public void run() {
			try {
				while (true) {
					// Thread waits until there are images in the queue to be retrieved
					synchronized (photosQueue.photosToLoad) {
						if (photosQueue.photosToLoad.size() == 0)
							photosQueue.photosToLoad.wait();
					}
					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized (photosQueue.photosToLoad) {
							photoToLoad = photosQueue.photosToLoad.pop();
						}
						Bitmap bitmap = download(photoToLoad.url);
						if(bitmap!=null) {
							// Disk, memory and timestamp are all written before display, so a
							// later checkPattern treats this load as fresh for 10 seconds.
							secondaryCache.put(FileManager.md5(photoToLoad.url), bitmap);
							primaryCache.put(FileManager.md5(photoToLoad.url), bitmap);
							edit.putString(FileManager.md5(photoToLoad.url), new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date())).commit();
							// Skips views whose tag was cleared or changed to another URL during
							// the download.
							if(photoToLoad.imageView.getTag()!=null) {
 								if(((String) photoToLoad.imageView.getTag())
										.equals(photoToLoad.url)) {
									BitmapDisplayer bd = new BitmapDisplayer(bitmap,
											photoToLoad.imageView, photoToLoad.switcher);
									handler.post(bd);
								}
							}
						}else if(photoToLoad.switcher!=null) {
							BitmapDisplayer bd = new BitmapDisplayer(bitmap,
									photoToLoad.imageView, photoToLoad.switcher);
							handler.post(bd);
						}
					}
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}
	
	/**
	 * Stored by reference, not copied; null turns off the freshness check, so every cache hit is
	 * reused.
	 */
	public void setPatterns(List<Pattern> patterns) {
		this.patterns = patterns;
	}
	
	

    
}
