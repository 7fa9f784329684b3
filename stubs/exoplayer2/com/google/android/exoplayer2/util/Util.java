// Stand-in per ExoPlayer 2 (non servito da alcun registry): solo i membri che l'app chiama.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    private Util() {
    }

    /**
     * "nome/versione (Linux;Android release)", usato come User-Agent delle richieste del flusso.
     */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName = null;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // resta senza versione
        }
        return applicationName + "/" + (versionName != null ? versionName : "?")
                + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
