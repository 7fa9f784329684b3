// Stand-in per il backend dei contenuti dell'app (configurazione, liste JSON, immagini, audio e lo
// streaming della radio con i metadati ICY). Serve i file di stubs/server/data su 127.0.0.1.
// Avvio: java stubs/server/StubServer.java [porta]   (dalla radice del progetto, porta 8089)
// Nei test: StubServer s = StubServer.start(0); ... s.port(); ... s.stop();
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** Byte di audio tra due blocchi di metadati (header icy-metaint). */
    public static final int METAINT = 8192;
    /** Titoli trasmessi a rotazione, uno ogni 2 secondi; l'ultimo non ha " - ". */
    public static final String[] TITOLI = {
            "Lucio Dalla - Caruso", "Mina - Se telefonando", "Franco Battiato - La cura", "Radio in diretta"};
    private static final long CAMBIO_TITOLO_MS = 2000;
    private static final long PAUSA_MS = 500; // 8 KB ogni mezzo secondo: 16 KB/s

    /** Un frame MPEG-1 Layer III muto (128 kbit/s, 44,1 kHz, 417 byte), ripetuto come audio. */
    private static final byte[] FRAME = new byte[417];
    static {
        FRAME[0] = (byte) 0xFF; FRAME[1] = (byte) 0xFB; FRAME[2] = (byte) 0x90; FRAME[3] = (byte) 0x00;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path data;

    private StubServer(int port) throws IOException {
        Path dir = Paths.get("stubs", "server", "data");
        data = (Files.isDirectory(dir) ? dir : Paths.get("data")).toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/radio", this::radio);
        server.createContext("/", this::file);
    }

    /** Avvia il server su 127.0.0.1:port (0 = porta libera qualsiasi). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void file(HttpExchange ex) throws IOException {
        try {
            Path p = data.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            // "notizie/regioni/Lazio" risponde con il file "Lazio.json"
            if (!Files.isRegularFile(p)) {
                p = Paths.get(p + ".json");
            }
            if (!p.startsWith(data) || !Files.isRegularFile(p)) {
                send(ex, 404, "text/plain", "non trovato".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String name = p.getFileName().toString().toLowerCase();
            byte[] body = Files.readAllBytes(p);
            if (name.endsWith(".json")) {
                String base = "http://127.0.0.1:" + port() + "/";
                body = new String(body, StandardCharsets.UTF_8).replace("{BASE}", base).getBytes(StandardCharsets.UTF_8);
            }
            send(ex, 200, tipo(name), body);
        } finally {
            ex.close();
        }
    }

    private static String tipo(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }

    /** Streaming senza fine: METAINT byte di audio, poi (con "Icy-MetaData: 1") il titolo corrente. */
    private void radio(HttpExchange ex) {
        boolean icy = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        long inizio = System.currentTimeMillis();
        long pos = 0;
        byte[] audio = new byte[METAINT];
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            ex.getResponseHeaders().set("icy-name", "Radio di prova");
            if (icy) {
                ex.getResponseHeaders().set("icy-metaint", Integer.toString(METAINT));
            }
            ex.sendResponseHeaders(200, 0);
            while (!Thread.currentThread().isInterrupted()) {
                for (int i = 0; i < audio.length; i++, pos++) {
                    audio[i] = FRAME[(int) (pos % FRAME.length)];
                }
                out.write(audio);
                if (icy) {
                    String titolo = TITOLI[(int) ((System.currentTimeMillis() - inizio) / CAMBIO_TITOLO_MS % TITOLI.length)];
                    out.write(metadati("StreamTitle='" + titolo + "';"));
                }
                out.flush();
                Thread.sleep(PAUSA_MS);
            }
        } catch (IOException | InterruptedException e) {
            // il client ha chiuso la connessione o il server si sta fermando
        } finally {
            ex.close();
        }
    }

    /** Blocco ICY: un byte L = ceil(len/16), poi L*16 byte di testo completati con zeri. */
    static byte[] metadati(String testo) {
        byte[] t = testo.getBytes(StandardCharsets.UTF_8);
        int l = (t.length + 15) / 16;
        byte[] blocco = new byte[1 + l * 16];
        blocco[0] = (byte) l;
        System.arraycopy(t, 0, blocco, 1, t.length);
        return blocco;
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in del backend su http://127.0.0.1:" + s.port() + "/ (dati: " + s.data + ")");
        Thread.currentThread().join();
    }
}
