/*
 * Runs the home screen of a radio and news app. It shows the current artist, title and cover, and
 * starts or stops three audio sources: a live radio stream, a news bulletin and a weather
 * bulletin. All playback flags, players, cover bitmap and texts live in the shared
 * ModelsSingleton, which this fragment reads and writes on every tap and callback. A tap checks
 * connectivity, stops the other sources, starts the chosen one after a short delay, and for
 * bulletins posts a 3-second check that realigns buttons and flags. onStartRadio pushes new track
 * text to the views, MainActivity and the bound SongService, then refreshes the cover, downloading
 * it while the radio plays.
 */
package ralvolia.fsnews.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import ralvolia.fsnews.R;
import ralvolia.fsnews.activities.MainActivity;
import ralvolia.fsnews.service.SongService;
import ralvolia.fsnews.utils.ModelsSingleton;
import ralvolia.fsnews.utils.UtilFunctions;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The host activity must implement OnChangeToolBar and OnLoadTicker, and the callbacks also cast
 * it to MainActivity. The fragment serves as the singleton's OnStartRadio listener and as the one
 * click listener for every button, telling buttons apart by view id in onClick.
 */
public class MainFragment extends AbsFragment implements ModelsSingleton.OnStartRadio, View.OnClickListener {

    /**
     * Artist and title views. Click handlers, the streaming callbacks and onStartRadio all write
     * them, and several checks compare nomeArtista's text against the artist placeholder string to
     * tell "no track" from a real track.
     */
    public TextView nomeArtista, titoloCanzone;
    private FragmentManager fragmentManager;
    public ImageView cover;
    private View rootView;
    private ImageView play,playNotiziario, btnPlayMeteo;
    private TextView boxNotiziario, tvNotizieRegionali, tvNotizieNazionali, tvTopNews;
    /**
     * Bulletin and weather stream addresses, filled from indirizzoNotiziari (index 0 and index 1)
     * in init or by the carousel in initCache. While either is null or empty, a tap on its button
     * stops the other sources but starts nothing.
     */
    private String urlNotizario, urlMeteo;
    /**
     * Kept from onCreateView because AppAdapter inflates its rows through
     * getLayoutInflater(savedInstanceState).
     */
    private Bundle savedInstanceState;
    private OnChangeToolBar onChangeToolBar;
    private OnLoadTicker onLoadTicker;
    private Handler uiHandler;
    private LinearLayout loPlayerTicker;
    /**
     * Bound to the main looper. It drives the three-second bulletin carousel that initCache starts
     * and reposts.
     */
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * count is the carousel position used by initCache, and maxCount is the limit at which count
     * wraps back to 0.
     */
    private int maxCount = 0, count = 0;
    /**
     * Built with no looper argument, so it runs on the thread that created the fragment. It runs
     * the 700 ms radio start and stop, and onStartRadio posts its view updates through it.
     */
    private Handler handler = new Handler();
    /**
     * Delays the cover refresh in onStartRadio by 200 ms.
     */
    private Handler playHandler = new Handler();
    private Handler handlerChekMultitapRadio = new Handler();
    /**
     * Carries the 3-second state check posted after a bulletin or weather tap. onPause clears
     * pending messages with code 0 on it.
     */
    private Handler handlerChekMultitapNotiziario = new Handler();
    private ImageButton btnShare;
    /**
     * Reused by show_custom_chooser as the query intent when it asks the PackageManager which
     * activities accept plain-text ACTION_SEND.
     */
    private Intent shareIntent = new Intent();
    private AppAdapter adapter = null;
    /**
     * Read from the "DYNAMIC_LINK" argument. When it is present, init binds SongService on first
     * access instead of pressing play.
     */
    Uri dynamicLink = null;


    /**
     * The service is unbound only when a bind has connected and the fragment still has its
     * activity, also when it was removed or the service disconnected. Unbinding a connection that
     * was never bound would throw.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        FragmentActivity activity = getActivity();
        if (mBound && activity != null) {
            activity.unbindService(mConnection);
        }
    }

    /**
     * A fragment built here carries no arguments, so dynamicLink stays null and the first-access
     * path in init presses play.
     */
    public static MainFragment newInstance() {
        return new MainFragment();
    }

