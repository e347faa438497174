/*
 * Calls both bridges in one test and asserts nothing; each answer is printed to standard output.
 * After calls that may post work to the main thread, the main looper is idled so their effects
 * happen before the next step. The auth bridge is then taken through a whole account lifecycle:
 * init, login, link, refresh, unlink, logout twice, login again and delete.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.drarania.unity.auth.AndroidAuthBridge;
import com.drarania.unity.nativeutil.NativeUtils;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Start: does Unity's part for the two bridges (sets the current activity, calls the bridges) and
 * prints each answer Unity would receive. A local HTTP server on 127.0.0.1 shows the request that
 * requestURLWithUA makes.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgesExample {

    @Test
    public void unityCallsTheBridges() throws Exception {
        // Set before any bridge call, because the bridges take their activity from here.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();

        System.out.println("== NativeUtils");
        System.out.println("getDeviceCountry()   = " + NativeUtils.getDeviceCountry());
        System.out.println("getDeviceId()        = " + NativeUtils.getDeviceId());
        System.out.println("getDeviceLanguage()  = " + NativeUtils.getDeviceLanguage());
        System.out.println("getOsHardwareModel() = " + NativeUtils.getOsHardwareModel());
        System.out.println("getTimezone()        = " + NativeUtils.getTimezone());
        System.out.println("getPrivateDataPath() = " + NativeUtils.getPrivateDataPath());
        NativeUtils.registerNetworkListener();
        System.out.println("getNetworkStatus()   = " + NativeUtils.getNetworkStatus());
        NativeUtils.getWebViewUA(1);
        NativeUtils.showRateActivity(2);
        // Runs the work that getWebViewUA and showRateActivity posted to the main looper.
        idle();

        // A one-slot queue hands the User-Agent from the server's handler thread to the test
        // thread.
        BlockingQueue<String> agents = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Status 204 with length -1 sends no body.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
        });
        server.start();
        try {
            NativeUtils.requestURLWithUA("http://127.0.0.1:" + server.getAddress().getPort() + "/ping");
            idle();
            // poll waits up to 10 seconds; if no request arrives, it prints null.
            System.out.println("requestURLWithUA: the server got User-Agent " + agents.poll(10, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally shuts the server down even if the request or the poll throws.
            server.stop(0);
        }

        System.out.println("== AndroidAuthBridge");
        // Init takes its settings as a JSON string.
        AndroidAuthBridge.init("{\"logEnabled\":false}");
        AndroidAuthBridge.login("primary");
        AndroidAuthBridge.linkAccount("secondary");
        System.out.println("getAccount() = " + AndroidAuthBridge.getAccount());
        AndroidAuthBridge.refreshAccount();
        AndroidAuthBridge.showSuccessTip("primary");
        System.out.println("Toast shown: " + ShadowToast.getTextOfLatestToast());
        // Unity's activity forwards its results; this sign-in stand-in opens no screen and awaits none.
        AndroidAuthBridge.onActivityResult(0, Activity.RESULT_OK, null);
        AndroidAuthBridge.unlinkAccount("secondary");
        AndroidAuthBridge.logout();
        // The second logout runs with no one signed in, so it shows the bridge's answer in that
        // case.
        AndroidAuthBridge.logout();
        AndroidAuthBridge.login("primary");
        AndroidAuthBridge.deleteAccount();
        // The answer is printed in quotes so that an empty value still shows after the account is
        // deleted.
        System.out.println("getAccount() = \"" + AndroidAuthBridge.getAccount() + "\"");
    }

    /**
     * Runs every task waiting on Robolectric's paused main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
