/*
 * Stand-in for the AppLovin MAX SDK's segment (outside code that can't be had here): one
 * targeting key with the values the user has under it.
 */
package com.applovin.mediation;

import java.util.List;

public class MaxSegment {

    private final int key;
    private final List<Integer> values;

    public MaxSegment(int key, List<Integer> values) {
        this.key = key;
        this.values = values;
    }

    public int getKey() {
        return key;
    }

    public List<Integer> getValues() {
        return values;
    }
}
