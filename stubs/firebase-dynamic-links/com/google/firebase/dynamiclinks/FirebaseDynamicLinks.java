// Stand-in per Firebase Dynamic Links (non servito da alcun registry): solo i membri che l'app chiama.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Accorcia i link in locale, senza rete: il link breve sta sul dominio del link lungo e il suo
 * codice e' ricavato da un hash del link lungo, quindi lo stesso link lungo da' sempre lo stesso
 * link breve.
 */
public final class FirebaseDynamicLinks {

    private static final String ALFABETO = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final int LUNGHEZZA_CODICE = 8;
    private static FirebaseDynamicLinks istanza;

    private FirebaseDynamicLinks() {
    }

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (istanza == null) {
            istanza = new FirebaseDynamicLinks();
        }
        return istanza;
    }

    public Builder createDynamicLink() {
        return new Builder();
    }

    public static final class Builder {

        private Uri longLink;

        private Builder() {
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        /**
         * Il task e' gia' completato: fallisce se manca il link lungo, il suo dominio o il
         * parametro "link" che il link deve aprire.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink() {
            TaskCompletionSource<ShortDynamicLink> risultato = new TaskCompletionSource<>();
            if (longLink == null || longLink.getAuthority() == null || longLink.getQueryParameter("link") == null) {
                risultato.setException(new IllegalArgumentException("Link lungo non valido: " + longLink));
            } else {
                Uri shortLink = new Uri.Builder()
                        .scheme(longLink.getScheme())
                        .encodedAuthority(longLink.getEncodedAuthority())
                        .appendPath(codice(longLink.toString()))
                        .build();
                risultato.setResult(new ShortDynamicLink(shortLink));
            }
            return risultato.getTask();
        }

        /**
         * I primi byte dello SHA-256 del link lungo, scritti in base 62.
         */
        private static String codice(String link) {
            byte[] hash;
            try {
                hash = MessageDigest.getInstance("SHA-256").digest(link.getBytes(StandardCharsets.UTF_8));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
            long valore = 0;
            for (int i = 0; i < 7; i++) {
                valore = (valore << 8) | (hash[i] & 0xff);
            }
            StringBuilder codice = new StringBuilder();
            for (int i = 0; i < LUNGHEZZA_CODICE; i++) {
                codice.append(ALFABETO.charAt((int) (valore % ALFABETO.length())));
                valore /= ALFABETO.length();
            }
            return codice.toString();
        }
    }
}
