// Stand-in per ExoPlayer 2 (non servito da alcun registry): solo i membri che l'app chiama.
package com.google.android.exoplayer2.metadata.icy;

import com.google.android.exoplayer2.metadata.Metadata;

/**
 * Un blocco di metadati ICY: il testo intero e il valore di StreamTitle (null se manca).
 */
public final class IcyInfo implements Metadata.Entry {

    public final String rawMetadata;
    public final String title;

    public IcyInfo(String rawMetadata, String title) {
        this.rawMetadata = rawMetadata;
        this.title = title;
    }

    @Override
    public String toString() {
        return "ICY: title=\"" + title + "\", raw=\"" + rawMetadata + "\"";
    }
}
