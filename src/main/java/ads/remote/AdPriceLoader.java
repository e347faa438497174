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

/**
 * Fetches ad prices. Unlike the config loader, it attaches no timing listener, so it reports no
 * cost events.
 */
public class AdPriceLoader {

  private final OkHttpClient client;
  private final String url;
  private final String TAG = "ADSDK_AdPriceLoader";

  public AdPriceLoader(SdkConfig sdkConfig) {
    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
        message -> logRemoteConfig(message));
    if (sdkConfig.isLogEnabled()) {
      loggingInterceptor.d(HttpLoggingInterceptor.Level.BODY);
    } else {
      loggingInterceptor.d(HttpLoggingInterceptor.Level.NONE);
    }
    client = new OkHttpClient.Builder()
        .a(loggingInterceptor)
        .R(true)
        .f(30, TimeUnit.SECONDS)
        .Q(30, TimeUnit.SECONDS)
        .S(30, TimeUnit.SECONDS)
        .c();
    String baseUrl = sdkConfig.isTestEnv() ? "https://api-test.adconfig.example" : "https://api.adconfig.example";
    url = (ForceLocalSwitch.getInstance().isStageEnabled() ? "https://api-stage.adconfig.example" : baseUrl)
        + "/adconfig/v6.2/adprice/production/" + sdkConfig.getProductId();
  }

  private void logRemoteConfig(String config) {
    LogUtil.i(TAG, "getRemoteConfig: " + config);
  }

  /**
   * Blocking. adUnitIds is sent unchanged as a single query value. Every failing code, 304
   * included, throws IOException. The result is built from the data array, and a missing array
   * throws JSONException.
   */
  public Map<String, AdPrice> fetchPrices(String adUnitIds) throws Throwable {
    HttpUrl.Builder formBody = HttpUrl.l(url)
        .j();
    Application ctx = SdkContextProvider.getInstance().getApplication();
    formBody.a("country", AbCenterUtil.getCountry(ctx).toUpperCase());
    formBody.a("adUnitIds", adUnitIds);

    String formBodyStr = formBody.b().toString();

    Headers.Builder headerBuilder = new Headers.Builder();
    headerBuilder.a("x-learnings-caller", CallerUtils.getCaller(ctx));
    Request request = new Request.Builder()
        .headers(headerBuilder.e())
        .m(formBodyStr)
        .b();

    Response response = client.newCall(request).execute();

    if (!response.x()) {
      throw new IOException("request fail, http code " + response.g());
    }

    ResponseBody body = response.a();
    if (body == null) {
      throw new IOException("response body is null");
    }

    String respJson = body.string();
    if (TextUtils.isEmpty(respJson)) {
      throw new IOException("response body to string is null");
    }

    JSONObject resp = new JSONObject(respJson);
    return AdPrice.getFromJson(resp.getJSONArray("data"));
  }


}
