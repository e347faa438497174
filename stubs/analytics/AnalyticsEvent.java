/*
 * Stand-in for the analytics SDK's event (outside code that can't be had here): send() hands the
 * event to the analytics sink stand-in, AbCenterAnalyzeUtil.sendEvent.
 */
package analytics;

import android.os.Bundle;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;

public class AnalyticsEvent {

    private final String name;
    private final Bundle params;

    private AnalyticsEvent(String name, Bundle params) {
        this.name = name;
        this.params = params;
    }

    public void send() {
        AbCenterAnalyzeUtil.sendEvent(name, params);
    }

    public static class AnalyticsEventBuilder {
        private final String name;
        private Bundle params;

        public AnalyticsEventBuilder(String name) {
            this.name = name;
        }

        public AnalyticsEventBuilder setParams(Bundle params) {
            this.params = params;
            return this;
        }

        public AnalyticsEvent build() {
            return new AnalyticsEvent(name, params);
        }
    }
}
