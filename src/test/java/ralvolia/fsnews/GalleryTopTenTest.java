/*
 * Opens Top 10 (drawer row 6) and Gallery (row 7) from MainActivity and follows them through the
 * server's data. It covers chart rows and rank icons, gallery categories, photo grid and
 * slideshow, the video player, texts, and empty or missing replies. The helpers wait until a
 * RecyclerView holds a given item count and has laid-out children, scroll a position into view
 * before reading it, and tap rows with touch events dispatched to the list. Two tests feed the
 * adapter and the gallery fragment with objects built by Gson instead of going through the drawer.
 */
package ralvolia.fsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import ralvolia.fsnews.activities.MainActivity;
import ralvolia.fsnews.activities.VideoPlayerActivity;
import ralvolia.fsnews.adapters.CardAdapterTopTen;
import ralvolia.fsnews.fragments.GalleryGridFragmentNew;
import ralvolia.fsnews.fragments.GalleryMainFragment;
import ralvolia.fsnews.fragments.GalleryTextsFragment;
import ralvolia.fsnews.fragments.MainFragment;
import ralvolia.fsnews.fragments.SlideshowDialogFragment;
import ralvolia.fsnews.models.Categoria;
import ralvolia.fsnews.models.Records;

/**
 * Top 10 e Gallery aperte dal menu laterale.
 */
public class GalleryTopTenTest extends AppHarness {
    /**
     * Base of the local server's URLs, which the video address read below must match.
     */
    private static final String BASE = "http://127.0.0.1:" + PORT + "/";

    private static void drawer(MainActivity main, int pos) {
        ListView list = main.findViewById(R.id.left_drawer);
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle(300);
    }

    private static Fragment schermo(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** La lista dello schermo in primo piano, quando ha n righe e le mostra. */
    private static RecyclerView lista(MainActivity main, int id, int n) {
        // One-slot array so the lambda can hand the found list back.
        RecyclerView[] rv = new RecyclerView[1];
        // Waits for the view, the list, an adapter with exactly n items and at least one laid-out
        // child; fails after about 20 s.
        assertTrue(idleUntil(() -> schermo(main).getView() != null && (rv[0] = schermo(main).getView().findViewById(id)) != null
                && rv[0].getAdapter() != null && rv[0].getAdapter().getItemCount() == n && rv[0].getChildCount() > 0, 20000));
        return rv[0];
    }

    /** La riga pos, portata sullo schermo. */
    private static View riga(RecyclerView rv, int pos) {
        rv.scrollToPosition(pos);
        // Layout runs only while the looper is pumped; before that, findViewByPosition returns
        // null for a row that was off screen.
        idle(100);
        return rv.getLayoutManager().findViewByPosition(pos);
    }

    private static String testo(RecyclerView rv, int pos, int id) {
        return ((TextView) riga(rv, pos).findViewById(id)).getText().toString();
    }

    /** Un tocco sulla riga pos, come lo fa il dito. */
    private static void tocca(RecyclerView rv, int pos) {
        View riga = riga(rv, pos);
        // The row's left and top are in the list's coordinates, so x and y are its centre as the
        // list sees it.
        float x = riga.getLeft() + riga.getWidth() / 2f;
        float y = riga.getTop() + riga.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The DOWN and UP pair, 50 ms apart at the same point, goes through the list's own touch
        // dispatch, so touch listeners on the RecyclerView see a tap that performClick on the row
        // would not send.
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }

    private static int icona(View v) {
        // The resource id Robolectric records for the drawable the ImageView shows.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void topTenListsFirstChartWithRankIcons() throws Exception {
        MainActivity main = startApp();
        drawer(main, 6);
        RecyclerView rv = lista(main, R.id.cardList, 10);
        assertEquals("Albachiara", testo(rv, 0, R.id.txtTitoloTopTen));
        assertEquals("Vasco Rossi", testo(rv, 0, R.id.txtTopTen));
        assertEquals(R.drawable.ico_1, icona(riga(rv, 0).findViewById(R.id.imgTopTen)));

        // una risposta vuota: nessuna lista
        serveEmpty("/topten.json");
        // topten.json now answers 200 with an empty body, so reopening the screen must leave the
        // list without an adapter.
        main.onBackPressed();
        drawer(main, 6);
        // Extra time for the refetch to finish before the check.
        idle(1000);
        assertNull(((RecyclerView) schermo(main).getView().findViewById(R.id.cardList)).getAdapter());
    }

    /** Un titolo senza trattino si mostra intero, con l'etichetta vuota. */
    @Test
    public void rankIconFollowsOrderNotRow() {
        List<Records> records = new Gson().fromJson("[{\"titolo\":\"Luce - Elisa\",\"order\":4},{\"titolo\":\"Albachiara\",\"order\":1}]",
                new TypeToken<List<Records>>() {}.getType());
        CardAdapterTopTen adapter = new CardAdapterTopTen(records);
        // A plain FrameLayout is enough as parent for inflating the row.
        CardAdapterTopTen.CardViewHolder riga = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(riga, 0);
        // Row 0 has order 4 and gets ico_4: the icon follows order, not the row index.
        assertEquals(R.drawable.ico_4, icona(riga.itemView.findViewById(R.id.imgTopTen)));
        adapter.onBindViewHolder(riga, 1);
        assertEquals("Albachiara|", ((TextView) riga.itemView.findViewById(R.id.txtTitoloTopTen)).getText() + "|"
                + ((TextView) riga.itemView.findViewById(R.id.txtTopTen)).getText());
    }

    @Test
    public void galleryShowsImagesVideosAndTexts() {
        MainActivity main = startApp();
        drawer(main, 7);
        RecyclerView categorie = lista(main, R.id.cardList, 1);
        assertEquals("Eventi", testo(categorie, 0, R.id.txtTitolo));
        tocca(categorie, 0);

        RecyclerView gallerie = lista(main, R.id.cardList, 3);
        assertEquals("Foto", testo(gallerie, 0, R.id.txtTitolo));
        // txtNumFoto shows each gallery's item count: 3 for the first, 2 for the third.
        assertEquals("3", testo(gallerie, 0, R.id.txtNumFoto));
        assertEquals("2", testo(gallerie, 2, R.id.txtNumFoto));
        ImageView prima = riga(gallerie, 0).findViewById(R.id.thumbnail);
        assertEquals(16, ((BitmapDrawable) prima.getDrawable()).getBitmap().getWidth()); // thumb_1.png

        // Foto: griglia delle miniature, poi la foto a tutto schermo con titolo e didascalia
        tocca(gallerie, 0);
        assertTrue(schermo(main) instanceof GalleryGridFragmentNew);
        RecyclerView griglia = lista(main, R.id.recycler_view, 3);
        // Index 1 of the grid opens the slideshow on that photo.
        tocca(griglia, 1);
        assertTrue(schermo(main) instanceof SlideshowDialogFragment);
        View foto = schermo(main).getView();
        assertEquals("In studio", ((TextView) foto.findViewById(R.id.txtTitolo)).getText().toString());
        assertEquals("La redazione durante la diretta del mattino.",
                ((TextView) foto.findViewById(R.id.txtDescrizione)).getText().toString());
        // Two backs: slideshow, then grid, back to the list of three galleries.
        main.onBackPressed();
        main.onBackPressed();

        // Video: un tocco apre il player sull'indirizzo del video, che lo riproduce
        tocca(lista(main, R.id.cardList, 3), 1);
        RecyclerView video = lista(main, R.id.cardList, 2);
        assertEquals("Intervista in studio", testo(video, 1, R.id.txtTitolo));
        tocca(video, 1);
        // The start is only recorded, so the player is launched by hand with the same intent.
        Intent avvio = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), avvio.getComponent().getClassName());
        assertEquals(BASE + "video/clip.mp4", avvio.getStringExtra("videoUrl"));
        VideoPlayerActivity player = launch(VideoPlayerActivity.class, avvio).get();
        // The VideoView is the first child of the layout set as the player's content.
        ViewGroup radice = (ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        ShadowVideoView ombra = shadowOf((VideoView) radice.getChildAt(0));
        assertEquals(BASE + "video/clip.mp4", ombra.getVideoURIString());
        // Firing the prepared callback by hand must start playback, which the shadow records as
        // START.
        ombra.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, ombra.getCurrentVideoState());
        main.onBackPressed();

