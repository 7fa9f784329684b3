package ralvolia.fsnews.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Funzioni di utilita' per il servizio del player e per i link di condivisione.
 */
public class UtilFunctions {

    /**
     * Controlla se il servizio con il nome di classe indicato e' in esecuzione.
     *
     * @param serviceName nome completo della classe del servizio
     * @param context     contesto da cui leggere l'ActivityManager
     * @return true se il servizio e' tra quelli in esecuzione
     */
    public static boolean isServiceRunning(String serviceName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return false;
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null)
            return false;
        for (ActivityManager.RunningServiceInfo service : services) {
            if (service.service != null && serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Le notifiche espanse (bigContentView) esistono da Jelly Bean.
     */
    public static boolean currentVersionSupportBigNotification() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /**
     * I controlli sulla schermata di blocco (RemoteControlClient) esistono da Ice Cream Sandwich.
     */
    public static boolean currentVersionSupportLockScreenControls() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Codifica un valore per metterlo in un URL (application/x-www-form-urlencoded, UTF-8): lo
     * spazio diventa "+" e "/" diventa "%2F". Un valore null diventa la stringa vuota.
     */
    public static String encodeValue(String value) {
        if (value == null)
            return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 e' sempre disponibile
            throw new IllegalStateException(e);
        }
    }
}
