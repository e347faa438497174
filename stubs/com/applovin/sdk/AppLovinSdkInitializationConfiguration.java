/*
 * Stand-in for the AppLovin SDK's initialization configuration (outside code that can't be had
 * here): the SDK key and the segment collection that the SDK is initialised with.
 */
package com.applovin.sdk;

import com.applovin.mediation.MaxSegmentCollection;

public class AppLovinSdkInitializationConfiguration {

    private final String sdkKey;
    private final MaxSegmentCollection segmentCollection;

    private AppLovinSdkInitializationConfiguration(String sdkKey, MaxSegmentCollection segmentCollection) {
        this.sdkKey = sdkKey;
        this.segmentCollection = segmentCollection;
    }

    public static Builder builder(String sdkKey) {
        return new Builder(sdkKey);
    }

    public String getSdkKey() {
        return sdkKey;
    }

    public MaxSegmentCollection getSegmentCollection() {
        return segmentCollection;
    }

    public static class Builder {

        private final String sdkKey;
        private MaxSegmentCollection segmentCollection;

        private Builder(String sdkKey) {
            this.sdkKey = sdkKey;
        }

        public Builder setSegmentCollection(MaxSegmentCollection segmentCollection) {
            this.segmentCollection = segmentCollection;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(sdkKey, segmentCollection);
        }
    }
}
