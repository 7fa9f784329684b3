// Stand-in per ExoPlayer 2 (non servito da alcun registry): solo i membri che l'app chiama.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Apre le connessioni HTTP al flusso chiedendo i metadati ICY.
 */
public final class DefaultDataSourceFactory {

    private static final int TIMEOUT_MS = 8000;

    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    /**
     * Prepara la richiesta; la connessione parte con getInputStream().
     */
    public HttpURLConnection open(Uri uri) throws IOException {
        URLConnection connection = new URL(uri.toString()).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Sorgente non HTTP: " + uri);
        }
        HttpURLConnection http = (HttpURLConnection) connection;
        http.setConnectTimeout(TIMEOUT_MS);
        http.setReadTimeout(TIMEOUT_MS);
        http.setRequestProperty("User-Agent", userAgent);
        http.setRequestProperty("Icy-MetaData", "1");
        return http;
    }
}
