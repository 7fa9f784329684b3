/*
 * Checks that EngTask fetches a URL, parses it into a Bean, calls its listener on the main looper,
 * serves a 304 reply from its cached copy and routes each failure to onTaskException. Before each
 * test /conf answers 200 with JSON, or an empty 304 when If-Modified-Since repeats the
 * Last-Modified it sent. execute starts one task and pumps the main looper until a callback stores
 * result or error.
 */
package it.eng.bms.android.libs.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonSyntaxException;

import it.eng.bms.android.libs.LibHarness;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Test;

public class EngTaskTest extends LibHarness {

    public static class Bean {
        String nome;
    }

    /**
     * Compared verbatim with If-Modified-Since, so the client must echo the header unchanged.
     */
    private static final String LAST_MODIFIED = "Tue, 15 Nov 1994 08:12:31 GMT";
    private Bean result;
    private boolean cached;
    private Exception error;

    @Before
    public void serveConf() {
        // 304 a chi manda l'If-Modified-Since del Last-Modified dato
        on("/conf", ex -> {
            boolean same = LAST_MODIFIED.equals(ex.getRequestHeaders().getFirst("If-Modified-Since"));
            answer(same ? 304 : 200, same ? "" : "{\"nome\":\"Radio\"}", "Last-Modified", LAST_MODIFIED).handle(ex);
        });
    }

    private void execute(String path) throws InterruptedException {
        // Cleared so the wait below ends on this task's callback, not on a value left by the
        // previous run.
        result = null;
        error = null;
        new EngTask<Bean>(context, new OnTaskListener<Bean>() {
            public void onTaskSuccess(Bean r, boolean isResultCached) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                result = r;
                cached = isResultCached;
            }

            public void onTaskException(Exception e) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                error = e;
            }
        }).setClass(Bean.class).execute(url(path));
        // Callbacks are posted to the main looper, which only runs while idleUntil pumps it.
        assertTrue(idleUntil(() -> result != null || error != null, 15000));
    }

    @Test
    public void fetchesAndParsesOnMainThreadThenServesNotModifiedFromCache() throws Exception {
        execute("/conf");
        assertEquals("Radio", result.nome);
        assertFalse(cached);
        execute("/conf");
        assertEquals("Radio", result.nome);
        assertTrue(cached);
        // Two requests: the second run did reach the server and got the 304.
        assertEquals(2, count("/conf"));
        // la copia in cache letta non resta aperta
        Path cache = new File(context.getCacheDir(), FileManager.md5(url("/conf"))).toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse(fds.anyMatch(fd -> {
                try {
                    return cache.equals(Files.readSymbolicLink(fd));
                } catch (IOException e) {
                    return false;
                }
            }));
        }
    }

    @Test
    public void failuresReachOnTaskExceptionWithTheirCause() throws Exception {
        on("/assente", answer(404, "non trovato"));
        on("/rotto", answer(200, "{\"nome\":"));
        on("/vuoto", answer(200, ""));
        execute("/assente");
        assertTrue(error instanceof IOException);
        execute("/rotto");
        assertTrue(error instanceof JsonSyntaxException);
        execute("/vuoto");
        assertTrue(error instanceof ResultNullException);
        stopServer();
        // With the server stopped, the refused connection also ends in an IOException.
        execute("/conf");
        assertTrue(error instanceof IOException);
    }
}
