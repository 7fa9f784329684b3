/*
 * Shows remote images from files in the app cache directory, each named by the MD5 of its URL, and
 * downloads missing ones on a low-priority worker thread. displayImage tags the view with the URL
 * and loads the cached file if there is one. Otherwise it sets the listener's placeholder and
 * queues the request. The worker saves the download to that same file and posts it to the UI
 * thread only while the view's tag still equals the URL.
 */
package it.eng.bms.android.libs.engview.loader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import it.eng.bms.android.libs.utilities.FileManager;
import it.eng.bms.android.libs.utilities.HttpManager;
import it.eng.bms.android.libs.utilities.TASK_TYPE;

import java.io.File;
import java.io.IOException;

public class CacheImageLoader extends Loader implements ImageLoader {

	/**
	 * Single shared instance handed out by getLoader; the context and listener passed on later
	 * calls are ignored.
	 */
	private static CacheImageLoader loader;
	
	
	public static CacheImageLoader getLoader(Context context, OnLoadingImageListener listener) {
		if(loader == null) {
			loader = new CacheImageLoader(context,listener);
		}
		return loader;
	}
	
	
	public CacheImageLoader(Context context, OnLoadingImageListener listener) {
		super(context, listener);
		// The worker is only created and given minimum priority here; this constructor does not
		// start it.
		photoLoaderThread = new PhotosThreadLoader();
		photoLoaderThread.setPriority(Thread.MIN_PRIORITY);
	}
	
	/**
	 * Background thread that downloads queued images into the cache
	 * directory and displays them.
	 */
	class PhotosThreadLoader extends PhotosLoader {
		public void run() {
			try {
				while (true) {
					File file = null;
					
					// Thread waits until there are images in the queue to be retrieved
					synchronized (photosQueue.photosToLoad) {
						// Waits on the queue's own monitor; the size is checked again below
						// because wait may return with the queue still empty.
						if (photosQueue.photosToLoad.size() == 0)
							photosQueue.photosToLoad.wait();
					}
					if (photosQueue.photosToLoad.size() != 0) {
						PhotoToLoad photoToLoad;
						synchronized (photosQueue.photosToLoad) {
							photoToLoad = photosQueue.photosToLoad.pop();
						}
						// Same MD5 file name that displayImage reads, so the download lands where
						// the next lookup will find it.
						String filename = FileManager.md5(photoToLoad.url);
						file = new File(context.getCacheDir()
								.getAbsolutePath(), filename);

						try {
							HttpManager httpManager = new HttpManager();
							FileManager.save(httpManager.get(context, photoToLoad.url,
									TASK_TYPE.BITMAP, file).getContent(), file);
							show(file, photoToLoad);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Thread.interrupted clears the flag and ends the loop; an interrupt during
					// wait ends it through the InterruptedException catch instead.
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
		
		private void show(File file, PhotoToLoad photoToLoad) {
			try {
				Bitmap bitmap = FileManager.loadImage(file, context);
				if (bitmap != null) {
					// Views are reused, so the bitmap is shown only if the view still asks for
					// this URL.
					if (((String) photoToLoad.imageView.getTag())
							.equals(photoToLoad.url)) {
						BitmapDisplayer bd = new BitmapDisplayer(bitmap,
								photoToLoad.imageView, photoToLoad.switcher);
						Activity a = (Activity) photoToLoad.imageView.getContext();
						a.runOnUiThread(bd);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void displayImage(String url, Context context, ImageView image) {
		if (url != null) {
			image.setTag(url);
			String filename = FileManager.md5(url);
			Bitmap bitmap = FileManager.loadImage(new File(context
					.getCacheDir().getAbsolutePath(), filename), context);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
			} else {
				// The placeholder shows while the download is pending; without a listener the view
				// keeps its previous image.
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
			Bitmap bitmap = FileManager.loadImage(new File(context
					.getCacheDir().getAbsolutePath(), filename), context);
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
				// Child 1 is shown once an image is in place. The switcher must be non-null here
				// and for a null URL; only the download path accepts null.
				switcher.setDisplayedChild(1);
			} else {
				if(listener!=null) image.setImageResource(listener.getDefaultResource());
				queuePhoto(url, context, image, switcher);
			}
		} else {
			if(listener!=null) image.setImageResource(listener.getDefaultResource());
			switcher.setDisplayedChild(1);
		}
	}
}
