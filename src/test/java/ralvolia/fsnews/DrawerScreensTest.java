/*
 * Drives MainActivity, started through the splash by AppHarness, by clicking rows of the left
 * drawer and checking which fragment fills R.id.container. It covers the palinsesto list with its
 * fetch, reuse, pull-to-refresh and error toasts, then the contact intents, the legal notes, back
 * with the drawer open, and the region switch in settings. The helpers click or press back and
 * then pump the main looper for 300 ms, so fragment transactions and network callbacks finish
 * before the checks. ModelsSingleton holds the fetched data that the tests inspect and sometimes
 * seed.
 */
package ralvolia.fsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ralvolia.fsnews.activities.MainActivity;
import ralvolia.fsnews.fragments.MainFragment;
import ralvolia.fsnews.models.ConfigBean;
import ralvolia.fsnews.models.NotizieBean;
import ralvolia.fsnews.models.PalinsestoBean;
import ralvolia.fsnews.models.SubCategoria;
import ralvolia.fsnews.utils.ModelsSingleton;
import stubs.StubServer;

public class DrawerScreensTest extends AppHarness {
    private MainActivity main;

    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void assertShown(String tag) {
        // The fragment registered under tag must be the one in the container, not just any
        // fragment carrying that tag.
        assertEquals(main.getSupportFragmentManager().findFragmentByTag(tag), shown());
    }

    private void drawer(int pos) {
        ListView list = main.findViewById(R.id.left_drawer);
        // The row view comes straight from the adapter and its position doubles as id. Positions
        // used here: 0 main, 1 palinsesto, 3 contatti, 4 note legali, 5 settings.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle(300);
    }

