package config;

public class TimingConfig {

    /**
     * Milliseconds between idle checks while the app is in the foreground.
     */
    public static final long CHECK_INTERVAL = 60 * 1000L;
}
