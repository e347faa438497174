/*
 * Keeps the latest AdConfig in a process-wide singleton and pushes it to one registered
 * ConfigListener, both when a config is set and when the listener registers.
 */
package app.config;

import androidx.annotation.NonNull;

import com.minovex.adsdk.core.config.model.AdConfig;

public class AdConfigHolder {

  private AdConfig config;
  private ConfigListener listener;

  private AdConfigHolder() {}

  public static AdConfigHolder getInstance() {
    return SingletonHolder.getInstance();
  }

  /**
   * The listener is notified on every call, even when the same config is set again.
   */
  public void setConfig(@NonNull AdConfig config) {
    this.config = config;
    if (listener != null) {
      listener.onConfigChanged(config);
    }
  }

  /**
   * A new listener replaces the old one and at once receives any config already stored, so
   * registering late misses nothing.
   */
  public void setListener(@NonNull ConfigListener listener) {
    this.listener = listener;
    if (this.config != null) {
      listener.onConfigChanged(this.config);
    }
  }

  /**
   * INSTANCE is created when this nested class is first loaded, which happens on the first
   * getInstance call.
   */
  private static class SingletonHolder {

    private static final AdConfigHolder INSTANCE = new AdConfigHolder();

    static AdConfigHolder getInstance() {
      return SingletonHolder.INSTANCE;
    }
  }
}
