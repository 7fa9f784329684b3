/*
 * Plays the video at a given gallery index full screen in a DialogFragment, with a MediaController
 * attached to the VideoView. The gallery and index travel in the arguments bundle and are read
 * back in onCreateView, where the item's href becomes the video URI. Once the player is prepared,
 * playback starts from pos, the controls show for two seconds, and the controller is anchored
 * again whenever the video size changes.
 */
package ralvolia.fsnews.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ralvolia.fsnews.R;
import ralvolia.fsnews.models.GalleryBean;

public class VideoPlayerFragment extends DialogFragment implements MediaPlayer.OnPreparedListener {

    private MediaController mediaController;
    private VideoView videoView;
    private View rootView;
    private GalleryBean gallery;
    private int position;
    /**
     * Start offset in milliseconds used on prepare; at 0 playback starts, and any other value only
     * seeks there.
     */
    private int pos =0;

    public static VideoPlayerFragment newInstance(GalleryBean gallery, int position) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putSerializable("gallery", gallery);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate so the full-screen, title-less theme applies before the dialog is built.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.video_player, container, false);

        videoView = (VideoView) rootView.findViewById(R.id.videoView);
        videoView.setOnPreparedListener(this);

        // Made once per fragment instance and kept if the view is created again.
        if (mediaController == null) {
            mediaController = new MediaController(getActivity());
            mediaController.setMediaPlayer(videoView);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }

        gallery = (GalleryBean) getArguments().getSerializable("gallery");
        position = getArguments().getInt("position");
        try {
            // The href is parsed as the full URI with no base URL added; a bad index or missing
            // gallery is logged, and the view is still returned without a video.
            videoView.setVideoURI(Uri.parse(gallery.getImages().get(position).getHref()));
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        videoView.requestFocus();

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                // Seeks first, then starts only when pos is 0, so a saved offset resumes in a
                // paused state.
                videoView.seekTo(pos);
                if (pos==0){
                    videoView.start();
                }
                // This listener replaces the fragment's own onPrepared, so it shows the controls
                mediaController.show(2000);
                // after the video has loaded to the player
                // setOnVideoSizeChangedListener event will occur
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        // Anchoring again after a size change places the controls against the
                        // resized view.
                        mediaController.setAnchorView(videoView);
                    }
                });
            }
        });

        return rootView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        videoView.start();
        mediaController.show(2000);
    }


}
