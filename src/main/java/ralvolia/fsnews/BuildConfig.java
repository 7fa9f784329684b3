package ralvolia.fsnews;

/**
 * Costanti di build dell'applicazione (scritte a mano: la build Maven non le genera).
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "ralvolia.fsnews";
    public static final String BUILD_TYPE = "release";

    /**
     * true solo verso server con certificato autofirmato: HttpManager e lo splash accettano
     * allora ogni certificato.
     */
    public static final boolean selfSignedCert = false;
}
