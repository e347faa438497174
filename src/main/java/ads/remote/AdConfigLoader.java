/*
 * Fetches the remote ad strategy configuration with a blocking OkHttp GET and returns the JSON
 * text of the reply's data object. The constructor fixes the client, the endpoint and the product
 * id once. fetchConfig then adds query parameters and a caller header to that fixed endpoint on
 * each call. A 304 reply becomes ConfigError.NotUpdatedException, and other HTTP failures become
 * IOException. The client's timing listener passes each call's phase durations to AdStatsReporter.
 */
package ads.remote;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.common.util.LogUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import ad.stats.AdStatsReporter;

import ads.config.SdkContextProvider;
import ads.debug.ForceLocalSwitch;
import ads.sdk.SdkConfig;
import ads.util.CallerUtils;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import net.ixveno.TimingCallback;
import net.ixveno.TimingEventListener;

public class AdConfigLoader {

  private final OkHttpClient client;
  private final String url;
  private final String TAG = "ADSDK_AdConfigLoader";
  private final String productId;


  /**
   * Builds the event-listener factory whose callback turns one call's timing into a Bundle of
   * string values and passes it to AdStatsReporter.reportConfigCost. config_source is set to
   * operation here, which keeps these reports apart from the otherwise identical ones sent by
   * AlgorithmConfigLoader. On success, fail_reason is the literal void rather than being left out.
   */
  private static TimingEventListener.TimingEventListenerFactory buildTimingListener() {
    TimingCallback timingCallback = httpTiming -> {
      Bundle params = new Bundle();
      params.putString("config_source", "operation");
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
   * The logging level follows the SDK log switch: BODY logs full requests and responses through
   * logRemoteConfig, and NONE logs nothing. Connect, read and write each get their own 30-second
   * limit, and OkHttp retries connection failures.
   */
  public AdConfigLoader(SdkConfig sdkConfig) {
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
        message -> logRemoteConfig(message));
    if (sdkConfig.isLogEnabled()) {
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    } else {
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
    }
    client = new OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .retryOnConnectionFailure(true).eventListenerFactory(buildTimingListener())
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build();
    // Host precedence is the adsdk.server system property first, then the stage host when the
    // stage switch is on, then the test or production host from SdkConfig. The strategies path
    // with the product id is appended to whichever host wins.
    String baseUrl = sdkConfig.isTestEnv() ? "https://api-test.adconfig.example" : "https://api.adconfig.example";
    productId = sdkConfig.getProductId();
    // The system property adsdk.server (e.g. http://127.0.0.1:8080), when set, replaces the host.
    url = System.getProperty("adsdk.server", ForceLocalSwitch.getInstance().isStageEnabled() ? "https://api-stage.adconfig.example" : baseUrl)
        + "/adconfig/v6/production/" + sdkConfig.getProductId() + "/strategies";
  }

  private void logRemoteConfig(String config) {
    LogUtil.i(TAG, "getRemoteConfig: " + config);
  }

  /**
   * A new URL builder is made from url on each call, so the query follows the arguments while the
   * base stays fixed. execute blocks the calling thread for up to the client timeouts, so Android
   * forbids calling this on the main thread.
   */
  public String fetchConfig(long localVersionCode, AbUserTagData abUserTagData)
      throws Throwable {
    HttpUrl.Builder urlBuilder = HttpUrl.get(url)
        .newBuilder();
    Application ctx = SdkContextProvider.getInstance().getApplication();
    urlBuilder.addQueryParameter("productionId", productId);
    urlBuilder.addQueryParameter("versionCode", String.valueOf(localVersionCode));
    urlBuilder.addQueryParameter("country", AbCenterUtil.getCountry(ctx).toUpperCase());
    urlBuilder.addQueryParameter("firstAppVersion", abUserTagData.getFirstAppVersion());
    urlBuilder.addQueryParameter("apiKey", "YOUR_API_KEY");

    String requestUrl = urlBuilder.build().toString();

    Headers.Builder headerBuilder = new Headers.Builder();
    headerBuilder.add("x-learnings-caller", CallerUtils.getCaller(ctx));
    Request request = new Request.Builder()
        .headers(headerBuilder.build())
        .url(requestUrl)
        .build();

    Response response = client.newCall(request).execute();

    if (null != response) {
      LogUtil.e("HttpTimingLogger", response.code() + "");
    }

    // The status code is read before close so it can still go into the exceptions. 304 is not a
    // success code, so it is checked here and turned into NotUpdatedException, which
    // ConfigError.fromThrowable maps to code 3 instead of the IO code 0.
    if (!response.isSuccessful()) {
      int code = response.code();
      response.close();
      // 304: the server has no newer config
      if (code == 304) {
        throw new ConfigError.NotUpdatedException("config not update");
      }
      throw new IOException("request fail, http code " + code);
    }

    ResponseBody body = response.body();
    if (body == null) {
      throw new IOException("response body is null");
    }

    // string() reads the whole body and closes it, which also releases the response on this path.
    String respJson = body.string();
    if (TextUtils.isEmpty(respJson)) {
      throw new IOException("response body to string is null");
    }

    // Only the data object is returned. A reply without a data object, or one that is not a JSON
    // object, throws JSONException, which ConfigError maps to code 1.
    JSONObject resp = new JSONObject(respJson);
    return resp.getJSONObject("data").toString();
  }
}
