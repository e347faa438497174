/*
 * Requests per-ad-type algorithm configuration with a signed JSON POST. fetchConfig puts the user
 * tag data, the session id, a fresh page-view id and the ad cache entries for the requested
 * ConfigType into the body. It signs that body together with a timestamp and a key from SignUtils,
 * and sends device and app details as headers. The reply's data object is returned as text. When
 * the reply's status code is -1, the static abTestTag and abTestCode are set, and the static
 * getters expose them to the whole process.
 */
package ads.remote;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.common.AdGaid;
import com.minovex.adsdk.common.AdType;
import com.minovex.adsdk.common.util.LogUtil;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import adcache.AdShowCache;

import ad.stats.AdIdHelper;
import ad.stats.AdStatsReporter;

import ads.debug.ForceLocalSwitch;
import ads.sdk.SdkConfig;
import ads.util.DeviceInfoUtils;
import ads.util.SignUtils;
import ads.util.TimeFormatUtils;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import net.ixveno.TimingCallback;
import net.ixveno.TimingEventListener;

public class AlgorithmConfigLoader {

  /**
   * Returns null until a fetch sees status code -1; after that it holds the adAbTestTag from the
   * last such reply.
   */
  public static String getAbTestTag() {
    return abTestTag;
  }

  public enum ConfigType {

    CONFIG_TYPE_BANNER("banner"),
    CONFIG_TYPE_INTERSTITIAL("interstitial"),
    CONFIG_TYPE_REWARDED("reward"),
    CONFIG_TYPE_ALL("all");

    private String label;

    ConfigType(String label) {
      this.label = label;
    }

    /**
     * BANNER, INTERSTITIAL and REWARDED each map to their own type, and any other AdType falls
     * through to CONFIG_TYPE_ALL. A null adType throws NullPointerException at the switch.
     */
    public static ConfigType fromAdType(AdType adType) {
      switch (adType) {
        case BANNER:
          return CONFIG_TYPE_BANNER;
        case INTERSTITIAL:
          return CONFIG_TYPE_INTERSTITIAL;
        case REWARDED:
          return CONFIG_TYPE_REWARDED;
      }
      return CONFIG_TYPE_ALL;
    }

    /**
     * The label is the value written to the needAdType field of the request body.
     */
    public String getLabel() {
      return label;
    }
  }

  private final OkHttpClient client;
  private final SdkConfig sdkConfig;
  private final String url;
  private final String TAG = "ADSDK_AlgorithmConfigLoader";
  /**
   * Both static fields are written only by fetchConfig, only when the status code is -1, and this
   * class never clears them. They therefore keep the last override for the life of the process and
   * are shared by every instance.
   */
  private static String abTestTag;
  private static int abTestCode;

  /**
   * True once an override reply has carried a non-empty adAbTestTag.
   */
  public static boolean hasAbTestTag() {
    return !TextUtils.isEmpty(abTestTag);
  }

  public static boolean isAbTestOverride() {
    return abTestCode == -1;
  }

  /**
   * Uses the SDK-wide timeout from SdkConfig, which the two-argument constructor reads as
   * milliseconds.
   */
  public AlgorithmConfigLoader(SdkConfig sdkConfig) {
    this(sdkConfig, sdkConfig.getTimeout());
  }

  private static TimingEventListener.TimingEventListenerFactory buildTimingListener() {
    TimingCallback timingCallback = httpTiming -> {
      Bundle params = new Bundle();
      params.putString("config_source", "algorithm");
      if (httpTiming.successful) {
        params.putString("status", "success");
        params.putString("fail_reason", "void");
      } else {
        params.putString("status", "fail");
        params.putString("fail_reason", httpTiming.errorMessage);
      }
      params.putString("total_duration_ms", String.valueOf(httpTiming.totalDuration));
      params.putString("dns_duration", String.valueOf(httpTiming.dnsDuration));
      params.putString("tcp_duration", String.valueOf(httpTiming.tlsStartDuration));
      params.putString("tls_duration", String.valueOf(httpTiming.tlsDuration));
      params.putString("ttfb_duration", String.valueOf(httpTiming.serverWaitDuration));
      params.putString("connect_duration", String.valueOf(httpTiming.connectDuration));
      params.putString("request_duration", String.valueOf(httpTiming.requestDuration));
      params.putString("header_duration", String.valueOf(httpTiming.responseHeadersDuration));
      params.putString("wfb_duration", String.valueOf(httpTiming.responseBodyStartDuration));
      params.putString("body_duration", String.valueOf(httpTiming.responseBodyDuration));
      AdStatsReporter.reportConfigCost(params);
    };
    return new TimingEventListener.TimingEventListenerFactory(timingCallback);
  }


