/*
 * Drives FrequencyControl only through parseConfig, with each fragment wrapped under a config key,
 * and records each answer as T or f so that a whole run of calls is checked in one assertion.
 * Calls are replayed in order, so each result depends on the counts left by the calls before it.
 */
package adcache;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Request and show limits and background expiry, each from a config parsed as the server sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class FrequencyControlTest {

    private static FrequencyControl parsed(String config) throws Exception {
        FrequencyControl control = new FrequencyControl();
        // Puts the fragment under a config key, the shape in which parseConfig receives it in
        // these tests.
        control.parseConfig(new JSONObject("{\"config\":" + config + "}"));
        return control;
    }

    private static String requests(FrequencyControl control, String adType, int calls) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < calls; i++) {
            // Each call counts as one request, so the string records call by call whether the
            // limit was hit. With times 3, the third call gives T.
            out.append(control.isRequestLimited(adType) ? 'T' : 'f');
        }
        return out.toString();
    }

    @Test
    public void requestLimitIsReachedOnTheLimitCallAndStartsAgain() throws Exception {
        FrequencyControl control = parsed("{\"requestControl\":{\"freqOverLimit\":{"
                + "\"interstitial\":{\"allowed\":true,\"times\":3},"
                + "\"rewarded\":{\"allowed\":false,\"times\":3}}}}");
        // The count starts again after the T, so calls 4 to 6 repeat the pattern: ffT, then ffT.
        assertEquals("ffTffT", requests(control, "interstitial", 6));
        // With allowed false, none of the six calls is limited, even though times is 3.
        assertEquals("ffffff", requests(control, "rewarded", 6));
    }

    @Test
    public void showLimitBlocksAfterItsCountUntilANewConfig() throws Exception {
        String shield = "{\"shieldControl\":{\"banner\":{\"allowed\":true,\"times\":2}}}";
        FrequencyControl control = parsed(shield);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            out.append(control.isShowLimited("banner") ? 'T' : 'f');
        }
        // Unlike the request limit, showing stays blocked once times 2 is used up, so calls 3 to 5
        // all give T.
        assertEquals("ffTTT", out.toString());
        // Parsing the same shield config again resets the show count.
        control.parseConfig(new JSONObject("{\"config\":" + shield + "}"));
        assertEquals(false, control.isShowLimited("banner"));
        // No shield config at all blocks showing.
        assertEquals(true, new FrequencyControl().isShowLimited("banner"));
    }

    @Test
    public void backgroundExpiryClearsRequestCounts() throws Exception {
        FrequencyControl control = parsed("{\"requestControl\":{"
                + "\"freqOverLimit\":{\"interstitial\":{\"allowed\":true,\"times\":3}},"
                + "\"foregroundSwitch\":{\"allowed\":true,\"backgroundDuration\":3}}}");
        assertEquals("ff", requests(control, "interstitial", 2));
        // A backgroundDuration of 3 behaves as 3000 here: 3000 is not past it and 3001 is. The
        // expiring call also clears the two counted requests.
        assertEquals(false, control.isBackgroundExpired(3000));
        assertEquals(true, control.isBackgroundExpired(3001));
        // After the clear the count starts from zero, so it is the third of these calls that
        // reaches times 3.
        assertEquals("ffT", requests(control, "interstitial", 3));
    }
}