    /**
     * Both onAttach overloads make the same two casts. When the framework calls both, the second
     * pass assigns the same references again. A host that lacks either interface fails here with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onChangeToolBar = (OnChangeToolBar) activity;

            onLoadTicker = (OnLoadTicker) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnChangeToolBar or OnStartRadio");
        }
    }

    /**
     * The Context overload makes the same casts as the Activity one, so the callbacks are set
     * whichever overload the framework calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            onChangeToolBar = (OnChangeToolBar) context;

            onLoadTicker = (OnLoadTicker) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnChangeToolBar or OnStartRadio");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false. The fragment manager attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);
        Bundle args = getArguments();
        if (args != null) {
            dynamicLink = args.getParcelable("DYNAMIC_LINK");
        }
        this.savedInstanceState = savedInstanceState;
        // Registers this fragment with the singleton as its OnStartRadio listener, so onStartRadio
        // and onCompletion reach these views. This has to happen before init, because init may
        // press play.
        ModelsSingleton.getInstance().setRadio(this);
        uiHandler = new Handler();
        // The SDK is initialised with the activity before show_custom_chooser can build a
        // ShareDialog.
        FacebookSdk.sdkInitialize(getActivity());

        nomeArtista = (TextView) rootView.findViewById(R.id.nomeArtista);
        titoloCanzone = (TextView) rootView.findViewById(R.id.titoloCanzone);
        cover = (ImageView) rootView.findViewById(R.id.sfondo_player);
        play = (ImageView) rootView.findViewById(R.id.tasto_play_radio);
        playNotiziario = (ImageView) rootView.findViewById(R.id.tasto_play_notiziario);
        btnPlayMeteo = rootView.findViewById(R.id.tasto_play_meteo);
        boxNotiziario = (TextView) rootView.findViewById(R.id.boxNotiziari);
        tvNotizieRegionali = (TextView) rootView.findViewById(R.id.txtNotizieRegionali);
        tvNotizieNazionali = (TextView) rootView.findViewById(R.id.txtNotizieNazionali);
        tvTopNews = (TextView) rootView.findViewById(R.id.txtTopNews);
        // Looked up in the activity layout, not in rootView. A news tap makes it visible, and
        // onResume hides it again when this screen returns.
        loPlayerTicker = getActivity().findViewById(R.id.loPlayerTicker);
        btnShare = (ImageButton) rootView.findViewById(R.id.btnShare);

        //SETTING LISTENER
        tvNotizieRegionali.setOnClickListener(this);
        tvNotizieNazionali.setOnClickListener(this);
        tvTopNews.setOnClickListener(this);
        btnShare.setOnClickListener(this);

        //se riapre l'app mentre sta suonando
        if (ModelsSingleton.getInstance().isPlaying)
            btnShare.setAlpha(1f);
        else {
            // Alpha 1 marks sharing as available and 0.2 dims the button. The alpha is only a
            // visual cue: the share handler decides from the title text, not from the alpha.
            btnShare.setAlpha(0.2f);
        }
        // Restores the stop icons when the view is rebuilt while a bulletin or the weather is
        // still playing, because the layout starts with play icons.
        if (ModelsSingleton.getInstance().isPlayingNotiziario)
            playNotiziario.setImageResource(R.drawable.icona_stop_notiziari);

        if (ModelsSingleton.getInstance().isPlayingMeteo)
            btnPlayMeteo.setImageResource(R.drawable.icona_stop_notiziari);

        // The player is created once and then kept in the singleton, so a rebuilt view reuses the
        // running player instead of making a second one.
        if(ModelsSingleton.getInstance().multiPlayer == null)
            ModelsSingleton.getInstance().initExoPlayer();



        // Cover restore. If a cover is stored and the radio plays, checkFirstPlayRadio above 1
        // shows the stored bitmap (for example 2 with isPlaying true), and 1 or less swaps in the
        // default. A playing bulletin gets the bulletin cover. Any other state keeps the stored
        // bitmap.
        if (ModelsSingleton.getInstance().getThumb_cover() != null) {
            if (ModelsSingleton.getInstance().isPlaying) {
                if (ModelsSingleton.getInstance().checkFirstPlayRadio > 1) {
                    cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                } else {
                        ModelsSingleton.getInstance().setThumb_cover(
                                BitmapFactory.decodeResource(getActivity().getResources(),
                                        R.drawable.cover_default));
                        cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());

                }
            }
            else if (ModelsSingleton.getInstance().isPlayingNotiziario) {
                ModelsSingleton.getInstance().setThumb_cover(
                        BitmapFactory.decodeResource(getActivity().getResources(),
                                R.drawable.cover_notiziario));
                cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
            } else {
                cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());

            }
        } else {
            // With no stored cover, the placeholder artist and title go both to the views and to
            // the singleton, so later screens and comparisons see the same placeholder.
            nomeArtista.setText(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
            ModelsSingleton.getInstance().setArtista(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
            titoloCanzone.setText(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
            ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
        }


        //STARTING REFRESH ARTISTA CANZONE
        if(ModelsSingleton.getInstance().getArtista()!=null){
            nomeArtista.setText(ModelsSingleton.getInstance().getArtista());
            titoloCanzone.setText(ModelsSingleton.getInstance().getCanzone());
        }

        play.setOnClickListener(this);
        // A new callback object is registered on each onCreateView and captures this instance's
        // views. Both methods check getActivity first, so a callback that arrives after detach
        // does nothing.
        ModelsSingleton.getInstance().setRadioStreamingStatus(new ModelsSingleton.RadioStreamingStatus() {
            @Override
            public void playerStarted() {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).onPlayerStarted();
                    play.setImageResource(R.drawable.icona_stop);
                }
            }

            @Override
            public void playerStopped() {
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).onPlayerStopped();
                    play.setImageResource(R.drawable.icona_play);
                    ModelsSingleton.getInstance().setArtista(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                    ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                    nomeArtista.setText(ModelsSingleton.getInstance().getArtista());
                    titoloCanzone.setText(ModelsSingleton.getInstance().getCanzone());

                    //per l'aggiornamento search player
                    ((MainActivity) getActivity()).updateArtistAndSong(ModelsSingleton.getInstance().getArtista(), ModelsSingleton.getInstance().getCanzone());

                    //per l'aggiornamento nomi song service
                    onStartRadio(ModelsSingleton.getInstance().getArtista(), ModelsSingleton.getInstance().getCanzone());



                }

            }
        });
        // Runs last because it may call play.performClick, which needs every view and listener set
        // above.
        init();
        return rootView;

    }

    @Override
    public void onClick(View v) {
        // Radio branch. It first clears the bulletin and weather flags and their stored previous
        // values, whatever the network state.
        if(v.getId()==play.getId()){
            ModelsSingleton.getInstance().NotiziarioOld = "";
            ModelsSingleton.getInstance().isPlayingNotiziario = false;
            ModelsSingleton.getInstance().meteoOld = "";
            ModelsSingleton.getInstance().isPlayingMeteo = false;

            ConnectivityManager connectivityManager =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network counts as offline. Connecting counts as connected, so a link
            // that is still coming up goes down the start path.
            boolean isConnected = (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting());

            if (isConnected) {
                // When cacheWithProxy is set, a tap on play is handled like a lost connection. The
                // radio and the bulletin stop, the default cover is shown, and the no-connectivity
                // toast appears.
                if (!ModelsSingleton.getInstance().cacheWithProxy) {

                    //cliccai quando e' off
                    if (!ModelsSingleton.getInstance().isPlaying) {
                        // Starting from off. The start itself waits 700 ms, and isPlaying turns
                        // true only inside the runnable.
                        ModelsSingleton.getInstance().NotiziarioOld = "";
                        ModelsSingleton.getInstance().meteoOld = "";
                        ModelsSingleton.getInstance().isPlayingNotiziario = false;
                        ModelsSingleton.getInstance().isPlayingMeteo = false;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ModelsSingleton.getInstance().isPlaying = true;
                                ModelsSingleton.getInstance().startRadio();
                                // The bulletin and weather players are reset after the radio
                                // starts, and both their icons return to play, so only the radio
                                // is left running.
                                ModelsSingleton.getInstance().media.reset();
                                ModelsSingleton.getInstance().mediaMeteo.reset();
                                btnShare.setAlpha(1f);
                                playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
                                btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);

                            }
                        }, 700);
                    }

                    //cliccai quando e' on
                    else {
                        //stoppo il riproduttore
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The stream is stopped before the detach check, so playback ends
                                // even when no screen is left to update.
                                ModelsSingleton.getInstance().stopRadio();
                                // Fragment detached within the 700 ms: the radio is stopped, no screen to update.
                                if (getActivity() == null)
                                    return;

                                // Placeholder text goes to the views and to the singleton, which
                                // onResume and the share checks then read back as "nothing
                                // playing".
                                btnShare.setAlpha(0.2f);
                                nomeArtista.setText(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                                ModelsSingleton.getInstance().setArtista(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                                titoloCanzone.setText(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                                ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));

                            }
                        }, 700);

                    }
                } else {
                    // The cacheWithProxy path stops the radio and the bulletin, but it leaves the
                    // weather player and its icon as they were.
                    ModelsSingleton.getInstance().stopRadio();
                    ModelsSingleton.getInstance().stopNotiziario();


                    playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
                    ModelsSingleton.getInstance().isPlayingNotiziario = false;
                    ModelsSingleton.getInstance().isPlaying = false;
                    ModelsSingleton.getInstance().startRadio = false;
                    ModelsSingleton.getInstance().setThumb_cover(
                            BitmapFactory.decodeResource(getActivity().getResources(),
                                    R.drawable.cover_default));
                    cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                    btnShare.setAlpha(0.2f);
                    Toast.makeText(getActivity(), "In assenza di connettività non è possibile ascoltare lo streaming audio", Toast.LENGTH_SHORT).show();

                }

            } else {

                // Offline. All three sources stop, every flag is cleared, the default cover is
                // shown and the same toast appears as on the cacheWithProxy path.
                ModelsSingleton.getInstance().stopRadio();
                ModelsSingleton.getInstance().stopNotiziario();
                ModelsSingleton.getInstance().stopMeteo();


                playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
                btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);
                ModelsSingleton.getInstance().isPlayingNotiziario = false;
                ModelsSingleton.getInstance().isPlayingMeteo = false;
                ModelsSingleton.getInstance().isPlaying = false;
                ModelsSingleton.getInstance().startRadio = false;
                ModelsSingleton.getInstance().setThumb_cover(
                        BitmapFactory.decodeResource(getActivity().getResources(),
                                R.drawable.cover_default));
                cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                btnShare.setAlpha(0.2f);
                Toast.makeText(getActivity(), "In assenza di connettività non è possibile ascoltare lo streaming audio", Toast.LENGTH_SHORT).show();
            }



        }


        //CLICK NOTIZIARIO
        else if(v.getId()==playNotiziario.getId()){
            // Bulletin branch. Radio and weather are stopped before the network check, so they end
            // even when the bulletin then cannot start.
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            ModelsSingleton.getInstance().stopRadio();
            ModelsSingleton.getInstance().stopMeteo();
            ModelsSingleton.getInstance().isPlayingMeteo = false;
            ModelsSingleton.getInstance().multiPlayer.stop();


            //se connesso
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting());

            if (isConnected) {
                if (!ModelsSingleton.getInstance().cacheWithProxy) {
                    // The button toggles: when isPlayingNotiziario is false it starts the
                    // bulletin, otherwise the else below stops it.
                    if (!ModelsSingleton.getInstance().isPlayingNotiziario) {
                        ModelsSingleton.getInstance().stopRadio();
                        ModelsSingleton.getInstance().multiPlayer.stop();
                        ModelsSingleton.getInstance().stopNotiziario();

                        // With no URL nothing is posted, including the 3-second check, so the
                        // icons stay as they were and only the radio and weather stops above take
                        // effect.
                        if (urlNotizario != null && !urlNotizario.isEmpty()) {
                            //PLAY NOTIZIARI
                            new Handler().postDelayed(new Runnable() {
                                // onClick runs on the main thread, so the new Handler posts there.
                                // The 500 ms delay gives the stops above time before the bulletin
                                // stream starts.
                                @Override
                                public void run() {
                                    // Fragment detached within the 500 ms: nothing is started.
                                    if (getActivity() == null)
                                        return;
                                    // The bulletin starts with the activity as context. The
                                    // placeholders written next mark the artist text as "no
                                    // track", which the 3-second check relies on.
                                    ModelsSingleton.getInstance().startNotiziario(urlNotizario, getActivity());
                                    nomeArtista.setText(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                                    ModelsSingleton.getInstance().setArtista(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                                    titoloCanzone.setText(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                                    playNotiziario.setImageResource(R.drawable.icona_stop_notiziari);
                                    btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);
                                    ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                                    ModelsSingleton.getInstance().setThumb_cover(
                                            BitmapFactory.decodeResource(getActivity().getResources(),
                                                    R.drawable.cover_notiziario));

                                   cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                                    btnShare.setAlpha(0.2f);

                                    //per l'aggiornamento nomi song service
                                    if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())) {
                                        // If SongService is not running, binding with
                                        // BIND_AUTO_CREATE creates it, and onServiceConnected
                                        // pushes the text. If it is running, the text goes
                                        // straight to the stored service reference, skipped while
                                        // that reference is null.
                                        try {
                                            Intent mIntent = new Intent(getActivity(), SongService.class);
                                            getActivity().bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        if (ModelsSingleton.getInstance().mService != null)
                                            ModelsSingleton.getInstance().mService.onChangeLockScreenPlay(nomeArtista.getText().toString(), titoloCanzone.getText().toString());
                                    }


                                }
                            }, 500);

                            // The tests run in order and only the first match acts. Trace for a
                            // bulletin that has started: isPlaying is false and the artist text is
                            // the placeholder written at 500 ms, so the first two tests fail. If
                            // isPlayingNotiziario is true by then, its branch keeps the stop icon
                            // and stops the radio and weather.
                            handlerChekMultitapNotiziario.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //dopo 3 secondi riallineo lo stato dei player e dei pulsanti


                                    //play radio
                                    if(ModelsSingleton.getInstance().isPlaying){
                                        // The radio won the race, for example after a tap on play
                                        // within the 3 seconds. Bulletin and weather are stopped
                                        // and both icons show play.
                                        playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
                                        btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);
                                        ModelsSingleton.getInstance().stopNotiziario();
                                        ModelsSingleton.getInstance().stopMeteo();
                                        ModelsSingleton.getInstance().isPlayingNotiziario = false;
                                        ModelsSingleton.getInstance().isPlayingMeteo = false;
                                    }
                                    //stop radio
                                    else if(!ModelsSingleton.getInstance().isPlaying && !nomeArtista.getText().equals(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio))){
                                        // The radio is off but a real artist name is still shown.
                                        // Both bulletin players are stopped and reset, and every
                                        // flag and stored previous value is cleared.
                                        ModelsSingleton.getInstance().stopNotiziario();
                                        ModelsSingleton.getInstance().stopMeteo();
                                        ModelsSingleton.getInstance().media.reset();
                                        ModelsSingleton.getInstance().mediaMeteo.reset();
                                        ModelsSingleton.getInstance().NotiziarioOld = "";
                                        ModelsSingleton.getInstance().meteoOld = "";
                                        ModelsSingleton.getInstance().isPlayingNotiziario = false;
                                        ModelsSingleton.getInstance().isPlayingMeteo = false;
                                        ModelsSingleton.getInstance().isPlaying = false;
                                    }

                                    //play notiziari
                                    else if(ModelsSingleton.getInstance().isPlayingNotiziario){
                                        // The bulletin is the active source. Its icon shows stop,
                                        // and the radio, the weather and multiPlayer are stopped.
                                        playNotiziario.setImageResource(R.drawable.icona_stop_notiziari);
                                        btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);
                                        ModelsSingleton.getInstance().stopRadio();
                                        ModelsSingleton.getInstance().stopMeteo();
                                        ModelsSingleton.getInstance().multiPlayer.stop();
                                        ModelsSingleton.getInstance().isPlaying = false;
                                        ModelsSingleton.getInstance().isPlayingMeteo = false;
                                    }


                                    //play  meteo
                                    else if(ModelsSingleton.getInstance().isPlayingMeteo){
                                        // The weather is the active source. Its icon shows stop
                                        // and the others are stopped.
                                        playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
                                        btnPlayMeteo.setImageResource(R.drawable.icona_stop_notiziari);
                                        ModelsSingleton.getInstance().stopRadio();
                                        ModelsSingleton.getInstance().stopNotiziario();
                                        ModelsSingleton.getInstance().multiPlayer.stop();
                                        ModelsSingleton.getInstance().isPlaying = false;
                                        ModelsSingleton.getInstance().isPlayingNotiziario = false;
                                    }

                                        //in idle (cliccai da radio)
                                    else if(!ModelsSingleton.getInstance().isPlayingNotiziario &&  nomeArtista.getText().equals(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio) )){
                                        // Idle with the placeholder shown and no source flagged,
                                        // for example when the bulletin failed to start.
                                        // Everything is reset so the next tap starts from a clean
                                        // state.
                                        ModelsSingleton.getInstance().stopNotiziario();
                                        ModelsSingleton.getInstance().stopMeteo();
                                        ModelsSingleton.getInstance().media.reset();
                                        ModelsSingleton.getInstance().mediaMeteo.reset();
                                        ModelsSingleton.getInstance().NotiziarioOld = "";
                                        ModelsSingleton.getInstance().meteoOld = "";
                                        ModelsSingleton.getInstance().isPlayingNotiziario = false;
                                        ModelsSingleton.getInstance().isPlayingMeteo = false;
                                        ModelsSingleton.getInstance().isPlaying = false;
                                    }

                                }
                            },3000);



                        }

                    }
                    //STOP NOTIZIARI
                    else {
                        // Only the bulletin is stopped and its icon reset. The radio and weather
                        // were already stopped at the top of the branch.
                        ModelsSingleton.getInstance().stopNotiziario();
                        playNotiziario.setImageResource(R.drawable.icona_play_notiziari);

                    }

                }


                else{
                    // Same outcome as offline, plus the dimmed share button: every source stops,
                    // every flag clears and the toast appears.
                    ModelsSingleton.getInstance().stopRadio();
                    ModelsSingleton.getInstance().stopNotiziario();
                    ModelsSingleton.getInstance().stopMeteo();
                    playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
                    btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);
                    ModelsSingleton.getInstance().isPlayingNotiziario = false;
                    ModelsSingleton.getInstance().isPlayingMeteo = false;
                    ModelsSingleton.getInstance().isPlaying = false;
                    btnShare.setAlpha(0.2f);
                    Toast.makeText(getActivity(), "In assenza di connettività non è possibile ascoltare lo streaming audio", Toast.LENGTH_SHORT).show();
                }


            }
            else{
                ModelsSingleton.getInstance().stopRadio();
                ModelsSingleton.getInstance().stopNotiziario();
                ModelsSingleton.getInstance().stopMeteo();
                playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
                btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);
                ModelsSingleton.getInstance().isPlayingNotiziario = false;
                ModelsSingleton.getInstance().isPlayingMeteo = false;
                ModelsSingleton.getInstance().isPlaying = false;
                Toast.makeText(getActivity(), "In assenza di connettività non è possibile ascoltare lo streaming audio", Toast.LENGTH_SHORT).show();
            }
        }


        else if(v.getId()==btnPlayMeteo.getId()){
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

            // Weather branch. It mirrors the bulletin branch with the roles swapped: the bulletin
            // is stopped before the network check and the weather button toggles.
            ModelsSingleton.getInstance().stopRadio();
            ModelsSingleton.getInstance().stopNotiziario();
            ModelsSingleton.getInstance().isPlayingNotiziario = false;
            ModelsSingleton.getInstance().multiPlayer.stop();


            //se connesso
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            boolean isConnected = (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting());

            if (isConnected) {
                if (!ModelsSingleton.getInstance().cacheWithProxy) {
                    if (!ModelsSingleton.getInstance().isPlayingMeteo) {
                        ModelsSingleton.getInstance().stopRadio();
                        ModelsSingleton.getInstance().multiPlayer.stop();
                        ModelsSingleton.getInstance().stopMeteo();

                        // urlMeteo is the second entry of indirizzoNotiziari. Without it, no start
                        // is posted and no 3-second check runs.
                        if (urlMeteo != null && !urlMeteo.isEmpty()) {
                            //PLAY meteo
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Fragment detached within the 500 ms: nothing is started.
                                    if (getActivity() == null)
                                        return;
                                    // Started with the activity as context, after the same 500 ms
                                    // delay as the bulletin. It shows the same bulletin cover and
                                    // placeholder text.
                                    ModelsSingleton.getInstance().startMeteo(urlMeteo, getActivity());
                                    nomeArtista.setText(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                                    ModelsSingleton.getInstance().setArtista(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                                    titoloCanzone.setText(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                                    btnPlayMeteo.setImageResource(R.drawable.icona_stop_notiziari);
                                    playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
                                    ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                                    ModelsSingleton.getInstance().setThumb_cover(
                                            BitmapFactory.decodeResource(getActivity().getResources(),
                                                    R.drawable.cover_notiziario));

                                    cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                                    btnShare.setAlpha(0.2f);

                                    //per l'aggiornamento nomi song service
                                    if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())) {
                                        try {
                                            Intent mIntent = new Intent(getActivity(), SongService.class);
                                            getActivity().bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        if (ModelsSingleton.getInstance().mService != null)
                                            ModelsSingleton.getInstance().mService.onChangeLockScreenPlay(nomeArtista.getText().toString(), titoloCanzone.getText().toString());
                                    }


                                }
                            }, 500);

                            // Uses the same handler and the same ordered checks as the bulletin
                            // branch, so whichever tap came last, one pending check realigns all
                            // three sources.
                            handlerChekMultitapNotiziario.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //dopo 3 secondi riallineo lo stato dei player e dei pulsanti

                                    //play radio
                                    if(ModelsSingleton.getInstance().isPlaying){
                                        playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
                                        btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);
                                        ModelsSingleton.getInstance().stopNotiziario();
                                        ModelsSingleton.getInstance().stopMeteo();
                                        ModelsSingleton.getInstance().isPlayingNotiziario = false;
                                        ModelsSingleton.getInstance().isPlayingMeteo = false;
                                    }
                                    //stop radio
                                    else if(!ModelsSingleton.getInstance().isPlaying && !nomeArtista.getText().equals(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio))){
                                        ModelsSingleton.getInstance().stopNotiziario();
                                        ModelsSingleton.getInstance().stopMeteo();
                                        ModelsSingleton.getInstance().media.reset();
                                        ModelsSingleton.getInstance().mediaMeteo.reset();
                                        ModelsSingleton.getInstance().NotiziarioOld = "";
                                        ModelsSingleton.getInstance().meteoOld = "";
                                        ModelsSingleton.getInstance().isPlayingNotiziario = false;
                                        ModelsSingleton.getInstance().isPlayingMeteo = false;
                                        ModelsSingleton.getInstance().isPlaying = false;
                                    }

                                    //play notiziari
                                    else if(ModelsSingleton.getInstance().isPlayingNotiziario){
                                        playNotiziario.setImageResource(R.drawable.icona_stop_notiziari);
                                        btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);
                                        ModelsSingleton.getInstance().stopRadio();
                                        ModelsSingleton.getInstance().stopMeteo();
                                        ModelsSingleton.getInstance().multiPlayer.stop();
                                        ModelsSingleton.getInstance().isPlaying = false;
                                        ModelsSingleton.getInstance().isPlayingMeteo = false;
                                    }


                                    //play meteo
                                    else if(ModelsSingleton.getInstance().isPlayingMeteo){
                                        playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
                                        btnPlayMeteo.setImageResource(R.drawable.icona_stop_notiziari);
                                        ModelsSingleton.getInstance().stopRadio();
                                        ModelsSingleton.getInstance().stopNotiziario();
                                        ModelsSingleton.getInstance().multiPlayer.stop();
                                        ModelsSingleton.getInstance().isPlaying = false;
                                        ModelsSingleton.getInstance().isPlayingNotiziario = false;
                                    }

                                    //in idle (cliccai da radio)
                                    else if(!ModelsSingleton.getInstance().isPlayingNotiziario &&  nomeArtista.getText().equals(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio) )){
                                        ModelsSingleton.getInstance().stopNotiziario();
                                        ModelsSingleton.getInstance().stopMeteo();
                                        ModelsSingleton.getInstance().media.reset();
                                        ModelsSingleton.getInstance().mediaMeteo.reset();
                                        ModelsSingleton.getInstance().NotiziarioOld = "";
                                        ModelsSingleton.getInstance().meteoOld = "";
                                        ModelsSingleton.getInstance().isPlayingNotiziario = false;
                                        ModelsSingleton.getInstance().isPlayingMeteo = false;
                                        ModelsSingleton.getInstance().isPlaying = false;
                                    }
                                }
                            },3000);



                        }

                    }
                    //STOP meteo
                    else {
                        // Only the weather player stops and its icon resets.
                        ModelsSingleton.getInstance().stopMeteo();
                        btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);
                    }

                }


                else{
                    // Same outcome as offline, plus the dimmed share button.
                    ModelsSingleton.getInstance().stopRadio();
                    ModelsSingleton.getInstance().stopNotiziario();
                    ModelsSingleton.getInstance().stopMeteo();
                    playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
                    btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);
                    ModelsSingleton.getInstance().isPlayingNotiziario = false;
                    ModelsSingleton.getInstance().isPlayingMeteo = false;
                    ModelsSingleton.getInstance().isPlaying = false;
                    btnShare.setAlpha(0.2f);
                    Toast.makeText(getActivity(), "In assenza di connettività non è possibile ascoltare lo streaming audio", Toast.LENGTH_SHORT).show();
                }


            }
            else{
                ModelsSingleton.getInstance().stopRadio();
                ModelsSingleton.getInstance().stopNotiziario();
                ModelsSingleton.getInstance().stopMeteo();
                playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
                btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);
                ModelsSingleton.getInstance().isPlayingNotiziario = false;
                ModelsSingleton.getInstance().isPlayingMeteo = false;
                ModelsSingleton.getInstance().isPlaying = false;
                Toast.makeText(getActivity(), "In assenza di connettività non è possibile ascoltare lo streaming audio", Toast.LENGTH_SHORT).show();
            }
        }



        //CLICK NOTIZIE REGIONALI,REGIONALI, TOPNEWS FRAGMENT
        else if(v.getId()==tvNotizieRegionali.getId()){
            // The check flag stops a quick second tap from stacking a second news fragment before
            // this one is replaced. onResume clears it when this screen shows again.
            if(!ModelsSingleton.getInstance().checkPressNotizieRegionali){
                // The replace goes on the back stack under "MAIN", so Back returns to this
                // fragment and onResume runs. Each news type gets its own tag.
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().addToBackStack("MAIN")
                        .replace(R.id.container, NotizieFragment.newInstance("Regionali"),"FRAG_REGIONALI" ).commit();
                ModelsSingleton.getInstance().checkPressNotizieRegionali = true;
                // The ticker strip in the activity layout is shown while a news list covers this
                // screen.
                loPlayerTicker.setVisibility(View.VISIBLE);
            }
        }
        else if(v.getId()==tvNotizieNazionali.getId()){
            if(!ModelsSingleton.getInstance().checkPressNotizieNazionali){
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().addToBackStack("MAIN")
                        .replace(R.id.container, NotizieFragment.newInstance("Nazionali"),"FRAG_NAZIONALI" ).commit();
                ModelsSingleton.getInstance().checkPressNotizieNazionali = true;
                loPlayerTicker.setVisibility(View.VISIBLE);
            }

        }

        else if(v.getId()==tvTopNews.getId()){
            if(!ModelsSingleton.getInstance().checkPressTopNews){
                fragmentManager = getActivity().getSupportFragmentManager();
                fragmentManager.beginTransaction().addToBackStack("MAIN")
                        .replace(R.id.container, NotizieFragment.newInstance("TopNews"),"FRAG_TOP_NEWS" ).commit();
                ModelsSingleton.getInstance().checkPressTopNews = true;
                loPlayerTicker.setVisibility(View.VISIBLE);
            }
        }



        //CLICK BUTTON SHARE
        else if(v.getId()==btnShare.getId()){
            // checkAperturaSharing blocks repeated taps. It is cleared after 1 s on the toast path
            // below, or after 2 s by show_normal_chooser.
            if(!ModelsSingleton.getInstance().checkAperturaSharing){
                ModelsSingleton.getInstance().checkAperturaSharing = true;
                // Needs a non-null stored title. When the title equals this literal, a toast
                // appears instead of the chooser.
                if(ModelsSingleton.getInstance().getCanzone().equals("per ascoltare la radio")){
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ModelsSingleton.getInstance().checkAperturaSharing = false;
                        }
                    }, 1000);
                    Toast.makeText(getActivity(),getActivity().getResources().getString(R.string.mess_condivisione_off),Toast.LENGTH_LONG).show();

                } else{
                    show_normal_chooser();

                }
            }
        }
    }



    /**
     * Runs each time this screen becomes visible again, including after Back from a news fragment.
     * It clears the three news guards so the news links work again.
     */
    @Override
    public void onResume() {
        super.onResume();
        ModelsSingleton.getInstance().checkPressNotizieRegionali = false;
        ModelsSingleton.getInstance().checkPressNotizieNazionali = false;
        ModelsSingleton.getInstance().checkPressTopNews = false;
        // Sets the home toolbar title through the host activity, because a news fragment may have
        // changed it.
        onChangeToolBar.onChangeToolBar(getActivity().getResources().getString(R.string.toolbar_home));
        loPlayerTicker.setVisibility(View.GONE);

        // Reloads the text from the singleton, because callbacks may have changed it while another
        // fragment was on screen.
        nomeArtista.setText(ModelsSingleton.getInstance().getArtista());
        titoloCanzone.setText(ModelsSingleton.getInstance().getCanzone());

        // A null stored artist makes the first equals throw. The catch logs it, and the rest of
        // onResume has already run.
        try {
            if(ModelsSingleton.getInstance().getArtista().equals(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio)))
                btnShare.setAlpha(0.2f);

            // The second test reads the view, not the singleton. When both show the placeholder
            // the button stays dimmed, and any other artist text makes it fully visible.
            if(!nomeArtista.getText().equals(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio)))
                btnShare.setAlpha(1f);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Everything is posted through handler, so views are touched on the handler's thread whatever
     * thread calls this, and only after the current message finishes.
     */
    @Override
    public void onStartRadio(final String artista, final String canzone) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                nomeArtista.setText(artista);
                titoloCanzone.setText(canzone);

