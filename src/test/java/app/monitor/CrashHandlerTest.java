/*
 * Checks CrashHandler. Once a listener is set, it is the default uncaught exception handler. On a
 * crash it calls the listener's onExit and then passes the throwable to the handler that was
 * default before it, even when onExit throws. install puts a recording handler in place as that
 * earlier default. It also sets the private static instance field to null by reflection, so
 * getDefault builds a new CrashHandler in each test. restore puts back the JVM's original handler
 * after each test.
 */
package app.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CrashHandlerTest {

    private final List<Throwable> chained = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private Thread.UncaughtExceptionHandler saved;

    /** A fresh CrashHandler that chains to a recording handler, whatever ran before. */
    @Before
    public void install() throws Exception {
        saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> chained.add(e));
        Field instance = CrashHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    private RuntimeException crashInThread() throws InterruptedException {
        RuntimeException crash = new RuntimeException("boom");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // The uncaught handler runs on the dying thread, so waiting for the thread means both
        // lists are filled before the checks. The timeout keeps a stuck thread from blocking the
        // test.
        thread.join(5000);
        return crash;
    }

    private AppStateListener listener(Runnable onExit) {
        return new AppStateListener() {
            public void onLaunch() {
            }

            public void onExit() {
                onExit.run();
            }

            public void onIdle() {
            }

            public void onLongBackground() {
            }

            public void onBackToForeground() {
            }

            public void onBackground() {
            }
        };
    }

    @Test
    public void crashTellsListenerThenChains() throws Exception {
        CrashHandler.getDefault().setListener(listener(() -> events.add("exit")));
        // Setting the listener is enough to make getDefault the handler for the whole JVM.
        assertSame(CrashHandler.getDefault(), Thread.getDefaultUncaughtExceptionHandler());
        RuntimeException crash = crashInThread();
        assertEquals(List.of("exit"), events);
        assertEquals(List.of(crash), chained);
    }

    @Test
    public void throwingListenerStillChains() throws Exception {
        CrashHandler.getDefault().setListener(listener(() -> {
            throw new IllegalStateException("listener");
        }));
        // The listener's own exception does not stop the crash from reaching the recording
        // handler.
        assertEquals(List.of(crashInThread()), chained);
    }
}
