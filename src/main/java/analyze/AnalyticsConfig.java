package analyze;

/**
 * Analytics module settings handed over in KitInitParams.
 */
public class AnalyticsConfig {
}