        // Testi: la lista dei testi, un tocco apre il testo una volta sola
        tocca(lista(main, R.id.cardList, 3), 2);
        RecyclerView testi = lista(main, R.id.cardList, 2);
        // Kept to check that back returns to this same fragment instance.
        Fragment elenco = schermo(main);
        tocca(testi, 0);
        assertTrue(schermo(main) instanceof GalleryTextsFragment);
        assertEquals("Il festival della radio",
                ((TextView) schermo(main).getView().findViewById(R.id.tvTitolo)).getText().toString());
        main.onBackPressed();
        idle(300);
        // One back is enough: the tap added one text screen, not several.
        assertSame(elenco, schermo(main));
        // ricreata dal sistema sul testo, l'activity riapre la schermata principale
        tocca(lista(main, R.id.cardList, 2), 0);
        assertTrue(schermo(recreate()) instanceof MainFragment);
    }

    @Test
    public void galleryTypeComesFromConfiguredSubcategoryNames() throws Exception {
        MainActivity main = startApp();
        // "foto" vale IMAGES anche in minuscolo; "Interviste" non e' fra le sottocategorie: il tocco non apre nulla
        Categoria cat = new Gson().fromJson("{\"nome\":\"Archivio\",\"subCategoria\":["
                + "{\"nome\":\"foto\",\"url\":\"" + BASE + "gallery/foto.json\"},"
                + "{\"nome\":\"Interviste\",\"url\":\"" + BASE + "gallery/testi.json\"}]}", Categoria.class);
        // Puts the gallery list for the hand-built category straight into the container, without
        // the drawer.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, GalleryMainFragment.newInstance(cat), "FRAG_GRID_GALLERY").commit();
        RecyclerView rv = lista(main, R.id.cardList, 2);
        Fragment elenco = schermo(main);
        tocca(rv, 1);
        // The unknown subcategory name leaves the same fragment in place.
        assertSame(elenco, schermo(main));
        tocca(rv, 0);
        assertTrue(schermo(main) instanceof GalleryGridFragmentNew);

        // Una gallery che non arriva o arriva vuota: il messaggio d'errore, nessuna lista
        serveEmpty("/gallery/vuota.json");
        // manca is not given a handler here and vuota answers empty; either way the error toast
        // appears and no adapter is set. ShadowToast is reset each round so the wait needs that
        // round's toast.
        for (String json : new String[]{"manca", "vuota"}) {
            ShadowToast.reset();
            Categoria rotta = new Gson().fromJson("{\"nome\":\"" + json + "\",\"subCategoria\":["
                    + "{\"nome\":\"Foto\",\"url\":\"" + BASE + "gallery/" + json + ".json\"}]}", Categoria.class);
            main.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, GalleryMainFragment.newInstance(rotta), "FRAG_GRID_GALLERY").commit();
            assertTrue(idleUntil(() -> "Errore nel recupero dei contenuti".equals(ShadowToast.getTextOfLatestToast()), 20000));
            assertNull(((RecyclerView) schermo(main).getView().findViewById(R.id.cardList)).getAdapter());
        }
    }
}
