/*
 * Immutable record of one HTTP call's outcome and phase timings, filled through the chained
 * setters of its Builder and read through public final fields. TimingEventListener builds one when
 * a call ends or fails and hands it to a TimingCallback. Any duration left unset reads 0, and an
 * unset status code reads -1.
 */
package net.ixveno;

public class HttpTiming {

    public final String url;
    public final String method;
    /**
     * True when built at callEnd, false at callFailed; errorMessage is null on success and holds
     * the exception text on failure.
     */
    public final boolean successful;
    /**
     * HTTP response code, or -1 when no response headers arrived, as on a call that fails before a
     * response.
     */
    public final int statusCode;
    public final String errorMessage;

    // Latency (ms)
    public final long dnsDuration;
    /**
     * Set by TimingEventListener to the span from callStart to connectStart, so it includes DNS.
     * It is 0 when no connectStart was recorded, as when OkHttp reuses a pooled connection.
     */
    public final long preConnectDuration;
    public final long connectDuration;
    /**
     * From callStart to requestHeadersEnd for GET and to requestBodyEnd for other methods, so it
     * covers everything up to the request being fully sent.
     */
    public final long requestDuration;
    /**
     * From connectEnd to responseHeadersStart, so it also contains the time spent writing the
     * request, not only the server's wait.
     */
    public final long serverWaitDuration;
    public final long responseHeadersDuration;
    public final long responseBodyStartDuration;
    public final long responseBodyDuration;
    /**
     * From connectStart to secureConnectStart, the part of connecting before TLS begins;
     * tlsDuration then runs from secureConnectStart to secureConnectEnd.
     */
    public final long tlsStartDuration;
    public final long tlsDuration;
    /**
     * From callStart to callEnd, or to callFailed for a failed call.
     */
    public final long totalDuration;

    private HttpTiming(Builder builder) {
        url = builder.url;
        method = builder.method;
        successful = builder.successful;
        statusCode = builder.statusCode;
        preConnectDuration = builder.preConnectDuration;
        dnsDuration = builder.dnsDuration;
        tlsStartDuration = builder.tlsStartDuration;
        tlsDuration = builder.tlsDuration;
        requestDuration = builder.requestDuration;
        connectDuration = builder.connectDuration;
        serverWaitDuration = builder.serverWaitDuration;
        responseHeadersDuration = builder.responseHeadersDuration;
        responseBodyStartDuration = builder.responseBodyStartDuration;
        responseBodyDuration = builder.responseBodyDuration;
        totalDuration = builder.totalDuration;
        errorMessage = builder.errorMessage;
    }

    /**
     * {@code HttpTiming} builder static inner class.
     */
    public static class Builder {
        private String url;
        private String method;

        private long dnsDuration;

        private long preConnectDuration;
        private long connectDuration;
        private long requestDuration;
        private long serverWaitDuration;

        private long tlsStartDuration;
        private long tlsDuration;

        private long responseHeadersDuration;
        private long responseBodyStartDuration;
        private long responseBodyDuration;
        private long totalDuration;

        private String errorMessage;

        /**
         * Stays -1 when setStatusCode is never called, which marks that no code is known.
         */
        private int statusCode = -1;
        private boolean successful;

        public Builder setTlsStartDuration(long tlsStartDuration) {
            this.tlsStartDuration = tlsStartDuration;
            return this;
        }

        public Builder setTlsDuration(long tlsDuration) {
            this.tlsDuration = tlsDuration;
            return this;
        }

        public Builder setTotalDuration(long totalDuration) {
            this.totalDuration = totalDuration;
            return this;
        }

        public Builder setServerWaitDuration(long serverWaitDuration) {
            this.serverWaitDuration = serverWaitDuration;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPreConnectDuration(long preConnectDuration) {
            this.preConnectDuration = preConnectDuration;
            return this;
        }

        public Builder setResponseBodyStartDuration(long responseBodyStartDuration) {
            this.responseBodyStartDuration = responseBodyStartDuration;
            return this;
        }

        /**
         * Returns a {@code HttpTiming} built from the parameters previously set.
         *
         * @return a {@code HttpTiming} built with parameters of this {@code HttpTiming.Builder}
         */
        public HttpTiming build() {
            // The constructor copies every value out of the builder, so changing the builder
            // afterwards does not affect an instance already built.
            return new HttpTiming(this);
        }

        public Builder setConnectDuration(long connectDuration) {
            this.connectDuration = connectDuration;
            return this;
        }

        public Builder setDnsDuration(long dnsDuration) {
            this.dnsDuration = dnsDuration;
            return this;
        }

        public Builder setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder setResponseHeadersDuration(long responseHeadersDuration) {
            this.responseHeadersDuration = responseHeadersDuration;
            return this;
        }

        public Builder setStatusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setRequestDuration(long requestDuration) {
            this.requestDuration = requestDuration;
            return this;
        }

        public Builder setResponseBodyDuration(long responseBodyDuration) {
            this.responseBodyDuration = responseBodyDuration;
            return this;
        }

        public Builder setSuccessful(boolean successful) {
            this.successful = successful;
            return this;
        }
    }
}
