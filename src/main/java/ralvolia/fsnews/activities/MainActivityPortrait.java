package ralvolia.fsnews.activities;

/**
 * Adds nothing to MainActivity, so it behaves exactly like its parent.
 */
public class MainActivityPortrait extends MainActivity {
}