                //per l'aggiornamento search player
                if (getActivity() != null)
                    ((MainActivity) getActivity()).updateArtistAndSong(artista, canzone);

                //per l'aggiornamento nomi song service
                if (getActivity() != null) {
                    // Binding only when the service is not running. Otherwise the lock-screen text
                    // is updated in place through the reference stored by onServiceConnected.
                    if (!UtilFunctions.isServiceRunning(SongService.class.getName(), getActivity())) {
                        try {
                            Intent mIntent = new Intent(getActivity(), SongService.class);
                            getActivity().bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (ModelsSingleton.getInstance().mService != null)
                            ModelsSingleton.getInstance().mService.onChangeLockScreenPlay(artista, canzone);
                    }

                    //aggiornamento della cover con un ritardo di 200 ms
                    playHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                            // The 200 ms cover pick. The radio playing with checkFirstPlayRadio
                            // above 1 starts a download. The radio playing with 1 or less shows
                            // the default. Otherwise the bulletin flag picks the stored cover with
                            // a reset bulletin icon, or the bulletin cover. Example:
                            // checkFirstPlayRadio 3 with isPlaying true downloads.
                            if (ModelsSingleton.getInstance().checkFirstPlayRadio > 1 && ModelsSingleton.getInstance().isPlaying) {
                                try {
                                    // The cover URL comes from the singleton's config.
                                    // doInBackground runs on a worker thread and onPostExecute
                                    // sets the cover on the main thread.
                                    task = new DownloadImageTask().execute(new String[]{ModelsSingleton.getInstance().getConfig().getUrl_cover()});
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (ModelsSingleton.getInstance().checkFirstPlayRadio <= 1 && ModelsSingleton.getInstance().isPlaying) {

                                ModelsSingleton.getInstance().setThumb_cover(
                                        BitmapFactory.decodeResource(getActivity().getResources(),
                                                R.drawable.cover_default));
                                cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                            }
                                //notiziari

                               else if (!ModelsSingleton.getInstance().isPlayingNotiziario) {
                                   // Neither the radio nor the bulletin is playing. The stored
                                   // cover stays, and the bulletin icon returns to play.
                                   try {
                                       cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                                       playNotiziario.setImageResource(R.drawable.icona_play_notiziari);

                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }

                            } else if (ModelsSingleton.getInstance().isPlayingNotiziario) {
                                // While the bulletin plays, the bulletin cover replaces whatever
                                // cover is stored.
                                try {
                                    ModelsSingleton.getInstance().setThumb_cover(
                                            BitmapFactory.decodeResource(getActivity().getResources(),
                                                    R.drawable.cover_notiziario));
                                    cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                               }

                                //meteo
                                else if (!ModelsSingleton.getInstance().isPlayingMeteo) {
                                    try {

                                        cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                                        btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (ModelsSingleton.getInstance().isPlayingMeteo) {
                                    try {
                                        ModelsSingleton.getInstance().setThumb_cover(
                                                BitmapFactory.decodeResource(getActivity().getResources(),
                                                        R.drawable.cover_notiziario));
                                        cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }


                            else {
                            //SE NON STO SUONANDO UNA RADIO PARTITA MI APPARE LA COVER DI DEFAULT
                                 ModelsSingleton.getInstance().setThumb_cover(
                                         BitmapFactory.decodeResource(getActivity().getResources(),
                                                 R.drawable.cover_default));
                                 cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                            }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }

                    }, 200);
                }


            }
        });


    }

