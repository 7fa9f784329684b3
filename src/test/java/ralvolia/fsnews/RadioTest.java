/*
 * Robolectric tests that drive the app's main screen against a local stub stream. They check how
 * stream titles, the bulletin and weather players, sharing, notification buttons, media keys and
 * audio focus change the captions, icons and players held in ModelsSingleton. Each test starts the
 * app through the harness, usually waits for the first stream title, then taps views or sends
 * broadcasts and runs the main looper before asserting. State is shared through the
 * ModelsSingleton instance and the static PlayerConstants flag, so assertions read those objects
 * directly rather than only the views.
 */
package ralvolia.fsnews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import ralvolia.fsnews.activities.MainActivity;
import ralvolia.fsnews.fragments.MainFragment;
import ralvolia.fsnews.service.SongService;
import ralvolia.fsnews.utils.ModelsSingleton;
import ralvolia.fsnews.utils.PlayerConstants;

/** Radio, notiziari, condivisione del brano, comandi della notifica e focus audio della schermata principale. */
public class RadioTest extends AppHarness {
    private static final String PREMI_PLAY = "Premi play";
    /**
     * Context for broadcasts, started-activity checks and inflating the notification's
     * RemoteViews.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by inOnda, so every helper that reads views needs inOnda to have run first.
     */
    private MainActivity main;

    private static ModelsSingleton m() {
        return ModelsSingleton.getInstance();
    }

    /**
     * Casts to TextView, so the id must name a TextView under radice; an absent id makes
     * findViewById return null and the call throw.
     */
    private static String testo(View radice, int id) {
        return ((TextView) radice.findViewById(id)).getText().toString();
    }

    private String testo(int id) {
        // Searches the whole decor view, so captions are found in whichever fragment is attached.
        return testo(main.getWindow().getDecorView(), id);
    }

