package it.eng.bms.android.libs.engview.loader.lru;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Cache su disco delle immagini (DiskLruCache) nella cartella uniqueName della cache dell'app.
 * Le chiavi devono rispettare le regole di DiskLruCache ([a-z0-9_-], al più 120 caratteri):
 * i caricatori usano l'MD5 dell'URL. Se la cache non si apre, ogni lettura manca e ogni
 * scrittura viene saltata.
 */
public class DiskLruImageCache {

	private static final int APP_VERSION = 1;
	private static final int VALUE_COUNT = 1;
	private static final int IO_BUFFER_SIZE = 8 * 1024;

	private DiskLruCache diskCache;
	private final Bitmap.CompressFormat compressFormat;
	private final int compressQuality;

	/**
	 * @param diskCacheSize dimensione massima in byte
	 * @param quality qualità di compressione 0-100 (ignorata da PNG)
	 */
	public DiskLruImageCache(Context context, String uniqueName, int diskCacheSize,
			Bitmap.CompressFormat compressFormat, int quality) {
		this.compressFormat = compressFormat;
		this.compressQuality = quality;
		try {
			File directory = new File(context.getCacheDir(), uniqueName);
			diskCache = DiskLruCache.open(directory, APP_VERSION, VALUE_COUNT, diskCacheSize);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized void put(String key, Bitmap data) {
		if (diskCache == null || data == null) {
			return;
		}
		DiskLruCache.Editor editor = null;
		try {
			editor = diskCache.edit(key);
			if (editor == null) {
				// un'altra scrittura della stessa chiave è in corso
				return;
			}
			OutputStream out = new BufferedOutputStream(editor.newOutputStream(0), IO_BUFFER_SIZE);
			boolean written;
			try {
				written = data.compress(compressFormat, compressQuality, out);
			} finally {
				out.close();
			}
			if (written) {
				editor.commit();
			} else {
				editor.abort();
			}
			// l'editor è chiuso: un errore del flush non deve portare a un secondo abort
			editor = null;
			diskCache.flush();
		} catch (IOException e) {
			e.printStackTrace();
			if (editor != null) {
				try {
					editor.abort();
				} catch (IOException | IllegalStateException ignored) {
					// l'editor era già stato chiuso dal commit fallito
				}
			}
		}
	}

	/**
	 * @return l'immagine salvata sotto la chiave, o null se manca
	 */
	public synchronized Bitmap getBitmap(String key) {
		if (diskCache == null) {
			return null;
		}
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = diskCache.get(key);
			if (snapshot == null) {
				return null;
			}
			InputStream in = new BufferedInputStream(snapshot.getInputStream(0), IO_BUFFER_SIZE);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
	}

	public synchronized boolean containsKey(String key) {
		if (diskCache == null) {
			return false;
		}
		DiskLruCache.Snapshot snapshot = null;
		try {
			snapshot = diskCache.get(key);
			return snapshot != null;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (snapshot != null) {
				snapshot.close();
			}
		}
	}
}
