// Stand-in per ExoPlayer 2 (non servito da alcun registry): solo i membri che l'app chiama.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /**
     * Gli eventi del player arrivano sul Looper del thread chiamante, o sul main looper se il
     * thread non ne ha uno. Il context e il track selector non servono: non c'e' uscita audio.
     */
    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        Looper looper = Looper.myLooper();
        return new SimpleExoPlayer(looper != null ? looper : Looper.getMainLooper());
    }
}
