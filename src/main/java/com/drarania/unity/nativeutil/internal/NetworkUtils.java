package com.drarania.unity.nativeutil.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkUtils {

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Set by the network listener on each change; null until it is registered.
     */
    private static volatile String listenedType;

    /**
     * "WIFI", "MOBILE", "ETHERNET", "OTHER", or "NONE" when there is no connected network. Once
     * the listener is registered, the type it last saw is returned.
     */
    public static String getNetworkType(Context context) {
        String type = listenedType;
        return type != null ? type : readNetworkType(context);
    }

    private static String readNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            case ConnectivityManager.TYPE_ETHERNET:
                return "ETHERNET";
            default:
                return "OTHER";
        }
    }

    /**
     * Follows the default network, keeping the type that getNetworkType returns up to date.
     */
    public static void registerNetworkListener(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        listenedType = readNetworkType(context);
        manager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                listenedType = readNetworkType(context);
            }

            @Override
            public void onLost(Network network) {
                listenedType = readNetworkType(context);
            }
        });
    }

    /**
     * A blocking GET of the url with the given headers and query parameters (either may be null).
     * The caller closes the response.
     */
    public static Response doOkHttpGet(String url, Map<String, String> headers, Map<String, String> params) throws IOException {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        Request.Builder requestBuilder = new Request.Builder().url(urlBuilder.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                requestBuilder.header(header.getKey(), header.getValue());
            }
        }
        return client.newCall(requestBuilder.build()).execute();
    }
}
