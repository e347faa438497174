/*
 * Holds the settings used to start the kit's subsystems: ads, analytics, A/B tests, push and
 * purchases. Callers create a KitInitParamsBuilder with a production id and a Context, chain its
 * setters and then call build(). build() checks the required values and then copies each builder
 * field into a new KitInitParams through package-private static accessors. The result offers only
 * getters, but it keeps the builder's lists and maps by reference, so later changes to those
 * collections still show through.
 */
package app.kit;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import com.minovex.push.notification.PushConfig;
import purchase.PurchaseVerifier;
import analyze.AnalyticsConfig;
import app.util.DeviceUtils2;

public class KitInitParams {

    /**
     * 上下文
     * 必须实例化的参数
     */
    private Context context;

    /**
     * 控制监听结果
     */
    private InitListener initListener;


    /**
     * 此游戏的identifier
     * 必须实例化的参数
     */
    private String productionId;


    /**
     * 内测
     * 请打包前校验此参数是否为false
     * <p>
     * 默认值为false
     */
    private boolean isDebug;


    /**
     * 控制log输出
     * <p>
     * 默认值为false
     */
    private boolean showLog;

    /**
     * AB实验是否根据账户id来更新，
     * 默认为false
     */
    private boolean updateByAccountId;

    /**
     * 广告策略是否可以切换
     * 默认为false
     */
    private boolean switchAdConfig;

    /**
     * 设置接入GRT的渠道
     * 默认为false
     */
    private boolean grtChannelRule;

    /**
     * 设置安装的时间，
     * <p>
     * 必须设置，否则会抛异常
     */
    private long firstOpenTime;


    /**
     * 可替换的打点统计图
     */
    private Map<String, String> variableTags;

    /**
     * 可替换的可以多item统计图
     */
    private Map<String, List<String>> variableListTags;

    /**
     * 固定的打点统计图
     */
    private Map<String, String> fixedTags;

    /**
     * 可替换的可以多item统计图
     */
    private Map<String, List<String>> fixedListTags;


    /*ANALYZE*/
    private String analyzeKeyId;
    private String analyzeSecret;
    private String analyzeAfDevKey;
    /**
     * toString leaves out this field, and also pushConfig, purchaseHandler and initListener.
     */
    private AnalyticsConfig analyzeHelper;


    /*PUSH*/
    private String pushApiKey;
    private String pushSecret;
    //push的通知栏小图标和颜色，分别为小图标资源id、颜色的标准字符串
    private int smallIconResId;
    private String smallIconBgColor;
    private PushConfig pushConfig;

    /*ads*/
    /**
     * 这个list里存的是广告组的key
     */
    private List<String> filterGroupKeyList;

    /**
     * 广告分配算法的超时时间
     */
    private long adAlgorithmTimeOut;

    /*purchase*/
    private List<String> entitledProductList;
    private List<String> consumableProductList;
    private List<String> subscriptionProductList;
    private PurchaseVerifier purchaseHandler;
    private boolean purchaseCustomVerify;
    /**
     * 是否支持延迟初始化purchase，默认为false
     */
    private boolean lateInitPurchase;

