/*
 * Measures the phases of each OkHttp call. The factory creates one listener per Call, and each
 * event stores the current System.nanoTime under its event name and logs the offset from
 * callStart. When the call ends or fails, buildMetrics turns pairs of those timestamps into
 * whole-millisecond durations and passes one HttpTiming to the callback, if there is one.
 * Timestamps live in the listener, so different calls never mix; only the call counter is shared.
 */
package net.ixveno;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.minovex.adsdk.common.util.LogUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class TimingEventListener extends EventListener {

    // 全局自增的请求计数器，用于区分并发请求
    private static final AtomicLong callCounter = new AtomicLong(1);
    /**
     * Maps event names to nanoTime values, plus the response code under "http_status_code". An
     * event that fires more than once keeps only its latest time, because put replaces the earlier
     * value.
     */
    private final Map<String, Long> timestamps = new HashMap<>();
    @Nullable
    private final TimingCallback callback;
    // 当前请求实例（用于判断是否是 GET）
    @NonNull
    private final Request request;
    // 当前请求的唯一序号
    private final long callId;

    private TimingEventListener(@Nullable TimingCallback callback, @NonNull Call call) {
        this.callback = callback;
        request = call.request();
        // getAndIncrement hands out 1, 2, 3 … across all listeners, without repeats, even when
        // listeners are created on different threads at once.
        callId = callCounter.getAndIncrement();
    }

    /**
     * Every duration comes from durationBetween over two event names, so a phase that never
     * happened reads 0. The request phase ends at requestHeadersEnd for GET, compared ignoring
     * case, and at requestBodyEnd otherwise, so a non-GET call without a body reports 0 there. The
     * total ends at callEnd or callFailed, depending on success.
     */
    private HttpTiming buildMetrics(boolean success, @Nullable String errorMessage) {

        // The code sits in the timestamp map as a long and is cast back to int; it is -1 when
        // responseHeadersEnd never ran.
        long statusCode = timestamps.getOrDefault("http_status_code", -1L);

        return new HttpTiming.Builder()
                .setUrl(request.url().toString())
                .setMethod(request.method())
                .setSuccessful(success)
                .setStatusCode((int) statusCode)
                .setErrorMessage(errorMessage)
                .setDnsDuration(durationBetween("dnsStart", "dnsEnd"))
                .setPreConnectDuration(durationBetween("callStart", "connectStart"))
                .setTlsStartDuration(durationBetween("connectStart", "secureConnectStart"))
                .setTlsDuration(durationBetween("secureConnectStart", "secureConnectEnd"))
                .setConnectDuration(durationBetween("connectStart", "connectEnd"))
                .setRequestDuration(
                        "GET".equalsIgnoreCase(request.method()) ?
                                durationBetween("callStart", "requestHeadersEnd") :
                                durationBetween("callStart", "requestBodyEnd")
                )
                .setServerWaitDuration(durationBetween("connectEnd", "responseHeadersStart"))
                .setResponseHeadersDuration(durationBetween("responseHeadersStart", "responseHeadersEnd"))
                .setResponseBodyStartDuration(durationBetween("responseHeadersEnd", "responseBodyStart"))
                .setResponseBodyDuration(durationBetween("responseBodyStart", "responseBodyEnd"))
                .setTotalDuration(durationBetween("callStart", success ? "callEnd" : "callFailed"))
                .build();
    }

    /**
     * Returns 0 unless both events were recorded and end is at or after start (a missing start
     * reads as -1). Otherwise the result is truncated to whole ms: 2,900,000 ns gives 2 ms.
     */
    private long durationBetween(String start, String end) {
        long tEnd = timestamps.getOrDefault(end, 0L);
        long tStart = timestamps.getOrDefault(start, -1L);
        return tEnd >= tStart && tStart >= 0 ? nanosToMillis(tEnd - tStart) : 0;
    }

    private void recordTimestamp(String key) {
        // The log value is the offset from callStart in microseconds divided by 1000.0, giving
        // milliseconds with three decimals: 2,345,678 ns prints 2.345 ms. callStart itself logs 0,
        // and any event logged before callStart shows the raw nanoTime.
        timestamps.put(key, System.nanoTime());
        LogUtil.i("HttpTimingLogger",
                String.format(
                        "[%d] %-25s: %.3f ms",
                        callId,
                        key,
                        TimeUnit.NANOSECONDS.toMicros(timestamps.get(key) - timestamps.getOrDefault("callStart", 0L)) / 1000.0
                )
        );
    }

    private long nanosToMillis(long nanos) {
        return TimeUnit.NANOSECONDS.toMillis(nanos);
    }

    @Override
    public void secureConnectEnd(@NonNull Call call, @Nullable Handshake handshake) {
        recordTimestamp("secureConnectEnd");
    }

    @Override
    public void secureConnectStart(@NonNull Call call) {
        recordTimestamp("secureConnectStart");
    }

    @Override
    public void callEnd(@NonNull Call call) {
        recordTimestamp("callEnd");
        // With a null callback the events are still timed and logged; only the report is skipped.
        if (callback != null) {
            callback.onTimings(buildMetrics(true, null));
        }
    }

    @Override
    public void callFailed(@NonNull Call call, @NonNull IOException ioe) {
        recordTimestamp("callFailed");
        if (callback != null) {
            // The exception's toString, its class name plus message, becomes errorMessage.
            callback.onTimings(buildMetrics(false, ioe.toString()));
        }
    }

    @Override
    public void callStart(@NonNull Call call) {
        recordTimestamp("callStart");
    }

    @Override
    public void connectEnd(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol) {
        recordTimestamp("connectEnd");
    }

    @Override
    public void connectFailed(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy, @Nullable Protocol protocol, @NonNull IOException ioe) {
        // Recorded and logged only; no duration in buildMetrics reads connectFailed,
        // connectionAcquired, connectionReleased, requestHeadersStart or requestBodyStart.
        recordTimestamp("connectFailed");
    }

    @Override
    public void connectStart(@NonNull Call call, @NonNull InetSocketAddress inetSocketAddress, @NonNull Proxy proxy) {
        recordTimestamp("connectStart");
    }

    @Override
    public void connectionAcquired(@NonNull Call call, @NonNull Connection connection) {
        recordTimestamp("connectionAcquired");
    }

    @Override
    public void connectionReleased(@NonNull Call call, @NonNull Connection connection) {
        recordTimestamp("connectionReleased");
    }

    @Override
    public void dnsEnd(@NonNull Call call, @NonNull String domainName, @NonNull List<InetAddress> inetAddressList) {
        recordTimestamp("dnsEnd");
    }

    @Override
    public void dnsStart(@NonNull Call call, @NonNull String domainName) {
        recordTimestamp("dnsStart");
    }

    @Override
    public void requestBodyEnd(@NonNull Call call, long byteCount) {
        recordTimestamp("requestBodyEnd");
    }

    @Override
    public void requestBodyStart(@NonNull Call call) {
        recordTimestamp("requestBodyStart");
    }

    @Override
    public void requestHeadersEnd(@NonNull Call call, @NonNull Request request) {
        recordTimestamp("requestHeadersEnd");
    }

    @Override
    public void requestHeadersStart(@NonNull Call call) {
        recordTimestamp("requestHeadersStart");
    }

    @Override
    public void responseBodyEnd(@NonNull Call call, long byteCount) {
        recordTimestamp("responseBodyEnd");
    }

    @Override
    public void responseBodyStart(@NonNull Call call) {
        recordTimestamp("responseBodyStart");
    }

    @Override
    public void responseHeadersEnd(@NonNull Call call, @NonNull Response response) {
        recordTimestamp("responseHeadersEnd");
        // The response code is stored in the timestamp map so that buildMetrics can find it at
        // callEnd.
        timestamps.put("http_status_code", (long) response.code());
    }

    @Override
    public void responseHeadersStart(@NonNull Call call) {
        recordTimestamp("responseHeadersStart");
    }

    public static class TimingEventListenerFactory implements EventListener.Factory {
        private final TimingCallback callback;

        // 当不需要统计耗时，callback传null
        public TimingEventListenerFactory(@Nullable TimingCallback callback) {
            this.callback = callback;
        }

        @Override
        @NonNull
        public EventListener create(@NonNull Call call) {
            // Each Call gets a fresh listener with its own timestamp map and number, while every
            // listener from this factory reports to the same callback.
            return new TimingEventListener(callback, call);
        }
    }
}
