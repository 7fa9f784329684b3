package it.eng.bms.android.libs.engview.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import java.util.Iterator;
import java.util.Stack;

/**
 * Base dei caricatori di immagini: una pila di richieste (PhotoToLoad) consumata dal thread
 * photoLoaderThread che ogni sottoclasse crea, e il BitmapDisplayer che mostra il risultato sul
 * thread dell'interfaccia.
 */
public abstract class Loader {

	/**
	 * Il contesto dell'applicazione di quello passato alla costruzione: i caricatori sono unici
	 * nel processo e non trattengono l'Activity che li ha creati.
	 */
	protected Context context;
	protected ImageLoader.OnLoadingImageListener listener;
	protected PhotosQueue photosQueue = new PhotosQueue();
	protected PhotosLoader photoLoaderThread;
	/** Porta i BitmapDisplayer sul thread principale. */
	protected final Handler handler = new Handler(Looper.getMainLooper());

	public Loader(Context context, ImageLoader.OnLoadingImageListener listener) {
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	/**
	 * Accoda l'URL per la vista (le richieste precedenti per la stessa vista vengono tolte),
	 * sveglia il thread di caricamento e lo avvia alla prima richiesta. Lo scaricamento usa il
	 * contesto del caricatore; context è quello del chiamante.
	 */
	protected void queuePhoto(String url, Context context, ImageView imageView,
			ViewSwitcher switcher) {
		photosQueue.clean(imageView);
		PhotoToLoad photoToLoad = new PhotoToLoad(url, imageView, switcher);
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(photoToLoad);
			photosQueue.photosToLoad.notifyAll();
		}
		if (listener != null) {
			listener.onLoadingImage();
		}
		synchronized (this) {
			if (photoLoaderThread.getState() == Thread.State.NEW) {
				photoLoaderThread.start();
			}
		}
	}

	/**
	 * Una richiesta: l'URL, la vista che lo aspetta e l'eventuale ViewSwitcher da portare sul
	 * figlio 1 a immagine pronta.
	 */
	protected static class PhotoToLoad {
		public final String url;
		public final ImageView imageView;
		public final ViewSwitcher switcher;

		public PhotoToLoad(String url, ImageView imageView, ViewSwitcher switcher) {
			this.url = url;
			this.imageView = imageView;
			this.switcher = switcher;
		}
	}

	/**
	 * Richieste in attesa; l'ultima accodata è la prima servita (pop), cioè l'immagine appena
	 * comparsa sullo schermo.
	 */
	protected static class PhotosQueue {
		public final Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		/**
		 * Toglie le richieste ancora in attesa per la vista: una vista riciclata aspetta solo
		 * l'ultimo URL.
		 */
		public void clean(ImageView imageView) {
			synchronized (photosToLoad) {
				Iterator<PhotoToLoad> iterator = photosToLoad.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().imageView == imageView) {
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Thread consumatore della coda; il ciclo run() è di ogni sottoclasse. È un thread demone,
	 * così non trattiene la chiusura del processo mentre aspetta richieste.
	 */
	protected abstract static class PhotosLoader extends Thread {
		protected PhotosLoader() {
			super("ImageLoader");
			setDaemon(true);
		}
	}

	/**
	 * Mostra l'immagine sulla vista (o il segnaposto del listener se l'immagine è null) e porta
	 * il ViewSwitcher sul figlio 1. Non fa nulla se nel frattempo il tag della vista è passato a
	 * un altro URL.
	 */
	protected class BitmapDisplayer implements Runnable {
		private final Bitmap bitmap;
		private final ImageView imageView;
		private final ViewSwitcher switcher;
		private final Object url;

		public BitmapDisplayer(Bitmap bitmap, ImageView imageView, ViewSwitcher switcher) {
			this.bitmap = bitmap;
			this.imageView = imageView;
			this.switcher = switcher;
			// l'URL che la vista aspetta quando l'immagine è pronta
			this.url = imageView.getTag();
		}

		public void run() {
			if (url != null && !url.equals(imageView.getTag())) {
				return;
			}
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			} else if (listener != null) {
				imageView.setImageResource(listener.getDefaultResource());
			}
			if (switcher != null) {
				switcher.setDisplayedChild(1);
			}
		}
	}
}
