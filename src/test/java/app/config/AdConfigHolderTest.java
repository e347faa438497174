/*
 * Checks that the AdConfigHolder singleton gives a newly set listener the config it already holds,
 * and then passes on each later setConfig in order.
 */
package app.config;

import static org.junit.Assert.assertEquals;

import com.minovex.adsdk.core.config.model.AdConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AdConfigHolderTest {

    @Test
    public void lateListenerGetsCurrentConfigThenUpdates() {
        AdConfigHolder holder = AdConfigHolder.getInstance();
        AdConfig first = new AdConfig();
        AdConfig second = new AdConfig();
        List<AdConfig> received = new ArrayList<>();

        holder.setConfig(first);
        holder.setListener(received::add);
        // Setting the listener delivers the config already held straight away.
        assertEquals(List.of(first), received);
        holder.setConfig(second);
        assertEquals(List.of(first, second), received);
    }
}
