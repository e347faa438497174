/*
 * Checks that the event listener factory from TimingEventListener produces one HttpTiming per
 * OkHttp call and passes it to the consumer given to the factory, which here is the timings list.
 * A GET to the local config server started by StandInAdServer must be reported as successful, with
 * status 200, its method and its full URL. A later call on the same client must report zero server
 * wait. A call to a closed port must be reported as failed, with status -1 and the connect
 * exception's text. JUnit builds a new instance for each test, so each test starts with its own
 * empty list and client.
 */
package ads.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import net.ixveno.HttpTiming;
import net.ixveno.TimingEventListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The timing listener the loaders attach: one HttpTiming per call.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpTimingTest {

    /**
     * The factory's callback fills this list, so its size is the number of finished calls.
     */
    private final List<HttpTiming> timings = new ArrayList<>();
    private final OkHttpClient client = new OkHttpClient.Builder()
            .eventListenerFactory(new TimingEventListener.TimingEventListenerFactory(timings::add))
            .build();

    @Test
    public void realCallReportsSuccessWithStatusCode() throws Exception {
        StandInAdServer.start();
        StandInAdServer.putConfig("timing", "{\"versionCode\": 2}");
        String url = System.getProperty(StandInAdServer.PROPERTY) + "/adconfig/v6/production/timing/strategies?versionCode=1";
        // The body is read and the response closed before the checks, so the call has ended by the
        // time the size is checked.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            response.body().string();
        }

        assertEquals(1, timings.size());
        HttpTiming timing = timings.get(0);
        assertTrue(timing.successful);
        assertEquals(200, timing.statusCode);
        assertEquals("GET", timing.method);
        assertEquals(url, timing.url);

        // A second call reuses the pooled connection, so it records no connect and waits 0 ms.
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            response.body().string();
        }
        assertEquals(2, timings.size());
        assertEquals(0, timings.get(1).serverWaitDuration);
    }

    @Test
    public void refusedCallReportsFailureWithTheError() throws Exception {
        int port;
        // Binding to port 0 makes the OS choose a free port. Closing the socket at once leaves
        // nothing listening there, so the connect is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        try {
            client.newCall(new Request.Builder().url("http://127.0.0.1:" + port + "/").build()).execute();
            fail("connection should be refused");
        } catch (IOException expected) {
            // reported through the listener below
        }

        assertEquals(1, timings.size());
        HttpTiming timing = timings.get(0);
        assertFalse(timing.successful);
        assertEquals(-1, timing.statusCode);
        // The recorded error text is also the assertion message, so a mismatch shows what was
        // captured.
        assertTrue(timing.errorMessage, timing.errorMessage.startsWith("java.net.ConnectException"));
    }
}
