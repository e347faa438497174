package ads.debug;

/**
 * Debug switches of the ad SDK. Nothing in this library turns one on, so all stay off and the
 * loaders and processors take their ordinary paths.
 */
public class ForceLocalSwitch {

    private boolean forceLocal;
    private boolean forceAlgorithm;
    private boolean stageEnabled;
    private boolean debugEnabled;
    private String testConfigPath;
    private String testAlgorithmConfigPath;

    private ForceLocalSwitch() {
    }

    public static ForceLocalSwitch getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * When on, updateAdConfig fetches nothing and the bundled and saved configs stay in use.
     */
    public boolean isForceLocal() {
        return forceLocal;
    }

    public boolean isForceAlgorithm() {
        return forceAlgorithm;
    }

    public boolean isStageEnabled() {
        return stageEnabled;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isTestConfigEnabled() {
        return testConfigPath != null;
    }

    public String getTestConfigPath() {
        return testConfigPath;
    }

    public boolean isTestAlgorithmConfigEnabled() {
        return testAlgorithmConfigPath != null;
    }

    public String getTestAlgorithmConfigPath() {
        return testAlgorithmConfigPath;
    }

    private static class Holder {
        private static final ForceLocalSwitch INSTANCE = new ForceLocalSwitch();
    }
}
