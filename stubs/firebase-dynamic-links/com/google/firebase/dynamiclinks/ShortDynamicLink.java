// Stand-in per Firebase Dynamic Links (non servito da alcun registry): solo i membri che l'app chiama.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

/**
 * Il link breve creato da FirebaseDynamicLinks.Builder.buildShortDynamicLink().
 */
public final class ShortDynamicLink {

    private final Uri shortLink;

    ShortDynamicLink(Uri shortLink) {
        this.shortLink = shortLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }
}
