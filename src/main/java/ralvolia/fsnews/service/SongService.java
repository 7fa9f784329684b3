/*
 * Runs the player as a foreground service that keeps a custom notification and, when UtilFunctions
 * reports support, a RemoteControlClient in step with playback. onCreate registers the remote
 * client, syncs the lock-screen state, posts the first notification and installs
 * PlayerConstants.PLAY_PAUSE_HANDLER. That handler's play and pause messages set SONG_PAUSED,
 * update the remote client, start or stop playback through ModelsSingleton and rebuild the
 * notification. onChangeLockScreenPlay takes new display text and repeats the sync and rebuild,
 * and onDestroy clears the handler and unregisters the remote client.
 */
package ralvolia.fsnews.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RemoteControlClient;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import ralvolia.fsnews.R;
import ralvolia.fsnews.receiver.NotificationBroadcast;
import ralvolia.fsnews.utils.ModelsSingleton;
import ralvolia.fsnews.utils.PlayerConstants;
import ralvolia.fsnews.utils.UtilFunctions;

public class SongService extends Service implements AudioManager.OnAudioFocusChangeListener {
    String LOG_CLASS = SongService.class.getSimpleName();

    /**
     * setListeners puts NOTIFY_PLAY and NOTIFY_PAUSE on the notification buttons, and
     * NotificationBroadcast matches all five. Both sides must stay identical.
     */
    public static final String NOTIFY_PLAY = "ralvolia.fsnews.play";
    public static final String NOTIFY_PAUSE = "ralvolia.fsnews.pause";
    public static final String NOTIFY_NEXT = "ralvolia.fsnews.next";
    public static final String NOTIFY_DELETE = "ralvolia.fsnews.delete";
    public static final String NOTIFY_PREVIOUS = "ralvolia.fsnews.previous";

    /**
     * Both flags are filled in onCreate from UtilFunctions and are static, so they are shared
     * across instances; they decide whether the big notification view and the RemoteControlClient
     * are used at all.
     */
    private static boolean currentVersionSupportBigNotification = false;
    private static boolean currentVersionSupportLockScreenControls = false;

    private MediaPlayer mp;

    /**
     * A fixed id passed to startForeground, so each newNotification call replaces the same
     * notification instead of adding a new one.
     */
    int NOTIFICATION_ID = 1111;
    /**
     * The current display text. Both fields are null until onChangeLockScreenPlay assigns them, so
     * the notification built in onCreate starts out with null text.
     */
    private String artista;
    private String canzone;
    /**
     * Decoded lazily on the first UpdateMetadata call, then reused, so the cover resource is
     * decoded once per service instance.
     */
    Bitmap mDummyAlbumArt;
    /**
     * Channel id given to every NotificationCompat.Builder; on Android O and later newNotification
     * creates the channel under this id before building.
     */
    String CHANNEL_ID = "FSNewsChannel";

    /**
     * Created once by RegisterRemoteClient. It stays null when lock-screen controls are
     * unsupported or when creation threw, and onDestroy checks for that before unregistering.
     */
    private RemoteControlClient remoteControlClient;

    AudioManager audioManager;

    private ComponentName remoteComponentName;

    /**
     * Takes new display text and refreshes both the lock screen and the notification. A normal
     * artista replaces both stored strings as given. When artista equals the
     * didascalia_artista_torna_alla_radio resource, the stored text changes only while a
     * notiziario or podcast is playing; otherwise the previous text is kept. artista must not be
     * null, because equals is called on it.
     */
    public void onChangeLockScreenPlay(String artista,String canzone)
    {
        if (!artista.equals(getResources().getString(
                R.string.didascalia_artista_torna_alla_radio)))
        {
            this.artista = artista;
            this.canzone = canzone;
        }
        else
        {
            // Example: with the radio caption and isPlayingPodcast true, artista becomes the app
            // name and canzone becomes empty; with both flags false, the earlier artista and
            // canzone remain on display.
            if (ModelsSingleton.getInstance().isPlayingNotiziario
                    || ModelsSingleton.getInstance().isPlayingPodcast)
            {
                this.artista = getResources().getString(R.string.app_name);
                this.canzone = "";
            }
        }
        syncLockScreenControls();
        newNotification();
    }


    /**
     * Binder
     */
    public class LocalBinder extends Binder {
        /**
         * Hands back the service object itself, so a client that binds gets a direct reference and
         * can call public methods such as onChangeLockScreenPlay.
         */
        public SongService getService() {
            return SongService.this;
        }
    }

    /**
     * A single binder instance is returned by every onBind call.
     */
    private final IBinder mBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {

        audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);


        currentVersionSupportBigNotification = UtilFunctions.currentVersionSupportBigNotification();
        currentVersionSupportLockScreenControls = UtilFunctions.currentVersionSupportLockScreenControls();

