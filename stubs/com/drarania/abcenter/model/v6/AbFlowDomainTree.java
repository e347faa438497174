/*
 * Stand-in for the AB center's flow domain (outside code that can't be had here): one entry of
 * flow_domain, splitting users by bucket number into domains under its domain_tag.
 */
package com.drarania.abcenter.model.v6;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AbFlowDomainTree {

    private String id;

    @SerializedName("domain_tag")
    private String domainTag;

    @SerializedName("flow_domain_buckets")
    private List<DomainBucket> flowDomainBucketList;

    public String getId() {
        return id;
    }

    public String getDomainTag() {
        return domainTag;
    }

    public List<DomainBucket> getFlowDomainBucketList() {
        return flowDomainBucketList;
    }

    /**
     * Bucket numbers start to end, both included, out of 0 to 99, fall in domain_id.
     */
    public static class DomainBucket {
        @SerializedName("domain_id")
        String domainId;
        int start;
        int end;

        public boolean contains(int number) {
            return number >= start && number <= end;
        }

        public String getDomainId() {
            return domainId;
        }
    }
}
