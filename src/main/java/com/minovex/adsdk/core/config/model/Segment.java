package com.minovex.adsdk.core.config.model;

import android.text.TextUtils;
import android.util.Pair;

import java.util.List;

/**
 * An ad unit's audience segment: a key and its values, e.g. {"key":1,"values":[2,3]}. Read from
 * the config JSON, whose keys are the field names.
 */
public class Segment {

    private int key;
    private List<Integer> values;

    public Pair<Integer, List<Integer>> toPair() {
        return new Pair<>(key, values);
    }

    /**
     * The form the stats events carry, e.g. "1:2,3".
     */
    @Override
    public String toString() {
        return key + ":" + (values == null ? "" : TextUtils.join(",", values));
    }
}
