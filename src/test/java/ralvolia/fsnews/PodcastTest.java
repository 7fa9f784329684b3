/*
 * Drives the podcast section of MainActivity: the drawer entry at position 2 opens the category
 * screen, its tiles open the list tagged FRAG_SUB_PODCAST, and each row plays, stops or shares its
 * item. Row playback goes to the player that ModelsSingleton keeps in the private field
 * mediaPodcast, which podcastPlayer reads by reflection. The bar player and its isPlaying flag
 * also live in ModelsSingleton, so the tests check how row playback takes over from it. Deep links
 * reach the app as a DYNAMIC_LINK extra, and several tests stop the server to prove that
 * categories and lists are then read from what was already loaded. The media sources are
 * registered with the shadow player before every test.
 */
package ralvolia.fsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ralvolia.fsnews.activities.MainActivity;
import ralvolia.fsnews.fragments.PodcastSubCategorieFragment;
import ralvolia.fsnews.utils.ModelsSingleton;

/** Podcast: schermata delle categorie, lista con play/pausa, condivisione e deep link. */
public class PodcastTest extends AppHarness {
    /**
     * Base URL of the local stub server, which also serves the audio and image files.
     */
    private static final String BASE = "http://127.0.0.1:" + PORT + "/";
    /**
     * Prefix of the row audio files; the number and ".mp3" are appended, 1 to 3, and the space in
     * the name is percent-encoded.
     */
    private static final String AUDIO = BASE + "audio/podcast%20";
    /**
     * Host and path prefix of the dynamic links; the query appended to it carries the parameters
     * being tested.
     */
    private static final String LINK = "https://sharelinks.example/?";
    private MainActivity main;

