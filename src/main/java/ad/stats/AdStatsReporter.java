/*
 * Builds analytics events for the ad SDK and sends them through AbCenterAnalyzeUtil. The events
 * cover core init and update, config, price and adapter errors, ad requests, fills, shows, clicks
 * and closes, bid rounds, ready checks and banner timing. Each public report method fills a new
 * Bundle: addCommonParams adds the SDK version, session id and app version code, then addAdParams
 * or addPlacementParams add strategy, domain and plan ids before the event-specific keys. Ad unit
 * and placement data come from the DataRepository singleton, and session, show, position and
 * request ids from the AdIdHelper singleton. Some events depend on the placement's report flag:
 * when it is off they are only logged through logEvent, or skipped when logging is also off.
 * Report methods catch Throwable and print it, so a reporting failure does not reach the caller.
 */
package ad.stats;

import android.os.Bundle;
import android.util.Log;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.common.UserPrivacyConfig;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.common.util.ThreadUtils;

import ads.config.AdConfigManager;
import ads.config.SdkContextProvider;
import ads.util.DeviceInfoUtils;
import utils.FlowDomainUtils;
import utils.AppVersionUtils;
import utils.SampleNumberUtils;
import utils.StartupCostUtils;

/**
 * Holds no state of its own: every method is static and each report builds its own new Bundle per
 * call, so two calls never share a bundle here.
 */
public class AdStatsReporter {

