package com.minovex.adsdk.common;

/**
 * A banner's size in dp.
 */
public class BannerSize {

    private final int width;
    private final int height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The standard phone banner, 320x50. */
    public static BannerSize getDefault() {
        return new BannerSize(320, 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
