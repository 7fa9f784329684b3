/*
 * Application subclass whose onCreate only calls the platform default.
 */
package ralvolia.fsnews;

import android.app.Application;

public class FSApplication extends Application {

    public void onCreate() {
        super.onCreate();
    }
}
