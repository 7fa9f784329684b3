/*
 * Splash screen subclass whose public getMainCorretta returns the MainActivity class.
 */
package ralvolia.fsnews.activities;

public class SplashLandscape extends SplashScreen {
    public Class getMainCorretta() {
        return MainActivity.class;
    }
}
