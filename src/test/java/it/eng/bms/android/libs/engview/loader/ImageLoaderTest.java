/*
 * Tests the three image loaders returned by ImageLoaderSelector against the harness server, which
 * serves the same PNG for any path under /img. Before each test, every static field of the loader
 * classes is cleared so that singletons and LRU caches start empty. The tests check
 * placeholder-then-image display through a ViewSwitcher, reuse of the cached image without a
 * second download, a fresh LRU loader finding the file on disk, re-download of a stale entry only
 * when its URL matches a pattern, and a retagged view keeping its placeholder.
 */
package it.eng.bms.android.libs.engview.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import it.eng.bms.android.libs.LibHarness;
import it.eng.bms.android.libs.utilities.FileManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageLoaderTest extends LibHarness {

    /**
     * The order matches the selector ids 0, 1 and 2, which the first test uses as indexes.
     */
    private static final Class<?>[] KINDS = {LRUImageLoader.class, LazyImageLoader.class, CacheImageLoader.class};
    /**
     * The listener returns this resource, and isPlaceholder compares the drawable's source
     * resource id with it.
     */
    private static final int PLACEHOLDER = android.R.drawable.ic_menu_gallery;
    private Activity activity;
    private final ImageLoader.OnLoadingImageListener listener = new ImageLoader.OnLoadingImageListener() {
        public int getDefaultResource() {
            return PLACEHOLDER;
        }

        public void onLoadingImage() {
        }
    };

    /** Nuovi caricatori: i singoli e le cache dell'LRU sono statici, Robolectric li conserva tra i test. */
    private static void newLoaders() throws Exception {
        for (Class<?> c : KINDS) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    // This nulls instance holders and caches alike, so the next getLoader call
                    // builds new objects.
                    f.set(null, null);
                }
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        newLoaders();
        // Every path under /img gets these bytes, so each distinct path is a new URL for the
        // loader but the same 64-pixel-wide image.
        on("/img", answer(200, Files.readAllBytes(Paths.get("stubs/server/data/img/cover.png"))));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static boolean isPlaceholder(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId() == PLACEHOLDER;
    }

    /** Larghezza dell'immagine scaricata mostrata (cover.png: 64), -1 se non c'è. */
    private static int width(ImageView view) {
        // Returns -1 while the view still shows the placeholder or has no bitmap drawable.
        return view.getDrawable() instanceof BitmapDrawable && !isPlaceholder(view)
                ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
    }

    @Test
    public void selectedLoaderShowsPlaceholderThenImageAndServesItAgainFromCache() throws Exception {
        // gli id sono i valori dell'enum, non gli ordinali; uno sconosciuto dà il pigro
        assertTrue(new ImageLoaderSelector().getLoader(3, activity, listener) instanceof LazyImageLoader);
        for (int id = 0; id < 3; id++) {
            ImageLoader loader = new ImageLoaderSelector().getLoader(id, activity, listener);
            assertTrue(loader.getClass().getName(), KINDS[id].isInstance(loader));
            // Each loader gets its own path, so one loader's cache cannot serve another's request
            // and count stays per loader.
            String path = "/img/cover" + id + ".png";
            ImageView view = new ImageView(activity);
            ViewSwitcher switcher = new ViewSwitcher(activity);
            switcher.addView(new View(activity));
            switcher.addView(new View(activity));

            loader.displayImage(url(path), activity, view, switcher);
            assertTrue(isPlaceholder(view));
            // Loading flips the switcher to its second child, and the test waits for that before
            // reading the width.
            assertTrue(idleUntil(() -> switcher.getDisplayedChild() == 1, 15000));
            assertEquals(64, width(view));
            // The lazy loader (id 1) is left out; for the other two, a second view gets the image
            // without idling, and the server has still seen only one request.
            if (id != 1) {
                ImageView again = new ImageView(activity);
                loader.displayImage(url(path), activity, again);
                assertEquals(64, width(again));
                assertEquals(1, count(path));
            }
        }
        // un nuovo LRU, con la memoria vuota, trova l'immagine su disco
        newLoaders();
        ImageView fromDisk = new ImageView(activity);
        new ImageLoaderSelector().getLoader(0, activity, listener).displayImage(url("/img/cover0.png"), activity, fromDisk);
        assertEquals(64, width(fromDisk));
        // Still a single request for the path, so the image came from disk.
        assertEquals(1, count("/img/cover0.png"));
    }

    @Test
    public void lruCreatedWithApplicationContextShowsImageAndRedownloadsOnlyStaleMatchingUrls() throws Exception {
        // Built with the application context rather than the activity.
        LRUImageLoader loader = (LRUImageLoader) new ImageLoaderSelector().getLoader(0, context, listener);
        String url = url("/img/cover.png");
        ImageView view = new ImageView(activity);
        loader.displayImage(url, context, view);
        assertTrue(idleUntil(() -> width(view) == 64, 15000));
        // la copia in cache è vecchia: la ricarica solo un URL che corrisponde a un pattern
        context.getSharedPreferences("imageCache", Context.MODE_PRIVATE).edit().putString(FileManager.md5(url), "2000-01-01 10:00:00").commit();
        // The cached copy is stale, but this pattern does not match the URL, so no download
        // follows.
        loader.setPatterns(List.of(Pattern.compile(".*/altre/.*")));
        loader.displayImage(url, context, new ImageView(activity));
        loader.setPatterns(List.of(Pattern.compile(".*/img/.*")));
        // Now the pattern matches, so the stale copy is fetched again.
        loader.displayImage(url, context, new ImageView(activity));
        assertTrue(idleUntil(() -> count("/img/cover.png") == 2, 15000));
        // Waiting and checking again confirms that no third request follows.
        Thread.sleep(300);
        assertEquals(2, count("/img/cover.png"));
    }

    @Test
    public void viewTaggedWithAnotherUrlKeepsItsPlaceholder() throws Exception {
        String url = url("/img/cover.png");
        ImageView view = new ImageView(activity);
        new ImageLoaderSelector().getLoader(0, activity, listener).displayImage(url, activity, view);
        // la vista riciclata ora aspetta un altro URL
        view.setTag(url("/img/altra.png"));
        // l'LRU segna l'ora dello scaricamento prima di decidere se mostrare l'immagine
        assertTrue(idleUntil(() -> activity.getSharedPreferences("imageCache", Context.MODE_PRIVATE)
                .contains(FileManager.md5(url)), 15000));
        // Extra time and looper passes let any pending display land, and the view must still show
        // the placeholder because its tag no longer equals the downloaded URL.
        Thread.sleep(500);
        idleUntil(() -> false, 200);
        assertTrue(isPlaceholder(view));
    }
}
