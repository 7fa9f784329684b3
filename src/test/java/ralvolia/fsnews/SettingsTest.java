/*
 * Robolectric tests for the settings screen's region choice and for finding the region from a GPS
 * fix. Tests open settings from side-menu row 5, tap rows of the region list, and check the URLs
 * in cittaNews and positionChecked on ModelsSingleton, as well as what CheckSharedPref saved. App
 * restarts are driven through ActivityControllers to show the choice is saved and reloaded. A
 * Geocoder shadow returns an address set by each test, so a GPS lookup yields a chosen locality
 * and address lines.
 */
package ralvolia.fsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ralvolia.fsnews.activities.MainActivity;
import ralvolia.fsnews.activities.SplashPortrait;
import ralvolia.fsnews.fragments.SettingsFragment;
import ralvolia.fsnews.sharedpreferences.CheckSharedPref;
import ralvolia.fsnews.utils.ModelsSingleton;

/**
 * Impostazioni (scelta delle regioni, salvata e ripristinata) e regione dalla posizione GPS.
 */
@Config(shadows = SettingsTest.GeocoderDiProva.class)
public class SettingsTest extends AppHarness {
    /**
     * Paths for two rows of the region list: row 15 gives TOSCANA and row 6 gives LAZIO.
     */
    private static final String TOSCANA = "notizie/regioni/Toscana";
    private static final String LAZIO = "notizie/regioni/Lazio";
    /**
     * Toast shown when no region can be derived from the address.
     */
    private static final String ERRORE = "Impossibile trovare la regione della tua posizione";

