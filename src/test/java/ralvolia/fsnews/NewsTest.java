/*
 * Drives MainActivity through the news sections and checks what the user would see: it taps the
 * national, top and regional headings, reads the cards of the shown list, refreshes through the
 * list's swipe listener and opens details. The local server's replies are replaced per path
 * through newOnTop and serveEmpty, and chooseCities writes the chosen regions straight into
 * ModelsSingleton. Each test starts the app itself and keeps the activity in main, which the view
 * helpers read. Results are checked both on screen and in the lists that ModelsSingleton holds.
 */
package ralvolia.fsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ralvolia.fsnews.activities.MainActivity;
import ralvolia.fsnews.fragments.DettaglioNotizieFragment;
import ralvolia.fsnews.fragments.DettaglioTopNewsFragment;
import ralvolia.fsnews.fragments.MainFragment;
import ralvolia.fsnews.models.NotizieBean;
import ralvolia.fsnews.models.SubCategoria;
import ralvolia.fsnews.utils.CacheJsonRegionali;
import ralvolia.fsnews.utils.ModelsSingleton;

public class NewsTest extends AppHarness {
    /**
     * Detail links are expected to be this base plus an article slug and the cid query.
     */
    private static final String ARTICOLI = "http://127.0.0.1:" + PORT + "/articoli/";
    /**
     * Cards for the two Lazio items, in the "title | place - date" form that cards() builds.
     */
    private static final String ROMA_1 = "Roma, chiusa per lavori una corsia del Raccordo | Roma - 12/03/2026";
    private static final String ROMA_2 = "Previsioni del tempo: Lazio | Roma - 11/03/2026";
    private MainActivity main;

    /**
     * Both this and view() assume a fragment with a created view is in the container, so they
     * throw when nothing is shown.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private Fragment tag(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * The lookup goes through whichever fragment is current, so after a navigation the same id
     * refers to the new screen.
     */
    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The inherited idle after the click lets the resulting transaction or load settle before the
     * caller asserts.
     */
    private void tap(int id) {
        view(id).performClick();
        idle(300);
    }

    /**
     * Going through the activity's onBackPressed exercises whatever back handling MainActivity
     * defines for the current screen.
     */
    private void back() {
        main.onBackPressed();
        idle(300);
    }

    /** Le schede, "titolo | luogo - data", come le crea e le riempie l'adapter della lista. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<String> cards() {
        RecyclerView rv = (RecyclerView) view(R.id.cardList);
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> out = new ArrayList<>();
        // A missing adapter yields an empty list, so waitCards keeps polling until the list is
        // attached.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A holder is created and bound for every position instead of reading attached
            // children, so items outside the visible area are counted too; view type 0 is used for
            // all.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
            adapter.bindViewHolder(holder, i);
            out.add(((TextView) holder.itemView.findViewById(R.id.txtTitoloNotizia)).getText() + " | "
                    + ((TextView) holder.itemView.findViewById(R.id.txtCittaEdata)).getText());
        }
        return out;
    }

    /**
     * Polls for up to 20000 ms; on failure the message shows the cards read at that moment.
     */
    private void waitCards(int n) {
        assertTrue("schede: " + cards(), idleUntil(() -> cards().size() == n, 20000));
    }

