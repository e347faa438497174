/*
 * Stand-in for the AB center's user tag manager (outside code that can't be had here): makes the
 * user's tag data from the device and the app, and keeps the flow domain tag the ad SDK set last.
 */
package com.drarania.abcenter.bridge;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.drarania.abcenter.util.AbCenterUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AbUserTagManager {

    private static final AbUserTagManager INSTANCE = new AbUserTagManager();

    private volatile Context context;
    private volatile Map<String, String> moFlowDomainTag;

    private AbUserTagManager() {
    }

    public static AbUserTagManager get() {
        return INSTANCE;
    }

    /**
     * Called by AbCenterHelper's constructor.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setMoFlowDomainTag(Map<String, String> flowDomainTag) {
        this.moFlowDomainTag = flowDomainTag == null ? null : new HashMap<>(flowDomainTag);
    }

    /**
     * The user id and first app version are made on first use and kept for the install; the media
     * source is "organic" as no install referrer is read here.
     */
    public AbUserTagData generaAbUserTagData() {
        Context ctx = context;
        SharedPreferences sp = ctx.getSharedPreferences("abcenter_user_tag", Context.MODE_PRIVATE);
        String userId = sp.getString("user_id", null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            sp.edit().putString("user_id", userId).apply();
        }
        String firstAppVersion = sp.getString("first_app_version", null);
        if (firstAppVersion == null) {
            firstAppVersion = AbCenterUtil.getVersionName(ctx);
            sp.edit().putString("first_app_version", firstAppVersion).apply();
        }
        long firstInstallTime = 0;
        try {
            firstInstallTime = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
        } catch (Exception ignored) {
        }
        int screen = ctx.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        String deviceCategory = screen >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "tablet" : "mobile";
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        double ram = memoryInfo.totalMem / (1024.0 * 1024.0 * 1024.0);
        return new AbUserTagData(userId, AbCenterUtil.getCountry(ctx), "organic", deviceCategory, ram,
                firstInstallTime, firstAppVersion, moFlowDomainTag);
    }
}
