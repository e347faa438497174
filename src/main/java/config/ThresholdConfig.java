package config;

public class ThresholdConfig {

    /**
     * Time in the background, in milliseconds, past which a return counts as a long background.
     */
    public static final long BACKGROUND_THRESHOLD = 30 * 60 * 1000L;
}