    /**
     * The constructor is private, so an instance can only come from KitInitParamsBuilder.build(),
     * which validates first. Each value is read through the builder's static accessor at that
     * moment.
     */
    private KitInitParams(KitInitParamsBuilder builder) {
        // This is known to be non-null and non-empty here, because build() checks it before
        // calling this constructor.
        this.productionId = KitInitParamsBuilder.getProductionId(builder);

        // This is the application context that the builder constructor derived, not necessarily
        // the Context object the caller passed in.
        this.context = KitInitParamsBuilder.getContext(builder);
        this.isDebug = KitInitParamsBuilder.isDebug(builder);
        this.showLog = KitInitParamsBuilder.isShowLog(builder);
        this.updateByAccountId = KitInitParamsBuilder.isUpdateByAccountId(builder);
        this.switchAdConfig = KitInitParamsBuilder.isSwitchAdConfig(builder);
        this.grtChannelRule = KitInitParamsBuilder.isGRTChannelRule(builder);
        this.firstOpenTime = KitInitParamsBuilder.getFirstOpenTime(builder);
        // The maps are assigned by reference. A caller who changes a tag map after build() changes
        // what these getters return.
        this.variableTags = KitInitParamsBuilder.getVariableTags(builder);
        this.variableListTags = KitInitParamsBuilder.getVariableListTags(builder);
        this.fixedTags = KitInitParamsBuilder.getFixedTags(builder);
        this.fixedListTags = KitInitParamsBuilder.getFixedListTags(builder);

        this.analyzeKeyId = KitInitParamsBuilder.getAnalyzeKeyId(builder);
        this.analyzeSecret = KitInitParamsBuilder.getAnalyzeSecret(builder);
        this.analyzeAfDevKey = KitInitParamsBuilder.getAnalyzeAfDevKey(builder);
        this.pushApiKey = KitInitParamsBuilder.getPushApiKey(builder);
        this.pushSecret = KitInitParamsBuilder.getPushSecret(builder);
        this.smallIconResId = KitInitParamsBuilder.getSmallIconResId(builder);
        this.smallIconBgColor = KitInitParamsBuilder.getSmallIconBgColor(builder);

        this.filterGroupKeyList = KitInitParamsBuilder.getFilterGroupKeyList(builder);
        this.adAlgorithmTimeOut = KitInitParamsBuilder.getAdAlgorithmTimeOut(builder);
        // The accessor returns a raw List, so this assignment is unchecked. The element types
        // depend on what the typed builder setters accepted.
        this.entitledProductList = KitInitParamsBuilder.getEntitledProductList(builder);
        this.consumableProductList = KitInitParamsBuilder.getConsumableProductList(builder);
        this.subscriptionProductList = KitInitParamsBuilder.getSubscriptionProductList(builder);
        this.lateInitPurchase = KitInitParamsBuilder.isLateInitPurchase(builder);
        this.purchaseCustomVerify = KitInitParamsBuilder.isPurchaseCustomVerify(builder);
        this.purchaseHandler = KitInitParamsBuilder.getPurchaseHandler(builder);

        this.pushConfig = KitInitParamsBuilder.getPushConfig(builder);
        this.analyzeHelper = KitInitParamsBuilder.getAnalyzeHelper(builder);
        // A null listener passes through unchanged.
        this.initListener = KitInitParamsBuilder.getInitListener(builder);
    }

    /**
     * This is 0 when setAdAlgorithmTimeOut was never called, because the builder field is a long
     * with no initialiser.
     */
    public long getAdAlgorithmTimeOut() {
        return adAlgorithmTimeOut;
    }

    /**
     * This is null unless setConsumableProductList was called. It is the caller's own list
     * instance, so edits made after build() are visible here.
     */
    public List<String> getConsumableProductList() {
        return consumableProductList;
    }

    public Context getContext() {
        return context;
    }

    public List<String> getEntitledProductList() {
        return entitledProductList;
    }

    public List<String> getFilterGroupKeyList() {
        return filterGroupKeyList;
    }

    /**
     * This is always greater than zero, because build() rejects zero and negative values.
     */
    public long getFirstOpenTime() {
        return firstOpenTime;
    }

    public Map<String, List<String>> getFixedListTags() {
        return fixedListTags;
    }

    public Map<String, String> getFixedTags() {
        return fixedTags;
    }

    /**
     * This may be null, because build() does not require a listener.
     */
    public InitListener getInitListener() {
        return initListener;
    }

    public boolean isGRTChannelRule() {
        return grtChannelRule;
    }


    /**
     * This is never null or empty, because build() enforces it with TextUtils.isEmpty.
     */
    public String getProductionId() {
        return productionId;
    }

    public List<String> getSubscriptionProductList() {
        return subscriptionProductList;
    }

    public Map<String, List<String>> getVariableListTags() {
        return variableListTags;
    }

    public Map<String, String> getVariableTags() {
        return variableTags;
    }

