// Stand-in per ExoPlayer 2 (non servito da alcun registry): solo i membri che l'app chiama.
package com.google.android.exoplayer2.extractor;

/**
 * Nessun estrattore da scegliere: lo stand-in legge il flusso come audio opaco con i blocchi ICY.
 */
public final class DefaultExtractorsFactory {
}
