package it.eng.bms.android.libs.engview.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import it.eng.bms.android.libs.utilities.HttpManager;
import it.eng.bms.android.libs.utilities.Response;
import it.eng.bms.android.libs.utilities.TASK_TYPE;

/**
 * Caricatore senza cache: ogni displayImage scarica di nuovo l'immagine in sottofondo e la
 * mostra sul thread principale.
 */
public class LazyImageLoader extends Loader implements ImageLoader {

	/**
	 * Istanza unica del processo, creata alla prima getLoader.
	 */
	private static LazyImageLoader loader;

	/**
	 * Le chiamate successive restituiscono la prima istanza; contesto e listener vengono ignorati.
	 */
	public static LazyImageLoader getLoader(Context context, OnLoadingImageListener listener) {
		if (loader == null) {
			loader = new LazyImageLoader(context, listener);
		}
		return loader;
	}

	private LazyImageLoader(Context context, OnLoadingImageListener listener) {
		super(context, listener);
		photoLoaderThread = new PhotosThreadLoader();
		photoLoaderThread.setPriority(Thread.MIN_PRIORITY);
	}

	@Override
	public void displayImage(String url, Context context, ImageView image) {
		displayImage(url, context, image, null);
	}

	@Override
	public void displayImage(String url, Context context, ImageView image,
			ViewSwitcher switcher) {
		// il tag dice al thread quale URL la vista aspetta; fino ad allora il segnaposto
		image.setTag(url);
		if (listener != null) image.setImageResource(listener.getDefaultResource());
		if (url != null) {
			queuePhoto(url, context, image, switcher);
		} else if (switcher != null) {
			switcher.setDisplayedChild(1);
		}
	}

	/**
	 * @return l'immagine, o null se la richiesta fallisce o la risposta non è 2xx
	 */
	private Bitmap download(String url) {
		try {
			Response response = new HttpManager().get(context, url, TASK_TYPE.BITMAP, null);
			if (response.getResponseCode() >= 200 && response.getResponseCode() < 300) {
				return (Bitmap) response.getContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private class PhotosThreadLoader extends PhotosLoader {
		public void run() {
			try {
				while (true) {
					// Thread waits until there are images in the queue to be retrieved
					PhotoToLoad photoToLoad;
					synchronized (photosQueue.photosToLoad) {
						while (photosQueue.photosToLoad.isEmpty()) {
							photosQueue.photosToLoad.wait();
						}
						photoToLoad = photosQueue.photosToLoad.pop();
					}
					Bitmap bitmap = download(photoToLoad.url);
					// una vista passata a un altro URL non riceve questa immagine
					if (photoToLoad.url.equals(photoToLoad.imageView.getTag())) {
						handler.post(new BitmapDisplayer(bitmap, photoToLoad.imageView,
								photoToLoad.switcher));
					}
					if (Thread.interrupted())
						break;
				}
			} catch (InterruptedException e) {
			}
		}
	}
}
