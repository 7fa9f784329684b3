/*
 * Hosts the app's single fragment container together with the navigation drawer, the toolbar
 * title, the radio player bar and the scrolling news ticker. onCreate fixes the orientation, reads
 * an optional dynamic link from the intent, requests the location permission, restores saved
 * cities into ModelsSingleton, takes audio focus, binds the views and places MainFragment in the
 * container. Drawer items push screens under the back stack name "MAIN", so popping "MAIN"
 * inclusively returns to the main fragment, which both the drawer and onBackPressed do. Playback
 * state lives in ModelsSingleton and is read and changed by the play button, the audio focus
 * callback and onDestroy. When a dynamic link is present, podcast categories are fetched or taken
 * from the cache, and launchPodcast opens the matching podcast screen.
 */
package ralvolia.fsnews.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.activity.BasePermissionActivity;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.fastaccess.permission.base.model.PermissionModel;
import com.fastaccess.permission.base.model.PermissionModelBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import ralvolia.fsnews.R;
import ralvolia.fsnews.adapters.CustomListViewDrawerAdapter;
import ralvolia.fsnews.asyncclasses.GestioneAsincronaRecuperoJson;
import ralvolia.fsnews.fragments.ContattiFragment;
import ralvolia.fsnews.fragments.DettaglioNotizieFragment;
import ralvolia.fsnews.fragments.GalleryCategoryMainFragment;
import ralvolia.fsnews.fragments.GalleryGridFragment;
import ralvolia.fsnews.fragments.GalleryGridFragmentNew;
import ralvolia.fsnews.fragments.GalleryMainFragment;
import ralvolia.fsnews.fragments.GallerySubCategoryFragment;
import ralvolia.fsnews.fragments.MainFragment;
import ralvolia.fsnews.fragments.NoteLegaliFragment;
import ralvolia.fsnews.fragments.NotizieFragment;
import ralvolia.fsnews.fragments.PalinsestoFragment;
import ralvolia.fsnews.fragments.PodcastMainFragment;
import ralvolia.fsnews.fragments.PodcastSubCategorieFragment;
import ralvolia.fsnews.fragments.SettingsFragment;
import ralvolia.fsnews.fragments.Top10Fragment;
import ralvolia.fsnews.models.Categoria;
import ralvolia.fsnews.models.CategoriePodcastBean;
import ralvolia.fsnews.models.SubCategoria;
import ralvolia.fsnews.service.SongService;
import ralvolia.fsnews.sharedpreferences.CheckSharedPref;
import ralvolia.fsnews.utils.ModelsSingleton;
import ralvolia.fsnews.utils.ScrollTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One activity serves as the toolbar listener for every fragment interface listed, because they
 * all share the single onChangeToolBar(String) method below, and it also receives the async
 * podcast JSON result through OnResponseReceiveRicerca.
 */
