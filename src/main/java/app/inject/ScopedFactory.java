/*
 * Declares no members; it only narrows Factory as a type.
 */
package app.inject;

public interface ScopedFactory<T> extends Factory<T> {
}
