/*
 * Wraps a Factory so that its get() result is computed once and cached for the life of the
 * wrapper. It uses double-checked locking over volatile fields. of() returns an existing
 * ScopedProvider as is rather than wrapping it twice.
 */
package app.inject;

public final class ScopedProvider<T> implements Factory<T> {
    /**
     * A private sentinel, distinct from null, so that a delegate returning null still counts as
     * initialized.
     */
    private static final Object UNINITIALIZED = new Object();
    private volatile Object instance = UNINITIALIZED;
    private volatile Factory<T> delegate;

    private ScopedProvider(Factory<T> delegate) {
        this.delegate = delegate;
    }


    public static <P extends Factory<T>, T> Factory<T> of(P delegate) {
        Checks.checkNotNull(delegate);
        return delegate instanceof ScopedProvider ? delegate : new ScopedProvider(delegate);
    }

    /**
     * If the delegate's get re-entered this provider and stored a value, a different new value
     * throws. The same instance is accepted.
     */
    private static Object reconcile(Object instance, Object newInstance) {
        if (instance != UNINITIALIZED) {
            if (instance != newInstance) {
                throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + instance + " & " + newInstance + ". This is likely due to a circular dependency.");
            } else {
                return newInstance;
            }
        } else {
            return newInstance;
        }
    }

    @Override
    public T get() {
        Object result = this.instance;
        if (result == UNINITIALIZED) {
            // double-checked locking: the delegate is asked only once, then released
            synchronized (this) {
                result = this.instance;
                if (result == UNINITIALIZED) {
                    result = this.delegate.get();
                    this.instance = reconcile(this.instance, result);
                    // The delegate is dropped after the first result, since later calls read the
                    // cached instance and never reach it.
                    this.delegate = null;
                }
            }
        }

        return (T) result;
    }

}