    /**
     * Sends a snapshot of device and SDK setup as adsdk_core_update: country, sample number, RAM,
     * WebView and Play services versions, the repository's strategy and backup placement lists,
     * and the config and init costs from StartupCostUtils. It carries the same fields as
     * reportCoreInit except us_privacy_agreed and config_type, and it is sent without any
     * placement report check.
     */
    public static void reportCoreUpdate() {
        try {
            Bundle out = new Bundle();
            addCommonParams(out);
            out.putString("country",AbCenterUtil.getCountry(SdkContextProvider.getInstance().getContext()));
            out.putInt("sample_number", SampleNumberUtils.getSampleNumber());
            out.putDouble("RAM", DeviceInfoUtils.getRam(SdkContextProvider.getInstance().getContext()));
            out.putString("webview_version", FlowDomainUtils.getWebviewVersion(SdkContextProvider.getInstance().getContext()));
            out.putString("play_service_version",FlowDomainUtils.getPlayServiceVersion(SdkContextProvider.getInstance().getContext()));
            out.putString("strategy_info_list", DataRepository.getInstance().getStrategyInfo());
            out.putString("backup_placement_list", DataRepository.getInstance().getBackupPlacement());
            out.putDouble("config_cost", StartupCostUtils.getConfigCost());
            out.putDouble("init_cost", StartupCostUtils.getInitCost());
            sendEvent("adsdk_core_update", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared exit for events that are really uploaded. When LogUtil.isShowLog() is true the event
     * is first logged under the REAL_SEND tag, then the upload is handed to
     * ThreadUtils.runOnSingleThread. The lambda captures this same Bundle reference, so a caller
     * must not change the bundle after calling this; each method here returns right after, having
     * built a new bundle.
     */
    private static void  sendEvent(final String event,final  Bundle out){
        if(LogUtil.isShowLog()){
            logEvent(event, out, true);
        }
        ThreadUtils.runOnSingleThread(() -> AbCenterAnalyzeUtil.sendEvent(event,out));
    }

    /**
     * Reports adsdk_mediation_callback_received for a known ad unit; an unknown id is logged under
     * ADSDK_Stats and nothing is sent. It is sent whenever the unit is found, with no placement
     * report check.
     */
    public static void reportMediationCallback(String id, String requestId, Bundle extra) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }
            Bundle out = new Bundle();
            addAdParams(out, unit);
            // The caller's extras are merged after the common and ad params, so a same-named extra
            // replaces those, while every fixed key written below replaces a same-named extra.
            out.putAll(extra);
            out.putString("primary_network", unit.getNetwork().getName());
            out.putString("ad_unit_id", id);
            out.putString("id_type", unit.getIdType());
            out.putString("placement", unit.getPlacementId());
            out.putString("ad_request_id", requestId);
            // Position must be fetched first because getAdShowId takes the placement id and that
            // position as its arguments.
            String position = AdIdHelper.getInstance().getPosition(unit.getPlacementId());
            out.putString("position", position);
            out.putString("ad_show_id", AdIdHelper.getInstance().getAdShowId(unit.getPlacementId(), position));
            // Defaulting only when absent lets a caller-supplied value win: an extra without
            // secondary_ad_unit_id yields "void", while an extra that contains it keeps the
            // caller's value.
            if (!out.containsKey("secondary_ad_unit_id")) {
                out.putString("secondary_ad_unit_id", "void");
            }
            out.putString("segment", unit.getSegment());
            out.putString("ad_type", unit.getAdType().name);
            sendEvent("adsdk_mediation_callback_received", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_ad_request. Unlike the callback reports it takes no extra bundle, and it
     * depends on the placement's report flag.
     */
    public static void reportAdRequest(String id, String requestId) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }

            // If the placement lookup yields null, the call on it throws; the outer catch prints
            // the error and no event is built.
            boolean reportEnable = DataRepository.getInstance().getPlacement(unit.getPlacementId()).isReportEnabled();

            // There are three outcomes. If reporting is on, the event is built and sent. If
            // reporting is off but logging is on, it is built and only logged as not sent. If both
            // are off, the method returns before building anything.
            if (!reportEnable && !LogUtil.isShowLog()) {
                return;
            }
            Bundle out = new Bundle();
            addAdParams(out, unit);
            out.putString("primary_network", unit.getNetwork().getName());
            out.putString("ad_unit_id", id);
            out.putString("id_type", unit.getIdType());
            out.putString("placement", unit.getPlacementId());
            out.putString("ad_request_id", requestId);
            out.putString("segment", unit.getSegment());
            out.putString("ad_type", unit.getAdType().name);

            // With reporting on, sendEvent also logs the event under REAL_SEND when logging is on;
            // with reporting off, logEvent uses the NOT_SEND tag and nothing is uploaded.
            if(reportEnable) {
                sendEvent("adsdk_ad_request", out);
            }else{
                logEvent("adsdk_ad_request", out, false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_price_update_error with only the common keys plus the given code and message,
     * stored as passed.
     */
    public static void reportPriceUpdateError(String error_code, String error_message) {
        try {
            Bundle out = new Bundle();
            addCommonParams(out);
            out.putString("error_code", error_code);
            out.putString("error_message", error_message);
            sendEvent("adsdk_price_update_error", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Base keys found in every event from this class: a fixed SDK version string, the current ad
     * session id from AdIdHelper and the app version code as a decimal string. Each report writes
     * these first, so event-specific keys or extras written later replace any of them with the
     * same name.
     */
    private static void addCommonParams(Bundle out) {
        out.putString("sdk_version", "6.4.5.0");
        out.putString("ad_session_id", AdIdHelper.getInstance().getAdSessionId());
        out.putString("ad_version_code", String.valueOf(AppVersionUtils.getVersionCode()));
    }

    /**
     * Adds the unit's strategy, domain and plan ids after the common keys; used whenever an AdUnit
     * is available.
     */
    private static void addAdParams(Bundle out, AdUnit adUnit) {
        addCommonParams(out);
        out.putString("strategy_id", adUnit.getStrategyId());
        out.putString("domain_id", adUnit.getDomainId());
        out.putString("plan_id", adUnit.getPlanId());
    }

    /**
     * Writes the same three keys as addAdParams, but taken from the placement. It is used for
     * events without an ad unit, such as a not-ready check, banner events or a bid result with a
     * null unit.
     */
    private static void addPlacementParams(Bundle out, PlacementConfig placement) {
        addCommonParams(out);
        out.putString("strategy_id", placement.getStrategyId());
        out.putString("domain_id", placement.getDomainId());
        out.putString("plan_id", placement.getPlanId());
    }

    /**
     * Writes the event text from AbCenterAnalyzeUtil.getEventLog to LogUtil.i. isReal picks the
     * tag: REAL_SEND when called from sendEvent, NOT_SEND when a report is held back by the
     * placement flag or an error filter.
     */
    private static void logEvent(String event, Bundle bundle, boolean isReal) {
        LogUtil.i(isReal ? "ADSDK_ADEVENT_REAL_SEND" : "ADSDK_ADEVENT_NOT_SEND", AbCenterAnalyzeUtil.getEventLog(event, bundle));
    }

    /**
     * Reports adsdk_ad_click with the same key set as the show and rewarded callbacks; sent
     * whenever the ad unit is found, with no placement report check.
     */
    public static void reportAdClick(String id, String requestId, Bundle extra) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }
            Bundle out = new Bundle();
            addAdParams(out, unit);
            out.putAll(extra);
            out.putString("primary_network", unit.getNetwork().getName());
            out.putString("ad_unit_id", id);
            out.putString("id_type", unit.getIdType());
            out.putString("placement", unit.getPlacementId());
            out.putString("ad_request_id", requestId);
            String position = AdIdHelper.getInstance().getPosition(unit.getPlacementId());
            out.putString("position", position);
            out.putString("ad_show_id", AdIdHelper.getInstance().getAdShowId(unit.getPlacementId(), position));
            out.putString("segment", unit.getSegment());
            out.putString("ad_type", unit.getAdType().name);
            sendEvent("adsdk_ad_click", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_ad_close and adds how long the ad was shown, measured from the show start time
     * recorded in AdIdHelper for this unit id.
     */
    public static void reportAdClose(String id, String requestId, Bundle extra) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }
            Bundle out = new Bundle();
            addAdParams(out, unit);
            out.putAll(extra);
            out.putString("primary_network", unit.getNetwork().getName());
            out.putString("ad_unit_id", id);
            out.putString("id_type", unit.getIdType());
            out.putString("placement", unit.getPlacementId());
            out.putString("ad_request_id", requestId);
            String position = AdIdHelper.getInstance().getPosition(unit.getPlacementId());
            out.putString("position", position);
            out.putString("ad_show_id", AdIdHelper.getInstance().getAdShowId(unit.getPlacementId(), position));
            // The code treats a start time of -1 as no recorded start and stores duration -1.
            // Otherwise it stores elapsed wall-clock milliseconds: a start of 1000 and a current
            // time of 4500 give 3500.
            long startTime = AdIdHelper.getInstance().getShowStartTime(id);
            out.putDouble("duration", startTime != -1 ? (System.currentTimeMillis() - startTime) : -1);
            out.putString("segment", unit.getSegment());
            out.putString("ad_type", unit.getAdType().name);
            sendEvent("adsdk_ad_close", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_ad_fill with the duration measured by the caller. Like reportAdRequest, it
     * depends on the placement report flag.
     */
    public static void reportAdFill(String id, String requestId, long duration, Bundle extra) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }
            boolean reportEnable = DataRepository.getInstance().getPlacement(unit.getPlacementId()).isReportEnabled();

            if (!reportEnable && !LogUtil.isShowLog()) {
                return;
            }

            Bundle out = new Bundle();
            addAdParams(out, unit);

            // The extra bundle is merged only when the unit returns true from isIncludeExtras;
            // otherwise the caller's extras are dropped for this event.
            if (unit.isIncludeExtras()) {
                out.putAll(extra);
            }

            out.putString("primary_network", unit.getNetwork().getName());
            out.putString("ad_unit_id", id);
            out.putString("id_type", unit.getIdType());
            out.putString("placement", unit.getPlacementId());
            out.putString("ad_request_id", requestId);
            // Duration is stored as a double here, while the bid events store theirs as strings,
            // so consumers see different value types under the same key name.
            out.putDouble("duration", duration);
            out.putString("segment", unit.getSegment());
            out.putString("ad_type", unit.getAdType().name);
            if(reportEnable) {
                sendEvent("adsdk_ad_fill", out);
            }else{
                logEvent("adsdk_ad_fill", out,false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_ad_fill_error with the AdError's code and message plus four values copied from
     * the error's extra bundle.
     */
    public static void reportAdFillError(String id, String requestId, AdError error, long duration) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }

                boolean reportEnable = DataRepository.getInstance().getPlacement(unit.getPlacementId()).isReportEnabled();
                // Two kinds of error are never uploaded: any error whose code equals NoFill's
                // code, and the AppInBackground instance, which is compared by reference. A
                // report-enabled placement with a NoFill error therefore ends with reportEnable
                // false: the event is only logged, or skipped when logging is off.
                reportEnable = reportEnable && error.getCode() != AdError.NoFill.getCode();
                reportEnable = reportEnable && error != AdError.AppInBackground;

                if (!reportEnable && !LogUtil.isShowLog()) {
                    return;
                }

                Bundle out = new Bundle();
                addAdParams(out, unit);

                out.putString("primary_network", unit.getNetwork().getName());
                out.putString("ad_unit_id", id);
                out.putString("id_type", unit.getIdType());
                out.putString("placement", unit.getPlacementId());
                out.putString("ad_request_id", requestId);
                out.putDouble("duration", duration);
                // Concatenating with the empty string turns the code into a string, the same
                // string type used for error_code in the other error events.
                out.putString("error_code", "" + error.getCode());
                out.putString("error_message", error.getErrorMessage());
                out.putString("segment", unit.getSegment());
                out.putString("ad_type", unit.getAdType().name);

                // Network and secondary error details are copied from the error's extra bundle
                // under the same key names they are read with.
                out.putString("network_error_code", error.getExtraBundleValue("network_error_code"));
                out.putString("network_error_msg", error.getExtraBundleValue("network_error_msg"));
                out.putString("secondary_error_code", error.getExtraBundleValue("secondary_error_code"));
                out.putString("secondary_error_message", error.getExtraBundleValue("secondary_error_message"));


                if(reportEnable){
                    sendEvent("adsdk_ad_fill_error", out);
                }else{
                    logEvent("adsdk_ad_fill_error", out,false);
                }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a plain ready flag onto reportAdReadyStatus with a default reason: "void" when ready,
     * "no_fill" when not.
     */
    public static void reportAdReady(String placement, String id, boolean isReady) {
        reportAdReadyStatus(placement, id, isReady, isReady ? "void" : "no_fill");
    }

    /**
     * Reports adsdk_ad_is_ready for a placement check, without any report flag check. The unit is
     * looked up only when isReady is true. On a not-ready check its fields become "void", and
     * strategy, domain and plan come from the placement instead. A ready check with an unknown
     * unit id is logged and dropped.
     */
    public static void reportAdReadyStatus(String placement, String id, boolean isReady, String reason) {
        try {
            AdUnit unit = isReady ? DataRepository.getInstance().getAdUnit(id) : null;
            if (isReady && unit == null) {
                Log.e("ADSDK_Stats", "stats ad ready error ad unit not find  :" + id);
                return;
            }
            PlacementConfig placementConfig = DataRepository.getInstance().getPlacement(placement);
            Bundle out = new Bundle();
            if (unit != null) {
                addAdParams(out, unit);
            } else {
                addPlacementParams(out, placementConfig);
            }
            out.putString("primary_network", unit != null ? unit.getNetwork().getName() : "void");
            // The unit's own id from getAdUnitId is used here rather than the id argument. The
            // request id is looked up from AdIdHelper by that unit id because this method receives
            // no request id.
            out.putString("ad_unit_id", unit != null ? unit.getAdUnitId() : "void");
            out.putString("id_type", unit != null ? unit.getIdType() : "void");
            out.putString("placement", placement);
            out.putString("ad_request_id", unit != null ? AdIdHelper.getInstance().getAdRequestId(unit.getAdUnitId()) : "void");
            String position = AdIdHelper.getInstance().getPosition(placement);
            out.putString("position", position);
            out.putString("ad_show_id", AdIdHelper.getInstance().getAdShowId(placement, position));
            // ready_status repeats isReady as text, while reason carries the caller's reason;
            // through reportAdReady, every not-ready check gets "no_fill".
            out.putString("ready_status", isReady ? "ready" : "not_ready");
            out.putString("segment", unit != null ? unit.getSegment() : "void");
            out.putString("ad_type", unit != null ? unit.getAdType().name : "void");
            out.putString("reason", reason);

            sendEvent("adsdk_ad_is_ready", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_rewarded_callback_received; it is built the same way as reportAdClick, with
     * caller extras merged before the fixed keys.
     */
    public static void reportRewardedCallback(String id, String requestId, Bundle extra) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }
            Bundle out = new Bundle();
            addAdParams(out, unit);
            out.putAll(extra);
            out.putString("primary_network", unit.getNetwork().getName());
            out.putString("ad_unit_id", id);
            out.putString("id_type", unit.getIdType());
            out.putString("placement", unit.getPlacementId());
            out.putString("ad_request_id", requestId);
            String position = AdIdHelper.getInstance().getPosition(unit.getPlacementId());
            out.putString("position", position);
            out.putString("ad_show_id", AdIdHelper.getInstance().getAdShowId(unit.getPlacementId(), position));
            out.putString("segment", unit.getSegment());
            out.putString("ad_type", unit.getAdType().name);
            sendEvent("adsdk_rewarded_callback_received", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_ad_show. Like reportAdRequest it depends on the placement report flag, and it
     * also carries position and ad show id.
     */
    public static void reportAdShow(String id, String requestId) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }


            boolean reportEnable = DataRepository.getInstance().getPlacement(unit.getPlacementId()).isReportEnabled();

            if (!reportEnable && !LogUtil.isShowLog()) {
                return;
            }

            Bundle out = new Bundle();
            addAdParams(out, unit);
            out.putString("primary_network", unit.getNetwork().getName());
            out.putString("ad_unit_id", id);
            out.putString("id_type", unit.getIdType());
            out.putString("placement", unit.getPlacementId());
            out.putString("ad_request_id", requestId);
            String position = AdIdHelper.getInstance().getPosition(unit.getPlacementId());
            out.putString("position", position);
            out.putString("ad_show_id", AdIdHelper.getInstance().getAdShowId(unit.getPlacementId(), position));
            out.putString("segment", unit.getSegment());
            out.putString("ad_type", unit.getAdType().name);
            if(reportEnable){
                sendEvent("adsdk_ad_show", out);
            }else{
                logEvent("adsdk_ad_show", out,false);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_show_callback_received with the caller's extras, sent whenever the unit is
     * found, without any report flag check.
     */
    public static void reportShowCallback(String id, String requestId, Bundle extra) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }
            Bundle out = new Bundle();
            addAdParams(out, unit);
            out.putAll(extra);
            out.putString("primary_network", unit.getNetwork().getName());
            out.putString("ad_unit_id", id);
            out.putString("id_type", unit.getIdType());
            out.putString("placement", unit.getPlacementId());
            out.putString("ad_request_id", requestId);
            String position = AdIdHelper.getInstance().getPosition(unit.getPlacementId());
            out.putString("position", position);
            out.putString("ad_show_id", AdIdHelper.getInstance().getAdShowId(unit.getPlacementId(), position));
            out.putString("segment", unit.getSegment());
            out.putString("ad_type", unit.getAdType().name);
            sendEvent("adsdk_show_callback_received", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_ad_show_error; this method adds no error keys of its own, so error details
     * reach the event only through extra.
     */
    public static void reportAdShowError(String id, String requestId, Bundle extra) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }
            Bundle out = new Bundle();
            addAdParams(out, unit);
            out.putAll(extra);
            out.putString("primary_network", unit.getNetwork().getName());
            out.putString("ad_unit_id", id);
            out.putString("id_type", unit.getIdType());
            out.putString("placement", unit.getPlacementId());
            out.putString("ad_request_id", requestId);
            String position = AdIdHelper.getInstance().getPosition(unit.getPlacementId());
            out.putString("position", position);
            out.putString("ad_show_id", AdIdHelper.getInstance().getAdShowId(unit.getPlacementId(), position));
            out.putString("segment", unit.getSegment());
            out.putString("ad_type", unit.getAdType().name);
            sendEvent("adsdk_ad_show_error", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_ad_bid_error. Unlike the fill reports it never returns early for a disabled
     * placement: the bundle is always built, then either sent or only logged.
     */
    public static void reportBidError(String id, String requestId, long duration, AdError error) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }
            Bundle out = new Bundle();
            addAdParams(out, unit);
            out.putString("ad_request_id", requestId);
            out.putString("placement", unit.getPlacementId());
            out.putString("primary_network", unit.getNetwork().getName());
            out.putString("ad_unit_id", id);
            out.putString("ad_type", unit.getAdType().name);
            out.putString("id_type", unit.getIdType());
            // Duration and bid floor are stored as strings via String.valueOf; a duration of 250
            // becomes "250".
            out.putString("duration", String.valueOf(duration));
            out.putString("bid_floor", String.valueOf(unit.getBidFloor()));
            out.putString("error_code", String.valueOf(error.getCode()));
            out.putString("error_message", error.getErrorMessage());
            out.putString("network_error_code", error.getExtraBundleValue("network_error_code"));
            out.putString("network_error_message", error.getExtraBundleValue("network_error_message"));

            // The flag is read after the bundle is built. A disabled placement or an
            // AppInBackground error still reaches logEvent with NOT_SEND. logEvent is called even
            // when isShowLog is false, so whether that entry appears depends on LogUtil.i.
            boolean reportEnable = DataRepository.getInstance().getPlacement(unit.getPlacementId()).isReportEnabled();
            reportEnable = reportEnable && error != AdError.AppInBackground;
            if(reportEnable){
                sendEvent("adsdk_ad_bid_error", out);
            }else{
                logEvent("adsdk_ad_bid_error", out,false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_ad_bid_request with the unit's bid floor; it is sent or only logged depending
     * on the placement flag, and no error filter applies.
     */
    public static void reportBidRequest(String id, String requestId) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }
            Bundle out = new Bundle();
            addAdParams(out, unit);
            out.putString("ad_request_id", requestId);
            out.putString("placement", unit.getPlacementId());
            out.putString("primary_network", unit.getNetwork().getName());
            out.putString("ad_unit_id", id);
            out.putString("ad_type", unit.getAdType().name);
            out.putString("id_type", unit.getIdType());
            out.putString("bid_floor", String.valueOf(unit.getBidFloor()));

            boolean reportEnable = DataRepository.getInstance().getPlacement(unit.getPlacementId()).isReportEnabled();
            if(reportEnable){
                sendEvent("adsdk_ad_bid_request", out);
            }else{
                logEvent("adsdk_ad_bid_request", out,false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_ad_bid_response with the measured duration and the caller's extras. Extras are
     * merged first, so the fixed keys written after putAll replace same-named extras.
     */
    public static void reportBidResponse(String id, String requestId, long duration, Bundle extra) {
        try {
            AdUnit unit = DataRepository.getInstance().getAdUnit(id);
            if (unit == null) {
                Log.e("ADSDK_Stats", "stats ad show error ad unit not find  :" + id);
                return;
            }

            Bundle out = new Bundle();
            addAdParams(out, unit);
            out.putAll(extra);
            out.putString("ad_request_id", requestId);
            out.putString("placement", unit.getPlacementId());
            out.putString("primary_network", unit.getNetwork().getName());
            out.putString("ad_unit_id", id);
            out.putString("ad_type", unit.getAdType().name);
            out.putString("id_type", unit.getIdType());
            out.putString("duration", String.valueOf(duration));
            out.putString("bid_floor", String.valueOf(unit.getBidFloor()));

            boolean reportEnable = DataRepository.getInstance().getPlacement(unit.getPlacementId()).isReportEnabled();
            if(reportEnable){
                sendEvent("adsdk_ad_bid_response", out);
            }else{
                logEvent("adsdk_ad_bid_response", out,false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_ad_bid_result for a whole placement. placement must be non-null, because its
     * id and report flag are read directly. unit may be null: then strategy, domain and plan come
     * from the placement and the unit fields become "void". Here extra is checked for null, while
     * the other methods merge it without a check.
     */
    public static void reportBidResult(PlacementConfig placement, String requestId, AdUnit unit, Bundle extra) {
        try {
            Bundle out = new Bundle();
            if (unit != null) {
                addAdParams(out, unit);
            } else {
                addPlacementParams(out, placement);
            }

            if (extra != null) {
                out.putAll(extra);
            }
            out.putString("ad_request_id", requestId);
            out.putString("placement", placement.getPlacementId());
            // ad_unit_id comes from unit.getAdUnitId because this method receives no unit id
            // argument.
            out.putString("primary_network", unit == null ? "void" : unit.getNetwork().getName());
            out.putString("ad_unit_id", unit == null ? "void" : unit.getAdUnitId());
            out.putString("ad_type", unit == null ? "void" : unit.getAdType().name);
            out.putString("id_type", unit != null ? unit.getIdType() : "void");

            if(placement.isReportEnabled()) {
                sendEvent("adsdk_ad_bid_result", out);
            }else{
                logEvent("adsdk_ad_bid_result", out,false);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_banner_show_timing for a placement, with position and ad show id but no unit
     * fields; sent without a report flag check.
     */
    public static void reportBannerShowTiming(String placementId) {
        try {
            PlacementConfig placement = DataRepository.getInstance().getPlacement(placementId);
            Bundle out = new Bundle();
            addPlacementParams(out, placement);
            out.putString("placement", placementId);
            String position = AdIdHelper.getInstance().getPosition(placementId);
            out.putString("position", position);
            out.putString("ad_show_id", AdIdHelper.getInstance().getAdShowId(placementId, position));

            sendEvent("adsdk_banner_show_timing", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_adapter_init_error with the network name and the error code and message as
     * given; no unit or placement data is attached.
     */
    public static void reportAdapterInitError(String primaryNetworkName, String errorCode, String errorMessage) {
        try {
            Bundle out = new Bundle();
            addCommonParams(out);
            out.putString("primary_network", primaryNetworkName);
            out.putString("error_code", errorCode);
            out.putString("error_message", errorMessage);
            sendEvent("adsdk_adapter_init_error", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_banner_duration for a placement with position and ad show id; the caller
     * supplies the duration, which is stored as a double.
     */
    public static void reportBannerDuration(String placementId, double duration) {
        try {
            PlacementConfig placement = DataRepository.getInstance().getPlacement(placementId);
            Bundle out = new Bundle();
            addPlacementParams(out, placement);
            out.putString("placement", placementId);
            String position = AdIdHelper.getInstance().getPosition(placementId);
            out.putString("position", position);
            out.putString("ad_show_id", AdIdHelper.getInstance().getAdShowId(placementId, position));
            out.putDouble("duration", duration);

            sendEvent("adsdk_banner_duration", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_get_config_cost. The caller's data is merged after the common keys and country
     * is written last, so a country key in data is replaced, while other keys in data can replace
     * common ones.
     */
    public static void reportConfigCost(Bundle data) {
        try {
            Bundle out = new Bundle();
            addCommonParams(out);
            out.putAll(data);
            out.putString("country", AbCenterUtil.getCountry(SdkContextProvider.getInstance().getContext()));
            sendEvent("adsdk_get_config_cost", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_config_update_error with the common keys and the given code and message.
     */
    public static void reportConfigUpdateError(String error_code, String error_message) {
        try {
            Bundle out = new Bundle();
            addCommonParams(out);
            out.putString("error_code", error_code);
            out.putString("error_message", error_message);
            sendEvent("adsdk_config_update_error", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_core_init with the same fields as reportCoreUpdate, plus the privacy flag and
     * the config version from AdConfigManager.getVersion() as config_type.
     */
    public static void reportCoreInit() {
        try {
            Bundle out = new Bundle();
            addCommonParams(out);
            out.putString("country",AbCenterUtil.getCountry(SdkContextProvider.getInstance().getContext()));
            out.putInt("sample_number", SampleNumberUtils.getSampleNumber());
            out.putDouble("RAM", DeviceInfoUtils.getRam(SdkContextProvider.getInstance().getContext()));
            out.putString("webview_version", FlowDomainUtils.getWebviewVersion(SdkContextProvider.getInstance().getContext()));
            out.putString("play_service_version",FlowDomainUtils.getPlayServiceVersion(SdkContextProvider.getInstance().getContext()));
            out.putString("strategy_info_list", DataRepository.getInstance().getStrategyInfo());
            out.putString("backup_placement_list", DataRepository.getInstance().getBackupPlacement());
            out.putDouble("config_cost", StartupCostUtils.getConfigCost());
            out.putDouble("init_cost", StartupCostUtils.getInitCost());
            // Stores the privacy flag as 1 when agreed and 2 otherwise, so this key is never 0.
            out.putInt("us_privacy_agreed", UserPrivacyConfig.isUSPrivacyAgreed() ? 1 : 2);
            out.putInt("config_type", AdConfigManager.getInstance().getVersion());
            sendEvent("adsdk_core_init", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports adsdk_core_init_error. The int code is turned into a string so error_code has the
     * same type as in the other error events, and country is added from the SDK context.
     */
    public static void reportCoreInitError(int error_code, String error_message) {
        try {
            Bundle out = new Bundle();
            addCommonParams(out);
            out.putString("error_code", String.valueOf(error_code));
            out.putString("error_message", error_message);
            out.putString("country",AbCenterUtil.getCountry(SdkContextProvider.getInstance().getContext()));
            sendEvent("adsdk_core_init_error", out);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
