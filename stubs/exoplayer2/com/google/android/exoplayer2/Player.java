// Stand-in per ExoPlayer 2 (non servito da alcun registry): solo i membri che l'app chiama.
package com.google.android.exoplayer2;

/**
 * Stati del player e ascoltatore dei suoi cambi di stato.
 */
public interface Player {

    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * Chiamato sul thread (Looper) che ha creato il player.
     */
    interface EventListener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }
}
