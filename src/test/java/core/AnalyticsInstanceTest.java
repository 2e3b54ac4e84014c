/*
 * Drives an AnalyticsInstance end to end under Robolectric against a local collector process. The
 * process is started once per class, and its port is read from its first output line. A Recorder
 * is registered as every kind of listener and writes each callback as a text line, so tests assert
 * on substrings. await polls for asynchronous uploads with a five-second limit. setUp builds a
 * fresh config and instance for each test, but saved local state outlives an instance that uses
 * the same keys.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.analytics.api.AppLogConfig;
import app.analytics.api.DeviceIds;
import app.analytics.api.ErrorCallback;
import app.analytics.api.EventReporter;
import app.analytics.api.EventV3Listener;
import app.analytics.api.Mode;
import app.analytics.api.PageInfo;
import app.analytics.api.PageListener;
import app.analytics.api.ResultCallback;
import app.analytics.api.SessionListener;
import app.analytics.api.TimerCallback;
import net.NetClient;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsInstanceTest {

    /**
     * Shared by all tests and destroyed after the last one.
     */
    private static Process collector;
    private static String host;

    private final Context context = RuntimeEnvironment.getApplication();
    private final Recorder heard = new Recorder();
    private AppLogConfig config;
    private AnalyticsInstance analytics;

    @BeforeClass
    public static void startCollector() throws IOException {
        // Stderr is merged into stdout so one reader sees all output. The test does not assume the
        // port; it reads the real port back from the script.
        collector = new ProcessBuilder("python3", "stubs/collector.py", "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(collector.getInputStream()));
        // The port is the third space-separated word of the first line. readLine blocks until that
        // line is printed, and a shorter line would fail with an index error.
        host = "http://127.0.0.1:" + out.readLine().split(" ")[2];
        // Further output is drained so the process never blocks on a full pipe. The thread is a
        // daemon so it cannot keep the JVM alive.
        Thread drain = new Thread(() -> out.lines().forEach(line -> { }));
        drain.setDaemon(true);
        drain.start();
    }

    @AfterClass
    public static void stopCollector() {
        collector.destroy();
    }

    @Before
    public void setUp() {
        // The recorder is the error callback, so failed uploads show up as lines starting "error".
        config = new AppLogConfig("test", "app-1").setApiHost(host).setSdkVersion("2.0").setErrorCallback(heard);
        analytics = new AnalyticsInstance();
        // The instance is initialized before any listener is attached. Tests rely on that state,
        // and a bare instance reports isInitialized false.
        analytics.initWithConfig(context, config);
        // The recorder fills both listener slots; removeListeners later takes the same pair out
        // again.
        analytics.addListeners(heard, heard);
        analytics.addEventCallback(heard);
        analytics.addSessionListener(heard);
        analytics.registerCallback(heard);
    }

    @Test
    public void startAndStatus() {
        assertFalse(new AnalyticsInstance().isInitialized());
        assertTrue(analytics.isInitialized());
        // Tracking before start only queues the event, and isReady stays false until start.
        analytics.trackEvent("early", null);
        assertFalse(analytics.isReady());
        analytics.start();
        assertTrue(analytics.isReady() && analytics.isRunning());
        // Upload happens in the background after start, so the test waits. The answer counting one
        // event shows the early event was sent.
        await(() -> heard.has("result {\"received\":1,"));
        analytics.pauseTracking();
        assertFalse(analytics.isRunning());
    }

    @Test
    public void trackedEventsAreHeardFilteredAndHidden() throws Exception {
        // Hidden keys are stripped from what listeners see: "secret" is missing from both the v3
        // params and the reporter's event.
        analytics.setHiddenParams(new String[] {"secret"});
        analytics.trackEvent("buy", new JSONObject().put("item", "hat").put("secret", 1));
        assertTrue(heard.has("v3 buy {\"item\":\"hat\"}"));
        assertTrue(heard.has("event false {\"event\":\"buy\",\"params\":{\"item\":\"hat\"}"));
        // The filter sees the param keys and rejects any set that contains "banned". Such an event
        // is neither heard nor queued.
        config.setParamFilter(keys -> !Arrays.asList(keys).contains("banned"));
        analytics.trackEvent("drop", new JSONObject().put("banned", 1));
        analytics.removeListeners(heard, heard);
        analytics.trackEvent("unheard", null);
        // With tracking inactive, later events are dropped before queuing.
        analytics.setTrackingActive(false);
        analytics.trackEvent("inactive", null);
        assertFalse(heard.has("drop") || heard.has("v3 unheard"));
        // Traced count: "buy" and "unheard" are queued, "drop" is filtered and "inactive" is
        // ignored, giving 2.
        assertEquals(2, analytics.getQueueCount());
    }

    @Test
    public void pages() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity is named by its class name in page events.
        analytics.trackActivity(home);
        // Tracking the next page ends the first, which yields pageEnd for android.app.Activity.
        // InfoActivity's path, title and JSON are merged into the v3 page params.
        analytics.trackPage(Robolectric.buildActivity(InfoActivity.class).setup().get(), null);
        assertTrue(heard.has("pageStart {\"page\":\"android.app.Activity\""));
        assertTrue(heard.has("pageEnd {\"page\":\"android.app.Activity\""));
        assertTrue(heard.has("v3 page {\"page\":\"info\",\"title\":\"Info\",\"shelf\":3}"));
    }

    @Test
    public void sessions() {
        String first = analytics.getSessionToken();
        // An app start opens session key "1" with a new token and emits a "launch" event with
        // empty params.
        analytics.onAppStart(context);
        assertEquals("1", analytics.getSessionKey());
        assertNotEquals(first, analytics.getSessionToken());
        assertTrue(heard.has("v3 launch {}"));
        // Pause and resume within one session report the same id and token, and flush reports a
        // batch start with count 1.
        analytics.pauseTracking();
        analytics.onResume(context);
        analytics.flush();
        String token = analytics.getSessionToken();
        assertTrue(heard.has("pause 1 " + token));
        assertTrue(heard.has("resume 1 " + token));
        assertTrue(heard.has("batch 1 " + token + " {\"count\":1}"));
    }

    @Test
    public void views() throws Exception {
        View button = new View(context);
        // The tag becomes the "view" value, and the data attached here still appears on the click
        // after untrackView.
        analytics.setViewTag(button, "buy-button");
        analytics.trackViewWithData(button, new JSONObject().put("color", "red"));
        analytics.trackView(button);
        assertTrue(analytics.isViewTracked(button));
        analytics.untrackView(button);
        analytics.trackClick(button, "shop");
        // Two events are queued by these calls in total.
        assertEquals(2, analytics.getQueueCount());
        assertTrue(heard.has("v3 click {\"view\":\"buy-button\",\"color\":\"red\",\"page\":\"shop\"}"));
    }

    @Test
    public void deviceInfoAndIds() throws Exception {
        // A device id exists right after init, before anything sets one.
        assertNotNull(analytics.getDid());
        // Config changes made after init are visible in getDeviceInfo, which this test reads
        // afterwards.
        config.setDeviceId("device-9");
        config.setIdentityProvider(new DeviceIds() {
            public String getOaid() {
                return "oaid-1";
            }

            public String getUdid() {
                return null;
            }
        });
        analytics.setUserIdLong(42L);
        // Tag lists: "a" set with false, then "b" with true, give ["a","b"], so the earlier tag is
        // kept.
        analytics.setTags(Collections.singletonList("a"), false);
        analytics.setTags(Collections.singletonList("b"), true);
        analytics.setOption("plan", "pro");
        JSONObject info = analytics.getDeviceInfo();
        assertEquals("device-9", info.getString("device_id"));
        assertEquals("42", info.getString("user_unique_id"));
        assertEquals("oaid-1", info.getString("oaid"));
        assertEquals("[\"a\",\"b\"]", info.getJSONArray("tags").toString());
        assertEquals("pro", info.getString("plan"));
        // The SDK id joins the package name and the "2.0" version set in setUp.
        assertEquals("app.analytics.api/2.0", analytics.getSdkId());
    }

    @Test
    public void localDataIsSavedAcrossInstances() {
        analytics.setLocalProp("visits", 3);
        analytics.putValue("gold", "level");
        // saveState persists local data; a second instance built with the same two keys reads it
        // back.
        analytics.saveState();
        AnalyticsInstance again = new AnalyticsInstance();
        again.initWithConfig(context, new AppLogConfig("test", "app-1"));
        assertEquals(analytics.getDid(), again.getDid());
        assertEquals(Integer.valueOf(3), again.getValueOf("visits", 0, Integer.class));
        // "level" was stored as the String "gold", so a typed read as Long falls back to the
        // default -1. The untyped cached read returns "gold".
        assertEquals(Long.valueOf(-1), again.getValueOf("level", -1L, Long.class));
        assertEquals("gold", again.getCachedValue("level", "none"));
        // clearData removes the saved data, so a third instance finds no "visits".
        again.clearData();
        AnalyticsInstance cleared = new AnalyticsInstance();
        cleared.initWithConfig(context, new AppLogConfig("test", "app-1"));
        assertNull(cleared.getCachedValue("visits", null));
    }

    @Test
    public void upload() {
        analytics.trackEvent("one", null);
        // flush uploads before returning, so the result is asserted without waiting.
        analytics.flush();
        assertTrue(heard.has("result {\"received\":1,"));
        // While sending is disabled, flush leaves the event queued.
        analytics.setSendEnabled(false);
        analytics.trackEvent("held", null);
        analytics.flush();
        assertEquals(1, analytics.getQueueCount());
        analytics.setSendEnabled(true);
        analytics.start();
        await(() -> analytics.getQueueCount() == 0);
        // Fast send set on the config after init is expected to send the next event without a
        // flush.
        config.setFastSend(true);
        analytics.trackEvent("fast", null);
        await(() -> analytics.getQueueCount() == 0);
    }

    @Test
    public void failedUploadKeepsItsEvents() throws IOException {
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the upload is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            analytics.setApiHost("http://127.0.0.1:" + closed.getLocalPort());
        }
        analytics.trackEvent("lost", null);
        analytics.flush();
        // A failed upload reports through the error callback and keeps its one event queued.
        assertTrue(heard.has("error upload failed"));
        assertEquals(1, analytics.getQueueCount());
        try {
            // A path the collector does not serve answers 404, which NetClient turns into an
            // IOException.
            new NetClient().post(host + "/missing", "{}", new HashMap<>(), 2000);
            fail("a 404 answer must throw");
        } catch (IOException expected) {
            assertTrue(expected.getMessage().contains("404"));
        }
    }

    @Test
    public void timer() {
        analytics.trackEvent("tick", null);
        // A 50 ms timer: the test expects a tick carrying the interval, an alive call with true,
        // and a result counting the one queued event.
        analytics.setTimer(50, heard);
        await(() -> heard.has("timer {\"received\":1,"));
        assertTrue(heard.has("tick 50") && heard.has("alive true"));
        analytics.stopTracking();
    }

    @Test
    public void payloads() throws Exception {
        // Two empty events are sent directly, and the callback receives the collector's answer
        // counting 2.
        analytics.sendPayload(new JSONObject().put("events", new org.json.JSONArray("[{},{}]")), heard::add);
        assertTrue(heard.has("{\"received\":2,"));
    }

    @Test
    public void headers() throws Exception {
        // The map holds an Integer 2, which the test expects sent as the text "2".
        HashMap<String, Object> custom = new HashMap<>();
        custom.put("X-Count", 2);
        analytics.setCustomHeaders(custom);
        analytics.setExtraHeaders(Collections.singletonMap("X-Extra", "e"));
        analytics.setHeaderPair("X-Pair", "p");
        analytics.setHeaderJson(new JSONObject().put("X-Json", "j"));
        config.setHeaders(Collections.singletonMap("X-Config", "c"));
        config.setHeaderCallback(() -> Collections.singletonMap("X-Dynamic", "d"));
        analytics.setSessionCookie("sid=1");
        analytics.setSecretEnabled(true, "s3");
        // The header provider receives the request mode and names it, so L1 shows up as "X-Mode".
        analytics.setHeaderProvider(mode -> new HashMap<>(Collections.singletonMap("X-Mode", mode.name())));
        analytics.requestConfig(context, new HashMap<>(), true, Mode.L1);
        JSONObject sent = analytics.getConfigJson().getJSONObject("headers");
        // One header from each of the nine sources, in the order they were set, is read back from
        // the "headers" object of getConfigJson.
        assertEquals("2|e|p|j|c|d|sid=1|s3|L1", String.join("|", sent.getString("X-Count"), sent.getString("X-Extra"),
                sent.getString("X-Pair"), sent.getString("X-Json"), sent.getString("X-Config"), sent.getString("X-Dynamic"),
                sent.getString("Cookie"), sent.getString("X-Secret"), sent.getString("X-Mode")));
    }

    @Test
    public void remoteConfigAndResolveId() {
        // With true the answer is stored, so the posted "ab_group" value is readable afterwards.
        analytics.requestConfig(context, Collections.singletonMap("ab_group", "blue"), true, Mode.L0);
        assertEquals("blue", analytics.getConfigJson().optString("ab_group"));
        analytics.setConfigJson(null);
        // After clearing with null, a request passed false leaves the stored config null.
        analytics.requestConfig(context, Collections.singletonMap("ab_group", "red"), false, Mode.L0);
        assertNull(analytics.getConfigJson());
        // "total" resolves to a digit string, while an unknown name gives null.
        assertTrue(analytics.resolveId(context, "total", true, Mode.L0).matches("\\d+"));
        assertNull(analytics.resolveId(context, "absent", true, Mode.L0));
    }

    @Test
    public void bindIdentity() {
        Map<String, String> identity = Collections.singletonMap("email", "a@b.c");
        // Binding the same identity twice is expected to give the same id, longer than 30
        // characters.
        analytics.bindIdentity(identity, result -> heard.add("bind " + result.optString("id")));
        analytics.bindIdentity(identity, result -> heard.add("bind " + result.optString("id")));
        // Exactly two recorder lines shows that nothing else wrote to the recorder during this
        // test.
        assertEquals(2, heard.calls.size());
        assertEquals(heard.calls.get(0), heard.calls.get(1));
        assertTrue(heard.calls.get(0).length() > 30);
    }

    @Test
    public void deepLinksAndPlugins() throws Exception {
        // Registering the handler class makes a UriHandler plugin available.
        analytics.registerClasses(LinkHandler.class);
        assertTrue(analytics.hasPlugin(UriHandler.class));
        // The link's query pairs reach the handler as JSON and are also reported through onPair.
        analytics.handleDeepLink(Uri.parse("app://open?item=hat"));
        assertEquals("app://open?item=hat {\"item\":\"hat\"}", LinkHandler.handled);
        assertTrue(heard.has("pair app://open?item=hat {\"item\":\"hat\"}"));
        // A handler set directly receives later links.
        analytics.setUriHandler((uri, params) -> heard.add("own " + uri));
        analytics.handleDeepLink(Uri.parse("app://other"));
        assertTrue(heard.has("own app://other"));
    }

    /**
     * Busy-waits with Thread.yield and fails with "timed out" once five seconds have passed.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }

    public static class LinkHandler implements UriHandler {
        /**
         * The handler is registered by class, so the test reads what it received through this
         * static field.
         */
        static String handled;

        public void handle(Uri uri, JSONObject params) {
            handled = uri + " " + params;
        }
    }

    /**
     * Page details come from PageInfo: path "info", title "Info" and extra JSON with shelf 3, all
     * merged into the page event.
     */
    public static class InfoActivity extends Activity implements PageInfo {
        public JSONObject getJson() {
            return new JSONObject(Collections.singletonMap("shelf", 3));
        }

        public String path() {
            return "info";
        }

        public String title() {
            return "Info";
        }
    }

    /**
     * Writes each call it hears as a line of text.
     */
    static class Recorder implements EventV3Listener, PageListener, SessionListener, EventReporter, TimerCallback,
            ResultCallback, ErrorCallback {
        /**
         * Callbacks can arrive on other threads while the test reads, so a copy-on-write list is
         * used.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();

        void add(Object call) {
            calls.add(String.valueOf(call));
        }

        boolean has(String text) {
            // Matching is by substring, so any line containing the text counts.
            return calls.stream().anyMatch(call -> call.contains(text));
        }

        public void onEventV3(String event, JSONObject params) {
            add("v3 " + event + " " + params);
        }

        /**
         * Left empty, so these callbacks leave no line.
         */
        public void onEvent(String event, String category, String action, long value, long extraValue, String extraTag) {
        }

        public void onActivePage(JSONObject data) {
            add("activePage " + data);
        }

        public void onPageEnd(JSONObject data) {
            add("pageEnd " + data);
        }

        public void onPageStart(JSONObject data) {
            add("pageStart " + data);
        }

        public void onSessionResume(long sessionId, String sessionToken, JSONObject data) {
            add("resume " + sessionId + " " + sessionToken);
        }

        public void onSessionPause(long sessionId, String sessionToken) {
            add("pause " + sessionId + " " + sessionToken);
        }

        public void onSessionBatchStart(long sessionId, String sessionToken, JSONObject batchParams) {
            add("batch " + sessionId + " " + sessionToken + " " + batchParams);
        }

        public void onAlive(boolean checkPending, JSONObject alivePayload) {
            add("alive " + checkPending);
        }

        public void onEvent(boolean checkPending, JSONObject event) {
            add("event " + checkPending + " " + event);
        }

        public void onFullEvent(boolean checkPending, String paramsJson, String cohorts, String tag, String baseUrl,
                String region, String token) {
        }

        public void onEvent3(String cohorts, String tag, String action) {
        }

        public void onPair(String uri, String params) {
            add("pair " + uri + " " + params);
        }

        public void onTick(long interval) {
            add("tick " + interval);
        }

        public void onTimeout() {
            add("timeout");
        }

        /**
         * The JSON overload is recorded as "timer" and the Payload overload as "result", so the
         * two result paths can be told apart.
         */
        public void onResult(JSONObject extra) {
            add("timer " + extra);
        }

        public void onResult(Payload result) {
            add("result " + result.value);
        }

        public void onError(String msg, Throwable throwable) {
            add("error " + msg);
        }
    }
}