    /**
     * Registering each source with 60000 ms of audio and 100 ms of preparation lets the shadow
     * player prepare, start and advance them; this covers the three row files and the two bar
     * files.
     */
    @Before
    public void audioNoti() {
        // i file audio come un dispositivo li conoscerebbe: 60 s ciascuno, pronti in 100 ms
        for (int i = 1; i <= 3; i++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AUDIO + i + ".mp3"), new MediaInfo(60000, 100));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE + "audio/notiziario.mp3"), new MediaInfo(60000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE + "audio/meteo.mp3"), new MediaInfo(60000, 100));
    }

    @Test
    public void podcastScreenTilesOpenTheirCategoryAndCategoriesAreKept() {
        main = startApp();
        openPodcastScreen();
        // The three arrays are parallel: the tile at index i must open a list titled nomi[i] whose
        // first row is primi[i].
        int[] tiles = {R.id.loFocus, R.id.loAttualita, R.id.loCultura, R.id.loMusica, R.id.loSpettacolo, R.id.loSport};
        String[] nomi = {"Focus", "Attualità", "Cultura", "Musica", "Spettacolo", "Sport"};
        String[] primi = {"L'Europa e il voto", "La settimana in 10 minuti", "Libri della settimana",
                "Cantautori italiani", "Il cinema del weekend", "Il punto sulla Serie A"};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertTrue(nomi[i], idleUntil(() -> list() != null && list().getChildCount() > 0, 10000));
            assertEquals(nomi[i], toolbar());
            assertEquals(primi[i], ((TextView) row(0).findViewById(R.id.txtPodcast)).getText().toString());
            // Popping returns to the tiles, and the wait for loFocus makes sure the screen is back
            // before the next click.
            main.getSupportFragmentManager().popBackStack();
            assertTrue(idleUntil(() -> main.findViewById(R.id.loFocus) != null, 5000));
        }
        // una nuova visita usa le categorie gia' lette: i riquadri funzionano anche senza server
        server.stop();
        // This pops the podcast screen itself, so the next openPodcastScreen goes through the
        // drawer again with the server down.
        main.getSupportFragmentManager().popBackStack();
        idle(200);
        openPodcastScreen();
        main.findViewById(R.id.loSport).performClick();
        assertTrue(idleUntil(() -> "Sport".equals(toolbar()), 5000));
    }

    /** Categorie che arrivano vuote: l'avviso, e i riquadri non aprono nulla. */
    @Test
    public void emptyCategoriesReplyShowsToastAndTilesStayClosed() throws Exception {
        main = startApp();
        serveEmpty("/categorie/podcast.json");
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Position 2 of the drawer adapter opens the podcast screen, here with an empty categories
        // reply.
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        String errore = main.getString(R.string.errore_recupero_json);
        assertTrue(idleUntil(() -> errore.equals(ShadowToast.getTextOfLatestToast()), 10000));
        main.findViewById(R.id.loFocus).performClick();
        idle(300);
        // With no categories loaded, a tile click creates no list fragment.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FRAG_SUB_PODCAST"));
    }

    @Test
    public void rowPlaysPausesResumesSwitchesAndNeedsNetwork() throws Exception {
        main = startApp();
        // The bar player is expected to start on its own at launch, so the later checks can show
        // that a row takes over from it.
        assertTrue(idleUntil(() -> ModelsSingleton.getInstance().isPlaying, 5000));
        openList(R.id.loFocus, 3);

        tapPlay(0);
        MediaPlayer player = podcastPlayer();
        assertTrue(idleUntil(() -> shadowOf(player).getState() == State.STARTED, 5000));
        assertEquals(DataSource.toDataSource(AUDIO + "1.mp3"), shadowOf(player).getDataSource());
        // Starting a row clears the bar's playing flag.
        assertFalse(ModelsSingleton.getInstance().isPlaying);
        // Only the playing row shows the stop icon; the others show play.
        assertIcons(R.drawable.icona_stop_podcast, R.drawable.icona_play, R.drawable.icona_play);

        tapPlay(0);
        // A second tap on the playing row returns the player to IDLE instead of pausing it, and
        // every icon goes back to play.
        assertEquals(State.IDLE, shadowOf(player).getState());
        assertIcons(R.drawable.icona_play, R.drawable.icona_play, R.drawable.icona_play);
        // Tapping the same row again starts the same file on the same player instance.
        tapPlay(0);
        assertTrue(idleUntil(() -> shadowOf(player).getState() == State.STARTED, 5000));
        assertEquals(DataSource.toDataSource(AUDIO + "1.mp3"), shadowOf(player).getDataSource());
        assertIcons(R.drawable.icona_stop_podcast, R.drawable.icona_play, R.drawable.icona_play);

        // Tapping another row switches the data source of the same player, and the stop icon moves
        // to that row.
        tapPlay(2);
        assertTrue(idleUntil(() -> shadowOf(player).getState() == State.STARTED, 5000));
        assertEquals(DataSource.toDataSource(AUDIO + "3.mp3"), shadowOf(player).getDataSource());
        assertIcons(R.drawable.icona_play, R.drawable.icona_play, R.drawable.icona_stop_podcast);

        // senza rete: l'avviso e nulla suona
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tapPlay(1);
        // Without an active network the tap only shows this toast; the player stays IDLE and the
        // row flag stays false.
        assertEquals("In assenza di connettività non è possibile ascoltare lo streaming audio", ShadowToast.getTextOfLatestToast());
        assertEquals(State.IDLE, shadowOf(player).getState());
        assertFalse(ModelsSingleton.getInstance().isPlayingPodcast);
    }

    @Test
    public void shareButtonOpensChooserWithShortLink() {
        main = startApp();
        openList(R.id.loAttualita, 2);
        // Clearing the recorded activities makes the next started one the chooser opened by the
        // share button.
        shadowOf(main).clearNextStartedActivities();

        row(1).findViewById(R.id.btnShare).performClick();
        // A one-element array lets the lambda store the intent it found.
        Intent[] chooser = new Intent[1];
        assertTrue(idleUntil(() -> (chooser[0] = shadowOf(main).getNextStartedActivity()) != null, 5000));

        // The encoded slash and ampersand keep the detail address one value of the outer query.
        String dettaglio = BASE + "podcast%2Fdettaglio?category=attualita%26id=105";
        Uri lungo = Uri.parse(LINK + "st=Intervista+al+sindaco&sd=podcast&si=" + BASE + "img/podcast.png"
                + "&link=" + dettaglio + "&apn=ralvolia.fsnews&afl=" + dettaglio);
        // The expected short link is built from the same long link through the same builder calls;
        // getResult needs the task to have completed already.
        Uri breve = FirebaseDynamicLinks.getInstance().createDynamicLink().setLongLink(lungo)
                .buildShortDynamicLink().getResult().getShortLink();
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        assertEquals("Condividi link", chooser[0].getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps an ACTION_SEND intent whose text is only the short link.
        Intent send = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(breve.toString(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deepLinkOpensCategoryAndPlaysItsPodcast() throws Exception {
        // Category attualita with id 105 must open that list and play its second file.
        main = startApp(deepLink("category=attualita&id=105"));
        MediaPlayer player = podcastPlayer();
        assertTrue(idleUntil(() -> shadowOf(player).getState() == State.STARTED, 10000));
        assertEquals("Attualità", toolbar());
        assertEquals(DataSource.toDataSource(AUDIO + "2.mp3"), shadowOf(player).getDataSource());
        // Even 1500 ms later the bar player has not started again over the podcast.
        idle(1500);
        assertFalse(ModelsSingleton.getInstance().isPlaying);
    }

    /** launchPodcast: chiave di condivisione della prima categoria o nome di una sottocategoria della seconda. */
    @Test
    public void launchPodcastMatchesShareKeyOrSubCategoryName() {
        // un link senza categoria non apre nulla (le categorie vengono comunque lette)
        main = startApp(deepLink("id=101"));
        // Categories are loaded even when the link opens nothing, and the extra idle leaves time
        // for any wrongly opened list.
        assertTrue(idleUntil(() -> ModelsSingleton.getInstance().getCatPodcast() != null, 10000));
        idle(500);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FRAG_SUB_PODCAST"));
        // e il link non blocca il play della barra
        main.findViewById(R.id.imgPlay).performClick();
        assertTrue(idleUntil(() -> ModelsSingleton.getInstance().isPlaying, 5000));

        // Each pair is the key passed to launchPodcast and the expected toolbar title, or null
        // when no list may open: a lowercase share key, a subcategory name, and a name that
        // matches neither.
        String[][] casi = {{"focus", "Focus"}, {"Musica", "Musica"}, {"Rubriche", null}};
        for (String[] caso : casi) {
            main.launchPodcast(ModelsSingleton.getInstance().getCatPodcast(), caso[0]);
            idle(300);
            if (caso[1] == null) {
                assertNull(caso[0], main.getSupportFragmentManager().findFragmentByTag("FRAG_SUB_PODCAST"));
            } else {
                assertTrue(caso[0], idleUntil(() -> list() != null && list().getChildCount() > 0, 10000));
                assertEquals(caso[1], toolbar());
                main.getSupportFragmentManager().popBackStack();
                // Waiting until the list is gone keeps the next case from seeing the previous
                // fragment.
                assertTrue(idleUntil(() -> list() == null, 5000));
            }
        }
    }

    /** playPodcast: un id assente non suona nulla; l'id dentro "link" (forma di sharePodcast) suona, anche da cache. */
    @Test
    public void deepLinkIdIsLookedUpInTheList() throws Exception {
        // Id 999 is not in the focus list, so the list opens with three rows and nothing plays.
        main = startApp(deepLink("category=focus&id=999"));
        assertTrue(idleUntil(() -> list() != null && list().getChildCount() == 3, 10000));
        idle(500);
        assertEquals("Focus", toolbar());
        assertFalse(ModelsSingleton.getInstance().isPlayingPodcast);
        assertEquals(State.IDLE, shadowOf(podcastPlayer()).getState());

        // l'app gia' aperta riceve un altro link: categorie e lista vengono dalla cache
        shadowOf(main).clearNextStartedActivities();
        // Here the id sits inside the link parameter, with its ampersand encoded, and the third
        // file must play, showing the stop icon on the third row.
        main = startApp(deepLink("st=Scuola&sd=podcast&link=" + BASE + "podcast%2Fdettaglio?category=focus%26id=103&apn=ralvolia.fsnews"));
        MediaPlayer player = podcastPlayer();
        assertTrue(idleUntil(() -> shadowOf(player).getState() == State.STARTED, 10000));
        assertEquals(DataSource.toDataSource(AUDIO + "3.mp3"), shadowOf(player).getDataSource());
        assertIcons(R.drawable.icona_play, R.drawable.icona_play, R.drawable.icona_stop_podcast);
    }

    /** Link senza id, ne' suo ne' dentro "link", e categoria che risponde vuota: la lista si apre e nulla suona. */
    @Test
    public void deepLinksWithNothingToPlayOnlyOpenTheList() throws Exception {
        // Neither a category-only link nor a link parameter without an id plays anything; both
        // only open the list.
        main = startApp(deepLink("category=focus"));
        assertTrue(idleUntil(() -> list() != null && list().getChildCount() == 3, 10000));
        main = startApp(deepLink("link=" + BASE + "podcast%2Fdettaglio?category=focus"));
        assertTrue(idleUntil(() -> list() != null && list().getChildCount() == 3, 10000));
        // An empty reply for the music list still opens it with the right title and an adapter
        // holding zero items.
        serveEmpty("/podcast/musica.json");
        main = startApp(deepLink("category=Musica&id=401"));
        assertTrue(idleUntil(() -> "Musica".equals(toolbar()) && list() != null && list().getAdapter() != null, 10000));
        idle(500);
        assertEquals(0, list().getAdapter().getItemCount());
        assertFalse(ModelsSingleton.getInstance().isPlayingPodcast);
    }

    /** Uscendo dalla lista, scaricata o da cache, il suo aggiornamento periodico si ferma. */
    @Test
    public void leavingTheListStopsItsPeriodicRunnable() throws Exception {
        main = startApp();
        // The fragment's private handler is read by reflection for each visit, once after
        // downloading the list and once from the kept copy.
        Field campo = PodcastSubCategorieFragment.class.getDeclaredField("uiHandler");
        campo.setAccessible(true);
        for (int volta = 0; volta < 2; volta++) {
            openList(R.id.loFocus, 3);
            Handler handler = (Handler) campo.get(main.getSupportFragmentManager().findFragmentByTag("FRAG_SUB_PODCAST"));
            main.getSupportFragmentManager().popBackStack();
            idle(500);
            // hasMessagesOrCallbacks is invoked by reflection; false means popping the fragment
            // removed its pending periodic runnable.
            assertFalse((Boolean) Handler.class.getMethod("hasMessagesOrCallbacks").invoke(handler));
        }
    }

    /** Ripresa: lo stesso podcast riparte dalla posizione salvata, un altro dall'inizio (lista da cache). */
    @Test
    public void resumeStartsFromSavedPositionOnlyForTheSamePodcast() throws Exception {
        main = startApp();
        // Starting the bar player first lets the test check that a row pauses it.
        main.findViewById(R.id.tasto_play_notiziario).performClick();
        assertTrue(idleUntil(() -> shadowOf(ModelsSingleton.getInstance().media).getState() == State.STARTED, 5000));
        openList(R.id.loFocus, 3);
        main.getSupportFragmentManager().popBackStack();
        assertTrue(idleUntil(() -> main.findViewById(R.id.loFocus) != null, 5000));
        // With the server stopped, the second opening of the focus list must come from what the
        // first one loaded.
        server.stop();
        main.findViewById(R.id.loFocus).performClick();
        assertTrue(idleUntil(() -> list() != null && list().getChildCount() == 3, 5000));

        tapPlay(0);
        MediaPlayer player = podcastPlayer();
        assertTrue(idleUntil(() -> shadowOf(player).getState() == State.STARTED, 5000));
        // Starting a row pauses the bar media instead of stopping it.
        assertEquals(State.PAUSED, shadowOf(ModelsSingleton.getInstance().media).getState());
        idle(1000);
        int salvata = player.getCurrentPosition();
        assertTrue(salvata >= 3000);
        // A stop followed by play on the same row must resume from a position no earlier than the
        // one saved.
        tapPlay(0);
        tapPlay(0);
        assertTrue(idleUntil(() -> shadowOf(player).getState() == State.STARTED, 5000));
        assertTrue(player.getCurrentPosition() >= salvata);

        // A different row starts its own file from the beginning, so its position stays below the
        // saved one.
        tapPlay(1);
        assertTrue(idleUntil(() -> shadowOf(player).getState() == State.STARTED, 5000));
        assertEquals(DataSource.toDataSource(AUDIO + "2.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.getCurrentPosition() < salvata);
    }

    private static Intent deepLink(String query) {
        // The link reaches MainActivity as a Uri extra under the key DYNAMIC_LINK.
        return new Intent().putExtra("DYNAMIC_LINK", Uri.parse(LINK + query));
    }

    private void openPodcastScreen() {
        ListView drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getAdapter().getView(2, null, drawer), 2, 2);
        // Both the tiles and the loaded categories are awaited, since tile clicks depend on the
        // categories model.
        assertTrue(idleUntil(() -> main.findViewById(R.id.loFocus) != null
                && ModelsSingleton.getInstance().getCatPodcast() != null, 10000));
        assertEquals("Podcast", toolbar());
    }

    private void openList(int tile, int righe) {
        openPodcastScreen();
        main.findViewById(tile).performClick();
        // The wait needs exactly this many attached rows, so it also proves the list loaded
        // completely.
        assertTrue(idleUntil(() -> list() != null && list().getChildCount() == righe, 10000));
    }

    private String toolbar() {
        return ((TextView) main.findViewById(R.id.txtToolBar)).getText().toString();
    }

    private RecyclerView list() {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag("FRAG_SUB_PODCAST");
        // Returns null when the fragment is absent or its view is destroyed, which lets callers
        // poll until the list appears or disappears.
        return f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.cardList);
    }

    private View row(int pos) {
        // Only works for rows with an attached holder; otherwise the lookup returns null and this
        // throws.
        return list().findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Tocca il play della riga; prima lascia passare i 200 ms in cui l'avvio precedente blocca i tocchi. */
    private void tapPlay(int pos) {
        idle(100);
        row(pos).findViewById(R.id.imgPlay).performClick();
        // The trailing idle lets the click's work run before the caller checks player state or
        // icons.
        idle(100);
    }

    private void assertIcons(int... icone) {
        for (int i = 0; i < icone.length; i++) {
            ImageView img = row(i).findViewById(R.id.imgPlay);
            // Each row's icon is compared by the resource id its drawable was created from, for
            // rows 0 to n-1.
            assertEquals("riga " + i, icone[i], shadowOf(img.getDrawable()).getCreatedFromResId());
        }
    }

    private static MediaPlayer podcastPlayer() throws Exception {
        // The row player sits in a private field of the singleton, so it is read by reflection.
        Field f = ModelsSingleton.class.getDeclaredField("mediaPodcast");
        f.setAccessible(true);
        return (MediaPlayer) f.get(ModelsSingleton.getInstance());
    }
}
