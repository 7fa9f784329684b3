// Stand-in per ExoPlayer 2 (non servito da alcun registry): solo i membri che l'app chiama.
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * Errore di riproduzione: getCause() e' l'errore di I/O della sorgente.
 */
public final class ExoPlaybackException extends Exception {

    ExoPlaybackException(IOException cause) {
        super(cause);
    }
}
