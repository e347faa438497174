/*
 * Stand-in for the AppLovin MAX SDK's native ad view (outside code that can't be had here): a
 * plain view built for a template name, filled by MaxNativeAdLoader.render.
 */
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {

    public MaxNativeAdView(String templateName, Context context) {
        super(context);
    }
}
