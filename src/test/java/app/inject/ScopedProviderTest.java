/*
 * Checks ScopedProvider.of. It wraps a factory so that the first result is cached, null included,
 * and it returns an already scoped provider unchanged. If the factory calls its own provider while
 * computing and then returns a different object, the call is refused with an IllegalStateException
 * whose message names a circular dependency.
 */
package app.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class ScopedProviderTest {

    @Test
    public void firstResultIsCachedEvenNull() {
        AtomicInteger calls = new AtomicInteger();
        Factory<Object> provider = ScopedProvider.of(() -> {
            calls.incrementAndGet();
            return null;
        });
        assertNull(provider.get());
        assertNull(provider.get());
        assertEquals(1, calls.get());
        // Wrapping a scoped provider again returns the same instance.
        assertSame(provider, ScopedProvider.of(provider));

        Factory<Object> objects = ScopedProvider.of(Object::new);
        assertSame(objects.get(), objects.get());
    }

    @Test
    public void recursiveDifferentResultIsRefused() {
        Factory<Object>[] self = new Factory[1];
        AtomicInteger depth = new AtomicInteger();
        self[0] = ScopedProvider.of(() -> {
            // Only the outer call recurses. The inner call returns its own new object first, so
            // the outer result differs from the value the inner call produced.
            if (depth.incrementAndGet() == 1) {
                self[0].get();
            }
            return new Object();
        });
        try {
            self[0].get();
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("circular dependency"));
        }
    }
}
