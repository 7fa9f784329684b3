/*
 * Keeps one shared instance that caches the app's downloaded content and gallery images, and owns
 * its audio players: an ExoPlayer for the live radio stream and three MediaPlayers for the news
 * bulletin, the weather bulletin and podcasts. Each start method first halts the other sources,
 * and the bulletin and podcast stop methods save the playback position so that starting the same
 * item again resumes it. Radio state changes and stream titles flow from the ExoPlayer listeners
 * into the artist and song fields, then out through the OnStartRadio and RadioStreamingStatus
 * callbacks, which must be registered before playback. context must be set before initExoPlayer or
 * any playback, and clearSingletonObjects releases and rebuilds every player.
 */
package ralvolia.fsnews.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import ralvolia.fsnews.R;
import ralvolia.fsnews.fragments.MainFragment;
import ralvolia.fsnews.fragments.PodcastSubCategorieFragment;
import ralvolia.fsnews.models.CategorieGalleryBean;
import ralvolia.fsnews.models.CategorieNotiziariBean;
import ralvolia.fsnews.models.CategorieNotizieBean;
import ralvolia.fsnews.models.CategoriePodcastBean;
import ralvolia.fsnews.models.ConfigBean;
import ralvolia.fsnews.models.GalleryBean;
import ralvolia.fsnews.models.IntervisteBean;
import ralvolia.fsnews.models.NotiziariBean;
import ralvolia.fsnews.models.NotizieBean;
import ralvolia.fsnews.models.PalinsestoBean;
import ralvolia.fsnews.models.PlayerRadioBean;
import ralvolia.fsnews.models.PodcastBean;
import ralvolia.fsnews.models.Regioni;
import ralvolia.fsnews.models.TopNewsBean;
import ralvolia.fsnews.models.TopTenBean;
import ralvolia.fsnews.service.SongService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Classe che rappresenta l'istanza del singleton
 */

public class ModelsSingleton {


    /**
     * Private, so getInstance() is the only way to obtain an instance.
     */
    private ModelsSingleton() {
    }

    /**
     * Created lazily by getInstance(); null until its first call.
     */
    private static ModelsSingleton istanza = null;
    /**
     * Static and not touched by clearSingletonObjects(), so it survives a reset.
     */
    private static MainFragment istanzaMainFragment;



    // usato dalla sorgente dati dello streaming radio
    private final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    /**
     * getBase_url() from this config prefixes bulletin hrefs and relative podcast paths, so it
     * must be loaded before setBoxNotiziario or such a startPodCast call.
     */
    private ConfigBean config;
    private CategorieNotizieBean catNotizie;
    private CategorieNotiziariBean catNotiziari;
    private CategorieGalleryBean catGallery;
    private List<NotizieBean> notizie;
    private List<NotizieBean> notizieRegionali;
    /**
     * Starts empty and grows only through setNotiziari, which appends.
     */
    private List<NotiziariBean> notiziari = new ArrayList<>();
    private CategoriePodcastBean catPodcast;
    private List<TopTenBean> topTen;
    private PlayerRadioBean playerRadio;
    private List<PalinsestoBean> palinsesto;
    /**
     * Maps a gallery id to its items; setGallery replaces the list already stored under the same
     * id.
     */
    private HashMap<String,List<GalleryBean>> gallery = new HashMap<>();
    private List<IntervisteBean> interviste;
    private List<TopNewsBean> topNews;
    private Handler uiHandler;
    /**
     * News bulletin player; startNotiziario binds it once, stopNotiziario pauses it and saves its
     * position.
     */
    public MediaPlayer media = new MediaPlayer();
    /**
     * Weather bulletin player, under the same bind-once-then-resume rule as the news player.
     */
    public MediaPlayer mediaMeteo = new MediaPlayer();
    /**
     * Podcast player; unlike the bulletin players it is stopped and reset on each stop, so every
     * start binds a source again.
     */
    private MediaPlayer mediaPodcast = new MediaPlayer();
    public HashMap<String,List<Drawable>> imagesGalleryMain = new HashMap<>();
    public HashMap<String,List<Drawable>> imagesGallerySubCategory = new HashMap<>();
    public HashMap<String,List<Drawable>> imagesGalleryGrid = new HashMap<>();
    public HashMap<String,List<PodcastBean>> podcast = new HashMap<>();
    public ArrayList cittaNews = new ArrayList<>();
    public ArrayList positionChecked = new ArrayList<>();
    public String regioneGPS = "";
    public String regioneGPSOld = "";
    /**
     * Radio stream player, null until initExoPlayer runs; startNotiziario calls it directly, so it
     * must exist by then.
     */
    public SimpleExoPlayer multiPlayer;
    public AnimationDrawable frameAnimation;
    public ImageView play;
    public Context context;
    /**
     * Path of the last podcast that reached onPrepared; starting that same path again seeks to
     * lengthPodcast.
     */
    public String podCastOld = "";
    /**
     * Path bound to media; empty means no bulletin is bound yet, which makes startNotiziario set a
     * new data source.
     */
    public String NotiziarioOld = "";
    public String meteoOld = "";
    public String contenutoNotizie = "";
    private String audioInPausa;
    /**
     * Set to "stop" by startRadio, startMeteo and startNotiziario; startPodCast leaves it
     * unchanged.
     */
    public String categoriaOldPodcast = "";
    private Regioni regioniItalia;
    private String cover;
    private String artista;
    private String canzone;
    private Bitmap thumb_cover;
    private OnStartRadio onStartRadio;
    private RadioStreamingStatus radioStreamingStatus;
    /**
     * Posts the delayed clear of startRadio in playerStarted; clearSingletonObjects replaces it.
     */
    private Handler handler = new Handler();
    private Handler handlerError = new Handler();
    private boolean checkHomeFragment;
    /**
     * Saved positions in milliseconds, as returned by MediaPlayer.getCurrentPosition(); zero means
     * play from the beginning.
     */
    private int lengthNotiziario, lengthMeteo, lengthPodcast;
    /**
     * Number of bulletin boxes stored by setBoxNotiziario, which is also where the next one is
     * inserted.
     */
    private int boxIndex;
    private String categoriaPodcastForResume = "";

