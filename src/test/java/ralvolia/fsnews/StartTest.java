/*
 * Robolectric tests that start the app from its splash activity against the harness's local HTTP
 * server. The first test checks that the main screen shows the bulletin title and the ticker text.
 * The other tests make a start request fail with a 404, an empty reply or a stopped server. They
 * then wait for the splash to finish and check the error toast.
 */
package ralvolia.fsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ralvolia.fsnews.activities.MainActivity;
import ralvolia.fsnews.activities.SplashPortrait;

public class StartTest extends AppHarness {

    @Test
    public void splashOpensMainScreenWithBulletinAndTicker() throws Exception {
        meteoAnswersFirst();
        MainActivity main = startApp();

        assertEquals("Giornale radio delle 9:00", ((TextView) main.findViewById(R.id.boxNotiziari)).getText().toString());
        String ticker = ((TextView) main.findViewById(R.id.ticker)).getText().toString();
        assertTrue(ticker, ticker.contains("Sciopero nazionale dei trasporti venerdì"));
    }

    /** Una richiesta iniziale fallita per prima: l'errore si segnala una volta sola, a risposte arrivate. */
    @Test
    public void failedStartRequestIsReportedOnce() throws Exception {
        serve("/categorie/notizie.json", ex -> {
            byte[] pagina = "<html>Not Found</html>".getBytes();
            // A 404 with an HTML body makes this start request fail.
            ex.sendResponseHeaders(404, pagina.length);
            ex.getResponseBody().write(pagina);
            ex.close();
        });
        serve("/player.json", ex -> {
            try {
                // The 500 ms delay makes the player.json reply arrive after the 404.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, which catching the exception cleared.
                Thread.currentThread().interrupt();
            }
            dataFile(ex);
        });
        SplashPortrait splash = launch(SplashPortrait.class, new Intent()).get();

        // The splash gets up to 20000 ms to close.
        assertTrue(idleUntil(splash::isFinishing, 20000));
        // The extra second lets the delayed reply be handled, so a second toast would show up in
        // the count.
        idle(1000);
        assertEquals(1, ShadowToast.shownToastCount());
        // A null result means the splash opened no other activity.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Una risposta iniziale vuota fa fallire l'avvio come una risposta d'errore. */
    @Test
    public void emptyStartReplyShowsToastAndClosesSplash() throws Exception {
        serveEmpty("/topnews.json");
        SplashPortrait splash = launch(SplashPortrait.class, new Intent()).get();

        assertTrue(idleUntil(splash::isFinishing, 20000));
        assertEquals("errore di comunicazione con il server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableConfigShowsToastAndClosesSplash() {
        // With the server stopped, the request fails on connecting rather than with an HTTP error
        // code.
        server.stop();
        SplashPortrait splash = launch(SplashPortrait.class, new Intent()).get();

        assertTrue(idleUntil(splash::isFinishing, 20000));
        assertEquals("errore di comunicazione con il server", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
