/*
 * Holds three int colors and a corner position for an audio ad, all fixed at construction.
 * getDefault builds an instance with every color zero at TOP_LEFT, which isEmpty then reports as
 * empty.
 */
package com.minovex.adsdk.common;

public class AudioAdDisplay {

    private final int backgroundColor;
    private final int progressBackgroundColor;
    private final int mainColor;
    private final AudioAdPosition audioAdPosition;

    public enum AudioAdPosition{
        TOP_LEFT,
        TOP_RIGHT
    }

    public AudioAdDisplay(int backgroundColor, int progressBackgroundColor, int mainColor,AudioAdPosition audioAdPosition) {
        this.backgroundColor = backgroundColor;
        this.progressBackgroundColor = progressBackgroundColor;
        this.mainColor = mainColor;
        this.audioAdPosition = audioAdPosition;
    }

    public static AudioAdDisplay getDefault(){
        // All colors zero makes this instance report isEmpty as true.
        return new AudioAdDisplay(0, 0 ,0, AudioAdPosition.TOP_LEFT);
    }

    public AudioAdPosition getAudioAdPosition() {
        return audioAdPosition;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getMainColor() {
        return mainColor;
    }

    public int getProgressBackgroundColor() {
        return progressBackgroundColor;
    }

    // True when no colors have been set
    public boolean isEmpty() {
        // The position is not checked, so zero colors at TOP_RIGHT also count as empty.
        return backgroundColor == 0 && progressBackgroundColor == 0 && mainColor == 0;
    }
}