public class MainActivity extends BasePermissionActivity implements OnPermissionCallback, MainFragment.OnLoadTicker, AudioManager.OnAudioFocusChangeListener, View.OnClickListener,
        NotizieFragment.OnChangeToolBar, MainFragment.OnChangeToolBar, Top10Fragment.OnChangeToolBar, PodcastMainFragment.OnChangeToolBar, GalleryCategoryMainFragment.OnChangeToolBar,
        GalleryMainFragment.OnChangeToolBar, GallerySubCategoryFragment.OnChangeToolBar, PalinsestoFragment.OnChangeToolBar, ContattiFragment.OnChangeToolBar, SettingsFragment.OnChangeToolBar,
        DettaglioNotizieFragment.OnChangeToolBar, GalleryGridFragmentNew.OnChangeToolBar, GalleryGridFragment.OnChangeToolBar, PodcastSubCategorieFragment.OnChangeToolBar, NoteLegaliFragment.OnChangeToolBar,
        GestioneAsincronaRecuperoJson.OnResponseReceiveRicerca {

    /**
     * Reassigned from getSupportFragmentManager in several places; some drawer cases use it
     * without refreshing, relying on the assignment made in onCreate before any click can arrive.
     */
    private FragmentManager fragmentManager;

    /**
     * The initial six-slot array is replaced in initView by the drawer_list resource array, so
     * this size does not bound the drawer entries.
     */
    private String[] leftSliderData = new String[6];

    private ListView leftDrawerList;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private CustomListViewDrawerAdapter customDrawer;
    private Toolbar toolbar;

    private TextView tvToolBar;

    private ImageView imgLogo;

    /**
     * Shows the play or stop icon depending on radio state; its clicks are handled by onClick in
     * this activity.
     */
    private ImageView play;

    private TextView tvArtista;
    private TextView tvCanzone;

    private AudioManager mAudioManager;

    private Handler uiHandler;

    /**
     * Equalizer frame animation taken from imgEqualizzatore's background; onPlayerStarted and
     * onPlayerStopped start and stop it.
     */
    private AnimationDrawable frameAnimation;

    private ImageView imgEqualizzatore;

    /**
     * The only permission this activity asks for, both through checkPermission and in the intro
     * list built by permissions().
     */
    private static final String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    private ScrollTextView ticker;

    private LinearLayout loPlayerTicker;
    private PermissionHelper permissionHelper;

    /**
     * True only while the drawer has settled fully open, maintained by the drawer toggle
     * callbacks.
     */
    private boolean chkAperturaDrawer;
    /**
     * Scratch flag for the GPS region check; it is set when the region is already among the saved
     * city URLs and put back to false right after, so it reads false between checks.
     */
    private boolean checkGpsCity;
    private LinearLayout tickerLayout;
    /**
     * URLs passed to GestioneAsincronaRecuperoJson; one podcast URL is appended on each load
     * started while the podcast cache is empty.
     */
    private ArrayList urls = new ArrayList();
    private String contenutoNotizie = "";
    private Gson gson = new Gson();
    /**
     * Used to delay radio start and stop by 700 ms after a play click.
     */
    private Handler handler = new Handler();
    /**
     * Single dialog instance shared by both getAlertDialog overloads, created lazily on first use.
     */
    private AlertDialog alertDialog;

    /**
     * Category name taken from the dynamic link, matched against podcast category names in
     * launchPodcast.
     */
    private String mCategoria = "";
    /**
     * Non-null while a dynamic link is being handled; onClick ignores the play button until
     * launchPodcast resets it.
     */
    private Uri dynamicLink = null;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Forwarding the result to the helper is what makes it call back into the
        // OnPermissionCallback methods below.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {
        Log.i("onPermissionGranted", "Permission(s) " + Arrays.toString(permissionName) + " Granted");
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {
        Log.i("onPermissionDeclined", "Permission(s) " + Arrays.toString(permissionName) + " Declined");
    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionName) {
        Log.i("onPermissionPreGranted", "Permission( " + permissionName + " ) preGranted");
    }

    /**
     * Shows why the permission is needed and asks for it again.
     *
     * @param permissionName name of the permission
     */
    @Override
    public void onPermissionNeedExplanation(@NonNull final String permissionName) {
        // SYSTEM_ALERT_WINDOW has its own request path in the helper, because that permission is
        // granted from the overlay settings screen rather than the runtime dialog; every other
        // name is simply requested again.
        new AlertDialog.Builder(this).setTitle(R.string.title_localization_permission).setMessage(R.string.message_localization_permission)
                .setPositiveButton(R.string.button_label_richiesta_auth, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (permissionName.equalsIgnoreCase(Manifest.permission.SYSTEM_ALERT_WINDOW))
                            permissionHelper.requestSystemAlertPermission();
                        else permissionHelper.requestAfterExplanation(permissionName);
                    }
                })
                .show();
    }

    /**
     * The permission can now only be granted from the settings screen, so offer to open it.
     *
     * @param permissionName name of the permission
     */
    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {
        Log.i("ReallyDeclined", "Permission " + permissionName + " can only be granted from settingsScreen");
        new AlertDialog.Builder(this).setTitle(R.string.title_localization_permission).setMessage(R.string.message_impostazioni)
                .setPositiveButton(R.string.button_label_impostazioni, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's system settings page, the only place the permission can
                        // still be granted.
                        PermissionHelper.openSettingsScreen(MainActivity.this);
                    }
                })
                .show();
    }

    @Override
    public void onNoPermissionNeeded() {
        Log.i("onNoPermissionNeeded", "Permission(s) not needed");
    }


    /**
     * Both overloads reuse the single dialog held in alertDialog. Each call replaces its button
     * listener and message, so a tap requests only the permission from the latest call.
     */
    public AlertDialog getAlertDialog(final String[] permission, String permissions) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).setTitle("Permission Needs Explanation").create();
        }

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Request",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionHelper.requestAfterExplanation(permission);
                    }
                });
        alertDialog.setMessage("Permissions need explanation (" + permissions + ")");
        return alertDialog;
    }

    /**
     * Single-permission variant; it shares the same dialog and the same replace-the-listener
     * behaviour as the array overload.
     */
    public AlertDialog getAlertDialog(final String permission) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog.Builder(this).setTitle("Permission Needs Explanation").create();
        }
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Request",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionHelper.requestAfterExplanation(permission);
                    }
                });
        alertDialog.setMessage("Permission need explanation (" + permission + ")");
        return alertDialog;
    }


    /**
     * Requests the location permission through the helper; the outcome arrives in the callbacks
     * above.
     */
    protected void checkPermission() {
        permissionHelper.setForceAccepting(false)
                .request(PERMISSION);
    }

    @NonNull
    @Override
    protected List<PermissionModel> permissions() {
        // Builds the intro list that BasePermissionActivity shows: a single location permission
        // model that the user may skip, so declining does not block the app.
        List<PermissionModel> permissionModels = new ArrayList<>();
        permissionModels.add(PermissionModelBuilder
                .withContext(this)
                .withCanSkip(true)
                .withPermissionName(PERMISSION)
                .withTitle(R.string.title_localization_permission)
                .withMessage(R.string.message_localization_permission)
                .withExplanationMessage(R.string.explanation_message_localization_permission)
                .withFontType("my_font.ttf")
                .withLayoutColorRes(R.color.nero)
                .build());

        return permissionModels;
    }

    @Override
    protected void onIntroFinished() {
        Log.i("onIntroFinished", "Intro has finished");
    }

    @Override
    protected void permissionIsPermanentlyDenied(String permissionName) {
        Log.e("DANGER", "Permission ( " + permissionName + " ) is permanentlyDenied and can only be granted via settings screen");
    }

    /**
     * a callback to be invoked if the user presses "(Skip)" button
     *
     * @param permissionName name of the permission
     */
    @Override
    protected void onUserDeclinePermission(String permissionName) {
        Log.w("Warning", "Permission ( " + permissionName + " ) is skipped you can request it again by calling" +
                " doing such\n" +
                " if (permissionHelper.isExplanationNeeded(permissionName)) {\n" +
                "        permissionHelper.requestAfterExplanation(permissionName);\n" +
                "    }\n" +
                "    if (permissionHelper.isPermissionPermanentlyDenied(permissionName)) {\n" +
                "        /** read {@link #permissionIsPermanentlyDenied(String)} **/\n" +
                "    }");
    }

    /**
     * @return back press is enabled or not?
     */
    @Override
    protected boolean backPressIsEnabled() {
        return true;

    }

    /**
     * The transformer to use for the view pager
     *
     */
    @Nullable
    @Override
    protected ViewPager.PageTransformer pagerTransformer() {
        // Returning null leaves the intro pager with its default page transition.
        return null;
    }

    @Override
    protected int theme() {
        return R.style.myAppTheme;
    }

    /**
     * Switches the button to the stop icon and runs the equalizer; onPlayerStopped reverses both
     * steps in the opposite order.
     */
    public void onPlayerStarted() {
        play.setImageResource(R.drawable.icona_stop_sez_notizie);
        frameAnimation.start();
    }

    public void onPlayerStopped() {
        frameAnimation.stop();
        play.setImageResource(R.drawable.icona_play_sez_notizie);
    }

    /**
     * Updates only the two labels; the values kept in ModelsSingleton are not changed here.
     */
    public void updateArtistAndSong(String artista, String canzone) {
        tvArtista.setText(artista);
        tvCanzone.setText(canzone);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isTablet resource flag picks the locked orientation: portrait on phones, landscape
        // on tablets.
        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
        if (!isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // The layout must be set before any findViewById below, otherwise every lookup returns
        // null.
        setContentView(R.layout.activity_main);

        // Reset on every creation so a link from an earlier intent is not handled twice.
        dynamicLink = null;

        if (getIntent().hasExtra("DYNAMIC_LINK")) {
            dynamicLink = (Uri) getIntent().getParcelableExtra("DYNAMIC_LINK");
        }

        // The category is read from the link's own "category" parameter, or else from a URL nested
        // in its "link" parameter; for example a link with no "category" but with
        // link=...?category=Sport yields "Sport".
        if (dynamicLink != null) {
            mCategoria = dynamicLink.getQueryParameter("category");
            if (mCategoria == null) {
                String link = dynamicLink.getQueryParameter("link");
                Uri url = link != null ? Uri.parse(link) : null;
                if (url != null)
                    mCategoria = url.getQueryParameter("category");
            }
            // The lower-cased "attualita" from a link is turned into the accented display form
            // because launchPodcast matches names by exact equality. mCategoria can still be null
            // here, and launchPodcast then only clears the link.
            if (mCategoria != null && mCategoria.toLowerCase().equals("attualita"))
                mCategoria = "Attualit\u00e0";
        }

        // The helper has to exist before checkPermission, which calls it.
        permissionHelper = PermissionHelper.getInstance(this);
        checkPermission();

        // Saved cities and their checked positions are copied into the singleton only when a city
        // list was saved.
        CheckSharedPref checkSharedPref = new CheckSharedPref(this);
        if (checkSharedPref.getCittaNews() != null) {
            ModelsSingleton.getInstance().cittaNews = checkSharedPref.getCittaNews();
            ModelsSingleton.getInstance().positionChecked = checkSharedPref.getPositionChecked();
        }

        // The singleton keeps this activity as its context, so it holds a reference to this
        // instance.
        ModelsSingleton.getInstance().context = this;

        // Audio focus changes are delivered to onAudioFocusChange; focus is abandoned in
        // onDestroy.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Request audio focus for playback
        mAudioManager.requestAudioFocus(this,
                // Use the music stream.
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        uiHandler = new Handler();
        tvArtista = (TextView) findViewById(R.id.txtArtista);
        tvCanzone = (TextView) findViewById(R.id.txtCanzone);

        play = (ImageView) findViewById(R.id.imgPlay);

        tickerLayout = (LinearLayout) findViewById(R.id.loTicker);
        loPlayerTicker = (LinearLayout) findViewById(R.id.loPlayerTicker);

        imgEqualizzatore = (ImageView) findViewById(R.id.imgEqualizzatore);

        play.setOnClickListener(this);

        // The background is set first and then read back as an AnimationDrawable, so
        // spin_animation must be an animation list or the cast fails.
        imgEqualizzatore.setBackgroundResource(R.drawable.spin_animation);
        frameAnimation = (AnimationDrawable) imgEqualizzatore.getBackground();

        final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network counts as offline.
        boolean isConnected = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();

        // When offline the radio is stopped and the "back to radio" captions go into both the
        // labels and the singleton, so the restore from the singleton further down shows the same
        // text.
        if (!isConnected) {
            ModelsSingleton.getInstance().stopRadio();
            frameAnimation.stop();
            tvArtista.setText(getResources().getString(R.string.didascalia_artista_torna_alla_radio));
            ModelsSingleton.getInstance().setArtista(getResources().getString(R.string.didascalia_artista_torna_alla_radio));
            tvCanzone.setText(getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
            ModelsSingleton.getInstance().setCanzone(getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
        } else {
            // Online but with cacheWithProxy set, the same captions are shown, yet the radio is
            // not stopped here.
            if (ModelsSingleton.getInstance().cacheWithProxy) {
                tvArtista.setText(getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                ModelsSingleton.getInstance().setArtista(getResources().getString(R.string.didascalia_artista_torna_alla_radio));
                tvCanzone.setText(getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
                ModelsSingleton.getInstance().setCanzone(getResources().getString(R.string.didascalia_canzone_torna_alla_radio));
            }
        }

        // initView assigns toolbar and drawerLayout, so it must run before the toolbar setup and
        // before initDrawer, which both use them.
        initView();

        // The system title is left blank so that only the custom TextView in the toolbar shows a
        // title; the setText after this block assumes the toolbar was found, otherwise tvToolBar
        // is null.
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.nome_vuoto_per_toolbar));
            setSupportActionBar(toolbar);
            tvToolBar = (TextView) toolbar.findViewById(R.id.txtToolBar);
            imgLogo = (ImageView) toolbar.findViewById(R.id.imgLogo);
        }
        tvToolBar.setText(getResources().getString(R.string.toolbar_home));
        initDrawer();

        // The ticker starts with the news text cached in the singleton; onLoadTicker later
        // replaces it.
        ticker = (ScrollTextView) findViewById(R.id.ticker);
        ticker.setRndDuration(5000);

        ticker.setText(ModelsSingleton.getInstance().contenutoNotizie);
        ticker.startScroll();

        // MainFragment is placed without a back stack entry under tag FRAG_MAIN, so it is the base
        // that popping "MAIN" returns to; the link is passed along as an argument.
        fragmentManager = getSupportFragmentManager();
        MainFragment mainFragment = MainFragment.newInstance();
        Bundle args = new Bundle();
        args.putParcelable("DYNAMIC_LINK", dynamicLink);
        mainFragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.container, mainFragment, "FRAG_MAIN").commit();

        // The labels are restored from the singleton, which keeps any captions written above.
        tvArtista.setText(ModelsSingleton.getInstance().getArtista());
        tvCanzone.setText(ModelsSingleton.getInstance().getCanzone());

        // The button icon follows the singleton's isPlaying, so it stays correct after the
        // activity is recreated.
        if (ModelsSingleton.getInstance().isPlaying)
            play.setImageResource(R.drawable.icona_stop_sez_notizie);
        else
            play.setImageResource(R.drawable.icona_play_sez_notizie);

        // The link is handled after the main fragment is committed, so the podcast screen is
        // pushed on top of it with a "MAIN" entry and Back returns to the main screen.
        if (dynamicLink != null) {
            fragmentManager = getSupportFragmentManager();
            loadCategoriesAndLaunchActivityPodCast();
            drawerLayout.closeDrawers();
        }
    }

    /**
     * When no podcast categories are cached, they are fetched asynchronously and the result
     * arrives in OnResponseReceiveRicerca; otherwise the cached categories are used at once.
     */
    private void loadCategoriesAndLaunchActivityPodCast() {
        if (ModelsSingleton.getInstance().getCatPodcast() == null) {
            urls.add(ModelsSingleton.getInstance().getConfig().getBase_url() + ModelsSingleton.getInstance().getConfig().getUrl_podcast());
            new GestioneAsincronaRecuperoJson(this, urls, this, getResources().getString(R.string.mess_podcast_main)).execute(this);
        } else {
            launchPodcast(ModelsSingleton.getInstance().getCatPodcast(), mCategoria);
        }
    }

    @Override
    public void OnResponseReceiveRicerca(ArrayList arrData) {
        for (int indice = 0; indice < arrData.size(); indice++) {
            try {
                CategoriePodcastBean categoriePodcastBean = gson.fromJson(arrData.get(indice).toString(), new TypeToken<CategoriePodcastBean>() {}.getType());
                ModelsSingleton.getInstance().setCatPodcast(categoriePodcastBean);
                launchPodcast(categoriePodcastBean, mCategoria);
            } catch (JsonSyntaxException ex) {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.errore_recupero_json), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Preconditions: the cached podcast categories in the singleton must be set, since the first
     * category's name and URL are read from that cache, not from the argument. The argument needs
     * at least one category, and at least two when the link does not equal the first category's
     * share key. A null link opens nothing. Either way dynamicLink is cleared on the way out, which
     * re-enables the play button.
     */
    public void launchPodcast(CategoriePodcastBean categoriePodcast, String linkSlideShare) {
        if(linkSlideShare == null) {
            dynamicLink = null;
            return;
        }
        boolean foundPodcast = false;
        PodcastSubCategorieFragment podcastSubcategoriaFrag = null;
        fragmentManager = getSupportFragmentManager();
        // The first category's share key decides the branch; a link equal to it opens the first
        // category directly.
        String category_share = categoriePodcast.getCategoria().get(0).getCategory_share();
        List<Categoria>categories = ModelsSingleton.getInstance().getCatPodcast().getCategoria();

        // Otherwise the link text is compared with the names, not the share keys, of the second
        // category's subcategories, and the first exact match wins; for example "Attualità"
        // matches a subcategory named "Attualità" and its URL becomes base_url plus that
        // subcategory's url.
        if (!(linkSlideShare.equals(category_share))) {
            List<SubCategoria> pod = categoriePodcast.getCategoria().get(1).getSubCategoria();
            int numSubCategorie = pod.size();
            for (int i = 0; i < numSubCategorie; i++) {
                String nomeCategoria = pod.get(i).getNome();
                String categoria_share = pod.get(i).getCategory_share();
                if (linkSlideShare.equals(pod.get(i).getNome())) {
                    podcastSubcategoriaFrag = PodcastSubCategorieFragment.newInstance(ModelsSingleton.getInstance().getConfig().getBase_url() + pod.get(i).getUrl(), nomeCategoria,
                            categoria_share);
                    foundPodcast = true;
                    break;
                }
            }

        } else {
            // In this branch the name, share key and URL all come from the cached categories.
            String nomeCategoria = categories.get(0).getNome();
            String categoria_share = categories.get(0).getCategory_share();
            podcastSubcategoriaFrag = PodcastSubCategorieFragment.newInstance(ModelsSingleton.getInstance().getConfig().getBase_url() + ModelsSingleton.getInstance().getCatPodcast().getCategoria().get(0).getUrl(),
                    nomeCategoria,
                    categoria_share);
            foundPodcast = true;
        }

        // If nothing matched, no fragment is pushed; a match shows the player bar and receives the
        // link before it is cleared below.
        if (foundPodcast && podcastSubcategoriaFrag != null) {
            loPlayerTicker.setVisibility(View.VISIBLE);
            Bundle args = new Bundle();
            args.putParcelable("DYNAMIC_LINK", dynamicLink);
            podcastSubcategoriaFrag.setArguments(args);
            fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, podcastSubcategoriaFrag, "FRAG_SUB_PODCAST").commit();
        }
        dynamicLink = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Binds the drawer list to the drawer_list strings; the item position chooses the screen in
     * the click handler.
     */
    private void initView() {
        leftDrawerList = (ListView) findViewById(R.id.left_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        leftSliderData = getResources().getStringArray(R.array.drawer_list);
        customDrawer = new CustomListViewDrawerAdapter(this, leftSliderData);

        leftDrawerList.setAdapter(customDrawer);
        leftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // Position 0 returns home; before popping, it makes sure the GPS region is among
                // the followed cities.
                switch (i) {
                    case 0:
                        if (ModelsSingleton.getInstance().regioneGPS != "") {
                            for (int indice = 0; indice < ModelsSingleton.getInstance().cittaNews.size(); indice++) {
                                // A saved city matches when the last path segment of its URL
                                // equals the region; for example ".../Lazio" matches the region
                                // "Lazio".
                                String[] arrUrl = ModelsSingleton.getInstance().cittaNews.get(indice).toString().split("/");
                                if (arrUrl[arrUrl.length - 1].trim().equals(ModelsSingleton.getInstance().regioneGPS)) {
                                    checkGpsCity = true;
                                }
                            }
                            if (!(checkGpsCity)) {
                                // If the region is missing, the URL of the subcategory with the
                                // same name in the first news category is added, and the cached
                                // regional news is set to null.
                                for (SubCategoria val : ModelsSingleton.getInstance().getCatNotizie().getCategoria().get(0).getSubCategoria()) {
                                    if (val.getNome().equals(ModelsSingleton.getInstance().regioneGPS)) {
                                        ModelsSingleton.getInstance().cittaNews.add(val.getUrl());
                                        ModelsSingleton.getInstance().setNotizieRegionali(null);
                                    }
                                }
                            } else {
                                checkGpsCity = false;
                            }
                        }
                        // Popping "MAIN" inclusively removes every pushed screen and leaves
                        // FRAG_MAIN showing.
                        getSupportFragmentManager().popBackStack("MAIN", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        drawerLayout.closeDrawers();
                        break;
                    case 1:
                        // Each other position replaces the container, pushes a "MAIN" entry,
                        // closes the drawer and shows the player bar; the tags given here are the
                        // ones onBackPressed looks up.
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, PalinsestoFragment.newInstance(), "FRAG_PALINSESTO").commit();
                        drawerLayout.closeDrawers();
                        loPlayerTicker.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, PodcastMainFragment.newInstance(""), "FRAG_PODCAST").commit();
                        drawerLayout.closeDrawers();
                        loPlayerTicker.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, ContattiFragment.newInstance(), "FRAG_CONTATTI").commit();
                        drawerLayout.closeDrawers();
                        loPlayerTicker.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        fragmentManager = getSupportFragmentManager();
                        fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, NoteLegaliFragment.newInstance(), "FRAG_NOTE_LEGALI").commit();
                        drawerLayout.closeDrawers();
                        loPlayerTicker.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, SettingsFragment.newInstance(), "FRAG_SETTINGS").commit();
                        drawerLayout.closeDrawers();
                        loPlayerTicker.setVisibility(View.VISIBLE);
                        break;
                    case 6:
                        fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, Top10Fragment.newInstance(), "FRAG_TOP_TEN").commit();
                        drawerLayout.closeDrawers();
                        loPlayerTicker.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        fragmentManager.beginTransaction().addToBackStack("MAIN").replace(R.id.container, GalleryCategoryMainFragment.newInstance(), "FRAG_GALLERY").commit();
                        drawerLayout.closeDrawers();
                        loPlayerTicker.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

    }

    /**
     * The toggle links the drawer with the toolbar's navigation icon and keeps chkAperturaDrawer
     * up to date.
     */
    private void initDrawer() {
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        drawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                toolbar,  /* nav drawer icon to replace 'Up' caret */
                R.string.navigation_drawer_open,  /* "open drawer" description */
                R.string.navigation_drawer_close  /* "close drawer" description */
        ) {
            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                chkAperturaDrawer = false;
                super.onDrawerClosed(view);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                chkAperturaDrawer = true;
                super.onDrawerOpened(drawerView);
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.setDrawerListener(drawerToggle);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; other items go to the toggle, which
        // handles the navigation icon.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // Activate the drawer toggle
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // All three players are stopped and focus is abandoned before the singleton is cleared, so
        // the stop calls still find the objects they use.
        ModelsSingleton.getInstance().stopRadio();
        ModelsSingleton.getInstance().stopNotiziario();
        ModelsSingleton.getInstance().stopPodCast();
        mAudioManager.abandonAudioFocus(this);
        ModelsSingleton.getInstance().checkFirstPlayRadio = 0;
        ModelsSingleton.getInstance().clearSingletonObjects();

        // The song service is stopped together with the activity.
        stopService(new Intent(MainActivity.this, SongService.class));

        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {

            }
        };

        handler.postDelayed(r, 600);
        Log.d("FSNEWSRADIO", "STO PASSANDO PER ON DESTROY");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first. In the next condition && binds tighter than ||, so it
        // holds when none of the three news tabs is present, or whenever the news detail fragment
        // is present, as with a detail screen opened from FRAG_NAZIONALI.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawers();
        else if (getSupportFragmentManager().findFragmentByTag("FRAG_NAZIONALI") == null &&
                getSupportFragmentManager().findFragmentByTag("FRAG_REGIONALI") == null &&
                getSupportFragmentManager().findFragmentByTag("FRAG_TOP_NEWS") == null || getSupportFragmentManager().findFragmentByTag("FRAG_DETTAGLIO_NOTIZIE") != null) {
            // Leaving settings: if the region choice changed, the saved cities and positions are
            // cleared, the GPS region is added back, and the stack pops to main.
            if (getSupportFragmentManager().findFragmentByTag("FRAG_SETTINGS") != null) {
                if (ModelsSingleton.getInstance().checkSceltaRegione) {
                    ModelsSingleton.getInstance().setNotizieRegionali(null);
                    // Any exception from clearing the lists, such as either list being null, is
                    // printed and ignored so the back navigation goes on.
                    try {
                        ModelsSingleton.getInstance().cittaNews.clear();
                        ModelsSingleton.getInstance().positionChecked.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (ModelsSingleton.getInstance().regioneGPS != "") {
                    // The GPS region is added only when a city list exists; the match rule is the
                    // same as in the drawer's home item.
                    if (ModelsSingleton.getInstance().cittaNews != null) {
                        for (int indice = 0; indice < ModelsSingleton.getInstance().cittaNews.size(); indice++) {
                            String[] arrUrl = ModelsSingleton.getInstance().cittaNews.get(indice).toString().split("/");
                            if (arrUrl[arrUrl.length - 1].trim().equals(ModelsSingleton.getInstance().regioneGPS)) {
                                checkGpsCity = true;
                            }
                        }
                        if (!(checkGpsCity)) {
                            for (SubCategoria val : ModelsSingleton.getInstance().getCatNotizie().getCategoria().get(0).getSubCategoria()) {
                                if (val.getNome().equals(ModelsSingleton.getInstance().regioneGPS)) {
                                    ModelsSingleton.getInstance().cittaNews.add(val.getUrl());
                                    ModelsSingleton.getInstance().setNotizieRegionali(null);
                                }
                            }
                        } else checkGpsCity = false;
                    }
                }
                // Pops every "MAIN" entry so settings returns straight to the main fragment.
                getSupportFragmentManager().popBackStack("MAIN", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else super.onBackPressed();
        } else {
            // A news tab without a detail on top pops straight to main, then applies the same
            // region-change clearing, without re-adding the GPS region.
            getSupportFragmentManager().popBackStack("MAIN", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (ModelsSingleton.getInstance().checkSceltaRegione) {
                ModelsSingleton.getInstance().setNotizieRegionali(null);
                try {
                    ModelsSingleton.getInstance().cittaNews.clear();
                    ModelsSingleton.getInstance().positionChecked.clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onChangeToolBar(String mess) {
        // Every fragment reports its title here; the logo is visible only for the exact text "On
        // Air", and a null title hides it.
        tvToolBar.setText(mess);
        if (mess != null && mess.equals("On Air")) {
            imgLogo.setVisibility(View.VISIBLE);
        } else imgLogo.setVisibility(View.GONE);
    }


    @Override
    public void onClick(View v) {
        // Play clicks are ignored while a dynamic link is still pending.
        if (v.getId() == play.getId() && dynamicLink == null) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (isConnected) {
                // With a live connection and no proxy cache, the radio is toggled after a 700 ms
                // delay; isPlaying is set to true only when the delayed start runs.
                if (!ModelsSingleton.getInstance().cacheWithProxy) {
                    if (!ModelsSingleton.getInstance().isPlaying) {

                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                ModelsSingleton.getInstance().isPlaying = true;
                                ModelsSingleton.getInstance().startRadio();
                            }
                        };
                        handler.postDelayed(r, 700);
                        ModelsSingleton.getInstance().oldPositionPodcast = 1000000;
                    } else {

                        Runnable r = new Runnable() {
                            @Override
                            public void run() {
                                ModelsSingleton.getInstance().stopRadio();
                            }
                        };
                        handler.postDelayed(r, 700);
                    }
                } else {
                    // When cacheWithProxy is set, the click behaves like the offline case: the
                    // radio stops and the no-connection toast appears.
                    ModelsSingleton.getInstance().stopRadio();
                    ModelsSingleton.getInstance().startRadio = false;
                    Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
                }
            } else {
                ModelsSingleton.getInstance().stopRadio();
                ModelsSingleton.getInstance().startRadio = false;
                Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Audio focus loss codes are zero or below and gain codes are positive; on loss, a playing
        // radio is stopped through the same click path and remembered for resuming.
        if (focusChange <= 0) {
            // Focus lost: pause whatever is playing and remember it for resuming
            if (ModelsSingleton.getInstance().isPlaying) {

                ModelsSingleton.getInstance().setAudioInPausa("RADIO");
                ModelsSingleton.getInstance().isPlayingForResumeAudio = ModelsSingleton.getInstance().isPlaying;
                play.performClick();
            } else {
                ModelsSingleton.getInstance().isPlayingForResumeAudio = false;
            }
            if (ModelsSingleton.getInstance().isPlayingNotiziario) {
                // The news bulletin and the podcast are stopped directly; each later call
                // overwrites the paused name, so with radio and podcast both playing, "PODCAST" is
                // what gets stored.
                ModelsSingleton.getInstance().setAudioInPausa("NOTIZIARIO");
                ModelsSingleton.getInstance().stopNotiziario();
            }
            if (ModelsSingleton.getInstance().isPlayingPodcast) {
                ModelsSingleton.getInstance().setAudioInPausa("PODCAST");
                ModelsSingleton.getInstance().stopPodCast();
            }
        } else if (ModelsSingleton.getInstance().getAudioInPausa() != null) {
            // Focus regained: only the radio is resumed
            int checkAudio = -1;
            String audioInPausa = ModelsSingleton.getInstance().getAudioInPausa();
            switch (audioInPausa) {
                case "RADIO":
                    checkAudio = 0;
                    break;
                case "NOTIZIARIO":
                    checkAudio = 1;
                    break;
                case "PODCAST":
                    checkAudio = 2;
                    break;
            }
            switch (checkAudio) {
                case 0:
                    if (ModelsSingleton.getInstance().isPlayingForResumeAudio) {
                        play.performClick();
                    }
                    break;
            }
        }
    }

    @Override
    public void onLoadTicker(String value) {
        ticker.setText(value);
        ticker.startScroll();
    }
}
