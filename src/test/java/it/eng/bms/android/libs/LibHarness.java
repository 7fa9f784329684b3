/*
 * Base class for the library's Robolectric tests. Before each test it starts a JDK HttpServer on
 * the loopback address, and it stops the server after each test. Subclasses register replies with
 * on, which logs every request before handing it to the reply and closing the exchange. answer
 * builds canned replies, url turns a path into an absolute address, and count and last read the
 * log. idleUntil drives the main looper so that work posted to it can finish while the test polls
 * a condition.
 */
package it.eng.bms.android.libs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Base dei test della libreria: un server HTTP su 127.0.0.1 (porta libera) che registra ogni richiesta. */
@RunWith(RobolectricTestRunner.class)
public abstract class LibHarness {

    /**
     * The body is read in full before the reply runs, so a reply that reads the request body finds
     * it already consumed.
     */
    public record Request(String method, String path, Headers headers, String body) {}

    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * The server's dispatcher thread appends here while the test thread reads, hence a
     * copy-on-write list.
     */
    protected final List<Request> requests = new CopyOnWriteArrayList<>();
    private HttpServer http;

    @Before
    public void startServer() throws IOException {
        // Port 0 makes the system pick a free port, and a backlog of 0 means the system default.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 closes the server without waiting for exchanges still in progress.
        http.stop(0);
    }

    /** reply risponde alle richieste il cui percorso comincia con path. */
    protected void on(String path, HttpHandler reply) {
        // Contexts match by path prefix, so registering "/img" also answers "/img/cover0.png".
        http.createContext(path, ex -> {
            requests.add(new Request(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestHeaders(),
                    new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            reply.handle(ex);
            ex.close();
        });
    }

    /** Codice, corpo (vuoto: nessun corpo) e coppie nome/valore d'intestazione. */
    protected static HttpHandler answer(int code, byte[] body, String... headers) {
        return ex -> {
            // headers alternates name and value, so an odd count runs past the end of the array.
            for (int i = 0; i < headers.length; i += 2) {
                ex.getResponseHeaders().set(headers[i], headers[i + 1]);
            }
            // A length of -1 tells the server there is no body, and writing the empty array
            // afterwards sends nothing.
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
        };
    }

    protected static HttpHandler answer(int code, String body, String... headers) {
        return answer(code, body.getBytes(StandardCharsets.UTF_8), headers);
    }

    protected String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    protected long count(String path) {
        // Unlike on, this matches the path exactly, so each image file is counted on its own.
        return requests.stream().filter(r -> r.path().equals(path)).count();
    }

    protected Request last() {
        // Throws if no request has arrived yet.
        return requests.get(requests.size() - 1);
    }

    /** Fa girare il looper principale, 10 ms reali a passo, finché done o per timeoutMs circa. */
    protected static boolean idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // Only the sleeps are counted, so a timeout of 15000 allows up to 1500 passes, each
        // lasting however long idle takes plus 10 ms.
        for (long t = 0; t < timeoutMs; t += 10) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
