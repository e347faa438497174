/*
 * The provider type that ScopedProvider both wraps and returns, adding nothing to
 * InstanceProvider.
 */
package app.inject;

import app.provider.InstanceProvider;

public interface Factory<T> extends InstanceProvider<T> {
}