    public static final String DYNAMIC_LINK = "DYNAMIC_LINK";
    public static final String QRY_PARAM_IDPODCAST = "id";
    public static final String QRY_PARAM_CATEGORY = "category";
    /**
     * A Boolean object, so it stays null until isStartedFromDynamicLink(Boolean) runs;
     * clearSingletonObjects leaves it as is.
     */
    private Boolean           startedFromDynamicLink;
    public boolean            checkPressNotizieRegionali;
    public boolean            checkPressNotizieNazionali;
    public boolean            checkPressTopNews;
    public boolean            checkJsonIniziali;
    public boolean            checkSceltaRegione;
    public boolean            checkLocalizzazione;
    public boolean            checkProvenienzaFullScreen;
    public boolean            firstAccess;
    public boolean            isPlayingPodcast;
    public boolean            isPlayingNotiziario;
    public boolean            isPlayingMeteo;
    public boolean            isPlaying;
    public boolean            isPlayingForResumeAudio;
    public boolean            primoAvvioTablet;
    public boolean            coverChanged;
    public boolean            startNotiziario;
    public boolean            startMeteo;
    /**
     * True while a podcast prepareAsync is pending; cleared on a player error, on a failure in
     * startPodCast, by stopPodCast, and 200 ms after onPrepared.
     */
    public boolean            startPodcast;
    /**
     * True from the moment startRadio prepares the stream until 800 ms after it is ready, or until
     * it stops; while it is true, startRadio does not prepare again.
     */
    public boolean            startRadio;
    public boolean            checkAperturaSharing;
    public boolean            cacheWithProxy;
    /**
     * Counts stream titles received since the radio last started; startRadio, playerException and
     * clearSingletonObjects set it back to 0.
     */
    public int                checkFirstPlayRadio = 0;
    public int                oldPositionPodcast;
    /**
     * Bulletin titles and their full addresses, kept at matching indexes by setBoxNotiziario.
     */
    public List<String>       contenutoNotiziari = new ArrayList<>();
    public List<String>       indirizzoNotiziari = new ArrayList<>();
    public SongService        mService;

    /**
     * Needs context set first. Builds the radio player with an adaptive track selector and
     * attaches its state and metadata listeners. A previous multiPlayer is replaced without being
     * released here, so clearSingletonObjects releases it before calling this.
     */
    public void initExoPlayer() {

        // 1. Create a default TrackSelector
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // This meter is separate from BANDWIDTH_METER, which feeds the data source in startRadio.
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        // 2. Create the player
        multiPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector);


        multiPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // The radio counts as started only at READY with play requested; that clears
                // startRadio after 800 ms and notifies the status listener. Play requested in any
                // other state only logs. Any change while play is not requested, such as after
                // stopRadio, resets the caption through playerStopped. radioStreamingStatus is
                // called without a check, so it must be set before any state change.
                if (playWhenReady && playbackState == com.google.android.exoplayer2.Player.STATE_READY) {
                    playerStarted();
                    radioStreamingStatus.playerStarted();
                } else if (playWhenReady) {
                    Log.d("EXOonPlayerStateChanged","in attesa di nuovo statechanged");
                } else {
                    playerStopped(0);
                    radioStreamingStatus.playerStopped();
                }

