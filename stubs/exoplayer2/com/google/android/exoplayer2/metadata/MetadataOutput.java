// Stand-in per ExoPlayer 2 (non servito da alcun registry): solo i membri che l'app chiama.
package com.google.android.exoplayer2.metadata;

/**
 * Riceve i metadati del flusso sul thread (Looper) che ha creato il player.
 */
public interface MetadataOutput {
    void onMetadata(Metadata metadata);
}
