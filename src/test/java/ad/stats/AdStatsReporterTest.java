/*
 * Before each test, a config with two placements is loaded: inter_main with unit m1, and
 * quiet_main with unit q1, whose plan has reportEnabled false. Each test calls AdStatsReporter and
 * then polls the Robolectric log under AbCenterAnalyzeUtil.TAG for the sent event, because sending
 * does not happen on the test thread. An event is checked as text: its name, then space-separated
 * key=value pairs.
 */
package ad.stats;

import static ad.stats.AdConfigs.MAX;
import static ad.stats.AdConfigs.config;
import static ad.stats.AdConfigs.plan;
import static ad.stats.AdConfigs.result;
import static ad.stats.AdConfigs.unit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.drarania.abcenter.util.AbCenterAnalyzeUtil;
import com.minovex.adsdk.common.util.AdError;
import com.minovex.adsdk.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The report events reach the analytics sink with their keys, gated as the reporter's
 * comments say.
 */
@RunWith(RobolectricTestRunner.class)
public class AdStatsReporterTest {

    @Before
    public void setUp() throws Exception {
        AdConfigs.resetRepositories();
        // Inserts reportEnabled false just before optionAdUnits, so only quiet_main is turned off.
        String quiet = plan("p2", "quiet_main", "rewarded", unit("q1", "applovinmax"))
                .replace("'optionAdUnits'", "'reportEnabled':false,'optionAdUnits'");
        DataRepository.getInstance().load(result(config(MAX,
                plan("p1", "inter_main", "interstitial", unit("m1", "applovinmax")) + "," + quiet), "s1"));
    }

    @After
    public void tearDown() {
        // A test that turned logging on leaves it off for the next test.
        LogUtil.setShowLog(false);
    }

    /**
     * The message text of every captured log line with that tag, in the order it was logged.
     */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Events go out on the SDK's single thread: waits for the sent event that starts so. */
    private static String awaitSent(String prefix) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, for about 5 seconds in all, and returns the first
        // message that matches.
        for (int i = 0; i < 100; i++) {
            for (String msg : logs(AbCenterAnalyzeUtil.TAG)) {
                if (msg.startsWith(prefix)) {
                    return msg;
                }
            }
            Thread.sleep(50);
        }
        fail("not sent: " + prefix);
        // Never reached, because fail throws; it only lets the method end with a return.
        return null;
    }

    @Test
    public void showEventCarriesItsKeys() throws Exception {
        AdStatsReporter.reportAdShow("m1", "req-1");

        // The trailing space in the prefix stops a longer event name that begins with
        // adsdk_ad_show from matching.
        String event = awaitSent("adsdk_ad_show ");
        // A key that ends in "=" only has to be present, whatever its value; the other keys must
        // carry the exact values from the config loaded in setUp.
        for (String key : new String[]{"ad_unit_id=m1", "placement=inter_main", "ad_request_id=req-1",
                "primary_network=applovinmax", "ad_type=interstitial", "id_type=normal", "strategy_id=s1",
                "domain_id=d1", "plan_id=p1", "sdk_version=6.4.5.0", "ad_version_code=", "ad_session_id=",
                "position=", "ad_show_id=", "segment="}) {
            // The leading space makes a key match only from its start, not as the tail of a longer
            // key.
            assertTrue(key + " in " + event, event.contains(" " + key));
        }
    }

    @Test
    public void disabledPlacementIsLoggedNotSent() throws Exception {
        // With logging on, the event that is held back is written under ADSDK_ADEVENT_NOT_SEND,
        // which is checked below.
        LogUtil.setShowLog(true);
        AdStatsReporter.reportAdRequest("q1", "req-2");
        AdStatsReporter.reportAdRequest("m1", "req-3");

        // q1's request was made first on the same worker thread, so by the time req-3's event
        // shows up, req-2 has been handled too.
        awaitSent("adsdk_ad_request ");
        List<String> sent = logs(AbCenterAnalyzeUtil.TAG);
        // Exactly one event was sent: the one for the enabled placement.
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).contains(" ad_request_id=req-3"));
        List<String> notSent = logs("ADSDK_ADEVENT_NOT_SEND");
        assertEquals(1, notSent.size());
        assertTrue(notSent.get(0).startsWith("adsdk_ad_request ") && notSent.get(0).contains(" ad_unit_id=q1"));
    }

    @Test
    public void noFillIsNotSentAsFillError() throws Exception {
        // NoFill is reported first; once the AdLoadFail event appears, the single sent line shows
        // that the NoFill event was dropped.
        AdStatsReporter.reportAdFillError("m1", "req-4", AdError.NoFill, 10);
        AdStatsReporter.reportAdFillError("m1", "req-5", AdError.AdLoadFail, 20);

        String event = awaitSent("adsdk_ad_fill_error ");
        assertEquals(1, logs(AbCenterAnalyzeUtil.TAG).size());
        assertTrue(event.contains(" ad_request_id=req-5")
                && event.contains(" error_code=" + AdError.AdLoadFail.getCode()));
    }
}
