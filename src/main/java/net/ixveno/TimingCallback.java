/*
 * Receives the HttpTiming of each call once it ends or fails.
 */
package net.ixveno;

@FunctionalInterface
public interface TimingCallback {
    void onTimings(HttpTiming timings);
}