  /**
   * callTimeout limits the whole call, from DNS lookup to the end of the body, to timeOut
   * milliseconds. Unlike the other loaders, no per-phase timeouts or retry flag are set. The host
   * is the system property when set, otherwise the test or production host; the stage switch is
   * not consulted.
   */
  public AlgorithmConfigLoader(SdkConfig sdkConfig, long timeOut) {
    this.sdkConfig = sdkConfig;
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
        message -> logRemoteConfig(message));
    if (sdkConfig.isLogEnabled()) {
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    } else {
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
    }
    client = new OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .eventListenerFactory(buildTimingListener())
        .callTimeout(timeOut, TimeUnit.MILLISECONDS)
        .build();
    String baseUrl = sdkConfig.isTestEnv() ? "https://ibm-api-dev.algoconfig.example" : "https://ibm-api.algoconfig.example";
    // The system property adsdk.server, when set, replaces the host.
    url = System.getProperty("adsdk.server", baseUrl) + "/v1/ibm/ads/config/query";
  }


  private void logRemoteConfig(String config) {
    LogUtil.i(TAG, "getRemoteConfig: " + config);
  }

  /**
   * This is a blocking call. The media source is passed to SignUtils before getSignKey is read
   * further down, so the update comes first within each request.
   */
  public String fetchConfig(AbUserTagData abUserTagData, ConfigType configType)
      throws Throwable {
    HttpUrl.Builder urlBuilder = HttpUrl.get(url)
        .newBuilder();
    Context ctx = sdkConfig.getContext();
    long time = System.currentTimeMillis();
    String abTagInfoStr = abUserTagData.toJson(ctx);
    SignUtils.updateMediaSource(abUserTagData.getMediaSource());

    String sessionId = AdIdHelper.getInstance().getSessionId();
    JSONObject jsonBody = new JSONObject();
    jsonBody.put("sessionId", sessionId);
    jsonBody.put("abUserInfo", abTagInfoStr);
    // Each call gets its own random pvId.
    jsonBody.put("pvId", UUID.randomUUID().toString());
    jsonBody.put("needAdType", configType.getLabel());
    // Both cache lists are filtered by the same ConfigType that fills needAdType.
    jsonBody.put("filledNotShowAds", AdShowCache.getInstance().getFilledNotShownAds(configType));
    jsonBody.put("latestEvents", AdShowCache.getInstance().getLatestEvents(configType));
    // The body is turned into text once, and that exact string is both signed and sent, so the
    // signed and the sent content stay identical.
    String bodyContent = jsonBody.toString();

    MediaType contentType = MediaType.get("application/json; charset=utf-8");
    // signature over the body, the timestamp and the signing key
    urlBuilder.addQueryParameter("sign", DeviceInfoUtils.sign(bodyContent + time + SignUtils.getSignKey()));
    // ts carries the same time value used in the signature and in the client_time header.
    urlBuilder.addQueryParameter("ts", String.valueOf(time));
    RequestBody body = RequestBody.create(bodyContent, contentType);

    // device_ram is rounded to four decimals, half up; for example, 3.14159 becomes 3.1416.
    // OkHttp's Headers.Builder rejects null names and values, so every helper here must return a
    // non-null string.
    Headers.Builder headerBuilder = new Headers.Builder()
        .add("country", AbCenterUtil.getCountry(ctx).toUpperCase())
        .add("timezone", TimeZone.getDefault().getID())
        .add("client_time", TimeFormatUtils.format(time))
        .add("platform", "android")
        .add("app", ctx.getPackageName())
        .add("app_version", AbCenterUtil.getVersionName(ctx))
        .add("device_category", abUserTagData.getDeviceCategory())
        .add("device_brand_name", DeviceInfoUtils.getBrand())
        .add("device_os_hardware_model", DeviceInfoUtils.getModel())
        .add("device_ram",
            String.valueOf(
                BigDecimal.valueOf(abUserTagData.getDeviceRam())
                    .setScale(4, RoundingMode.HALF_UP).doubleValue()))
        .add("device_resolution", DeviceInfoUtils.getResolution(ctx))
        .add("network_status", DeviceInfoUtils.getNetworkStatus(ctx))
        .add("luid", DeviceInfoUtils.getLuid(ctx))
        .add("learnings_id", DeviceInfoUtils.getUserId(ctx))
        .add("first_install_time", String.valueOf(abUserTagData.getFirstInstallTime()))
        .add("device_advertising_id", AdGaid.getInstance().getGaid(ctx))
        .add("product_id", sdkConfig.getProductId());
    // The debug header is added only when the local debug switch is on.
    if (ForceLocalSwitch.getInstance().isDebugEnabled()) {
      headerBuilder.add("debug", "true");
    }

    Request request = new Request.Builder()
        .headers(headerBuilder.build())
        .url(urlBuilder.build())
        .post(body)
        .build();

    Response response = client.newCall(request).execute();

    if (null != response) {
      LogUtil.e("HttpTimingLogger", response.code() + "");
    }

    if (!response.isSuccessful()) {
      response.close();
      throw new IOException("request fail, http code " + response.code());
    }

    ResponseBody res = response.body();
    if (res == null) {
      throw new IOException("response body is null");
    }

    String respJson = res.string();
    if (TextUtils.isEmpty(respJson)) {
      throw new IOException("response body to string is null");
    }

    // status is optional, but data is required: a reply with no data object throws JSONException
    // even after an HTTP success.
    JSONObject resp = new JSONObject(respJson);
    JSONObject status = resp.optJSONObject("status");
    JSONObject data = resp.getJSONObject("data");
    // Only a status code of -1 records the override; any other code leaves the earlier static
    // values in place.
    if (status != null && status.optInt("code") == -1) {
      abTestCode = -1;
      abTestTag = data.optString("adAbTestTag");
    }
    return data.toString();
  }

}
