package ralvolia.fsnews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import ralvolia.fsnews.activities.MainActivity;
import ralvolia.fsnews.activities.SplashPortrait;
import ralvolia.fsnews.fragments.SettingsFragment;
import ralvolia.fsnews.service.SongService;
import ralvolia.fsnews.utils.ModelsSingleton;
import stubs.StubServer;

/**
 * Base of the app's tests: the stand-in server on the port that R.string.configuration_url names,
 * a fresh ModelsSingleton and SettingsFragment for every test (Robolectric keeps static fields
 * between tests), the start through the launcher activity, and the activities closed at the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    protected static final int PORT = 8089;
    protected StubServer server;
    protected ServiceController<SongService> song;
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        for (Field single : new Field[]{ModelsSingleton.class.getDeclaredField("istanza"),
                SettingsFragment.class.getDeclaredField("fragment")}) {
            single.setAccessible(true);
            single.set(null, null);
        }
        server = StubServer.start(PORT);
        // The host creates SongService for whoever binds it, as a device would.
        song = Robolectric.buildService(SongService.class).create();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SongService.class), song.get().onBind(new Intent()));
    }

    @After
    public void closeAll() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        song.destroy();
        idle(100);
        server.stop();
    }

    /** From now on the requests whose path starts with path get reply instead of the data file. */
    protected void serve(String path, HttpHandler reply) throws ReflectiveOperationException {
        Field http = StubServer.class.getDeclaredField("server");
        http.setAccessible(true);
        ((HttpServer) http.get(server)).createContext(path, reply);
    }

    /** From now on the requests whose path starts with path get an empty 200 reply. */
    protected void serveEmpty(String path) throws ReflectiveOperationException {
        serve(path, ex -> {
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
    }

    /** The server's own reply: the data file. */
    protected void dataFile(HttpExchange ex) throws IOException {
        try {
            Method file = StubServer.class.getDeclaredMethod("file", HttpExchange.class);
            file.setAccessible(true);
            file.invoke(server, ex);
        } catch (ReflectiveOperationException e) {
            throw new IOException(e);
        }
    }

    /** The first bulletin category (Notiziari) answers only after the second (Meteo) has. */
    protected void meteoAnswersFirst() throws ReflectiveOperationException {
        CountDownLatch meteo = new CountDownLatch(1);
        serve("/notiziari/meteo.json", ex -> {
            dataFile(ex);
            meteo.countDown();
        });
        serve("/notiziari/notiziari.json", ex -> {
            try {
                meteo.await(10, TimeUnit.SECONDS);
                Thread.sleep(300);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            dataFile(ex);
        });
    }

    /**
     * Runs the main looper, advancing its clock by 50 ms a step, with 10 ms of real time between
     * steps, until done or about timeoutMs of real time (Robolectric's clock is not real time).
     */
    protected static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        for (long step = 0; step < timeoutMs / 10; step++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return done.getAsBoolean();
    }

    /** Runs the main looper for ms / 10 steps. */
    protected static void idle(long ms) {
        idleUntil(() -> false, ms);
    }

    protected <T extends android.app.Activity> ActivityController<T> launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** The controller of the newest MainActivity. */
    protected ActivityController<?> mainController() {
        return controllers.stream().filter(c -> c.get() instanceof MainActivity).reduce((a, b) -> b).get();
    }

    /** The system recreates the newest MainActivity (a change it does not handle itself, a restore). */
    protected MainActivity recreate() {
        ActivityController<?> controller = mainController();
        controller.recreate();
        idle(300);
        return (MainActivity) controller.get();
    }

    /** Starts the launcher activity with the given extras and returns the MainActivity it opens. */
    protected MainActivity startApp(Intent extras) {
        SplashPortrait splash = launch(SplashPortrait.class, extras).get();
        Intent[] next = new Intent[1];
        // other activities started before (e.g. the permission request) are passed over
        if (!idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null
                && next[0].getComponent() != null
                && MainActivity.class.getName().equals(next[0].getComponent().getClassName()), 20000)) {
            throw new AssertionError("the splash opened no activity");
        }
        MainActivity main = launch(MainActivity.class, next[0]).get();
        idle(300);
        return main;
    }

    protected MainActivity startApp() {
        return startApp(new Intent());
    }
}