    private int icona(int id) {
        // Robolectric records the resource a drawable was built from; tests compare this id with
        // R.drawable ids to tell the play icon from the stop icon.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Bitmap cover() {
        // Assumes the player background holds a BitmapDrawable; the bitmap is compared by resource
        // origin or by identity with the singleton's cover.
        return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.sfondo_player)).getDrawable()).getBitmap();
    }

    private void tocca(int id) {
        // performClick runs the listener at once, but work the app posts to the looper still needs
        // idle or idleUntil before it shows.
        main.findViewById(id).performClick();
    }

    /** Aspetta che la didascalia dell'artista diventi quella data. */
    private boolean artista(String atteso) {
        // Gives idleUntil a 20000 ms limit, because stream titles arrive from the stub server
        // asynchronously.
        return idleUntil(() -> atteso.equals(testo(R.id.nomeArtista)), 20000);
    }

    /** L'app avviata con il primo titolo del flusso nelle didascalie. */
    private void inOnda() {
        main = startApp();
        // Lucio Dalla is the artist of the first title the stub stream sends, so this confirms the
        // radio is playing and titles are parsed.
        assertTrue(artista("Lucio Dalla"));
    }

    /** La notifica di SongService come la mostra il dispositivo. */
    private View notifica() {
        // Inflates the last foreground notification of the running SongService, so its texts,
        // visibilities and buttons can be used like views. Every call builds a fresh tree, so
        // after a state change tests call it again rather than reuse an older tree.
        return shadowOf(song.get()).getLastForegroundNotification().contentView.apply(app, null);
    }

    private int visibile(int id) {
        return notifica().findViewById(id).getVisibility();
    }

    /** La prossima activity avviata con l'azione data (con un componente se null). */
    private Intent avviata(String azione) {
        // Drains the started-activity queue until an intent matches; intents that don't match are
        // consumed, so a later call won't see them. Returns null once the queue is empty. Example:
        // avviata(null) skips a chooser intent that has no component and returns the first
        // explicit one.
        for (Intent i; (i = shadowOf((ContextWrapper) app).getNextStartedActivity()) != null; ) {
            if (azione == null ? i.getComponent() != null : azione.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    private void trasmetti(Intent intent) {
        // setPackage limits delivery to this app's receivers; idle(100) then lets them handle the
        // broadcast.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        idle(100);
    }

    private void tastoMedia(int azione, int codice) {
        // The receiver finds the key in EXTRA_KEY_EVENT; the KeyEvent carries only the action and
        // the key code.
        trasmetti(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(azione, codice)));
    }

    private DataSource audio(String url, int durataMs) {
        // Without registered media info, ShadowMediaPlayer rejects the URL in setDataSource;
        // weatherThatFailedToLoadLoadsAgainOnTheNextTap relies on this.
        DataSource sorgente = DataSource.toDataSource(app, Uri.parse(url));
        // MediaInfo takes the duration and a preparation delay in ms, so playback of this source
        // ends durataMs after it starts.
        ShadowMediaPlayer.addMediaInfo(sorgente, new ShadowMediaPlayer.MediaInfo(durataMs, 100));
        return sorgente;
    }

    @Test
    public void radioTitlesReachCaptionsBarAndNotificationAndStopRestoresCaptions() {
        // The stub stream sends three titles in turn: Lucio Dalla - Caruso, Mina - Se telefonando,
        // then "Radio in diretta" with no title.
        inOnda();
        assertEquals("Caruso", testo(R.id.titoloCanzone));
        assertEquals("Lucio Dalla - Caruso", testo(R.id.txtArtista) + " - " + testo(R.id.txtCanzone));
        // The notification updates apart from the screen captions, so the test waits for it before
        // reading the song name.
        assertTrue(idleUntil(() -> "Lucio Dalla".equals(testo(notifica(), R.id.textAlbumName)), 5000));
        assertEquals("Caruso", testo(notifica(), R.id.textSongName));
        assertTrue(artista("Mina"));
        assertEquals("Se telefonando", testo(R.id.titoloCanzone));
        assertTrue(artista("Radio in diretta"));
        assertEquals("", testo(R.id.titoloCanzone));

        // Tapping the radio button while it plays stops it. The idle(1500) that follows lets the
        // delayed stop finish before all captions are read.
        tocca(R.id.tasto_play_radio);
        assertTrue(artista(PREMI_PLAY));
        idle(1500);
        assertEquals(PREMI_PLAY + " per ascoltare la radio", testo(R.id.nomeArtista) + " " + testo(R.id.titoloCanzone));
        assertEquals(PREMI_PLAY, testo(R.id.txtArtista));
        assertFalse(m().isPlaying);
    }

    @Test
    public void playerBarStartsAndStopsRadioAndWithoutNetworkOnlyToasts() {
        inOnda();
        // The player bar's play image toggles the radio: the first tap stops it and shows the play
        // icon, the second restarts it and shows the stop icon.
        tocca(R.id.imgPlay);
        assertTrue(idleUntil(() -> PREMI_PLAY.equals(testo(R.id.txtArtista)), 5000));
        assertEquals(R.drawable.icona_play_sez_notizie, icona(R.id.imgPlay));
        tocca(R.id.imgPlay);
        assertTrue(idleUntil(() -> "Lucio Dalla".equals(testo(R.id.txtArtista)), 20000));
        assertEquals(R.drawable.icona_stop_sez_notizie, icona(R.id.imgPlay));

        // With no active network, the radio button and the bar each refuse to start and show their
        // own toast; the idle afterwards confirms nothing starts late.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tocca(R.id.tasto_play_radio);
        assertEquals("In assenza di connettività non è possibile ascoltare lo streaming audio", ShadowToast.getTextOfLatestToast());
        tocca(R.id.imgPlay);
        assertEquals("Nessuna connessione a internet", ShadowToast.getTextOfLatestToast());
        idle(1500);
        assertFalse(m().isPlaying);
        assertEquals(PREMI_PLAY, testo(R.id.nomeArtista));
    }

    /** Il meteo risponde prima dei notiziari: i tasti seguono comunque l'ordine delle categorie. */
    @Test
    public void bulletinButtonsPlayPauseAndResumeTheirUrlsAndCompletionRestoresIcon() throws Exception {
        String base = "http://127.0.0.1:" + PORT + "/";
        // Both sources are registered before the app starts, so the first tap on each button can
        // play at once.
        DataSource notiziario = audio(base + "audio/notiziario.mp3", 10000);
        DataSource meteo = audio(base + "audio/meteo.mp3", 10000);
        // Weather replies before the bulletins; the asserts at 171 and 194 check that each button
        // still plays its own URL.
        meteoAnswersFirst();
        inOnda();

        tocca(R.id.tasto_play_notiziario);
        assertTrue(idleUntil(() -> m().media.isPlaying(), 5000));
        assertEquals(notiziario, shadowOf(m().media).getDataSource());
        // Starting a bulletin turns the radio off and restores the stopped caption.
        assertFalse(m().isPlaying);
        assertEquals(PREMI_PLAY, testo(R.id.nomeArtista));
        assertEquals(R.drawable.cover_notiziario, shadowOf(cover()).getCreatedFromResId());
        assertEquals(R.drawable.icona_stop_notiziari, icona(R.id.tasto_play_notiziario));

        // Lets playback advance so the position captured at the pause is above zero.
        idle(800);
        assertTrue(m().media.isPlaying());
        tocca(R.id.tasto_play_notiziario);
        // After the pause the position is kept. The resume checks at 186–187 require it within
        // 1000 ms of the pause position, which shows playback continued rather than restarting
        // from zero.
        int pausa = m().media.getCurrentPosition();
        assertTrue(pausa > 0 && !m().media.isPlaying());
        assertEquals(R.drawable.icona_play_notiziari, icona(R.id.tasto_play_notiziario));
        idle(200);
        tocca(R.id.tasto_play_notiziario);
        assertTrue(idleUntil(() -> m().media.isPlaying(), 5000));
        assertTrue(m().media.getCurrentPosition() >= pausa);
        assertTrue(m().media.getCurrentPosition() < pausa + 1000);
        assertEquals(R.drawable.icona_stop_notiziari, icona(R.id.tasto_play_notiziario));
        assertTrue(idleUntil(() -> !m().media.isPlaying(), 10000));
        assertEquals(R.drawable.icona_play_notiziari, icona(R.id.tasto_play_notiziario));

        // Weather has its own player, mediaMeteo, apart from the bulletin player media, and uses
        // the same stop icon and bulletin cover.
        tocca(R.id.tasto_play_meteo);
        assertTrue(idleUntil(() -> m().mediaMeteo.isPlaying(), 5000));
        assertEquals(meteo, shadowOf(m().mediaMeteo).getDataSource());
        assertEquals(R.drawable.icona_stop_notiziari, icona(R.id.tasto_play_meteo));
        assertEquals(R.drawable.cover_notiziario, shadowOf(cover()).getCreatedFromResId());
    }

    /** Un meteo la cui sorgente e' stata rifiutata si carica di nuovo al tocco dopo, e suona. */
    @Test
    public void weatherThatFailedToLoadLoadsAgainOnTheNextTap() {
        // il player non conosce ancora la sorgente: setDataSource la rifiuta
        inOnda();
        tocca(R.id.tasto_play_meteo);
        // With no media info registered, the failed load surfaces as this toast.
        assertTrue(idleUntil(() -> "Impossibile recuperare il contenuto".equals(ShadowToast.getTextOfLatestToast()), 5000));
        audio("http://127.0.0.1:" + PORT + "/audio/meteo.mp3", 60000);
        // Lets pending work run before the next taps, so the newly registered source is known when
        // the load is retried.
        idle(3000);
        // il tasto e' rimasto su stop: un tocco lo ferma, il successivo carica di nuovo
        tocca(R.id.tasto_play_meteo);
        idle(500);
        tocca(R.id.tasto_play_meteo);
        assertTrue(idleUntil(() -> m().mediaMeteo.isPlaying(), 5000));
    }

    /** Chiusa la schermata principale, i player vecchi sono rilasciati: il meteo che suonava si ferma. */
    @Test
    public void closingMainScreenReleasesThePlayers() {
        audio("http://127.0.0.1:" + PORT + "/audio/meteo.mp3", 60000);
        inOnda();
        tocca(R.id.tasto_play_meteo);
        // Keeps this player object, since the singleton's field may point elsewhere after the
        // screen closes; the test checks that this instance reached END.
        MediaPlayer meteo = m().mediaMeteo;
        assertTrue(idleUntil(meteo::isPlaying, 5000));

        // Closes MainActivity through the controller in the order the system uses.
        mainController().pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(meteo).getState());
    }

    @Test
    public void shareSendsPlayingSongAndCustomChooserStartsTargetAndRadioOffToasts() {
        inOnda();
        tocca(R.id.btnShare);
        // Reads the captions at share time, since the message must name the song then playing.
        String brano = testo(R.id.nomeArtista) + " - " + testo(R.id.titoloCanzone);
        // The chooser wraps the SEND intent in EXTRA_INTENT; if no chooser was started, avviata
        // returns null and this line throws.
        Intent invio = avviata(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        String messaggio = invio.getStringExtra(Intent.EXTRA_TEXT);
        // Passes the message as the failure text so a mismatch shows what was sent.
        assertTrue(messaggio, messaggio.contains(brano) && messaggio.endsWith(m().getConfig().getUrl_link_share()));

        // Each entry is package/class-suffix/label. For example,
        // "com.twitter.android/.DMActivity/Twitter DM" gives the package com.twitter.android, the
        // activity com.twitter.android.DMActivity and the label Twitter DM.
        String[] installate = {"com.twitter.android/.composer.ComposerActivity/Twitter", "com.twitter.android/.DMActivity/Twitter DM",
                "com.facebook.katana/.Share/Facebook", "com.google.android.apps.plus/.Share/Google+", "com.example.posta/.Scrivi/Posta"};
        for (String voce : installate) {
            String[] p = voce.split("/");
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = p[0];
            info.activityInfo.name = p[0] + p[1];
            info.nonLocalizedLabel = p[2];
            // All five entries resolve a text/plain SEND intent, so the custom chooser sees them
            // as installed targets.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
        }
        ((MainFragment) main.getSupportFragmentManager().findFragmentByTag("FRAG_MAIN")).show_custom_chooser();
        ListView lista = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        // Of the five registered targets the custom list shows three, with Twitter in row 2.
        assertEquals(3, lista.getAdapter().getCount());
        View riga = lista.getAdapter().getView(2, null, lista);
        assertEquals("Twitter", testo(riga, R.id.label));
        // Passes 2 as both position and id; the resulting SEND intent is addressed to the Twitter
        // package and carries the singleton's artist and song.
        lista.performItemClick(riga, 2, 2);
        invio = avviata(Intent.ACTION_SEND);
        assertEquals("com.twitter.android", invio.getPackage());
        assertTrue(invio.getStringExtra(Intent.EXTRA_TEXT).contains(m().getArtista() + " - " + m().getCanzone()));

        // Once the radio is off, sharing shows a toast and starts no chooser; avviata drains the
        // queue and returns null.
        tocca(R.id.tasto_play_radio);
        assertTrue(artista(PREMI_PLAY));
        idle(500);
        tocca(R.id.btnShare);
        assertEquals("Accendi la radio per condividere il brano in ascolto", ShadowToast.getTextOfLatestToast());
        assertNull(avviata(Intent.ACTION_CHOOSER));
    }

    @Test
    public void notificationAndMediaButtonsStopAndStartRadioThroughSongService() {
        inOnda();
        // While the radio plays, the notification shows pause and hides play; each click swaps
        // which one is visible.
        assertEquals(View.VISIBLE, visibile(R.id.btnPause));
        assertEquals(View.GONE, visibile(R.id.btnPlay));
        notifica().findViewById(R.id.btnPause).performClick();
        assertTrue(artista(PREMI_PLAY));
        assertFalse(m().isPlaying);
        assertEquals(View.VISIBLE, visibile(R.id.btnPlay));
        assertEquals(View.GONE, visibile(R.id.btnPause));

        notifica().findViewById(R.id.btnPlay).performClick();
        assertTrue(artista("Lucio Dalla"));
        assertEquals(View.VISIBLE, visibile(R.id.btnPause));
        // ACTION_DOWN of play/pause delivered as a broadcast toggles the radio off, just as the
        // notification button does.
        tastoMedia(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(artista(PREMI_PLAY));
        assertEquals(View.VISIBLE, visibile(R.id.btnPlay));

        // Next and previous leave a stopped radio stopped.
        trasmetti(new Intent(SongService.NOTIFY_NEXT));
        trasmetti(new Intent(SongService.NOTIFY_PREVIOUS));
        assertFalse(m().isPlaying);
        assertEquals(View.VISIBLE, visibile(R.id.btnPlay));
        // Delete stops SongService and starts MainActivity through an explicit intent, which
        // avviata(null) picks out.
        trasmetti(new Intent(SongService.NOTIFY_DELETE));
        assertEquals(SongService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), avviata(null).getComponent().getClassName());
    }

    @Test
    public void audioFocusLossPausesWhatPlaysAndGainResumesOnlyTheRadio() {
        inOnda();
        // A transient focus loss stops the radio, and a focus gain starts it again.
        main.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(artista(PREMI_PLAY));
        assertFalse(m().isPlaying);
        main.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(artista("Lucio Dalla"));

        // Registers the first bulletin URL so the bulletin button can play it.
        audio(m().indirizzoNotiziari.get(0), 60000);
        tocca(R.id.tasto_play_notiziario);
        assertTrue(idleUntil(() -> m().media.isPlaying(), 5000));
        // A full loss pauses the bulletin. The later gain resumes neither the bulletin nor the
        // radio, because the bulletin tap had already stopped the radio.
        main.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(m().media.isPlaying());
        main.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle(1500);
        assertFalse(m().media.isPlaying() || m().isPlaying);
    }

    /** Il titolo ICY si divide al trattino: artista e brano ripuliti, senza trattino tutto all'artista. */
    @Test
    public void icyTitleSplitsAtDashAndEachTitleIsCounted() {
        String[] visti = new String[2];
        // The listener keeps the last artist and song it receives, so each assertion sees the
        // latest parse.
        m().setRadio(new ModelsSingleton.OnStartRadio() {
            @Override
            public void onStartRadio(String artista, String canzone) {
                visti[0] = artista;
                visti[1] = canzone;
            }

            @Override
            public void onCompletion() {
            }
        });
        // Both sides of the dash are trimmed, spaces included.
        m().playerMetadata("StreamTitle", "  Pino Daniele -  Napule è ");
        assertEquals("Pino Daniele|Napule è", visti[0] + "|" + visti[1]);
        // With no dash, the whole title goes to the artist and the song is empty.
        m().playerMetadata("StreamTitle", "Notiziario delle 9");
        assertEquals("Notiziario delle 9|", visti[0] + "|" + visti[1]);
        // Keys other than StreamTitle leave the artist and song unchanged.
        m().playerMetadata("icy-genre", "Pop - Rock");
        assertEquals("Notiziario delle 9|", m().getArtista() + "|" + m().getCanzone());
        // Only the two StreamTitle calls are counted; icy-genre does not raise the count.
        assertEquals(2, m().checkFirstPlayRadio);
    }

    @Test
    public void radioTapStopsAndStartsOnly700MsLater() {
        inOnda();
        // The first pass stops a playing radio and the second starts it. In each pass, 650 ms
        // after the tap the state is unchanged and after 750 ms it has flipped, so the switch
        // happens between those two times.
        for (boolean acceso : new boolean[] {true, false}) {
            tocca(R.id.tasto_play_radio);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
            assertEquals(acceso, m().isPlaying);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(!acceso, m().isPlaying);
            // Lets the change settle before the next tap.
            idle(1000);
        }
    }

    /** Il riallineamento 3 s dopo il tocco del notiziario lascia accesa la radio toccata dopo. */
    @Test
    public void reconcileAfterBulletinTapKeepsRadioTappedLaterPlaying() {
        inOnda();
        audio(m().indirizzoNotiziari.get(0), 60000);
        tocca(R.id.tasto_play_notiziario);
        // Advances only part of the way, so the radio is tapped while the realignment started by
        // the bulletin tap is still pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        tocca(R.id.tasto_play_radio);
        idle(1000);
        // The realignment must leave the radio tapped later playing, and a further tap must still
        // stop it.
        assertTrue(m().isPlaying);
        tocca(R.id.tasto_play_radio);
        assertTrue(artista(PREMI_PLAY));
    }

    /** L'activity ricreata (es. cambio di lingua) prima che lo stop della radio o l'avvio del notiziario scattino non fa cadere l'app. */
    @Test
    public void radioStopAndBulletinTapSurviveActivityRecreatedBeforeTheyRun() {
        // Each pass starts a fresh app, taps, and recreates the activity before the delayed action
        // runs. idle(300) then lets that action run against the new activity, and the radio must
        // end up off.
        for (int tasto : new int[] {R.id.tasto_play_radio, R.id.tasto_play_notiziario}) {
            inOnda();
            tocca(tasto);
            main.recreate();
            idle(300);
            assertFalse(m().isPlaying);
        }
    }

    /** Copertina: quella di default fino al secondo titolo, poi quella scaricata, che resta a radio spenta. */
    @Test
    public void coverIsDefaultUntilSecondTitleThenDownloadedAndKeptWhenStopped() throws Exception {
        inOnda();
        // A created-from-resource id of -1 means the bitmap does not come from a resource. Being
        // the same object as getThumb_cover shows it is the downloaded cover.
        assertTrue(idleUntil(() -> shadowOf(cover()).getCreatedFromResId() == -1 && cover() == m().getThumb_cover(), 10000));
        Bitmap scaricata = cover();
        tocca(R.id.tasto_play_radio);
        assertTrue(artista(PREMI_PLAY));
        idle(300);
        // Stopping the radio keeps the downloaded cover.
        assertEquals(scaricata, cover());

        // flusso irraggiungibile: l'errore del player azzera il conto dei titoli, la radio resta accesa
        server.stop();
        tocca(R.id.tasto_play_radio);
        assertTrue(idleUntil(() -> m().isPlaying && shadowOf(cover()).getCreatedFromResId() == R.drawable.cover_default, 5000));
        // A new stub server replaces the stopped one, so the next download can succeed.
        server = stubs.StubServer.start(PORT);
        m().playerMetadata("StreamTitle", "Mina - Parole parole");
        idle(300);
        assertEquals(R.drawable.cover_default, shadowOf(cover()).getCreatedFromResId());
        m().playerMetadata("StreamTitle", "Mina - Parole parole");
        assertTrue(idleUntil(() -> shadowOf(cover()).getCreatedFromResId() == -1, 10000));
    }

    /** Cuffie e play/pausa scelgono il comando dal flag di pausa, solo alla pressione; gli altri tasti non fanno nulla. */
    @Test
    public void headsetKeyTogglesFromPausedFlagOnKeyDownOnly() {
        // Starts paused. A key-up of the headset key and a play key, even pressed down, leave the
        // flag unchanged.
        assertTrue(PlayerConstants.SONG_PAUSED);
        tastoMedia(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        tastoMedia(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY);
        assertTrue(PlayerConstants.SONG_PAUSED);
        // A headset key press flips the flag from its current value; a later pause key leaves it
        // alone, and the next headset press flips it back.
        tastoMedia(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(PlayerConstants.SONG_PAUSED);
        tastoMedia(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE);
        assertFalse(PlayerConstants.SONG_PAUSED);
        tastoMedia(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(PlayerConstants.SONG_PAUSED);
    }
}