    private void back() {
        main.onBackPressed();
        idle(300);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Le schede del palinsesto, "titolo | descrizione | orario", riempite dall'adapter della lista. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private List<String> palinsesto() {
        // Each item is bound into a fresh holder instead of reading laid-out children, so rows
        // below the visible area count too; a null adapter yields an empty list.
        RecyclerView rv = shown().getView().findViewById(R.id.cardList);
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, 0);
            adapter.bindViewHolder(holder, i);
            out.add(text(holder.itemView, R.id.txtTitoloPalinsesto) + " | " + text(holder.itemView, R.id.txtPalinsesto)
                    + " | " + text(holder.itemView, R.id.txtQuando));
        }
        return out;
    }

    @Test
    public void palinsestoIsFetchedListedKeptAndRefreshed() throws Exception {
        main = startApp();
        drawer(1);
        assertShown("FRAG_PALINSESTO");
        // The list comes from a network fetch, so the wait pumps the looper until ModelsSingleton
        // has it.
        assertTrue(idleUntil(() -> ModelsSingleton.getInstance().getPalinsesto() != null, 20000));
        assertEquals(5, palinsesto().size());
        assertEquals("Buongiorno Italia | Notizie, traffico e musica per iniziare la giornata. | 06:00 - 09:00",
                palinsesto().get(0));
        // Kept by reference to tell a refetched list from this one.
        List<PalinsestoBean> kept = ModelsSingleton.getInstance().getPalinsesto();

        // seconda visita a server fermo: la lista e' quella tenuta
        back();
        // With the server down, the second visit can only show the list ModelsSingleton already
        // holds.
        server.stop();
        drawer(1);
        assertEquals(5, palinsesto().size());

        // Reassigned so the harness stops this new server at the end.
        server = StubServer.start(PORT);
        // SwipeRefreshLayout exposes no getter for its listener, so the private field is read to
        // trigger the same refresh a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(shown().getView().findViewById(R.id.swipe_refresh_notizie))).onRefresh();
        // A new list object shows the refresh fetched again instead of reusing the kept one.
        assertTrue(idleUntil(() -> ModelsSingleton.getInstance().getPalinsesto() != kept, 20000));
        assertEquals(5, palinsesto().size());
    }

    @Test
    public void palinsestoWithMalformedOrEmptyReplyShowsToast() throws Exception {
        main = startApp();
        Field url = ConfigBean.class.getDeclaredField("url_palinsesto");
        url.setAccessible(true);
        // Points the palinsesto URL at an image, so the reply cannot be parsed as JSON: the toast
        // appears and nothing is stored.
        url.set(ModelsSingleton.getInstance().getConfig(), "img/cover.png");
        drawer(1);
        String errore = main.getString(R.string.errore_recupero_json);
        assertTrue(idleUntil(() -> errore.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertNull(ModelsSingleton.getInstance().getPalinsesto());

        // una risposta vuota: lo stesso avviso
        back();
        // Cleared so the wait below needs a new toast, not the one already shown.
        ShadowToast.reset();
        serveEmpty("/palinsesto.json");
        url.set(ModelsSingleton.getInstance().getConfig(), "palinsesto.json");
        drawer(1);
        assertTrue(idleUntil(() -> errore.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertNull(ModelsSingleton.getInstance().getPalinsesto());
    }

    @Test
    public void contattiStartMailChooserAndSms() {
        main = startApp();
        drawer(3);
        assertShown("FRAG_CONTATTI");
        shown().getView().findViewById(R.id.loMail).performClick();
        // Robolectric records started intents without starting them, so each is read back here.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Arrays.asList(main.getString(R.string.mail_contatti)), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));

        shown().getView().findViewById(R.id.loMessage).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:" + main.getString(R.string.sms_contatti), sms.getDataString());

        // senza app per i messaggi (un tablet): un avviso invece del crash
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, so this click must end in the toast instead.
        shown().getView().findViewById(R.id.loMessage).performClick();
        assertEquals("There are no messaging apps installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteLegaliShowEachDisclaimerAsGroupWithItsText() {
        main = startApp();
        drawer(4);
        assertShown("FRAG_NOTE_LEGALI");
        ExpandableListView lv = shown().getView().findViewById(R.id.lvExp);
        ExpandableListAdapter adapter = lv.getExpandableListAdapter();
        assertEquals(3, adapter.getGroupCount());
        String[] titoli = {"Privacy", "Localizzazione", "Diritti d'autore"};
        for (int g = 0; g < titoli.length; g++) {
            // Each disclaimer is one group with a single child holding its text, in the
            // configuration's order.
            assertEquals(titoli[g], text(adapter.getGroupView(g, false, null, lv), android.R.id.text1));
            assertEquals(1, adapter.getChildrenCount(g));
            assertEquals(ModelsSingleton.getInstance().getConfig().getDisclaimer().get(g).getTesto(),
                    text(adapter.getChildView(g, 0, true, null, lv), android.R.id.text1));
        }
    }

    @Test
    public void openDrawerClosesFirstAndOnAirReturnsToMain() {
        main = startApp();
        drawer(1);
        drawer(4);
        DrawerLayout layout = main.findViewById(R.id.drawerLayout);
        int[] state = {DrawerLayout.STATE_IDLE};
        layout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        // Opened without animation, so the drawer is fully open before back is pressed.
        layout.openDrawer(GravityCompat.START, false);
        back();
        // Back with the drawer open starts closing it (SETTLING) and leaves the note legali
        // fragment in place.
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        assertShown("FRAG_NOTE_LEGALI");

        drawer(0);
        assertTrue(shown() instanceof MainFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backFromSettingsAppliesRegionChoiceAndReturnsToMain() {
        main = startApp();
        List<SubCategoria> regioni = ModelsSingleton.getInstance().getCatNotizie().getCategoria().get(0).getSubCategoria();
        // Positions 6 and 17 of the first category's subcategories are fixed by the data file.
        assertEquals("Lazio", regioni.get(6).getNome());
        assertEquals("Umbria", regioni.get(17).getNome());
        // Seeds a manual choice of Lazio, an empty regional list and a GPS region of Umbria; with
        // this state the switch must start checked.
        ModelsSingleton.getInstance().cittaNews = new ArrayList<>(Arrays.asList(regioni.get(6).getUrl()));
        ModelsSingleton.getInstance().positionChecked = new ArrayList<>(Arrays.asList(6));
        ModelsSingleton.getInstance().setNotizieRegionali(new ArrayList<NotizieBean>());
        ModelsSingleton.getInstance().regioneGPS = "Umbria";
        drawer(5);
        assertShown("FRAG_SETTINGS");
        Switch scelta = shown().getView().findViewById(R.id.switchScegliRegione);
        assertTrue(scelta.isChecked());
        // Unchecks the manual choice.
        scelta.performClick();

        back();
        assertTrue(shown() instanceof MainFragment);
        // Leaving settings applies the GPS region: cittaNews now holds the Umbria url and the
        // regional news are cleared to null.
        assertEquals(Arrays.asList(regioni.get(17).getUrl()), ModelsSingleton.getInstance().cittaNews);
        assertNull(ModelsSingleton.getInstance().getNotizieRegionali());
    }
}