    /**
     * Called when the singleton reports that a bulletin finished. Only the icons are reset, and
     * the playing flags stay as the singleton left them.
     */
    @Override
    public void onCompletion() {
        //qui ci va in caso notiziario
        playNotiziario.setImageResource(R.drawable.icona_play_notiziari);
        btnPlayMeteo.setImageResource(R.drawable.icona_play_notiziari);

    }




    private void messaggioCaricamento(){
        Toast.makeText(getActivity(), "Contenuti ancora non disponibili", Toast.LENGTH_SHORT).show();
    }

    /**
     * The whole body sits in one try, so any exception is logged and skips the steps after it,
     * including setting the bulletin and weather listeners.
     */
    private void init(){
        try {
            // With fewer than two entries no bulletin is loaded: the buttons still get their
            // listener (a tap with no URL starts nothing) and the radio still autostarts.
            if (ModelsSingleton.getInstance().indirizzoNotiziari.size() > 1) {
                // Index 0 of contenutoNotiziari is the text shown in the bulletin box. Index 0 of
                // indirizzoNotiziari is the bulletin URL and index 1 the weather URL.
                boxNotiziario.setText(ModelsSingleton.getInstance().contenutoNotiziari.get(0));
                urlNotizario = ModelsSingleton.getInstance().indirizzoNotiziari.get(0);
                urlMeteo = ModelsSingleton.getInstance().indirizzoNotiziari.get(1);
            }

            // The bulletin and weather listeners are set here rather than in onCreateView.
            playNotiziario.setOnClickListener(this);
            btnPlayMeteo.setOnClickListener(this);
            // Autostart needs a known player href and runs once per process: firstAccess lives in
            // the singleton and is set true after the first pass, so later rebuilt views never
            // press play on their own.
            if (ModelsSingleton.getInstance().getPlayerRadio().getHref() != null) {
                if (!ModelsSingleton.getInstance().firstAccess) {
                    // Without a dynamic link, performClick runs onClick at once on the radio
                    // branch, just like a user tap.
                    if(dynamicLink==null)
                        play.performClick();
                    else {
                        // With a dynamic link, the radio is not started. SongService is only
                        // bound, so the lock-screen text matches the stored values.
                        try {
                            Intent mIntent = new Intent(getActivity(), SongService.class);
                            getActivity().bindService(mIntent, mConnection, Context.BIND_AUTO_CREATE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ModelsSingleton.getInstance().firstAccess = true;
                }
            } else {
                //se non ha avuto modo di scaricare l'href del player
                ModelsSingleton.getInstance().setThumb_cover(
                        BitmapFactory.decodeResource(getActivity().getResources(),
                                R.drawable.cover_default));
                // Without an href there is no stream to play, so the default cover and placeholder
                // texts are shown and stored.
                cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                nomeArtista.setText(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                ModelsSingleton.getInstance().setArtista(getActivity().getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                titoloCanzone.setText(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                ModelsSingleton.getInstance().setCanzone(getActivity().getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    private void initCache(){
        // The stored artist and title replace the view text only when present.
        if(ModelsSingleton.getInstance().getArtista()!= null && ModelsSingleton.getInstance().getArtista() != ""){
         nomeArtista.setText(ModelsSingleton.getInstance().getArtista());
        }
        if(ModelsSingleton.getInstance().getCanzone()!= null && ModelsSingleton.getInstance().getCanzone() !="" ){
         titoloCanzone.setText(ModelsSingleton.getInstance().getCanzone());
        }
        //carosello notiziari
        mUIHandler.post(new Runnable() {
            // Each pass shows contenutoNotiziari at count and takes URLs from count and count+1.
            // Example with maxCount 3: count runs 0, 1, 2 and back to 0, so indirizzoNotiziari
            // needs at least 4 entries and contenutoNotiziari at least 3.
            @Override
            public void run() {
                if(ModelsSingleton.getInstance().contenutoNotiziari!=null){
                    boxNotiziario.setText(ModelsSingleton.getInstance().contenutoNotiziari.get(count));
                    urlNotizario = ModelsSingleton.getInstance().indirizzoNotiziari.get(count);
                    urlMeteo = ModelsSingleton.getInstance().indirizzoNotiziari.get(count+1);
                    count++;
                    // The counter wraps to 0 once it reaches maxCount. With maxCount at 0, it
                    // returns to 0 after every step.
                    if (count >= maxCount){
                        count = 0;
                    }
                }

                // The runnable reposts itself every 3 seconds, so it keeps running until that
                // handler's queue is cleared.
                mUIHandler.postDelayed(this, 3000);
            }
        });
        // The same listeners as in init, so the buttons respond when this path is used instead.
        playNotiziario.setOnClickListener(this);
        btnPlayMeteo.setOnClickListener(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears pending messages with code 0 on the three listed handlers. handler and
        // playHandler are not cleared here.
        if (mUIHandler != null) {
            mUIHandler.removeMessages(0);
        }
        if (handlerChekMultitapRadio != null) {
            handlerChekMultitapRadio.removeMessages(0);
        }
        if (handlerChekMultitapNotiziario != null) {
            handlerChekMultitapNotiziario.removeMessages(0);
        }
        Log.d("FSNEWSRADIO", "STO PASSANDO PER ON PAUSE");

    }

    /**
     * The host sets its toolbar title through this. onResume passes the home title string.
     */
    public interface OnChangeToolBar {

        void onChangeToolBar(String nameToolbar);
    }

    /**
     * The host activity must implement this for onAttach to succeed.
     */
    public interface OnLoadTicker {

        void onLoadTicker(String message);
    }


    /**
     * Builds a plain-text ACTION_SEND intent aimed at one package. It returns true once
     * startActivity returns, and false on any exception, for example when no activity in that
     * package handles the intent.
     */
    public boolean openApp(Context context, String packagename) {
        context.getPackageManager();

                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.setPackage(packagename);

                    // Shared text: the first sharing string, then "artist - title", then sharing
                    // strings 2, 3 and 4, separated by newlines.
                    String shareBody = getActivity().getResources().getString(R.string.mess_sharing_1) + "\n"
                            +ModelsSingleton.getInstance().getArtista()+ " - "+ModelsSingleton.getInstance().getCanzone()+"\n\n"
                            + getActivity().getResources().getString(R.string.mess_sharing_2) + "\n"
                            + getActivity().getResources().getString(R.string.mess_sharing_3) + "\n\n"
                            + getActivity().getResources().getString(R.string.mess_sharing_4);



                    i.putExtra(Intent.EXTRA_TEXT, shareBody);
                    context.startActivity(i);
                    return true;
                } catch (Exception e) {
                    return false;
                }
    }


    /**
     * Shows the dialog only when the stored title is neither the literal placeholder nor empty. A
     * null title throws at the first equals.
     */
    public void show_custom_chooser() {
        if (!ModelsSingleton.getInstance().getCanzone().equals("per ascoltare la radio")) {
            if (!ModelsSingleton.getInstance().getCanzone().equals("")) {

                // A centred dialog with no title bar and a transparent background. A touch outside
                // or Back closes it.
                final Dialog dialog = new Dialog(getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(layoutParams);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setCanceledOnTouchOutside(true);
                dialog.setContentView(R.layout.about_dialog);
                dialog.setCancelable(true);

                final ListView list = (ListView) dialog.findViewById(R.id.listView1);
                final PackageManager pm = getActivity().getPackageManager();

                //get a list of installed apps.
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Asks the PackageManager for every activity that accepts plain-text ACTION_SEND.
                // The loop below keeps only matches on three package-name substrings.
                List<ResolveInfo> packages = pm.queryIntentActivities(shareIntent, 0);

                //filter
                List<ResolveInfo> installedApps = new ArrayList<ResolveInfo>();

                for (ResolveInfo info : packages) {
                    final String packageName = info.activityInfo.packageName;
                    // For the first package, only one named composer activity is kept, so the list
                    // holds at most one row for it. The other two packages keep every matching
                    // activity.
                    if (packageName.contains("com.twitter.android")) {
                        if (info.activityInfo.name.equals("com.twitter.android.composer.ComposerActivity")) {
                            installedApps.add(info);
                        }
                    } else if (packageName.contains("com.google.android.apps.plus")) {
                        installedApps.add(info);
                    } else if (packageName.contains("com.facebook.katana")) {
                        installedApps.add(info);
                    }

                }

                // Rows are sorted by display label. The click handler below maps positions 0, 1
                // and 2 to fixed targets.
                Collections.sort(installedApps, new ResolveInfo.DisplayNameComparator(pm));
                adapter = new AppAdapter(pm, installedApps);
                list.setAdapter(adapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Position 0 opens the Facebook SDK ShareDialog with a link whose URL is
                        // read from the second sharing string. Positions 1 and 2 go through
                        // openApp with a fixed package name.
                        if (position==0) {
                            ShareDialog shareDialog;
                            shareDialog = new ShareDialog(getActivity());
                            // When the SDK reports that a link share cannot be shown, the tap does
                            // nothing.
                            if (ShareDialog.canShow(ShareLinkContent.class)) {
                                ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                        .setContentTitle(getActivity().getResources().getString(R.string.mess_sharing_1) )
                                        .setContentDescription(
                                                ModelsSingleton.getInstance().getArtista()+ " - "+ModelsSingleton.getInstance().getCanzone())
                                        .setContentUrl(Uri.parse(getActivity().getResources().getString(R.string.mess_sharing_2)))
                                        .build();

                                shareDialog.show(linkContent);
                            }

                        }else if(position==1){
                            openApp(getActivity(),"com.google.android.apps.plus");

                        }else if(position==2){
                            openApp(getActivity(),"com.twitter.android");
                        }
                    }
                });


                dialog.show();

            }
        }
    }


    public void show_normal_chooser(){
        // The sharing guard clears after 2 s on every path, including when no chooser opens.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ModelsSingleton.getInstance().checkAperturaSharing = false;
            }
        }, 2000);
        // A title equal to the literal placeholder opens nothing. An empty title takes the
        // bulletin text in the else branch, and any other title shares "artist - title".
        if(!ModelsSingleton.getInstance().getCanzone().equals("per ascoltare la radio")){
            if(!ModelsSingleton.getInstance().getCanzone().equals("")){

                // The chooser text ends with the share link taken from the singleton's config,
                // after sharing strings 1, 2 and 3.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getActivity().getResources().getString(R.string.mess_sharing_1) + "\n"
                                +ModelsSingleton.getInstance().getArtista()+ " - "+ModelsSingleton.getInstance().getCanzone()+"\n\n"
                                + getActivity().getResources().getString(R.string.mess_sharing_2) + "\n"
                                + getActivity().getResources().getString(R.string.mess_sharing_3) + "\n\n"
                                + ModelsSingleton.getInstance().getConfig().getUrl_link_share());
                sendIntent.setType("text/plain");
                // createChooser with an empty title forces the system chooser even when a default
                // app is set for this action.
                startActivity(Intent.createChooser(sendIntent,""));
            } else{


                // Bulletin variant: there is no track to name, so the text starts with the
                // bulletin sharing string and ends with the same link from config.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        getActivity().getResources().getString(R.string.mess_sharing_notiziari) + "\n\n"
                        + getActivity().getResources().getString(R.string.mess_sharing_2) + "\n"
                        + getActivity().getResources().getString(R.string.mess_sharing_3) + "\n\n"
                        + ModelsSingleton.getInstance().getConfig().getUrl_link_share());
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(sendIntent,""));

            }
        }
    }




    //TO DISPLAY IMAGE COVER ONLINE
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        public DownloadImageTask() {
        }

        /**
         * Returns the decoded cover, or null on any failure. Parse errors are logged and all other
         * exceptions are swallowed, so onPostExecute treats every failure as a null result.
         */
        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap bitmap = null;
            try {
                HttpGet httpRequest = null;

                // The current clock value is appended as an id query parameter, so each request
                // URL differs and a cache cannot answer with an earlier cover.
                URL url = new URL(urls[0] + "?id=" + System.currentTimeMillis());
                httpRequest = new HttpGet(url.toURI());

                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(httpRequest);

                HttpEntity entity = response.getEntity();
                // BufferedHttpEntity reads the whole body into memory before decoding.
                BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
                InputStream is = bufHttpEntity.getContent();
                // decodeStream returns null when the bytes do not decode as an image.
                bitmap = BitmapFactory.decodeStream(is);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The result is stored first, even when null. A null result is then replaced by the
            // default cover, which is shown at once.
            ModelsSingleton.getInstance().setThumb_cover(result);
            if (result == null) {
                ModelsSingleton.getInstance().setThumb_cover(
                        BitmapFactory.decodeResource(getActivity().getResources(),
                                R.drawable.cover_default));

                cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
            } else {
                // A downloaded bitmap is shown only if the radio still plays with
                // checkFirstPlayRadio above 1. If the radio has stopped since the request, it
                // stays stored but not shown.
                if (ModelsSingleton.getInstance().isPlaying) {
                    if(ModelsSingleton.getInstance().checkFirstPlayRadio > 1){
                        cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                    }else  {
                        ModelsSingleton.getInstance().setThumb_cover(
                                BitmapFactory.decodeResource(getActivity().getResources(),
                                        R.drawable.cover_default));
                        cover.setImageBitmap(ModelsSingleton.getInstance().getThumb_cover());
                    }
                }
            }
        }
    }

    /**
     * One row per ResolveInfo, using R.layout.row. The label and icon are loaded through the
     * PackageManager given to the constructor.
     */
    class AppAdapter extends ArrayAdapter<ResolveInfo> {
        private PackageManager pm = null;

        AppAdapter(PackageManager pm, List<ResolveInfo> apps) {
            super(getActivity(), R.layout.row, apps);
            this.pm = pm;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, and only a null convertView inflates a new one. bindView
            // then overwrites label and icon, so a reused row never keeps old content.
            if (convertView == null) {
                convertView = newView(parent);
            }

            bindView(position, convertView);

            return (convertView);

        }

        private View newView(ViewGroup parent) {
            return (getLayoutInflater(savedInstanceState).inflate(R.layout.row, parent, false));
        }

        private void bindView(int position, View row) {
            TextView label = (TextView) row.findViewById(R.id.label);
            label.setText(getItem(position).loadLabel(pm));

            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            icon.setImageDrawable(getItem(position).loadIcon(pm));

        }
    }

    /**
     * Set in onServiceConnected. A disconnect leaves the binding registered, so it stays set.
     * onDestroy reads it to decide whether to unbind.
     */
    boolean mBound = false;
    /**
     * One connection object serves every bindService call in this fragment, and onDestroy unbinds
     * it when mBound is set.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast needs SongService to return its LocalBinder, which only works when the
            // service runs in this process.
            SongService.LocalBinder binder = (SongService.LocalBinder) service;
            // The service is stored in the singleton, which is where the click handlers and
            // onStartRadio later read it to update the lock screen.
            ModelsSingleton.getInstance().mService = binder.getService();
            mBound = true;
            // The current stored text is pushed right away, so changes made before the bind
            // finished still reach the lock screen.
            ModelsSingleton.getInstance().mService.onChangeLockScreenPlay(ModelsSingleton.getInstance().getArtista(), ModelsSingleton.getInstance().getCanzone());
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // The binding stays registered until onDestroy unbinds it. The service reference
            // stays in the singleton.
        }
    };

}
