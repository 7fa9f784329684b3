package it.eng.bms.android.libs.utilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;

/**
 * Scarica un JSON in un thread di sfondo, lo converte nella classe indicata con setClass e
 * consegna il risultato all'OnTaskListener sul thread principale.
 * <p>
 * Ogni risposta valida che ha un Last-Modified è salvata nella cache dell'app (file con l'MD5
 * dell'URL) insieme ad esso: alla richiesta successiva HttpManager manda If-Modified-Since e,
 * se il server risponde 304, il risultato viene letto dal file e consegnato con
 * isResultCached = true.
 * Errori di rete, risposte non 2xx e JSON malformati arrivano a onTaskException; un risultato
 * vuoto come ResultNullException.
 */
public class EngTask<T> {

	private final Context context;
	private final OnTaskListener<T> listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private Type clazz;

	public EngTask(Context context, OnTaskListener<T> listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * @param clazz classe in cui convertire il JSON
	 * @return this object
	 */
	public EngTask<T> setClass(Class<T> clazz) {
		this.clazz = clazz;
		return this;
	}

	/**
	 * Avvia lo scaricamento dell'URL; il listener viene chiamato una sola volta.
	 * @return this object
	 */
	public EngTask<T> execute(final String url) {
		if (clazz == null) {
			throw new IllegalStateException("EngTask: chiamare setClass prima di execute");
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					load(url);
				} catch (final Exception e) {
					Logger.e("EngTask", url + ": " + e);
					handler.post(new Runnable() {
						public void run() {
							listener.onTaskException(e);
						}
					});
				}
			}
		}, "EngTask").start();
		return this;
	}

	private void load(String url) throws Exception {
		File file = new File(context.getCacheDir(), FileManager.md5(url));
		Response response = new HttpManager().get(context, url, TASK_TYPE.JSON, file);
		int code = response.getResponseCode();
		JsonUtils<T> jsonUtils = new JsonUtils<T>(clazz);
		final T result;
		final boolean cached;
		if (code == HttpURLConnection.HTTP_NOT_MODIFIED) {
			result = jsonUtils.parse(file);
			cached = true;
		} else if (code >= 200 && code < 300) {
			String body = (String) response.getContent();
			if (body == null || body.trim().length() == 0) {
				throw new ResultNullException("Risposta vuota da " + url);
			}
			result = jsonUtils.parse(body);
			cached = false;
			if (result != null) {
				saveCache(url, body, file, response.getLastModifiedsDate());
			}
		} else {
			throw new IOException("Risposta HTTP " + code + " da " + url);
		}
		if (result == null) {
			throw new ResultNullException("Risultato nullo da " + url);
		}
		handler.post(new Runnable() {
			public void run() {
				listener.onTaskSuccess(result, cached);
			}
		});
	}

	/**
	 * Il Last-Modified va nelle preferenze "IfModifiedSince" (chiave: l'URL) lette da HttpManager;
	 * senza Last-Modified non c'è nulla da chiedere al server e il file non serve.
	 */
	private void saveCache(String url, String body, File file, String lastModified) {
		if (lastModified == null) {
			return;
		}
		try {
			FileManager.save(body, file);
			context.getSharedPreferences("IfModifiedSince", Context.MODE_PRIVATE).edit()
					.putString(url, lastModified).commit();
		} catch (IOException e) {
			// senza copia in cache la prossima richiesta scaricherà di nuovo tutto
			Logger.w("EngTask", "cache non salvata per " + url + ": " + e);
		}
	}
}