    /**
     * Cannot be true when DeviceUtils2.isReleaseBuild reports a release build, because build() throws in
     * that case.
     */
    public boolean isDebug() {
        return isDebug;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public boolean isUpdateByAccountId() {
        return updateByAccountId;
    }

    public boolean isSwitchAdConfig() {
        return switchAdConfig;
    }

    public boolean isLateInitPurchase() {
        return lateInitPurchase;
    }

    public boolean isPurchaseCustomVerify() {
        return purchaseCustomVerify;
    }

    /**
     * Writes one "name = value" line per setting. Lists and maps print through their own toString,
     * and unset fields print as null, false or 0.
     */
    @Override
    public String toString() {
        return "KitInitParams{" +
                "\nproductionId = '" + productionId +
                "\nisDebug = " + isDebug +
                "\nisShowLog = " + showLog +
                "\nisUpdateByAccountId = " + updateByAccountId +
                "\nisSwitchAdConfig = " + switchAdConfig +
                "\nisGRTChannelRule = " + grtChannelRule +
                "\nfirstOpenTime = " + firstOpenTime +
                "\nvariableTags = " + variableTags +
                "\nvariableListTags = " + variableListTags +
                "\nfixedTags = " + fixedTags +
                "\nfixedListTags = " + fixedListTags +
                "\nanalyzeKeyId = '" + analyzeKeyId + '\'' +
                "\nanalyzeSecret = '" + analyzeSecret + '\'' +
                "\nanalyzeAfDevKey = '" + analyzeAfDevKey + '\'' +
                "\npushApiKey = '" + pushApiKey + '\'' +
                "\npushSecret = '" + pushSecret + '\'' +
                "\nsmallIconResId = " + smallIconResId +
                "\nsmallIconBgColor = '" + smallIconBgColor + '\'' +
                "\nfilterGroupKeyList = " + filterGroupKeyList +
                "\nadAlgorithmTimeOut = " + adAlgorithmTimeOut +
                "\nentitledProductList = " + entitledProductList +
                "\nconsumableProductList = " + consumableProductList +
                "\nsubscriptionProductList = " + subscriptionProductList +
                "\nisPurchaseCustomVerify = " + purchaseCustomVerify +
                "\nisLateInitPurchase = " + lateInitPurchase +
                "\n}";
    }

    /**
     * Mutable collector for KitInitParams. productionId and context are fixed when the builder is
     * constructed. Every other field starts at its Java default (null, false or 0) until it is
     * assigned. Nothing here is synchronized.
     */
    public static class KitInitParamsBuilder {
        private final String productionId;
        private final Context context;
        private boolean debug;
        private boolean showLog;
        private boolean updateByAccountId;
        private boolean switchAdConfig;
        private boolean grtChannelRule;
        private long firstOpenTime;
        private Map<String, String> variableTags;
        private Map<String, List<String>> variableListTags;
        private Map<String, String> fixedTags;
        private Map<String, List<String>> fixedListTags;
        private String analyzeKeyId;
        private String analyzeSecret;
        private String analyzeAfDevKey;
        private String pushApiKey;
        private String pushSecret;
        private int smallIconResId;
        private String smallIconBgColor;
        private List<String> filterGroupKeyList;
        private long adAlgorithmTimeOut;
        private List<String> entitledProductList;
        private List<String> consumableProductList;
        private List<String> subscriptionProductList;
        private boolean purchaseCustomVerify;
        private boolean lateInitPurchase;
        private PurchaseVerifier purchaseHandler;
        private InitListener initListener;

        private PushConfig pushConfig;
        private AnalyticsConfig analyzeHelper;

        /**
         * A null context throws NullPointerException here, from the getApplicationContext() call.
         * Only the application context is stored, so a passed-in Activity is not kept by the
         * builder.
         */
        public KitInitParamsBuilder(String productionId, Context context) {
            this.productionId = productionId;
            this.context = context.getApplicationContext();
        }

        /**
         * The checks run in order, and the first one that fails throws: null context, then a null
         * or empty productionId (IllegalArgumentException), then a firstOpenTime of zero or less,
         * then debug set on a release build. For example, calling setFirstOpenTime(0) and then
         * build() throws NullPointerException even though nothing is null. The builder is not
         * reset, so build() can be called again and produces a separate instance.
         */
        public KitInitParams build() {
            if (context == null) {
                throw new NullPointerException("context must set, use Builder(Context context)");
            }
            if (TextUtils.isEmpty(productionId)) {
                throw new IllegalArgumentException("productionId must set, use setProductionId(String productionId)");
            }
            // The field has no initialiser, so if setFirstOpenTime is never called it stays 0 and
            // fails here. A negative value fails here too.
            if (firstOpenTime <= 0) {
                throw new NullPointerException("installTime must set, use setInstallTime(long installTime)");
            }
            // DeviceUtils2.isReleaseBuild is evaluated first. The debug flag only matters when
            // that returns true, so on a non-release build either flag passes.
            if (DeviceUtils2.isReleaseBuild(context) && debug) {
                throw new RuntimeException("Apk is release，But isDebug = true，the correct isDebug must be false");
            }
            return new KitInitParams(this);
        }

        /**
         * The value is stored as given with no range check, so zero or negative timeouts still
         * pass build().
         */
        public KitInitParamsBuilder setAdAlgorithmTimeOut(long adAlgorithmTimeOut) {
            this.adAlgorithmTimeOut = adAlgorithmTimeOut;
            return this;
        }

        /**
         * The caller's list reference is kept. Passing null is accepted and replaces any list set
         * earlier.
         */
        public KitInitParamsBuilder setConsumableProductList(List<String> consumableProductList) {
            this.consumableProductList = consumableProductList;
            return this;
        }

        public KitInitParamsBuilder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public KitInitParamsBuilder setEntitledProductList(List<String> entitledProductList) {
            this.entitledProductList = entitledProductList;
            return this;
        }

        public KitInitParamsBuilder setFilterGroupKeyList(List<String> filterGroupKeyList) {
            this.filterGroupKeyList = filterGroupKeyList;
            return this;
        }

        /**
         * build() only checks that this is above zero, so any positive long passes whatever unit
         * it is in.
         */
        public KitInitParamsBuilder setFirstOpenTime(long firstOpenTime) {
            this.firstOpenTime = firstOpenTime;
            return this;
        }

        public KitInitParamsBuilder setFixedListTags(Map<String, List<String>> fixedListTags) {
            this.fixedListTags = fixedListTags;
            return this;
        }

        public KitInitParamsBuilder setFixedTags(Map<String, String> fixedTags) {
            this.fixedTags = fixedTags;
            return this;
        }

        public KitInitParamsBuilder setGRTChannelRule(boolean grtChannelRule) {
            this.grtChannelRule = grtChannelRule;
            return this;
        }

        public KitInitParamsBuilder setInitListener(InitListener initListener) {
            this.initListener = initListener;
            return this;
        }

        public KitInitParamsBuilder setLateInitPurchase(boolean lateInitPurchase) {
            this.lateInitPurchase = lateInitPurchase;
            return this;
        }


        public KitInitParamsBuilder setPurchaseCustomVerify(boolean purchaseCustomVerify) {
            this.purchaseCustomVerify = purchaseCustomVerify;
            return this;
        }

        public KitInitParamsBuilder setShowLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public KitInitParamsBuilder setSubscriptionProductList(List<String> subscriptionProductList) {
            this.subscriptionProductList = subscriptionProductList;
            return this;
        }

        public KitInitParamsBuilder setSwitchAdConfig(boolean switchAdConfig) {
            this.switchAdConfig = switchAdConfig;
            return this;
        }

        public KitInitParamsBuilder setUpdateByAccountId(boolean updateByAccountId) {
            this.updateByAccountId = updateByAccountId;
            return this;
        }

        public KitInitParamsBuilder setVariableListTags(Map<String, List<String>> variableListTags) {
            this.variableListTags = variableListTags;
            return this;
        }

        /**
         * A null map is accepted and reaches getVariableTags() as null.
         */
        public KitInitParamsBuilder setVariableTags(Map<String, String> variableTags) {
            this.variableTags = variableTags;
            return this;
        }


        /**
         * These package-private accessors exist for the KitInitParams constructor. They return raw
         * List and Map types, so the generic element types are lost at this boundary and checked
         * nowhere.
         */
        static List getConsumableProductList(KitInitParamsBuilder builder) {
            return builder.consumableProductList;
        }

        static Context getContext(KitInitParamsBuilder builder) {
            return builder.context;
        }

        static List getEntitledProductList(KitInitParamsBuilder builder) {
            return builder.entitledProductList;
        }

        static List getFilterGroupKeyList(KitInitParamsBuilder builder) {
            return builder.filterGroupKeyList;
        }

        static long getFirstOpenTime(KitInitParamsBuilder builder) {
            return builder.firstOpenTime;
        }

        static Map getFixedListTags(KitInitParamsBuilder builder) {
            return builder.fixedListTags;
        }

        static Map getFixedTags(KitInitParamsBuilder builder) {
            return builder.fixedTags;
        }

        static boolean isGRTChannelRule(KitInitParamsBuilder builder) {
            return builder.grtChannelRule;
        }


        static boolean isLateInitPurchase(KitInitParamsBuilder builder) {
            return builder.lateInitPurchase;
        }


        static boolean isPurchaseCustomVerify(KitInitParamsBuilder builder) {
            return builder.purchaseCustomVerify;
        }

        static List getSubscriptionProductList(KitInitParamsBuilder builder) {
            return builder.subscriptionProductList;
        }


        static Map getVariableListTags(KitInitParamsBuilder builder) {
            return builder.variableListTags;
        }

        static Map getVariableTags(KitInitParamsBuilder builder) {
            return builder.variableTags;
        }

        static boolean isDebug(KitInitParamsBuilder builder) {
            return builder.debug;
        }

        static boolean isShowLog(KitInitParamsBuilder builder) {
            return builder.showLog;
        }

        static boolean isSwitchAdConfig(KitInitParamsBuilder builder) {
            return builder.switchAdConfig;
        }

        static boolean isUpdateByAccountId(KitInitParamsBuilder builder) {
            return builder.updateByAccountId;
        }

        static String getProductionId(KitInitParamsBuilder builder) {
            return builder.productionId;
        }

        static long getAdAlgorithmTimeOut(KitInitParamsBuilder builder) {
            return builder.adAlgorithmTimeOut;
        }

        static String getAnalyzeKeyId(KitInitParamsBuilder builder) {
            return builder.analyzeKeyId;
        }

        static String getAnalyzeSecret(KitInitParamsBuilder builder) {
            return builder.analyzeSecret;
        }

        static String getAnalyzeAfDevKey(KitInitParamsBuilder builder) {
            return builder.analyzeAfDevKey;
        }

        static String getPushApiKey(KitInitParamsBuilder builder) {
            return builder.pushApiKey;
        }

        static String getPushSecret(KitInitParamsBuilder builder) {
            return builder.pushSecret;
        }

        static int getSmallIconResId(KitInitParamsBuilder builder) {
            return builder.smallIconResId;
        }

        static String getSmallIconBgColor(KitInitParamsBuilder builder) {
            return builder.smallIconBgColor;
        }

        static PushConfig getPushConfig(KitInitParamsBuilder builder) {
            return builder.pushConfig;
        }

        static AnalyticsConfig getAnalyzeHelper(KitInitParamsBuilder builder) {
            return builder.analyzeHelper;
        }

        static InitListener getInitListener(KitInitParamsBuilder builder) {
            return builder.initListener;
        }

        /**
         * Every accessor reads the builder field at the moment the constructor runs. Reassigning a
         * builder value after build() does not affect an already built KitInitParams, but mutating
         * a shared list or map does.
         */
        static PurchaseVerifier getPurchaseHandler(KitInitParamsBuilder builder) {
            return builder.purchaseHandler;
        }
    }
}