                // Logging only; it runs after the branch above for every state.
                switch (playbackState) {
                    case com.google.android.exoplayer2.Player.STATE_IDLE:
                        Log.d("EXOonPlayerStateChanged","STATE_IDLE");
                        break;
                    case com.google.android.exoplayer2.Player.STATE_BUFFERING:
                        Log.d("EXOonPlayerStateChanged","STATE_BUFFERING");
                        break;
                    case com.google.android.exoplayer2.Player.STATE_READY:
                        Log.d("EXOonPlayerStateChanged","STATE_READY");
                        break;
                    case com.google.android.exoplayer2.Player.STATE_ENDED:
                        Log.d("EXOonPlayerStateChanged","STATE_ENDED");
                        break;

                }

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // The cause is passed on; playerException republishes the current caption and
                // resets the title count.
                playerException(error.getCause());
            }
        });



        //check per recuperare eventuali info
        multiPlayer.addMetadataOutput(new MetadataOutput() {
            @Override
            public void onMetadata(Metadata metadata) {
                // Each entry is cast to IcyInfo; an entry of another type throws
                // ClassCastException, which is caught and logged. A null title fails in
                // playerMetadata's split and lands in the same catch.
                int lenght = metadata.length();

                for (int i=0 ; i<lenght; i++) {
                    Metadata.Entry entry;
                    IcyInfo info;
                    try {
                        entry = metadata.get(i);
                        info = (IcyInfo)entry;
                        playerMetadata("StreamTitle",info.title);
                        Log.d("metadata","Title: " + info.title + "all: " + info.toString() + " ");
                    }
                    catch(Exception e) {
                        Log.d("metadata","Some other sort of metadata: " + metadata);
                    }
                }
            }
        });

    }

    /**
     * Returns null until the setter below has run.
     */
    public Boolean isStartedFromDynamicLink() {
        return startedFromDynamicLink;
    }

    public void isStartedFromDynamicLink(final Boolean startedFromDynamicLink) {
        this.startedFromDynamicLink = startedFromDynamicLink;
    }

    /**
     * Creates the instance on its first call. Construction runs the field initializers, which
     * create MediaPlayers and call new Handler(). That needs a Looper on the calling thread, so
     * the first call must come from such a thread, such as the main thread.
     */
    public static ModelsSingleton getInstance(){
        if (istanza == null){
            istanza = new ModelsSingleton();
        }
        return istanza;
    }

    /**
     * Registers the caption listener. Player callbacks and the stop methods call it without a null
     * check, so it must be set before playback starts.
     */
    public void setRadio(OnStartRadio interfaccia) {
        onStartRadio = interfaccia;
    }
    /**
     * Registers the listener told when the radio becomes ready to play and when play is switched
     * off.
     */
    public void setRadioStreamingStatus(RadioStreamingStatus status) {
        radioStreamingStatus = status;
    }

    public ConfigBean getConfig() {
        return config;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public List<NotizieBean> getNotizie() {
        return notizie;
    }

    public void setNotizie(List<NotizieBean> notizie) {
        this.notizie = notizie;
    }

    public List<NotiziariBean> getNotiziari() {
        return notiziari;
    }
    /**
     * Appends rather than replaces; only clearSingletonObjects empties the list, by swapping in a
     * new one.
     */
    public void setNotiziari(NotiziariBean notiziari) {
        this.notiziari.add(notiziari);
    }

    public CategorieNotizieBean getCatNotizie() {
        return catNotizie;
    }

    public void setCatNotizie(CategorieNotizieBean catNotizie) {
        this.catNotizie = catNotizie;
    }

    public CategorieNotiziariBean getCatNotiziari() {
        return catNotiziari;
    }

    public void setCatNotiziari(CategorieNotiziariBean catNotiziari) {
        this.catNotiziari = catNotiziari;
    }

    public CategoriePodcastBean getCatPodcast() {
        return catPodcast;
    }

    public void setCatPodcast(CategoriePodcastBean catPodcast) {
        this.catPodcast = catPodcast;
    }

    public List<TopTenBean> getTopTen() {
        return topTen;
    }

    public void setTopTen(List<TopTenBean> topTen) {
        this.topTen = topTen;
    }

    public PlayerRadioBean getPlayerRadio() {
        return playerRadio;
    }

    public void setPlayerRadio(PlayerRadioBean playerRadio) {
        this.playerRadio = playerRadio;
    }

    public List<PalinsestoBean> getPalinsesto() {
        return palinsesto;
    }

    public void setPalinsesto(List<PalinsestoBean> palinsesto) {
        this.palinsesto = palinsesto;
    }

    public HashMap<String,List<GalleryBean>> getGallery() {
        return gallery;
    }

    /**
     * Stores the list for one gallery id, replacing any list already there; the two image setters
     * below work the same way.
     */
    public void setGallery(String idGallery,List<GalleryBean> gallery) {
        this.gallery.put(idGallery,gallery);
    }

    public HashMap<String, List<Drawable>> getImagesGalleryMain() {
        return imagesGalleryMain;
    }

    public void setImagesGalleryMain(String idGallery,List<Drawable> gallery) {
        this.imagesGalleryMain.put(idGallery,gallery);
    }

    public HashMap<String, List<Drawable>> getImagesGallerySubCategory() {
        return imagesGallerySubCategory;
    }

    public void setImagesGallerySubCategory(String idGallery,List<Drawable> gallery) {
        this.imagesGallerySubCategory.put(idGallery,gallery);
    }

    public List<IntervisteBean> getInterviste() {
        return interviste;
    }

    public void setInterviste(List<IntervisteBean> interviste) {
        this.interviste = interviste;
    }

    public List<TopNewsBean> getTopNews() {
        return topNews;
    }

    public void setTopNews(List<TopNewsBean> topNews) {
        this.topNews = topNews;
    }

    public MediaPlayer getMedia() {
        return media;
    }
    public void setMedia(MediaPlayer media) {
        this.media = media;
    }

    /**
     * Reads through getInstance(), which returns this same object once the instance exists.
     */
    public SimpleExoPlayer getMultiPlayer() {
        return ModelsSingleton.getInstance().multiPlayer;
    }
    public void setMultiPlayer(SimpleExoPlayer mPlayer) {
        this.multiPlayer = mPlayer;
    }

    public boolean getCheckHomeFragment() {
        return checkHomeFragment;
    }

    public void setCheckHomeFragment(boolean checkHomeFragment) {
        this.checkHomeFragment = checkHomeFragment;
    }

    public CategorieGalleryBean getCatGallery() {
        return catGallery;
    }

    public void setCatGallery(CategorieGalleryBean catGallery) {
        this.catGallery = catGallery;
    }

    public String getArtista() {
        return artista;
    }

    public void setArtista(String artistaRadio) {
        this.artista = artistaRadio;
    }

    public String getCanzone() {
        return canzone;
    }

    public void setCanzone(String canzoneRadio) {
        this.canzone = canzoneRadio;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String coverRadio) {
        this.cover = coverRadio;
    }

    public static MainFragment getIstanzaMainFragment() {
        return istanzaMainFragment;
    }

    public static void setIstanzaMainFragment(MainFragment istanza) {
        istanzaMainFragment = istanza;
    }

    public List<NotizieBean> getNotizieRegionali() {
        return notizieRegionali;
    }

    public void setNotizieRegionali(List<NotizieBean> notizieRegionali) {
        this.notizieRegionali = notizieRegionali;
    }

    public Bitmap getThumb_cover() {
        return thumb_cover;
    }

    public void setThumb_cover(Bitmap thumb_cover) {
        this.thumb_cover = thumb_cover;
    }

    public Regioni getRegioniItalia() {
        return regioniItalia;
    }

    public void setRegioniItalia(Regioni regioniItalia) {
        this.regioniItalia = regioniItalia;
    }

    public String getAudioInPausa() {
        return audioInPausa;
    }

    public void setAudioInPausa(String audioInPausa) {
        this.audioInPausa = audioInPausa;
    }

    public String getCategoriaPodcastForResume() {
        return categoriaPodcastForResume;
    }

    public void setCategoriaPodcastForResume(String categoriaPodcastForResume) {
        this.categoriaPodcastForResume = categoriaPodcastForResume;
    }

    /**
     * Interfaccia che pubblica i dati relativi ad artista e canzone durante la radiofonione
     */
    public interface OnStartRadio {
        /**
         * Receives the caption to show: the stream's artist and song, the fallback strings from
         * playerStopped, or the last values again after a bulletin stops.
         */
        void onStartRadio(String artistaRadio, String canzoneRadio);
        /**
         * Called by the completion listeners of the news and weather players.
         */
        void onCompletion();
    }

    /**
     * Fed by the ExoPlayer state listener: playerStarted at READY with play requested,
     * playerStopped whenever play is not requested.
     */
    public interface RadioStreamingStatus {
        void playerStarted();
        void playerStopped();
    }

    /**
     * PLAYER
     */

    public void playerAudioTrackCreated(AudioTrack audioTrack) {
    }

    public void playerPCMFeedBuffer(boolean isPlaying, int audioSessionId, int bufferSizeInBytes) {

    }

    /**
     * Clears startRadio 800 ms after the stream becomes ready, so startRadio calls within that
     * window do not prepare the stream again.
     */
    public void playerStarted() {
        handler.postDelayed(new Runnable() {
            public void run() {
                startRadio = false;
            }
        }, 800);

    }

    /**
     * Swaps the caption for the fallback resource strings and publishes them, so context and
     * onStartRadio must be set. It clears startRadio at once, so the next startRadio prepares the
     * stream again.
     */
    public void playerStopped(int reason) {

        getInstance().setArtista(context.getResources().getString(R.string.didascalia_artista_torna_alla_radio));
        getInstance().setCanzone(context.getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
        ModelsSingleton.getInstance().onStartRadio.onStartRadio(getInstance().getArtista(), getInstance().getCanzone());
        startRadio = false;
    }

    /**
     * Republishes the caption as it stands and resets the title counter; the player itself is not
     * touched.
     */
    public void playerException(Throwable error) {
        ModelsSingleton.getInstance().onStartRadio.onStartRadio(getInstance().getArtista(),getInstance().getCanzone());
        getInstance().checkFirstPlayRadio = 0;
    }

    /**
     * Only StreamTitle changes the caption; icy-genre passes the outer test but not the inner one,
     * so it does nothing. The title is split on '-': "Artist - Song" gives artist "Artist" and
     * song "Song", while "A - B - C" keeps only "A" and "B".
     */
    public void playerMetadata(String key, String value) {
        if ("StreamTitle".equals(key) || "icy-genre".equals(key)) {
            if ("StreamTitle".equals(key)) {
                String[] parts = value.split("-");

                try {
                    // The counter goes up before the parts are read, so titles without a dash are
                    // counted too.
                    getInstance().checkFirstPlayRadio++;
                    getInstance().setArtista(parts[0].trim());
                    getInstance().setCanzone(parts[1].trim());
                    ModelsSingleton.getInstance().onStartRadio.onStartRadio(getInstance().getArtista(), getInstance().getCanzone());
                } catch (Exception e) {
                    getInstance().setArtista(parts[0].trim());
                    getInstance().setCanzone("");
                    ModelsSingleton.getInstance().onStartRadio.onStartRadio(getInstance().getArtista(), getInstance().getCanzone());
                }

            }

        }

    }




// fine gestione player



    /**
     * Metodi per gestire le operazioni con l'audio
     */
    public void startRadio() {
        categoriaOldPodcast = "stop";
        // A new stream starts the title count again.
        checkFirstPlayRadio = 0;
        // Set before the other sources stop, so stopNotiziario and stopMeteo see the radio as
        // playing and skip republishing the old caption.
        isPlaying = true;
        if (ModelsSingleton.getInstance().media != null) {
            ModelsSingleton.getInstance().stopNotiziario();
        }
        // Stopping the podcast saves its position in lengthPodcast and resets the player; the
        // podcast card adapter is stopped too when it exists.
        if (ModelsSingleton.getInstance().mediaPodcast != null){
            ModelsSingleton.getInstance().stopPodCast();
            if (PodcastSubCategorieFragment.cardadapt != null){
                PodcastSubCategorieFragment.cardadapt.stop();
            }
        }
        if (ModelsSingleton.getInstance().mediaMeteo != null) {
            ModelsSingleton.getInstance().stopMeteo();
        }
        try {
            // A missing playerRadio throws here, and a null href takes the else branch; both paths
            // end in stopRadio.
            if (ModelsSingleton.getInstance().getPlayerRadio().getHref() != null){
                String url = ModelsSingleton.getInstance().getPlayerRadio().getHref();

                // While a start is still in progress (startRadio true), the stream is not prepared
                // again, so a repeated call does not restart it.
                if(!ModelsSingleton.getInstance().startRadio) {
                    // The user agent is derived from this class's simple name, and BANDWIDTH_METER
                    // is passed as the data source's transfer listener.
                    DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, getClass().getSimpleName()), BANDWIDTH_METER);
                    ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).setExtractorsFactory(new DefaultExtractorsFactory()).createMediaSource(Uri.parse(url));
                    ModelsSingleton.getInstance().multiPlayer.prepare(mediaSource);
                    // Playback begins when the source reaches READY, which the state listener
                    // turns into playerStarted.
                    ModelsSingleton.getInstance().multiPlayer.setPlayWhenReady(true);

                    ModelsSingleton.getInstance().startRadio = true;

                }
            } else {
                ModelsSingleton.getInstance().stopRadio();
            }
        } catch (Exception e) {
            ModelsSingleton.getInstance().stopRadio();
        }
    }

    /**
     * Plays the weather bulletin at path after halting radio, podcast and news; stopNotiziario
     * saves the news position. When setting the data source fails, a toast is shown and meteoOld
     * stays empty, so the next call tries to bind again.
     */
    public void startMeteo(String path, final Activity activity) {
        categoriaOldPodcast = "stop";
        isPlayingMeteo = true;
        ModelsSingleton.getInstance().stopRadio();
        ModelsSingleton.getInstance().stopPodCast();
        ModelsSingleton.getInstance().stopNotiziario();
        // The data source is set only while meteoOld is empty. Once it holds a path, later calls
        // resume the same player from lengthMeteo and ignore path, until meteoOld is emptied again
        // (by clearSingletonObjects() or by a tap in MainFragment).
        if (ModelsSingleton.getInstance().meteoOld.equals("")) {
            try {
                mediaMeteo.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaMeteo.setDataSource(activity,Uri.parse(path));
                mediaMeteo.prepareAsync();
                // At the end the saved position returns to 0, so the next start plays from the
                // beginning, and the caption listener is told.
                ModelsSingleton.getInstance().mediaMeteo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ModelsSingleton.getInstance().onStartRadio.onCompletion();
                        ModelsSingleton.getInstance().lengthMeteo = 0;
                        ModelsSingleton.getInstance().isPlayingMeteo = false;
                    }

                });
                // prepareAsync returns at once; playback starts here when preparation finishes.
                mediaMeteo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity,"Impossibile recuperare il contenuto",Toast.LENGTH_SHORT).show();
                return;
            }
            // Runs only once the data source is set, so the next call takes the resume branch.
            ModelsSingleton.getInstance().lengthMeteo = 0;
            ModelsSingleton.getInstance().meteoOld = path;
        } else {
            if (ModelsSingleton.getInstance().mediaMeteo != null) {
                try {
                    // Resumes from the position saved by stopMeteo, which is 0 after completion or
                    // resetMeteo; only IllegalStateException is caught, and it is just logged.
                    ModelsSingleton.getInstance().mediaMeteo.seekTo(ModelsSingleton.getInstance().lengthMeteo);
                    ModelsSingleton.getInstance().mediaMeteo.start();

                } catch (IllegalStateException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    /**
     * Plays the news bulletin at path after halting radio, podcast and weather. The ExoPlayer is
     * also paused directly, so multiPlayer must exist.
     */
    public void startNotiziario(String path, final Activity activity) {
        categoriaOldPodcast = "stop";
        isPlayingNotiziario = true;
        ModelsSingleton.getInstance().stopRadio();
        ModelsSingleton.getInstance().stopPodCast();
        ModelsSingleton.getInstance().stopMeteo();
        ModelsSingleton.getInstance().multiPlayer.setPlayWhenReady(false);
        // Same rule as the weather bulletin: the first path is bound once, and later calls resume
        // it from lengthNotiziario; a source that failed to set is not kept.
        if (ModelsSingleton.getInstance().NotiziarioOld.equals("")) {
            try {
                media.setAudioStreamType(AudioManager.STREAM_MUSIC);
                media.setDataSource(activity,Uri.parse(path));
                media.prepareAsync();
                // At the end lengthNotiziario returns to 0, so the next start plays the bulletin
                // from the beginning.
                ModelsSingleton.getInstance().media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        ModelsSingleton.getInstance().onStartRadio.onCompletion();
                        ModelsSingleton.getInstance().lengthNotiziario = 0;
                        ModelsSingleton.getInstance().isPlayingNotiziario = false;
                    }

                });
                media.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity,"Impossibile recuperare il contenuto",Toast.LENGTH_SHORT).show();
                return;
            }
            ModelsSingleton.getInstance().lengthNotiziario = 0;
            ModelsSingleton.getInstance().NotiziarioOld = path;
        } else {
            if (ModelsSingleton.getInstance().media != null){
                try {
                    // Resumes from the position stopNotiziario saved.
                    ModelsSingleton.getInstance().media.seekTo(ModelsSingleton.getInstance().lengthNotiziario);
                    ModelsSingleton.getInstance().media.start();

                } catch (IllegalStateException e) {
                    e.printStackTrace();

                }
            }
        }
        ModelsSingleton.getInstance().setMedia(media);

    }

    /**
     * Plays the podcast at path. Unlike the bulletin starts, it resets news and weather, so their
     * saved positions return to 0. A space becomes %20, and a path not starting with http gets the
     * config base_url in front: "audio/ep 1.mp3" becomes base_url + "audio/ep%201.mp3".
     */
    public void startPodCast(final String path, final Activity activity){
        isPlayingPodcast = true;
        ModelsSingleton.getInstance().stopRadio();
        ModelsSingleton.getInstance().resetNotiziario();
        ModelsSingleton.getInstance().stopMeteo();
        ModelsSingleton.getInstance().resetMeteo();
        if (mediaPodcast == null){
            mediaPodcast = new MediaPlayer();
        }
        String url = "";
        try {
            url = path.replace(" ","%20");
            if(!url.startsWith("http")) {
                url = getInstance().getConfig().getBase_url() + url;
            }
            mediaPodcast.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // MediaPlayer accepts a data source only in its idle state, such as after
            // stopPodCast's reset() or when freshly created; in any other state it throws, and the
            // catch shows the toast and clears startPodcast.
            mediaPodcast.setDataSource(activity,Uri.parse(url));
            // prepareAsync runs only when no preparation is pending.
            if(!startPodcast) {
                mediaPodcast.prepareAsync();
                startPodcast = true;
            }
            // Clears the pending flag so a later start can prepare again; returning false leaves
            // the error marked as not handled.
            mediaPodcast.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    startPodcast = false;
                    Log.d("ERRORE PODCAST","ERRORE");
                    return false;
                }
            });
            mediaPodcast.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // riprende dalla posizione salvata se e' lo stesso podcast
                    if (ModelsSingleton.getInstance().podCastOld.equals(path)){
                        // lengthPodcast is the position stopPodCast saved before its reset, so
                        // stopping and then starting the same path resumes there.
                        mp.seekTo(lengthPodcast);
                    }
                    // Recorded only after a successful prepare, so a failed start does not change
                    // which podcast resumes.
                    ModelsSingleton.getInstance().podCastOld = path;
                    mp.start();

                    Handler mDelayHandler = new Handler();
                    long delay = 200;
                    mDelayHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startPodcast = false;
                        }
                    }, delay);

                    Handler mDelayHandler2 = new Handler();
                    long delay2 = 200;
                    mDelayHandler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startPodcast = false;
                        }
                    }, delay2);

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity,"Impossibile recuperare il contenuto",Toast.LENGTH_SHORT).show();
            startPodcast = false;
        }
    }

    /**
     * isPlaying is cleared first. When play was requested, switching it off fires the state
     * listener, which runs playerStopped and RadioStreamingStatus.playerStopped.
     */
    public void stopRadio(){
        ModelsSingleton.getInstance().isPlaying = false;
        if(ModelsSingleton.getInstance().multiPlayer != null) {
            ModelsSingleton.getInstance().multiPlayer.setPlayWhenReady(false);
        }
    }

    /*Mette in pausa il meteo e azzera la posizione*/
    private void resetMeteo(){
        // Unlike stopMeteo, this zeroes the position instead of saving it and does not republish
        // the caption.
        isPlayingMeteo = false;
        if (mediaMeteo != null){
            try {
                mediaMeteo.pause();
                lengthMeteo = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses and saves the position for the resume branch of startMeteo, and republishes the
     * current caption while the radio is not playing. An exception from pause() skips both the
     * save and the caption update.
     */
    public void stopMeteo(){
        isPlayingMeteo = false;
        if (mediaMeteo != null){
            try {
                mediaMeteo.pause();
                lengthMeteo = mediaMeteo.getCurrentPosition();
                if(!getInstance().isPlaying) {
                    ModelsSingleton.getInstance().onStartRadio.onStartRadio(getInstance().getArtista(),getInstance().getCanzone());
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /*Mette in pausa il notiziario e azzera la posizione*/
    private void resetNotiziario(){
        isPlayingNotiziario = false;
        if (media != null){
            try {
                media.pause();
                lengthNotiziario = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as stopMeteo, for the news player: lengthNotiziario lets startNotiziario's resume
     * branch continue from there.
     */
    public void stopNotiziario(){
        isPlayingNotiziario = false;
        if (media != null){
            try {
                media.pause();
                lengthNotiziario = media.getCurrentPosition();
                if(!getInstance().isPlaying) {
                    ModelsSingleton.getInstance().onStartRadio.onStartRadio(getInstance().getArtista(),getInstance().getCanzone());
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    public void stopPodCast(){
        isPlayingPodcast = false;
        if (mediaPodcast != null){
            try {
                // The position is read before stop() and reset(); reset() returns the player to
                // idle so the next startPodCast can set a new data source.
                lengthPodcast = mediaPodcast.getCurrentPosition();
                mediaPodcast.stop();
                mediaPodcast.reset();
                startPodcast = false;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Same effect as stopPodCast: the player is reset, and a later start of the same path resumes
     * from the saved position in onPrepared.
     */
    public void pausePodCast(){
        isPlayingPodcast = false;

            stopPodCast();

    }

    /**
     * Each call appends a blank to both lists, then inserts at boxIndex. After calls with titles
     * T1 and T2, contenutoNotiziari is [T1, T2, "", ""]: the first boxIndex entries are the boxes
     * and the blanks follow. indirizzoNotiziari follows the same layout with base_url + href.
     */
    public void setBoxNotiziario(NotiziariBean boxNotiziario){
        contenutoNotiziari.add("");
        indirizzoNotiziari.add("");
        contenutoNotiziari.add(boxIndex,contenutoNotiziari.get(boxIndex) + boxNotiziario.getTitolo());
        // Reads config's base_url for each box, so config must be loaded first.
        indirizzoNotiziari.add(boxIndex,indirizzoNotiziari.get(boxIndex) + (getInstance().getConfig().getBase_url() + boxNotiziario.getHref()));
        boxIndex++;
    }

    /**
     * Rebuilds the ticker from scratch. Each item adds its publish date, two spaces, its title,
     * four tabs and a space; an empty list leaves an empty string.
     */
    public void setTicker(List<TopNewsBean> topNewsList){
        contenutoNotizie = "";
        for (TopNewsBean topNews : topNewsList){
            getInstance().contenutoNotizie += ( topNews.getPublishDate() + "  " + topNews.getTitolo() + "\t\t\t\t ");
        }
    }

    /**
     * Must run where context is set and where a Handler can be created, because it calls
     * initExoPlayer() and new Handler(). The old players are released, then replaced. Fields
     * not listed here, such as startedFromDynamicLink, audioInPausa, lengthMeteo, handlerError and
     * the static main fragment, keep their values.
     */
    public void clearSingletonObjects() {

        config = null;
        catNotizie = null;
        catNotiziari = null;
        catGallery = null;
        notizie = null;
        notizieRegionali = null;
        // notiziari and gallery get new containers, while contenutoNotiziari and
        // indirizzoNotiziari are cleared in place, so references held elsewhere to those two lists
        // see them empty.
        notiziari = new ArrayList<>();
        catPodcast = null;
        topTen = null;
        playerRadio = null;
        palinsesto = null;
        gallery = new HashMap<>();
        interviste = null;
        topNews = null;
        // Released first, so none of them keeps playing once nothing can reach it.
        media.release();
        mediaPodcast.release();
        mediaMeteo.release();
        if (multiPlayer != null)
            multiPlayer.release();
        media = new MediaPlayer();
        mediaPodcast = new MediaPlayer();
        mediaMeteo = new MediaPlayer();
        // Builds a new ExoPlayer with the current context, replacing the one just released.
        initExoPlayer();
        checkHomeFragment = false;
        artista = null;
        canzone = null;
        cover = null;
        isPlaying = false;
        isPlayingNotiziario = false;
        isPlayingMeteo = false;
        uiHandler = null;
        checkPressNotizieRegionali = false;
        checkPressNotizieNazionali = false;
        checkPressTopNews = false;
        checkJsonIniziali = false;
        cittaNews = new ArrayList<>();
        positionChecked = new ArrayList<>();
        checkSceltaRegione = false;
        regioneGPS = "";
        thumb_cover = null;
        imagesGalleryMain = new HashMap<>();
        imagesGallerySubCategory = new HashMap<>();
        imagesGalleryGrid = new HashMap<>();
        checkProvenienzaFullScreen = false;
        firstAccess = false;
        isPlayingPodcast = false;
        oldPositionPodcast = 0;
        podcast = new HashMap<>();
        regioniItalia = null;
        regioneGPSOld = "";
        checkLocalizzazione = false;
        lengthNotiziario = 0;
        lengthPodcast = 0;
        podCastOld = "";
        NotiziarioOld = "";
        meteoOld = "";
        primoAvvioTablet = false;
        checkFirstPlayRadio = 0;
        categoriaPodcastForResume = "";
        coverChanged = false;
        startNotiziario = false;
        startPodcast = false;
        startRadio = false;
        // A new handler; delayed clears already posted on the old one still run.
        handler = new Handler();
        contenutoNotiziari.clear();
        indirizzoNotiziari.clear();
        contenutoNotizie = "";
        play = null;
        frameAnimation = null;
        isPlayingForResumeAudio = false;
        categoriaOldPodcast = "";
        cacheWithProxy = false;
        checkAperturaSharing = false;
        mService = null;
        // setBoxNotiziario reads the entry at boxIndex, so the index must return to 0 together
        // with the emptied lists.
        boxIndex = 0;
    }


    /******************************************AUXILIARY METHODS*************************************/

    private class DownloadImageTask extends AsyncTask<String,Void,Bitmap> {

        /**
         * Runs off the UI thread. The current time in milliseconds is appended as an id query, so
         * successive requests get a different URL. A caught URI, URL or IO failure returns null,
         * and IO errors are not logged.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            URL url = null;
            try {
                url = new URL(params[0] + "?id=" + System.currentTimeMillis());
                HttpGet request = new HttpGet(url.toURI());
                HttpClient httpclient = new DefaultHttpClient();
                org.apache.http.HttpResponse response = httpclient.execute(request);
                HttpEntity entity = response.getEntity();
                BufferedHttpEntity bufferedEntity = new BufferedHttpEntity(entity);
                return BitmapFactory.decodeStream(bufferedEntity.getContent());
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }

            return null;

        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread; the stored cover ends up as the decoded bitmap, or null when
            // the download failed.
            ModelsSingleton.getInstance().setThumb_cover(null);
            ModelsSingleton.getInstance().setThumb_cover(result);
        }
    }
}
