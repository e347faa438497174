/*
 * Stand-in for the AB center's v6 AB parameters (outside code that can't be had here): the
 * abTestParams object of the ad config, read by Gson from its keys v6_strategy and flow_domain.
 */
package com.drarania.abcenter.model.v6;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class AbConfigV6 {

    @SerializedName("v6_strategy")
    private List<Strategy> strategyList;

    @SerializedName("flow_domain")
    private List<AbFlowDomainTree> flowDomainList;

    public List<Strategy> getStrategyList() {
        return strategyList;
    }

    public List<AbFlowDomainTree> getFlowDomainList() {
        return flowDomainList;
    }

    /**
     * One experiment on a placement: users inside its domain (any domain when domain_id is
     * absent) whose tags meet its conditions get the value of the bucket they fall in.
     */
    public static class Strategy {
        @SerializedName("strategy_id")
        String strategyId;
        String placement;
        @SerializedName("domain_id")
        String domainId;
        /**
         * Tag name (country, media_source, device_category, first_app_version, app_version) to
         * the values that take part.
         */
        Map<String, List<String>> conditions;
        List<Bucket> buckets;

        public String getStrategyId() {
            return strategyId;
        }

        public String getPlacement() {
            return placement;
        }

        public String getDomainId() {
            return domainId;
        }

        public Map<String, List<String>> getConditions() {
            return conditions;
        }

        public List<Bucket> getBuckets() {
            return buckets;
        }
    }

    /**
     * Bucket numbers start to end, both included, out of 0 to 99.
     */
    public static class Bucket {
        int start;
        int end;
        String value;

        public boolean contains(int number) {
            return number >= start && number <= end;
        }

        public String getValue() {
            return value;
        }
    }
}
