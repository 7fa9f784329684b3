/*
 * Plays the video named by the intent's "videoUrl" extra full screen, in a VideoView with a
 * MediaController built in code. An address that does not start with "http" gets the configured
 * base_url in front. The playback position survives pause and recreation: onPause records it,
 * onSaveInstanceState writes it to the bundle, onCreate reads it back, and the prepared listener
 * seeks to it before starting. A missing URL or a playback error shows a toast and closes the
 * activity.
 */
package ralvolia.fsnews.activities;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import ralvolia.fsnews.utils.ModelsSingleton;

/**
 * Riproduce a schermo intero il video della gallery passato nell'extra "videoUrl". La VideoView
 * e i controlli sono creati da codice, senza layout.
 */
public class VideoPlayerActivity extends AppCompatActivity {

    /**
     * Bundle key for the resume position in milliseconds.
     */
    private static final String STATE_POSIZIONE = "posizione";

    private VideoView videoView;
    private MediaController mediaController;
    /**
     * Posizione in millisecondi da cui riprendere, salvata quando l'activity viene ricreata.
     */
    private int posizione = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        String url = getIntent().getStringExtra("videoUrl");
        // Without an address there is nothing to prepare, so the activity closes before any view
        // is built.
        if (url == null || url.isEmpty()) {
            Toast.makeText(this, "Impossibile riprodurre il video", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Come per i podcast: un indirizzo che non inizia con "http" e' relativo al base_url
        url = url.replace(" ", "%20");
        // Spaces are encoded first, so "video/a b.mp4" becomes "video/a%20b.mp4" and then gets
        // base_url in front. If no config is loaded, a relative address is left unchanged.
        if (!url.startsWith("http") && ModelsSingleton.getInstance().getConfig() != null) {
            url = ModelsSingleton.getInstance().getConfig().getBase_url() + url;
        }

        if (savedInstanceState != null)
            posizione = savedInstanceState.getInt(STATE_POSIZIONE, 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        mediaController = new MediaController(this);
        mediaController.setMediaPlayer(videoView);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        // Seeking and starting wait for this callback. The controller is shown for 2000 ms and
        // then hides itself.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (posizione > 0)
                    videoView.seekTo(posizione);
                videoView.start();
                mediaController.show(2000);
            }
        });

        // Un video non raggiungibile o non decodificabile chiude il player con un messaggio
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.e("VideoPlayerActivity", "Errore video: " + what + " " + extra);
                Toast.makeText(VideoPlayerActivity.this, "Impossibile riprodurre il video", Toast.LENGTH_SHORT).show();
                finish();
                // Returning true marks the error as handled, so the player does not also report
                // completion.
                return true;
            }
        });

        videoView.setVideoURI(Uri.parse(url));
        videoView.requestFocus();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is only taken while playing, so a video that is already paused keeps the
        // value recorded earlier.
        if (videoView != null && videoView.isPlaying()) {
            posizione = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The larger of the two values is kept, so a current position lower than the one recorded
        // in onPause does not replace it.
        if (videoView != null)
            outState.putInt(STATE_POSIZIONE, Math.max(posizione, videoView.getCurrentPosition()));
    }

    @Override
    protected void onDestroy() {
        // Stops playback and releases the player before the activity goes away.
        if (videoView != null)
            videoView.stopPlayback();
        super.onDestroy();
    }
}
