/*
 * Counts the UTC day boundaries crossed between a millisecond timestamp and now.
 */
package app.util;

public class TimeUtils {
  /**
   * Both times are floored to whole UTC days before subtracting, so a timestamp of 23:00 yesterday
   * checked at 01:00 today gives 1.
   */
  public static int daysSince(long timestamp) {
    long current = System.currentTimeMillis() / (24 * 60 * 60 * 1000);
    long old = timestamp / (24 * 60 * 60 * 1000);
    return (int) (current - old);
  }
}
