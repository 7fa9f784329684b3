/*
 * Splash screen subclass whose protected getMainCorretta returns the MainActivity class.
 */
package ralvolia.fsnews.activities;

public class SplashPortrait extends SplashScreen {
    protected Class getMainCorretta() {
        return MainActivity.class;
    }
}
