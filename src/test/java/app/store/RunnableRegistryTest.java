/*
 * Checks that RunnableRegistry runs a key's callback once both register and markReady have been
 * called for that key, in either order, and then forgets the key. A repeated markReady counts only
 * once, and a second register before the key is ready does not run.
 */
package app.store;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class RunnableRegistryTest {

    /**
     * The registry is a shared singleton, so each test uses keys of its own.
     */
    private final RunnableRegistry registry = RunnableRegistry.getInstance();
    private final AtomicInteger runs = new AtomicInteger();

    @Test
    public void registerThenReadyRunsOnceAndCanRepeat() {
        registry.register("a", runs::incrementAndGet);
        assertEquals(0, runs.get());
        registry.markReady("a");
        assertEquals(1, runs.get());
        // After running both entries are gone, so the key works again from the start.
        registry.register("a", runs::incrementAndGet);
        assertEquals(1, runs.get());
        registry.markReady("a");
        assertEquals(2, runs.get());
    }

    @Test
    public void readyThenRegisterRunsAndFirstCallbackWins() {
        registry.markReady("b");
        registry.markReady("b");
        registry.register("b", runs::incrementAndGet);
        assertEquals(1, runs.get());

        registry.register("c", runs::incrementAndGet);
        registry.register("c", () -> runs.addAndGet(100));
        registry.markReady("c");
        assertEquals(2, runs.get());
    }
}
