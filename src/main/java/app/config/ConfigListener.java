package app.config;

import androidx.annotation.NonNull;

import com.minovex.adsdk.core.config.model.AdConfig;

/**
 * AdConfigHolder calls this each time a config is set, and once on registration if a config is
 * already stored.
 */
public interface ConfigListener {

  void onConfigChanged(@NonNull AdConfig config);

}
