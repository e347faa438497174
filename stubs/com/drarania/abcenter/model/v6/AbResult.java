/*
 * Stand-in for the AB center's result (outside code that can't be had here): per placement, the
 * value of the strategy bucket the user fell in, and per flow domain tag, the user's domain.
 */
package com.drarania.abcenter.model.v6;

import java.util.Map;

public class AbResult {

    private final Map<String, AbResultData> allDataMap;
    private final Map<String, String> flowDomainData;

    public AbResult(Map<String, AbResultData> allDataMap, Map<String, String> flowDomainData) {
        this.allDataMap = allDataMap;
        this.flowDomainData = flowDomainData;
    }

    public Map<String, AbResultData> getAllDataMap() {
        return allDataMap;
    }

    /**
     * Null when the AB params name no flow domain.
     */
    public Map<String, String> getFlowDomainData() {
        return flowDomainData;
    }

    public static class AbResultData {
        private final Object value;
        /**
         * ad_strategy_id and domain_id of the strategy that gave the value.
         */
        private final Map<String, Object> extraInfo;

        public AbResultData(Object value, Map<String, Object> extraInfo) {
            this.value = value;
            this.extraInfo = extraInfo;
        }

        public Object getValue() {
            return value;
        }

        public Map<String, Object> getExtraInfo() {
            return extraInfo;
        }
    }
}
