package ralvolia.fsnews.controls;

import android.content.Context;
import android.util.Log;

import ralvolia.fsnews.R;
import ralvolia.fsnews.utils.PlayerConstants;

/**
 * Comandi del player che arrivano dalla notifica e dai tasti multimediali. Ogni comando e' un
 * messaggio per l'handler di SongService, che confronta msg.obj con le stringhe play e pause.
 */
public class Controls {
    static String LOG_CLASS = "Controls";

    /**
     * Avvia la radio.
     */
    public static void playControl(Context context) {
        sendMessage(context.getResources().getString(R.string.play));
    }

    /**
     * Ferma radio, notiziario e podcast.
     */
    public static void pauseControl(Context context) {
        sendMessage(context.getResources().getString(R.string.pause));
    }

    /**
     * La radio e' un flusso unico e non ha un brano successivo: il messaggio non cambia lo stato
     * e SongService aggiorna soltanto la notifica.
     */
    public static void nextControl(Context context) {
        sendMessage("next");
    }

    /**
     * Come nextControl: nessun brano precedente, SongService aggiorna soltanto la notifica.
     */
    public static void previousControl(Context context) {
        sendMessage("previous");
    }

    /**
     * Se SongService non ha ancora installato l'handler il comando non ha destinatario e viene
     * solo registrato nel log.
     */
    private static void sendMessage(String message) {
        if (PlayerConstants.PLAY_PAUSE_HANDLER == null) {
            Log.d(LOG_CLASS, "SongService non attivo, comando ignorato: " + message);
            return;
        }
        try {
            PlayerConstants.PLAY_PAUSE_HANDLER.sendMessage(
                    PlayerConstants.PLAY_PAUSE_HANDLER.obtainMessage(0, message));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
