/*
 * Exercises HttpManager against local handlers whose requests last() returns. It checks the
 * decoded content, status and dates from get, and where request puts its parameters for POST and
 * DELETE. It also checks gzip and raw-deflate bodies, and when a conditional If-Modified-Since
 * header is sent.
 */
package it.eng.bms.android.libs.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import it.eng.bms.android.libs.LibHarness;
import it.eng.bms.android.libs.utilities.HttpManager.POST_PARAMS_PLACE;
import it.eng.bms.android.libs.utilities.HttpManager.REQUEST_METHOD;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;

public class HttpManagerTest extends LibHarness {

    /**
     * The dash and accented letter are non-ASCII, so decoding the body with a wrong charset would
     * break the equality checks.
     */
    private static final String TESTO = "Giornale radio delle 9:00 – città";
    private static final String LAST_MODIFIED = "Tue, 15 Nov 1994 08:12:31 GMT";

    @Before
    public void serveText() {
        on("/testo", answer(200, TESTO, "Last-Modified", LAST_MODIFIED));
    }

    @Test
    public void getReturnsTextWithCodeAndDates() throws Exception {
        // With no cache file, as the last test shows, no If-Modified-Since is sent.
        Response text = new HttpManager().get(context, url("/testo"), TASK_TYPE.JSON, null);
        assertEquals(TESTO, text.getContent());
        assertEquals(200, text.getResponseCode());
        assertEquals(LAST_MODIFIED, text.getLastModifiedsDate());
        // la Date del server ha i secondi interi, l'ora locale di ripiego quasi mai
        assertEquals(0, text.getDate().getTime() % 1000);
        // It must also be within 10 s of the test's clock, so it is the current time and not a
        // fixed parsed value.
        assertTrue(Math.abs(text.getDate().getTime() - System.currentTimeMillis()) < 10000);
    }

    private Request send(REQUEST_METHOD method, POST_PARAMS_PLACE place) throws Exception {
        // TreeMap orders the keys, so the encoded body is deterministic: citta sorts before
        // utente, giving citta=Roma&utente=mario.
        Map<String, String> params = new TreeMap<>(Map.of("utente", "mario", "citta", "Roma"));
        Response r = new HttpManager().request(context, url("/testo"), TASK_TYPE.SIMPLE, null, method, place, params);
        assertEquals(TESTO, r.getContent());
        // The request the handler saw for this call.
        return last();
    }

    @Test
    public void requestSendsPostParamsInBodyOrHeadersAndDeletes() throws Exception {
        Request r = send(REQUEST_METHOD.POST, POST_PARAMS_PLACE.BODY);
        assertEquals("POST citta=Roma&utente=mario", r.method() + " " + r.body());
        r = send(REQUEST_METHOD.POST, POST_PARAMS_PLACE.HEADER);
        // With HEADER each parameter becomes a request header named after its key, for DELETE as
        // for POST.
        assertEquals("POST mario Roma", r.method() + " " + r.headers().getFirst("utente") + " " + r.headers().getFirst("citta"));
        r = send(REQUEST_METHOD.DELETE, POST_PARAMS_PLACE.HEADER);
        assertEquals("DELETE mario", r.method() + " " + r.headers().getFirst("utente"));
        r = send(REQUEST_METHOD.DELETE, POST_PARAMS_PLACE.BODY);
        assertEquals("DELETE citta=Roma&utente=mario", r.method() + " " + r.body());
    }

    @Test
    public void requestWithoutParamsKeepsItsMethod() throws Exception {
        // With null parameters there is no body to write, yet the method sent must still be the
        // one asked for.
        for (REQUEST_METHOD method : new REQUEST_METHOD[] {REQUEST_METHOD.POST, REQUEST_METHOD.DELETE}) {
            new HttpManager().request(context, url("/testo"), TASK_TYPE.SIMPLE, null, method, POST_PARAMS_PLACE.BODY, null);
            assertEquals(method.name(), last().method());
        }
    }

    @Test
    public void decodesGzipAndDeflateBodies() throws Exception {
        ByteArrayOutputStream gzip = new ByteArrayOutputStream();
        ByteArrayOutputStream deflate = new ByteArrayOutputStream();
        // deflate senza intestazione zlib, come lo legge HttpManager
        for (OutputStream out : new OutputStream[] {new GZIPOutputStream(gzip),
                new DeflaterOutputStream(deflate, new Deflater(Deflater.DEFAULT_COMPRESSION, true))}) {
            out.write(TESTO.getBytes(StandardCharsets.UTF_8));
            // close finishes each compressed stream, so the byte arrays hold complete bodies.
            out.close();
        }
        on("/gzip", answer(200, gzip.toByteArray(), "Content-Encoding", "gzip"));
        on("/deflate", answer(200, deflate.toByteArray(), "Content-Encoding", "deflate"));
        assertEquals(TESTO, new HttpManager().get(context, url("/gzip"), TASK_TYPE.JSON, null).getContent());
        // The client advertises both encodings in exactly this form.
        assertEquals("gzip, deflate", last().headers().getFirst("Accept-Encoding"));
        assertEquals(TESTO, new HttpManager().get(context, url("/deflate"), TASK_TYPE.JSON, null).getContent());
    }

    @Test
    public void ifModifiedSinceOnlyWithCachedFileAndSavedDate() throws Exception {
        String url = url("/testo");
        File file = new File(context.getCacheDir(), FileManager.md5(url));
        SharedPreferences prefs = context.getSharedPreferences("IfModifiedSince", Context.MODE_PRIVATE);
        // commit writes synchronously, so the saved date is in place before the request is made.
        prefs.edit().putString(url, LAST_MODIFIED).commit();
        new HttpManager().get(context, url, TASK_TYPE.JSON, file);
        // A saved date alone is not enough while the cache file does not exist.
        assertNull(last().headers().getFirst("If-Modified-Since"));

        FileManager.save(TESTO, file);
        new HttpManager().get(context, url, TASK_TYPE.JSON, file);
        assertEquals(LAST_MODIFIED, last().headers().getFirst("If-Modified-Since"));

        prefs.edit().clear().commit();
        // With the file present but no saved date, the header is dropped again.
        new HttpManager().get(context, url, TASK_TYPE.JSON, file);
        assertNull(last().headers().getFirst("If-Modified-Since"));
    }
}
