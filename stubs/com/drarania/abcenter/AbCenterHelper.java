/*
 * Stand-in for the AB center's client (outside code that can't be had here): computes a user's AB
 * result from the config's AB params by bucketing the user id, 0 to 99, per flow domain and per
 * strategy.
 */
package com.drarania.abcenter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.drarania.abcenter.bridge.AbUserTagData;
import com.drarania.abcenter.bridge.AbUserTagManager;
import com.drarania.abcenter.model.v6.AbConfigV6;
import com.drarania.abcenter.model.v6.AbFlowDomainTree;
import com.drarania.abcenter.model.v6.AbResult;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AbCenterHelper {

    private static final String TAG = "AbCenterHelper";

    /**
     * Which part of the app asks.
     */
    public enum From {
        AD_SDK
    }

    private final From from;
    private boolean showLog;

    public AbCenterHelper(Context context, From from) {
        this.from = from;
        AbUserTagManager.get().init(context);
    }

    public AbCenterHelper setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    /**
     * Each flow domain puts the user, by bucket number, in one of its domains under its tag. Each
     * strategy whose domain_id is one of the user's domains (or is absent) and whose conditions
     * the user's tags meet gives its placement the value of the user's bucket; the first such
     * strategy of a placement wins.
     */
    public AbResult calculateAbResult(AbConfigV6 config, AbUserTagData tagData) {
        Map<String, AbResult.AbResultData> dataMap = new HashMap<>();
        Map<String, String> flowDomains = null;
        if (config.getFlowDomainList() != null && !config.getFlowDomainList().isEmpty()) {
            flowDomains = new HashMap<>();
            for (AbFlowDomainTree tree : config.getFlowDomainList()) {
                int number = bucketOf(tagData.getUserId(), tree.getId());
                for (AbFlowDomainTree.DomainBucket bucket : tree.getFlowDomainBucketList()) {
                    if (bucket.contains(number)) {
                        flowDomains.put(tree.getDomainTag(), bucket.getDomainId());
                        break;
                    }
                }
            }
        }
        if (config.getStrategyList() != null) {
            for (AbConfigV6.Strategy strategy : config.getStrategyList()) {
                if (dataMap.containsKey(strategy.getPlacement()) || !inDomain(strategy, flowDomains)
                        || !meetsConditions(strategy, tagData)) {
                    continue;
                }
                int number = bucketOf(tagData.getUserId(), strategy.getStrategyId());
                for (AbConfigV6.Bucket bucket : strategy.getBuckets()) {
                    if (bucket.contains(number)) {
                        Map<String, Object> extra = new HashMap<>();
                        extra.put("ad_strategy_id", strategy.getStrategyId());
                        if (strategy.getDomainId() != null) {
                            extra.put("domain_id", strategy.getDomainId());
                        }
                        dataMap.put(strategy.getPlacement(), new AbResult.AbResultData(bucket.getValue(), extra));
                        break;
                    }
                }
            }
        }
        if (showLog) {
            Log.i(TAG, from + " ab result " + dataMap.keySet() + " flow domain " + flowDomains);
        }
        return new AbResult(dataMap, flowDomains);
    }

    private static boolean inDomain(AbConfigV6.Strategy strategy, Map<String, String> flowDomains) {
        return TextUtils.isEmpty(strategy.getDomainId())
                || (flowDomains != null && flowDomains.containsValue(strategy.getDomainId()));
    }

    private static boolean meetsConditions(AbConfigV6.Strategy strategy, AbUserTagData tagData) {
        if (strategy.getConditions() == null) {
            return true;
        }
        for (Map.Entry<String, List<String>> condition : strategy.getConditions().entrySet()) {
            String tag = tagData.getTag(condition.getKey());
            boolean met = false;
            for (String value : condition.getValue()) {
                met |= value.equalsIgnoreCase(tag);
            }
            if (!met) {
                return false;
            }
        }
        return true;
    }

    /**
     * 0 to 99 from the MD5 of the user id and the salt (the flow domain's or strategy's id).
     */
    private static int bucketOf(String userId, String salt) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((userId + ":" + salt).getBytes(StandardCharsets.UTF_8));
            return Math.floorMod(ByteBuffer.wrap(digest).getInt(), 100);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
