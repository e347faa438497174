package ads.group;

/**
 * 广告事件类型
 */
public enum AdEventType {
    /**
     * 加载失败
     */
    LOAD_ERROR,
    /**
     * 展示失败
     */
    SHOW_ERROR,
    /**
     * 广告关闭
     */
    AD_CLOSE,
    /**
     * 横幅广告展示
     */
    BANNER_SHOW,
    /**
     * 原生广告展示
     */
    NATIVE_SHOW,
    /**
     * 全量竞价错误
     */
    ALL_BIDDING_ERROR,
}
