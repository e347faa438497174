package utils;

/**
 * Startup costs reported with the core init and update events, in milliseconds. The startup code
 * that measures them is not part of this library, so both read 0.
 */
public class StartupCostUtils {

    public static double getConfigCost() {
        return 0;
    }

    public static double getInitCost() {
        return 0;
    }
}