        try {

            // Registration must come first because syncLockScreenControls writes to the remote
            // control client.
            if(currentVersionSupportLockScreenControls)
                RegisterRemoteClient();

            // When lock-screen controls are supported, this sets SONG_PAUSED from ModelsSingleton
            // before newNotification reads that flag to decide between the play and the pause
            // button.
            syncLockScreenControls();

            newNotification();

            // Created in onCreate, so the handler is bound to the thread running onCreate and its
            // messages are handled there. Anyone posting to PLAY_PAUSE_HANDLER must send a String
            // in msg.obj; it is compared case-insensitively with the play and pause resources, and
            // any other string only rebuilds the notification.
            PlayerConstants.PLAY_PAUSE_HANDLER = new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {

                    String data = (String) msg.obj;
                    //controls
                    if (data.equalsIgnoreCase(getResources().getString(R.string.play))) {
                        PlayerConstants.SONG_PAUSED = false;
                        if(currentVersionSupportLockScreenControls)
                            remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                        ModelsSingleton.getInstance().startRadio();

                    } else if (data.equalsIgnoreCase(getResources().getString(R.string.pause))) {
                        // Pause stops all three sources (radio, notiziario and podcast), while
                        // play restarts only the radio.
                        PlayerConstants.SONG_PAUSED = true;
                        if(currentVersionSupportLockScreenControls)
                                remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                        ModelsSingleton.getInstance().stopRadio();
                        ModelsSingleton.getInstance().stopNotiziario();
                        ModelsSingleton.getInstance().stopPodCast();
                    }

                    newNotification();
                    Log.d("TAG", "TAG Pressed: " + data);
                    // Returning false lets Handler.handleMessage run afterwards; this anonymous
                    // Handler does not override it, so that call does nothing.
                    return false;
                }
            });

        }catch(Exception ex){
            // A failure anywhere in the setup above is only printed, so the service can still come
            // up without a notification or without PLAY_PAUSE_HANDLER having been installed.
            ex.printStackTrace();
        }
        super.onCreate();
    }

    /**
     * Build a new notification according to the current state of the song
     */
    private void newNotification() {

        // canzone becomes the notification title and the song-name text, and artista fills the
        // album-name text.
        String songName = canzone;
        String albumName = artista;

        RemoteViews expandedView = null;
        RemoteViews simpleView = null;

        // Picks the Lollipop-specific layout pair on API 21 and later, and the older layouts below
        // that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //code for Lollipop or greater
            simpleView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification_lollipop);
            expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification_lollipop);
        } else {
            //code for less than Lollipop
            simpleView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notification);
            expandedView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.big_notification);
        }

        Notification notification = null;

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Runs on every rebuild; creating a channel whose id already exists does not add a second
        // one, and IMPORTANCE_LOW with lights and vibration off keeps each update quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,getString(R.string.app_name),NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
        }


        Intent intent = new Intent(this, NotificationBroadcast.class);
        PendingIntent.getBroadcast(getApplicationContext(),
                0, intent, 0);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notification = new NotificationCompat.Builder(getApplicationContext(),CHANNEL_ID)
                    .setSmallIcon(R.drawable.icona_notifica_lollipop)
                    .setContentTitle(songName).build();
        }else {
            notification = new NotificationCompat.Builder(getApplicationContext(),CHANNEL_ID)
                    .setSmallIcon(R.mipmap.icona_app).setContentTitle(songName).build();
        }

        // Both views get the play and pause PendingIntents, so the buttons work in the collapsed
        // and the expanded layout alike.
        setListeners(simpleView);
        setListeners(expandedView);

        // The builder output is only a shell; the custom RemoteViews replace its content, and the
        // big view is attached only when big notifications are supported.
        notification.contentView = simpleView;

        if (currentVersionSupportBigNotification) {
            notification.bigContentView = expandedView;
        }

        try{
            notification.contentView.setImageViewResource(R.id.imageViewAlbumArt,
                    R.drawable.cover_default);

            if(currentVersionSupportBigNotification)
                notification.bigContentView.setImageViewResource(R.id.imageViewAlbumArt,
                        R.drawable.cover_default);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only one of the two buttons is visible at a time: when SONG_PAUSED is true the user sees
        // Play, and when it is false the user sees Pause.
        if (PlayerConstants.SONG_PAUSED) {
            notification.contentView.setViewVisibility(R.id.btnPause, View.GONE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
            }
        } else {
            notification.contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
            notification.contentView.setViewVisibility(R.id.btnPlay, View.GONE);
            if (currentVersionSupportBigNotification) {
                notification.bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
                notification.bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
            }
        }

        notification.contentView.setTextViewText(R.id.textSongName, songName);
        notification.contentView.setTextViewText(R.id.textAlbumName, albumName);

        if (currentVersionSupportBigNotification) {
            notification.bigContentView.setTextViewText(R.id.textSongName, songName);
            notification.bigContentView.setTextViewText(R.id.textAlbumName, albumName);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            notification.contentView.setTextColor(R.id.textSongName,getResources().getColor(R.color.nero));
            notification.contentView.setTextColor(R.id.textAlbumName,getResources().getColor(R.color.nero));
            notification.bigContentView.setTextColor(R.id.textSongName,getResources().getColor(R.color.nero));
            notification.bigContentView.setTextColor(R.id.textAlbumName,getResources().getColor(R.color.nero));
        }

        // FLAG_NO_CLEAR keeps the player notification from being removed by a clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;

        // Each call promotes the service to the foreground again and replaces the notification
        // that has the same NOTIFICATION_ID.
        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Set Pending Intents for the play and pause controls
     */
    public void setListeners(RemoteViews view) {
        // Each intent names NotificationBroadcast as its explicit component so the broadcast goes
        // straight to that receiver. Both PendingIntents use request code 0, but their actions
        // differ, so they remain two separate PendingIntents; FLAG_UPDATE_CURRENT refreshes an
        // existing one instead of creating a duplicate.
        Intent pause = new Intent(NOTIFY_PAUSE);
        pause.setComponent(new ComponentName(this.getPackageName(),
                NotificationBroadcast.class.getCanonicalName()));
        Intent play = new Intent(NOTIFY_PLAY);
        play.setComponent(new ComponentName(this.getPackageName(),
                NotificationBroadcast.class.getCanonicalName()));

        PendingIntent pPauseIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, pause, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPause, pPauseIntent);

        /**PLAY**/
        PendingIntent pPlayIntent = PendingIntent.getBroadcast(
                getApplicationContext(), 0, play, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.btnPlay, pPlayIntent);
    }

    @Override
    public void onDestroy() {
        // Undoes what onCreate installed, so nothing keeps reaching the destroyed service.
        PlayerConstants.PLAY_PAUSE_HANDLER = null;
        // Both unregister calls run only when a client was created, which happens only after the
        // media-button receiver has been registered.
        if (remoteControlClient != null) {
            audioManager.unregisterRemoteControlClient(remoteControlClient);
            audioManager.unregisterMediaButtonEventReceiver(remoteComponentName);
        }
        super.onDestroy();
    }


    /**
     * Sync the lock screen controls with the current playback state.
     */
    private void syncLockScreenControls() {
        try {

            // When lock-screen controls are unsupported, neither the metadata nor SONG_PAUSED is
            // touched here, and the flag keeps whatever value it had.
            if (currentVersionSupportLockScreenControls) {
                UpdateMetadata();
                // Any one of the three sources playing counts as playing: for example,
                // isPlayingPodcast true with isPlaying false still gives PLAYSTATE_PLAYING and
                // SONG_PAUSED false.
                if (ModelsSingleton.getInstance().isPlaying || ModelsSingleton.getInstance().isPlayingNotiziario || ModelsSingleton.getInstance().isPlayingPodcast) {
                    PlayerConstants.SONG_PAUSED = false;
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                } else {
                    PlayerConstants.SONG_PAUSED = true;
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the incoming
        // intent, which can then be null, is not read here.
        return START_STICKY;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    /**
     * The component is built from the receiver's class name so that media-button events go to
     * NotificationBroadcast. Any exception is swallowed, which leaves remoteControlClient null if
     * creation failed.
     */
    private void RegisterRemoteClient()
    {
        remoteComponentName = new ComponentName(getApplicationContext(), new NotificationBroadcast().ComponentName());
        try
        {
            // The receiver and client are registered only on the first call; a later call only
            // resets the transport flags on the existing client.
            if(remoteControlClient == null)
            {
                audioManager.registerMediaButtonEventReceiver(remoteComponentName);
                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setComponent(remoteComponentName);
                // The client fires this ACTION_MEDIA_BUTTON broadcast, which NotificationBroadcast
                // unpacks into a KeyEvent.
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                remoteControlClient = new RemoteControlClient(mediaPendingIntent);
                audioManager.registerRemoteControlClient(remoteControlClient);
            }
            // Only play, play/pause, pause and stop are advertised, so next and previous keys are
            // not offered through this client.
            remoteControlClient.setTransportControlFlags(
                    RemoteControlClient.FLAG_KEY_MEDIA_PLAY |
                            RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_PAUSE |
                            RemoteControlClient.FLAG_KEY_MEDIA_STOP);

        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Update the current metadata to the RCC
     */
    private void UpdateMetadata() {
        // Does nothing when no client exists, which covers the unsupported case and failed
        // registration.
        if (remoteControlClient == null)
            return;

        // editMetadata(true) clears the earlier metadata first. artista is then written as TITLE
        // and canzone as ALBUM, the reverse of the notification, where canzone is the title.
        RemoteControlClient.MetadataEditor metadataEditor = remoteControlClient.editMetadata(true);
        // Update the remote controls
        metadataEditor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, artista)
                      .putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, canzone);


        // The cover bitmap is decoded once and kept in mDummyAlbumArt for later calls.
        if(mDummyAlbumArt == null)
            mDummyAlbumArt = BitmapFactory.decodeResource(getResources(), R.drawable.cover_default);

        // Artwork is attached only below Lollipop; on API 21 and later the metadata carries text
        // only.
        if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            metadataEditor.putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, mDummyAlbumArt);
        }
        // Nothing written through the editor takes effect until apply is called.
        metadataEditor.apply();
    }
}
