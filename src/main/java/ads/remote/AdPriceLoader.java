/*
 * Fetches ad unit prices for the current country with a blocking OkHttp GET and converts the
 * reply's data array into a map through AdPrice.getFromJson. The constructor fixes the client and
 * the endpoint. fetchPrices adds the country and the ad unit ids as query parameters, plus a
 * caller header. Unlike the two config loaders, this client has no timing listener, so price calls
 * send no cost report to AdStatsReporter.
 */
package ads.remote;

import android.app.Application;
import android.text.TextUtils;

import com.drarania.abcenter.util.AbCenterUtil;
import com.minovex.adsdk.common.util.LogUtil;
import com.minovex.adsdk.core.config.model.AdPrice;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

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

public class AdPriceLoader {

  private final OkHttpClient client;
  private final String url;
  private final String TAG = "ADSDK_AdPriceLoader";

  public AdPriceLoader(SdkConfig sdkConfig) {
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
        message -> logRemoteConfig(message));
    if (sdkConfig.isLogEnabled()) {
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
    } else {
      loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
    }
    // Uses the same 30-second connect, read and write limits and the same connection retry as
    // AdConfigLoader, but with no event listener.
    client = new OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .retryOnConnectionFailure(true)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build();
    // Uses the same host order as AdConfigLoader: the system property, then the stage host, then
    // test or production. The path here is the v6.2 price path ending in the product id, with no
    // query parameters yet.
    String baseUrl = sdkConfig.isTestEnv() ? "https://api-test.adconfig.example" : "https://api.adconfig.example";
    // The system property adsdk.server, when set, replaces the host.
    url = System.getProperty("adsdk.server", ForceLocalSwitch.getInstance().isStageEnabled() ? "https://api-stage.adconfig.example" : baseUrl)
        + "/adconfig/v6.2/adprice/production/" + sdkConfig.getProductId();
  }

  private void logRemoteConfig(String config) {
    LogUtil.i(TAG, "getRemoteConfig: " + config);
  }

  /**
   * adUnitIds goes out as one query value exactly as given, so a list must already be joined by
   * the caller. The call is synchronous. An HTTP failure, a missing or empty body, or a reply
   * without a data array all end in an exception.
   */
  public Map<String, AdPrice> fetchPrices(String adUnitIds) throws Throwable {
    HttpUrl.Builder urlBuilder = HttpUrl.get(url)
        .newBuilder();
    Application ctx = SdkContextProvider.getInstance().getApplication();
    urlBuilder.addQueryParameter("country", AbCenterUtil.getCountry(ctx).toUpperCase());
    urlBuilder.addQueryParameter("adUnitIds", adUnitIds);

    String requestUrl = urlBuilder.build().toString();

    Headers.Builder headerBuilder = new Headers.Builder();
    headerBuilder.add("x-learnings-caller", CallerUtils.getCaller(ctx));
    Request request = new Request.Builder()
        .headers(headerBuilder.build())
        .url(requestUrl)
        .build();

    Response response = client.newCall(request).execute();

    if (!response.isSuccessful()) {
      response.close();
      throw new IOException("request fail, http code " + response.code());
    }

    ResponseBody body = response.body();
    if (body == null) {
      throw new IOException("response body is null");
    }

    // string() consumes the body and closes it along with the response.
    String respJson = body.string();
    if (TextUtils.isEmpty(respJson)) {
      throw new IOException("response body to string is null");
    }

    JSONObject resp = new JSONObject(respJson);
    return AdPrice.getFromJson(resp.getJSONArray("data"));
  }


}