    /** Il servizio di geocodifica del dispositivo: risponde con l'indirizzo impostato dal test. */
    @Implements(Geocoder.class)
    public static class GeocoderDiProva {
        /**
         * Static, so a value set by one test stays until another test replaces it.
         */
        static Address indirizzo;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Ignores the coordinates and maxResults and always returns a one-element list.
            return Collections.singletonList(indirizzo);
        }
    }

    private static Address indirizzo(String localita, String riga) {
        Address a = new Address(Locale.ITALY);
        a.setLocality(localita);
        a.setAddressLine(1, riga);
        return a;
    }

    private static ModelsSingleton m() {
        return ModelsSingleton.getInstance();
    }

    /** Un tocco sulla riga pos di una lista (menu laterale o citta'). */
    private static void tocca(ListView list, int pos) {
        // Builds the row view and passes pos as both position and id; the idle lets work posted by
        // the listener run.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle(300);
    }

    private static void drawer(MainActivity main, int pos) {
        tocca((ListView) main.findViewById(R.id.left_drawer), pos);
    }

    private static void tocca(SettingsFragment s, int pos) {
        tocca((ListView) s.getView().findViewById(R.id.list), pos);
    }

    private static SettingsFragment impostazioni(MainActivity main) {
        // Row 5 of the side menu opens settings; the null check fails if the fragment was not
        // added.
        drawer(main, 5);
        SettingsFragment s = (SettingsFragment) main.getSupportFragmentManager().findFragmentByTag("FRAG_SETTINGS");
        assertNotNull(s);
        return s;
    }

    private static LocationManager gps(boolean acceso) {
        // Grants the location permission before the provider is toggled; the returned manager lets
        // tests simulate fixes or read requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, acceso);
        return lm;
    }

    /** Come startApp(), ma restituisce il controller per chiudere MainActivity come fa il sistema. */
    private ActivityController<MainActivity> avvia() {
        SplashPortrait splash = launch(SplashPortrait.class, new Intent()).get();
        // One-element array so the lambda can store the intent it polled.
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent and skips any that does not target MainActivity.
        // MainActivity is then launched with that same intent so its extras carry over.
        assertTrue(idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null && next[0].getComponent() != null
                && MainActivity.class.getName().equals(next[0].getComponent().getClassName()), 20000));
        ActivityController<MainActivity> c = launch(MainActivity.class, next[0]);
        idle(300);
        return c;
    }

    @Test
    public void regionChoiceIsSavedRestoredAndDrivesRegionalNews() {
        ActivityController<MainActivity> primo = avvia();
        SettingsFragment s = impostazioni(primo.get());
        Switch scegli = s.getView().findViewById(R.id.switchScegliRegione);
        ListView citta = s.getView().findViewById(R.id.list);
        // The region list stays hidden until the switch is turned on.
        assertEquals(View.GONE, citta.getVisibility());
        scegli.performClick();
        assertEquals(View.VISIBLE, citta.getVisibility());
        tocca(s, 6);
        tocca(s, 15);
        // URLs are kept in tap order: Lazio, then Toscana.
        assertEquals(Arrays.asList(LAZIO, TOSCANA), m().cittaNews);

        // Al nuovo avvio la scelta torna; tolto il Lazio, restano la Toscana e la sua riga
        primo.pause().stop().destroy();
        // Destroying MainActivity empties the in-memory list; the next start reloads both entries
        // from preferences.
        assertTrue(m().cittaNews.isEmpty());
        ActivityController<MainActivity> secondo = avvia();
        MainActivity main = secondo.get();
        assertEquals(2, m().cittaNews.size());
        s = impostazioni(main);
        citta = s.getView().findViewById(R.id.list);
        assertTrue(citta.isItemChecked(6) && citta.isItemChecked(15));
        tocca(s, 6);
        assertEquals(Collections.singletonList(TOSCANA), new CheckSharedPref(main).getCittaNews());
        // After unticking Lazio, only Toscana's URL and row 15 remain saved.
        assertEquals("[15]", String.valueOf(new CheckSharedPref(main).getPositionChecked()));

        // Indietro applica la scelta: le notizie regionali sono quelle della Toscana
        main.onBackPressed();
        idle(300);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FRAG_SETTINGS"));
        main.findViewById(R.id.txtNotizieRegionali).performClick();
        assertTrue(idleUntil(() -> main.findViewById(R.id.txtTitoloNotizia) != null, 20000));
        assertEquals("Firenze, limite ai nuovi affitti brevi",
                ((TextView) main.findViewById(R.id.txtTitoloNotizia)).getText().toString());

        // Al terzo avvio e' spuntata la sola Toscana; il Lazio di nuovo le riporta entrambe
        secondo.pause().stop().destroy();
        MainActivity dopo = avvia().get();
        assertEquals(Collections.singletonList(TOSCANA), m().cittaNews);
        s = impostazioni(dopo);
        scegli = s.getView().findViewById(R.id.switchScegliRegione);
        citta = s.getView().findViewById(R.id.list);
        assertTrue(scegli.isChecked());
        assertTrue(citta.isItemChecked(15) && !citta.isItemChecked(6));
        tocca(s, 6);
        // Ticking Lazio again appends it after Toscana, in both the URLs and the positions.
        assertEquals(Arrays.asList(TOSCANA, LAZIO), m().cittaNews);
        assertEquals("[15, 6]", String.valueOf(m().positionChecked));

        // Spento, la scelta si cancella anche da quanto salvato
        scegli.performClick();
        assertEquals(View.GONE, citta.getVisibility());
        assertFalse(citta.isItemChecked(15));
        assertTrue(new CheckSharedPref(dopo).getCittaNews().isEmpty());
    }

    @Test
    public void gpsFixGivesRegionThatOnAirAddsOnce() {
        MainActivity main = startApp();
        LocationManager lm = gps(true);
        GeocoderDiProva.indirizzo = indirizzo("Firenze", "Italia");
        impostazioni(main);
        // With GPS on, opening settings shows a progress dialog that stays until the fix resolves
        // to a region.
        ProgressDialog attesa = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(attesa.isShowing());

        // The fix uses default coordinates; the shadow geocoder answers with Firenze anyway.
        shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        assertTrue(idleUntil(() -> "Toscana".equals(m().regioneGPS), 20000));
        assertFalse(attesa.isShowing());

        // Tapping side-menu row 0 twice adds the GPS region to cittaNews only once.
        drawer(main, 0);
        drawer(main, 0);
        assertEquals(Collections.singletonList(TOSCANA), m().cittaNews);
    }

    @Test
    public void gpsOffPromptsAndLookupPrefersProvinceCode() {
        MainActivity main = startApp();
        LocationManager lm = gps(false);
        SettingsFragment s = impostazioni(main);
        AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
        // With GPS off, settings prompts to turn it on and requests no GPS updates.
        assertEquals("Il GPS è disattivato: vuoi attivarlo?", shadowOf(avviso).getMessage().toString());
        assertTrue(shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());

        // Nessuna regione: il messaggio, e nessuna regione GPS
        GeocoderDiProva.indirizzo = indirizzo("Parigi", "75001 Paris");
        // Calls the location listener directly, since no updates were requested.
        s.onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
        assertTrue(idleUntil(() -> ERRORE.equals(ShadowToast.getTextOfLatestToast()), 20000));
        // An address with no Italian region leaves regioneGPS empty and shows the error toast.
        assertEquals("", m().regioneGPS);

        // Una sola riga d'indirizzo, come sulle piattaforme attuali: vale la localita'
        Address una = new Address(Locale.ITALY);
        una.setLocality("Firenze");
        una.setAddressLine(0, "Via de' Tornabuoni 1, 50123 Firenze FI, Italia");
        GeocoderDiProva.indirizzo = una;
        s.onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
        assertTrue(idleUntil(() -> "Toscana".equals(m().regioneGPS), 20000));

        // "... RM" in fondo alla seconda riga: vale la sigla di provincia, non la localita'
        GeocoderDiProva.indirizzo = indirizzo("Milano", "00100 Roma RM");
        s.onLocationChanged(new Location(LocationManager.GPS_PROVIDER));
        assertTrue(idleUntil(() -> "Lazio".equals(m().regioneGPS), 20000));
    }

    @Test
    public void tickingCitiesKeepsUrlsAndPositionsAligned() {
        MainActivity main = startApp();
        // Sets the GPS region directly, so Lazio's row 6 is the one that can't be ticked.
        m().regioneGPS = "Lazio";
        SettingsFragment s = impostazioni(main);
        ((Switch) s.getView().findViewById(R.id.switchScegliRegione)).performClick();
        // Ticks rows 0, 15 and 19, then unticks 15. The remaining URLs (Abruzzo, Veneto) and
        // positions [0, 19] stay in matching order.
        tocca(s, 0);
        tocca(s, 15);
        tocca(s, 19);
        tocca(s, 15);
        // La riga della regione trovata dal GPS non si sceglie
        tocca(s, 6);
        assertEquals(Arrays.asList("notizie/regioni/Abruzzo", "notizie/regioni/Veneto"), m().cittaNews);
        assertEquals("[0, 19]", String.valueOf(m().positionChecked));
    }
}
