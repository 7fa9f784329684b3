package ralvolia.fsnews.utils;

import android.os.Handler;

/**
 * Stato condiviso del player tra SongService, Controls e NotificationBroadcast.
 */
public class PlayerConstants {
    /**
     * Handler installato da SongService in onCreate: riceve in msg.obj la stringa play o pause.
     * Resta null finche' il servizio non e' stato creato.
     */
    public static Handler PLAY_PAUSE_HANDLER;

    /**
     * true quando nulla e' in riproduzione (radio, notiziario o podcast fermi).
     */
    public static boolean SONG_PAUSED = true;
}
