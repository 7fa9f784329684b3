// Stand-in per ExoPlayer 2 (non servito da alcun registry): solo i membri che l'app chiama.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Player di flussi radio senza uscita audio: con una sorgente preparata e playWhenReady vero
 * apre il flusso su un thread di lettura, scarta i byte audio e consegna ogni blocco ICY come
 * IcyInfo. Stato, ascoltatori e metadati vivono sul thread (Looper) che ha creato il player;
 * il thread di lettura vi posta i suoi eventi, ignorati se nel frattempo la lettura e' finita.
 */
public class SimpleExoPlayer {

    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private final Handler handler;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<MetadataOutput> metadataOutputs = new CopyOnWriteArrayList<>();
    private ExtractorMediaSource source;
    private Loader loader;
    private boolean playWhenReady;
    private int playbackState = Player.STATE_IDLE;
    private boolean notifiedPlayWhenReady;
    private int notifiedState = Player.STATE_IDLE;

    SimpleExoPlayer(Looper looper) {
        handler = new Handler(looper);
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void addMetadataOutput(MetadataOutput output) {
        metadataOutputs.add(output);
    }

    /**
     * Sostituisce la sorgente; la lettura parte subito se playWhenReady e' gia' vero.
     */
    public void prepare(ExtractorMediaSource mediaSource) {
        cancelLoader();
        source = mediaSource;
        if (playWhenReady) {
            startLoader();
        }
    }

    /**
     * true apre il flusso preparato (BUFFERING, poi READY ai primi byte); false chiude la
     * connessione e lascia lo stato com'e'.
     */
    public void setPlayWhenReady(boolean play) {
        if (!play) {
            cancelLoader();
        }
        playWhenReady = play;
        if (play && loader == null && source != null) {
            startLoader();
        } else {
            setState(playbackState);
        }
    }

    /**
     * Chiude la connessione e scarta la sorgente: serve un nuovo prepare().
     */
    public void stop() {
        cancelLoader();
        source = null;
        setState(Player.STATE_IDLE);
    }

    /**
     * Chiude la connessione; il player rilasciato non avvisa piu' nessuno.
     */
    public void release() {
        cancelLoader();
        listeners.clear();
        metadataOutputs.clear();
    }

    private void startLoader() {
        loader = new Loader(source);
        setState(Player.STATE_BUFFERING);
        new Thread(loader, "ExoPlayerStandIn-loader").start();
    }

    private void cancelLoader() {
        if (loader != null) {
            loader.canceled = true;
            loader = null;
        }
    }

    private void setState(int state) {
        setState(state, false);
    }

    /**
     * Avvisa gli ascoltatori solo se playWhenReady o lo stato sono cambiati dall'ultimo avviso:
     * subito se now (eventi della lettura, gia' sul thread del player), altrimenti con un post,
     * cosi' le chiamate dell'app non richiamano gli ascoltatori dentro di se'.
     */
    private void setState(final int state, boolean now) {
        playbackState = state;
        if (state == notifiedState && playWhenReady == notifiedPlayWhenReady) {
            return;
        }
        notifiedState = state;
        notifiedPlayWhenReady = playWhenReady;
        final boolean play = playWhenReady;
        Runnable notifica = () -> {
            for (Player.EventListener listener : listeners) {
                listener.onPlayerStateChanged(play, state);
            }
        };
        if (now) {
            notifica.run();
        } else {
            handler.post(notifica);
        }
    }

    /**
     * Fatto girare sul thread del player, solo se from e' ancora la lettura in corso.
     */
    private void postFrom(final Loader from, final Runnable event) {
        handler.post(() -> {
            if (loader == from) {
                event.run();
            }
        });
    }

    private final class Loader implements Runnable {

        private final ExtractorMediaSource mediaSource;
        volatile boolean canceled;

        Loader(ExtractorMediaSource mediaSource) {
            this.mediaSource = mediaSource;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                connection = mediaSource.open();
                DataInputStream in = new DataInputStream(connection.getInputStream());
                int metaInt = 0;
                try {
                    String header = connection.getHeaderField("icy-metaint");
                    metaInt = header != null ? Integer.parseInt(header.trim()) : 0;
                } catch (NumberFormatException e) {
                    // senza intervallo valido il flusso e' letto come solo audio
                }
                byte[] audio = new byte[4096];
                int audioLeft = metaInt;
                boolean ready = false;
                while (!canceled) {
                    int wanted = metaInt > 0 ? Math.min(audio.length, audioLeft) : audio.length;
                    int read = in.read(audio, 0, wanted);
                    if (read < 0) {
                        finish(Player.STATE_ENDED);
                        return;
                    }
                    if (!ready && read > 0) {
                        ready = true;
                        postFrom(this, () -> setState(Player.STATE_READY, true));
                    }
                    audioLeft -= read;
                    if (metaInt > 0 && audioLeft == 0) {
                        readIcyBlock(in);
                        audioLeft = metaInt;
                    }
                }
            } catch (final IOException e) {
                if (!canceled) {
                    postFrom(this, () -> {
                        ExoPlaybackException error = new ExoPlaybackException(e);
                        for (Player.EventListener listener : listeners) {
                            listener.onPlayerError(error);
                        }
                    });
                    finish(Player.STATE_IDLE);
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Un byte di lunghezza (in unita' da 16) seguito dal testo, completato da zeri.
         */
        private void readIcyBlock(DataInputStream in) throws IOException {
            byte[] block = new byte[in.readUnsignedByte() * 16];
            in.readFully(block);
            int end = block.length;
            while (end > 0 && block[end - 1] == 0) {
                end--;
            }
            if (end == 0) {
                return;
            }
            String raw = new String(block, 0, end, StandardCharsets.UTF_8);
            Matcher matcher = STREAM_TITLE.matcher(raw);
            final Metadata metadata = new Metadata(new IcyInfo(raw, matcher.find() ? matcher.group(1) : null));
            postFrom(this, () -> {
                for (MetadataOutput output : metadataOutputs) {
                    output.onMetadata(metadata);
                }
            });
        }

        /**
         * Flusso finito o in errore: la sorgente va preparata di nuovo.
         */
        private void finish(final int state) {
            postFrom(this, () -> {
                loader = null;
                source = null;
                setState(state, true);
            });
        }
    }
}
