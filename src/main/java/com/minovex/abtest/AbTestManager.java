package com.minovex.abtest;

/**
 * AB test module; InitListener names the kind of a result update.
 */
public class AbTestManager {

    public enum UpdateType {
    }
}