    /** Tocco (giu' e su) al centro della scheda pos. */
    private void tapCard(int pos) {
        RecyclerView rv = (RecyclerView) view(R.id.cardList);
        // Scrolling first makes the holder exist; the wait below gives the layout time to attach
        // it.
        rv.scrollToPosition(pos);
        assertTrue(idleUntil(() -> rv.findViewHolderForAdapterPosition(pos) != null, 5000));
        View card = rv.findViewHolderForAdapterPosition(pos).itemView;
        // getLeft and getTop are relative to the RecyclerView, so x and y are the card's center in
        // the coordinates that dispatchTouchEvent expects.
        float x = card.getLeft() + card.getWidth() / 2f, y = card.getTop() + card.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart reach the list itself, so touch handling
        // registered on the RecyclerView sees a short tap, which performClick on the card would
        // bypass.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    /** Lo swipe: il listener che la lista ha registrato sul suo SwipeRefreshLayout. */
    private void swipeRefresh() throws Exception {
        // The private field holds the listener the list fragment registered; calling onRefresh
        // directly skips the pull gesture and its animation.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.swipe_refresh_notizie))).onRefresh();
    }

    /** From now on the server answers path with its data file and, on top, a new item with the given title. */
    private void newOnTop(String path, String titolo) throws Exception {
        // The stub file is read relative to the working directory, under stubs/server/data
        // followed by the request path.
        String lista = new String(Files.readAllBytes(Paths.get("stubs/server/data" + path)), StandardCharsets.UTF_8);
        // Everything after the first '[' is kept and the new object plus a comma is put in front,
        // so "[{a},{b}]" becomes "[{new},{a},{b}]"; the added item has only titolo and luogo.
        byte[] body = ("[{\"titolo\":\"" + titolo + "\",\"luogo\":\"Roma\"}," + lista.substring(lista.indexOf('[') + 1))
                .getBytes(StandardCharsets.UTF_8);
        // The handler stays registered, so every later request for this path gets the same body
        // with status 200 and an exact length.
        serve(path, ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
    }

    private String link() {
        Spanned testo = (Spanned) ((TextView) view(R.id.txtLink)).getText();
        // Returns the URL of the first URLSpan, so the text must be Spanned and carry at least one
        // link.
        return testo.getSpans(0, testo.length(), URLSpan.class)[0].getURL();
    }

    /** Le citta' scelte, con gli indirizzi delle categorie scaricate all'avvio. */
    private static void chooseCities(String... nomi) {
        // A new list replaces any earlier choice, so each call sets exactly the given cities.
        ModelsSingleton.getInstance().cittaNews = new ArrayList<>();
        for (String nome : nomi) {
            // Names are matched exactly against the subcategories of the first downloaded
            // category, and their URLs are stored rather than the names.
            for (SubCategoria sub : ModelsSingleton.getInstance().getCatNotizie().getCategoria().get(0).getSubCategoria()) {
                if (sub.getNome().equals(nome)) ModelsSingleton.getInstance().cittaNews.add(sub.getUrl());
            }
        }
        // Fails when a name matches nothing or matches more than once, since the count would
        // differ.
        assertEquals(nomi.length, ModelsSingleton.getInstance().cittaNews.size());
    }

    @Test
    public void nationalAndTopNewsListsRefreshAndSwitchTabs() throws Exception {
        main = startApp();
        tap(R.id.txtNotizieNazionali);
        Fragment nazionali = tag("FRAG_NAZIONALI");
        assertEquals(nazionali, shown());
        waitCards(3);
        assertEquals("Approvata la legge di bilancio | Roma - 12/03/2026", cards().get(0));
        newOnTop("/notizie/nazionali.json", "Fiducia al governo");
        swipeRefresh();
        // The spliced item makes four cards, and the model list grows with them.
        waitCards(4);
        assertEquals(4, ModelsSingleton.getInstance().getNotizie().size());

        // Tapping the heading of the list already shown keeps the same fragment instance on
        // screen.
        tap(R.id.txtNotizieNazionali);
        assertEquals(nazionali, shown());
        // the tap opens the refreshed list's own item
        tapCard(0);
        assertEquals("Fiducia al governo", text(R.id.txtTitoloNotizia));
        back();
        tap(R.id.txtTopNews);
        assertEquals(tag("FRAG_TOP_NEWS"), shown());
        waitCards(3);
        assertEquals("Sciopero nazionale dei trasporti venerdì | Roma - 12/03 09:15", cards().get(0));
        newOnTop("/topnews.json", "Neve a Roma");
        swipeRefresh();
        waitCards(4);
        assertEquals(4, ModelsSingleton.getInstance().getTopNews().size());
        tapCard(0);
        assertTrue(shown() instanceof DettaglioTopNewsFragment);
        assertEquals("Neve a Roma", text(R.id.txtTitoloNotizia));
    }

    @Test
    public void refreshWithEmptyReplyKeepsTheList() throws Exception {
        main = startApp();
        tap(R.id.txtNotizieNazionali);
        waitCards(3);
        serveEmpty("/notizie/nazionali.json");
        swipeRefresh();
        assertTrue(idleUntil(() -> main.getString(R.string.errore_recupero_json).equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(3, cards().size());
        assertEquals(3, ModelsSingleton.getInstance().getNotizie().size());
    }

    @Test
    public void regionalNewsMergeChosenCitiesInTheirOrder() throws Exception {
        main = startApp();
        // Umbria answers with an empty body: it is skipped
        serveEmpty("/notizie/regioni/Umbria");
        // The cards follow this order: Umbria's empty body and Molise, which has no news, add
        // nothing, so Toscana's two cards come before Lazio's.
        chooseCities("Toscana", "Umbria", "Molise", "Lazio");
        tap(R.id.txtNotizieRegionali);
        assertEquals(tag("FRAG_REGIONALI"), shown());
        waitCards(4);
        assertEquals(Arrays.asList("Firenze, limite ai nuovi affitti brevi | Firenze - 12/03/2026",
                "Previsioni del tempo: Toscana | Firenze - 11/03/2026", ROMA_1, ROMA_2), cards());
        // With news to show, the message view is hidden.
        assertEquals(View.GONE, view(R.id.txtMsg).getVisibility());

        // after a refresh, one tap pushes one detail
        swipeRefresh();
        waitCards(4);
        tapCard(2);
        assertTrue(shown() instanceof DettaglioNotizieFragment);
        // Two entries mean the regional list plus one detail, so the refreshed list pushed a
        // single detail for a single tap.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Roma, chiusa per lavori una corsia del Raccordo", text(R.id.txtTitoloNotizia));
    }

    @Test
    public void regionalMessagesWithoutCitiesAndWithoutNews() {
        main = startApp();
        tap(R.id.txtNotizieRegionali);
        assertEquals(View.VISIBLE, view(R.id.txtMsg).getVisibility());
        assertEquals(main.getString(R.string.testo_nessuna_regione), text(R.id.txtMsg));

        back();
        chooseCities("Molise", "Valle d'Aosta");
        tap(R.id.txtNotizieRegionali);
        assertTrue(idleUntil(() -> text(R.id.txtMsg).equals(main.getString(R.string.testo_regionali_assenti)), 20000));
        assertEquals(View.VISIBLE, view(R.id.txtMsg).getVisibility());
        assertNull(ModelsSingleton.getInstance().getNotizieRegionali());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void regionalNewsAreCachedAndReadBackOffline() throws Exception {
        main = startApp();
        chooseCities("Lazio");
        tap(R.id.txtNotizieRegionali);
        waitCards(2);
        // After a successful download the merged list is stored under this key, in the same order
        // as the cards.
        List<NotizieBean> cached = (List<NotizieBean>) CacheJsonRegionali.readObject(main, "chacheRegionali");
        assertEquals("Previsioni del tempo: Lazio", cached.get(1).getTitolo());

        back();
        // The server is stopped and the active network removed, so only the stored copy can fill
        // the list.
        server.stop();
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Toscana is chosen now, yet the cards are Lazio's, so the offline path reads back the
        // stored list without filtering it by the current choice.
        chooseCities("Toscana");
        tap(R.id.txtNotizieRegionali);
        assertEquals(Arrays.asList(ROMA_1, ROMA_2), cards());
    }

    @Test
    public void cardsOpenDetailsWithLinkAndTheirTabsSwitchBack() {
        main = startApp();
        tap(R.id.txtNotizieNazionali);
        waitCards(3);
        tapCard(0);
        assertTrue(shown() instanceof DettaglioNotizieFragment);
        assertEquals("Approvata la legge di bilancio", text(R.id.txtTitoloNotizia));
        assertTrue(text(R.id.txtCorpoNotizia).startsWith("Il Senato ha approvato in via definitiva"));
        assertEquals(main.getString(R.string.testo_link_notizie), text(R.id.txtLink));
        // The detail link is the article URL with the cid query appended.
        assertEquals(ARTICOLI + "legge-bilancio?cid=AppFSNews", link());

        tap(R.id.txtTopNews);
        assertEquals(tag("FRAG_TOP_NEWS"), shown());
        waitCards(3);
        tapCard(1);
        assertTrue(shown() instanceof DettaglioTopNewsFragment);
        assertEquals("Allerta meteo arancione al Nord", text(R.id.txtTitoloNotizia));
        assertTrue(text(R.id.txtCorpoNotizia).startsWith("La Protezione civile"));
        assertEquals(ARTICOLI + "allerta-meteo?cid=AppFSNews", link());

        tap(R.id.txtNotizieNazionali);
        assertEquals(tag("FRAG_NAZIONALI"), shown());
        waitCards(3);
    }

    @Test
    public void systemRecreatingTheActivityOverDetailsReopensMain() {
        main = startApp();
        tap(R.id.txtNotizieNazionali);
        waitCards(3);
        tapCard(0);
        main = recreate();
        assertTrue(shown() instanceof MainFragment);
        // MainActivity's onDestroy has emptied ModelsSingleton: the app starts again
        main = startApp();
        tap(R.id.txtTopNews);
        waitCards(3);
        tapCard(1);
        main = recreate();
        assertTrue(shown() instanceof MainFragment);
    }

    @Test
    public void backFromNewsListReturnsToMainFromDetailGoesBackOneStep() {
        main = startApp();
        tap(R.id.txtNotizieNazionali);
        waitCards(3);
        tapCard(0);
        back();
        assertEquals(tag("FRAG_NAZIONALI"), shown());

        tap(R.id.txtTopNews);
        // From the national list, Top News adds a second entry, and a single back still reaches
        // MainFragment.
        assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        back();
        assertTrue(shown() instanceof MainFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }
}
