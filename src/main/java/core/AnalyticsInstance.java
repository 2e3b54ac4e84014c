/*
 * Implements the whole analytics API. Tracking calls funnel into onEventV3, which filters and
 * hides parameters, stamps the session and user ids, notifies EventTracker and adds the event to
 * the ReportQueue. Once start has run and the queue holds queueSize events, the worker thread
 * flushes: upload drains the queue into one batch headed by getDeviceInfo and hands it to the
 * EventSink, whose default sends it through post. post layers headers from several sources in a
 * fixed order. DataCache holds the device ids and local values loaded from SharedPreferences. Most
 * methods read config, so initWithConfig must run before them.
 */
package core;

import android.Manifest;
import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.bytedance.applog.oneid.IDBindCallback;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.api.AnalyticsApi;
import app.analytics.api.AppLogConfig;
import app.analytics.api.ConfigHolder;
import app.analytics.api.DeviceIds;
import app.analytics.api.EncryptType;
import app.analytics.api.EventReporter;
import app.analytics.api.EventV3Listener;
import app.analytics.api.HeaderProvider;
import app.analytics.api.JsonCallback;
import app.analytics.api.Mode;
import app.analytics.api.PageInfo;
import app.analytics.api.PageListener;
import app.analytics.api.ResultCallback;
import app.analytics.api.SessionListener;
import app.analytics.api.TimerCallback;

import cache.DataCache;
import event.EventRecorder;
import event.EventSink;
import net.NetClient;
import report.ReportQueue;
import response.ResponseListener;

/**
 * The runtime behind AnalyticsApi. flush and syncNow send on the caller's thread; automatic sends,
 * the timer and trackDelayed run on the one worker thread that the instance owns.
 */
public class AnalyticsInstance implements AnalyticsApi {

    private Context context;
    private AppLogConfig config;
    /**
     * Host, prefix and timeout used by post. initWithConfig seeds the host and timeout from the
     * config, and the setters change them later.
     */
    private final NetConfig netConfig = new NetConfig();
    private final NetClient netClient = new NetClient();
    private final DataCache dataCache = new DataCache();
    private ReportQueue queue = new ReportQueue();
    private final EventTracker eventTracker = new EventTracker();
    private final List<PageListener> pageListeners = new CopyOnWriteArrayList<>();
    private final List<SessionListener> sessionListeners = new CopyOnWriteArrayList<>();
    private final List<ResultCallback> resultCallbacks = new CopyOnWriteArrayList<>();
    private final List<Class<?>> plugins = new CopyOnWriteArrayList<>();
    /**
     * Guarded by the synchronized getEventRecorder, since a HashMap alone is not thread-safe.
     */
    private final Map<String, EventRecorder> eventRecorders = new HashMap<>();
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Weak keys let a view's tag, data and tracked mark vanish once the view is garbage-collected,
     * even without untrackView.
     */
    private final Map<View, String> viewTags = new WeakHashMap<>();
    private final Map<View, JSONObject> viewData = new WeakHashMap<>();
    private final Set<View> trackedViews = Collections.newSetFromMap(new WeakHashMap<>());
    private final List<String> tags = new ArrayList<>();
    private final JSONObject options = new JSONObject();
    /**
     * One daemon thread runs start's flush, threshold flushes, delayed events and timer ticks one
     * at a time. As a daemon, it does not hold the JVM open.
     */
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "analytics-worker");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * The single repeating task from setTimer. A new setTimer call replaces it, and stopTracking
     * cancels it.
     */
    private ScheduledFuture<?> timer;
    /**
     * Default sink: posts the batch to the /event path and parses the reply as a JSON object.
     * setReporter replaces it.
     */
    private EventSink reporter = batch -> new JSONObject(post("/event", batch, null));

    private volatile boolean started;
    /**
     * Starts true, so events are recorded even before start; they wait in the queue until start or
     * a manual flush sends them.
     */
    private volatile boolean trackingActive = true;
    private volatile boolean sendEnabled = true;
    private volatile boolean uploading;
    /**
     * Flush threshold. Left at 0, every event queued after start schedules a flush. With
     * setQueueSize(20), the 20th queued event schedules one, and so does each later event until a
     * flush drains the queue.
     */
    private volatile int queueSize;
    private boolean legacyMode;
    private boolean secretEnabled;
    private String secret;
    private String logTag = "Analytics";
    private String sessionCookie;
    private long sessionNumber;
    /**
     * A fresh random id per instance, replaced by onAppStart and setSessionId and stamped on every
     * event as session_id.
     */
    private String sessionToken = UUID.randomUUID().toString();
    private JSONObject currentPage;
    private JSONObject configJson;
    private String version;
    private String uniqueId;
    private String alias;
    private String sessionTag;
    private String userTag;
    private String deviceToken;
    private Object attribute;
    /**
     * Names stripped from every event's params in onEventV3; the list is empty by default.
     */
    private List<String> hiddenParams = Collections.emptyList();
    private HeaderProvider headerProvider;
    private UriHandler uriHandler;
    private ConfigHolder eventStore;
    private EncryptType encryptType;
    private UserProfile userProfile;

    // Start and status

    @Override
    public void initWithConfig(Context context, AppLogConfig config) {
        this.config = config;
        netConfig.apiHost = config.apiHost;
        netConfig.timeoutMillis = config.timeoutMillis;
        uniqueId = config.userId;
        version = config.appVersionName;
        encryptType = config.encryptType;
        ConfigUpdater.register(config, this);
        ConfigUpdater.update(config);
        // initialize must come before load, because preferences() needs both the context and the
        // config for the file name.
        initialize(context);
        dataCache.load(preferences());
        // A missing device or install id gets a random UUID. It lives only in memory until
        // saveState writes the cache, so without saveState each run generates new ids.
        for (String id : new String[] {"device_id", "install_id"}) {
            if (dataCache.get(id) == null) {
                dataCache.put(id, UUID.randomUUID().toString());
            }
        }
    }

    @Override
    public void initWithActivity(Context context, AppLogConfig config, Activity activity) {
        initWithConfig(context, config);
        // Runs after initWithConfig because trackPage reaches onEventV3, which reads config. The
        // activity becomes the first page that page listeners see.
        trackActivity(activity);
    }

    @Override
    public void initialize(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed here is
        // not held.
        this.context = context.getApplicationContext();
    }

    @Override
    public void start() {
        started = true;
        // The flush goes to the worker, so start returns at once, and events queued before start
        // are sent by that flush.
        worker.execute(this::flush);
    }

    @Override
    public boolean isInitialized() {
        return context != null && config != null;
    }

    @Override
    public boolean isStarted() {
        return started;
    }

    @Override
    public boolean isRunning() {
        // Needs both start and active tracking. pauseTracking and stopTracking make it false, and
        // onResume makes it true again.
        return started && trackingActive;
    }

    @Override
    public boolean isReady() {
        return isInitialized() && started;
    }

    // Tracking

    @Override
    public void onEventV3(String eventName, JSONObject params) {
        // Checked at call time: while tracking is off, the event is dropped rather than kept for
        // later.
        if (!trackingActive) {
            return;
        }
        List<String> names = new ArrayList<>();
        if (params != null) {
            params.keys().forEachRemaining(names::add);
        }
        // The filter sees every parameter name, hidden ones included, and a rejection drops the
        // whole event.
        if (config.paramFilter != null && !config.paramFilter.isValid(names.toArray(new String[0]))) {
            return;
        }
        // Copies only the visible parameters and leaves the caller's object unchanged. With
        // hiddenParams [token], params {a:1, token:x} become {a:1}.
        JSONObject kept = new JSONObject();
        for (String name : names) {
            if (!hiddenParams.contains(name)) {
                put(kept, name, params.opt(name));
            }
        }
        // Null values, such as an unset uniqueId, are left out, since org.json's put removes a key
        // when given null.
        JSONObject event = put(new JSONObject(), "event", eventName, "params", kept, "session_id", sessionToken,
                "user_unique_id", uniqueId, "local_time_ms", System.currentTimeMillis());
        if (config.debugMode) {
            Log.d(logTag, event.toString());
        }
        // The last argument tells whether events were already waiting; it is computed before
        // enqueue adds this one.
        eventTracker.track(eventName, kept, event, queue.size() > 0);
        enqueue(event);
    }

    private void enqueue(JSONObject event) {
        queue.add(event);
        // Automatic sending needs start, sending enabled and the threshold reached. Otherwise the
        // event waits for a manual flush or a timer tick.
        if (started && sendEnabled && queue.size() >= queueSize) {
            worker.execute(this::flush);
        }
    }

    @Override
    public void trackEvent(String eventName, JSONObject params) {
        onEventV3(eventName, params);
    }

    @Override
    public void trackCustom(String eventName, JSONObject params) {
        onEventV3(eventName, params);
    }

    @Override
    public void trackJson(JSONObject json) {
        // A missing params object reaches onEventV3 as null and counts as no parameters.
        onEventV3(json.optString("event"), json.optJSONObject("params"));
    }

    @Override
    public void trackRaw(JSONObject json) {
        // Skips onEventV3 entirely: no tracking check, filter, hidden params, session stamp or
        // listeners. The JSON is queued as given.
        enqueue(json);
    }

    @Override
    public void trackBundle(String screen, Bundle data, int duration) {
        // duration is put after the bundle keys, so it overwrites a bundle entry of the same name.
        onEventV3(screen, put(bundleParams(data), "duration", duration));
    }

    @Override
    public void trackBundle(String screen, Bundle data) {
        onEventV3(screen, bundleParams(data));
    }

    private JSONObject bundleParams(Bundle data) {
        JSONObject params = new JSONObject();
        if (data != null) {
            for (String key : data.keySet()) {
                // Each key goes through its own put call, so a value JSON rejects is reported and
                // skipped while the remaining keys are still copied.
                put(params, key, data.get(key));
            }
        }
        return params;
    }

    @Override
    public void trackDelayed(String eventName, JSONObject params, int delayMillis) {
        // Runs on the worker after the delay, so trackingActive and the session id are read then,
        // not at call time.
        worker.schedule(() -> onEventV3(eventName, params), delayMillis, TimeUnit.MILLISECONDS);
    }

    @Override
    public void trackSession(JSONObject sessionData) {
        onEventV3("session", sessionData);
    }

    @Override
    public void trackLocation(float latitude, float longitude, String provider) {
        onEventV3("location", put(new JSONObject(), "latitude", latitude, "longitude", longitude, "provider", provider));
    }

    @Override
    public void trackObject(Object target, JSONObject params) {
        // The event name is the runtime class's simple name, which is empty for an anonymous
        // class.
        onEventV3(target.getClass().getSimpleName(), params);
    }

    @Override
    public void trackDialog(Dialog dialog, String name) {
        onEventV3("dialog", put(new JSONObject(), "name", name, "class", dialog.getClass().getName()));
    }

    @Override
    public void setTrackingActive(boolean active) {
        trackingActive = active;
    }

    @Override
    public boolean isTrackingEnabled() {
        return trackingActive;
    }

    @Override
    public void setHiddenParams(String[] paramNames) {
        // Arrays.asList wraps the caller's array, so later edits to that array change what is
        // hidden.
        hiddenParams = Arrays.asList(paramNames);
    }

    @Override
    public void setLogTag(String tag) {
        logTag = tag;
    }

    @Override
    public void setDebugEnabled(boolean enabled) {
        // Goes through the config, which onEventV3 reads to decide whether to log each event under
        // logTag.
        config.setDebugMode(enabled);
    }

    @Override
    public void addListeners(EventV3Listener eventListener, PageListener pageListener) {
        eventTracker.v3Listeners.add(eventListener);
        pageListeners.add(pageListener);
    }

    @Override
    public void removeListeners(EventV3Listener eventListener, PageListener pageListener) {
        eventTracker.v3Listeners.remove(eventListener);
        pageListeners.remove(pageListener);
    }

    @Override
    public void addV3Listener(EventV3Listener listener) {
        eventTracker.v3Listeners.add(listener);
    }

    @Override
    public void removeV3Listener(EventV3Listener listener) {
        eventTracker.v3Listeners.remove(listener);
    }

    @Override
    public void addEventCallback(EventReporter callback) {
        eventTracker.reporters.add(callback);
    }

    @Override
    public void removeEventCallback(EventReporter callback) {
        eventTracker.reporters.remove(callback);
    }

    @Override
    public void setJsonCallback(JsonCallback callback) {
        eventTracker.jsonCallback = callback;
    }

    @Override
    public JsonCallback getEventCallback() {
        return eventTracker.jsonCallback;
    }

    // Pages

    @Override
    public void trackPage(Activity activity, JSONObject pageData) {
        JSONObject page;
        // A PageInfo activity supplies its own path, title and JSON; any other activity is named
        // by its class name and window title.
        if (activity instanceof PageInfo) {
            PageInfo info = (PageInfo) activity;
            page = putAll(put(new JSONObject(), "page", info.path(), "title", info.title()), info.getJson());
        } else {
            page = put(new JSONObject(), "page", activity.getClass().getName(), "title", String.valueOf(activity.getTitle()));
        }
        // pageData is merged last, so its keys override those set above.
        putAll(page, pageData);
        for (PageListener listener : pageListeners) {
            // Each listener gets the end of the previous page just before the start of the new
            // one; the first page has no end call.
            if (currentPage != null) {
                listener.onPageEnd(currentPage);
            }
            listener.onPageStart(page);
        }
        // Set only after the listeners run, so onPageEnd above still receives the old page.
        // onResume later passes this value on.
        currentPage = page;
        onEventV3("page", page);
    }

    @Override
    public void trackActivity(Activity activity) {
        trackPage(activity, null);
    }

    // Sessions

    @Override
    public void onAppStart(Context context) {
        // Each app start begins a new session. The counter behind getSessionKey rises and the
        // token changes before the launch event, so launch carries the new session_id.
        sessionNumber++;
        sessionToken = UUID.randomUUID().toString();
        onEventV3("launch", null);
    }

    @Override
    public void onResume(Context context) {
        // Turns tracking back on even after stopTracking, then reports the current page, which is
        // null before any trackPage.
        trackingActive = true;
        for (SessionListener listener : sessionListeners) {
            listener.onSessionResume(sessionNumber, sessionToken, currentPage);
        }
        for (PageListener listener : pageListeners) {
            listener.onActivePage(currentPage);
        }
    }

    @Override
    public void pauseTracking() {
        trackingActive = false;
        for (SessionListener listener : sessionListeners) {
            listener.onSessionPause(sessionNumber, sessionToken);
        }
    }

    @Override
    public void stopTracking() {
        // Unlike pauseTracking, this notifies no session listeners. cancel(false) lets a tick that
        // is already running finish.
        trackingActive = false;
        if (timer != null) {
            timer.cancel(false);
        }
    }

    @Override
    public void setSessionId(String sessionId) {
        sessionToken = sessionId;
    }

    @Override
    public String getSessionToken() {
        return sessionToken;
    }

    @Override
    public String getSessionKey() {
        return String.valueOf(sessionNumber);
    }

    @Override
    public void setSessionCookie(String sessionCookie) {
        this.sessionCookie = sessionCookie;
    }

    @Override
    public void addSessionListener(SessionListener listener) {
        sessionListeners.add(listener);
    }

    @Override
    public void removeSessionListener(SessionListener listener) {
        sessionListeners.remove(listener);
    }

    // Views

    @Override
    public void setViewTag(View view, String tag) {
        viewTags.put(view, tag);
    }

    @Override
    public void bindTag(View view, String tag) {
        setViewTag(view, tag);
    }

    private JSONObject viewParams(View view) {
        String tag = viewTags.get(view);
        // A tag from setViewTag names the view, falling back to its class's simple name; data from
        // trackViewData is merged over that.
        return putAll(put(new JSONObject(), "view", tag != null ? tag : view.getClass().getSimpleName()), viewData.get(view));
    }

    @Override
    public void trackView(View view) {
        // Set.add returns false for a view already tracked, so only the first call per view
        // records an event until untrackView removes it.
        if (trackedViews.add(view)) {
            onEventV3("view", viewParams(view));
        }
    }

    @Override
    public void untrackView(View view) {
        trackedViews.remove(view);
    }

    @Override
    public boolean isViewTracked(View view) {
        return trackedViews.contains(view);
    }

    @Override
    public void trackViewData(View view, JSONObject data) {
        viewData.put(view, data);
    }

    @Override
    public JSONObject getViewData(View view) {
        return viewData.get(view);
    }

    @Override
    public void trackViewWithData(View view, JSONObject data) {
        // The data is stored first so the event built by trackView includes it. A view already
        // tracked gets the data but no new event.
        trackViewData(view, data);
        trackView(view);
    }

    @Override
    public void trackClick(View view, String pageName) {
        // page is put last, so it replaces any page key coming from the view data.
        onEventV3("click", put(viewParams(view), "page", pageName));
    }

    // Sending

    @Override
    public void flush() {
        try {
            upload();
        } catch (IOException | JSONException e) {
            // upload has handed the failure to the ErrorCallback and queued the events again
        }
    }

    @Override
    public void syncNow() {
        // Same as flush: it sends on the caller's thread and swallows failures.
        flush();
    }

    /**
     * Sends the queued events as one batch and returns the answer, or null when nothing was sent.
     */
    private JSONObject upload() throws IOException, JSONException {
        // Returns before draining, so when sending is disabled or the queue is empty nothing is
        // sent and the answer is null.
        if (!sendEnabled || queue.size() == 0) {
            return null;
        }
        // Drained up front, so events queued during the send go into the next batch.
        List<JSONObject> events = queue.drain();
        uploading = true;
        try {
            for (SessionListener listener : sessionListeners) {
                listener.onSessionBatchStart(sessionNumber, sessionToken, put(new JSONObject(), "count", events.size()));
            }
            // The batch is one JSON object: the device info under header and the drained events
            // under events.
            JSONObject answer = reporter.report(put(new JSONObject(), "header", getDeviceInfo(), "events", new JSONArray(events)));
            for (ResultCallback callback : resultCallbacks) {
                callback.onResult(new ResultCallback.Payload(answer.toString()));
            }
            return answer;
        } catch (IOException | JSONException e) {
            // On failure the drained events are queued again so a later flush retries them. The
            // error is then reported and rethrown to the caller.
            for (JSONObject event : events) {
                queue.add(event);
            }
            fail("upload failed", e);
            throw e;
        } finally {
            // Cleared in every outcome, so isUploading does not stay true after a failure.
            uploading = false;
        }
    }

    @Override
    public boolean isUploading() {
        return uploading;
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        sendEnabled = enabled;
    }

    @Override
    public boolean isSendEnabled() {
        return sendEnabled;
    }

    @Override
    public void setQueueSize(int size) {
        queueSize = size;
    }

    @Override
    public int getQueueCount() {
        return queue.size();
    }

    @Override
    public void setReportQueue(ReportQueue transport) {
        // Replaces the queue; events still held by the previous queue stay there and are not sent.
        queue = transport;
    }

    @Override
    public ReportQueue getNetEngine() {
        return queue;
    }

    @Override
    public void setReporter(EventSink reporter) {
        this.reporter = reporter;
    }

    @Override
    public EventSink getReporter() {
        return reporter;
    }

    @Override
    public void registerCallback(ResultCallback callback) {
        resultCallbacks.add(callback);
    }

    @Override
    public void removeCallback(ResultCallback callback) {
        resultCallbacks.remove(callback);
    }

    @Override
    public NetClient getNetClient() {
        // A client set in the config takes precedence over the instance's own.
        return config.netClient != null ? config.netClient : netClient;
    }

    @Override
    public NetConfig getNetConfig() {
        return netConfig;
    }

    @Override
    public void setApiHost(String apiHost) {
        netConfig.apiHost = apiHost;
    }

    @Override
    public void setPrefix(String prefix) {
        netConfig.prefix = prefix;
    }

    @Override
    public void setTimeout(long timeoutMillis) {
        netConfig.timeoutMillis = timeoutMillis;
    }

    // Headers and requests

    @Override
    public void setCustomHeaders(HashMap<String, Object> headers) {
        for (Map.Entry<String, Object> header : headers.entrySet()) {
            // Values pass through String.valueOf, so a null value becomes the text "null".
            this.headers.put(header.getKey(), String.valueOf(header.getValue()));
        }
    }

    @Override
    public void setExtraHeaders(Map<String, String> headers) {
        this.headers.putAll(headers);
    }

    @Override
    public void setHeaderPair(String headerName, String headerValue) {
        headers.put(headerName, headerValue);
    }

    @Override
    public void setHeaderJson(JSONObject headerJson) {
        for (Iterator<String> names = headerJson.keys(); names.hasNext(); ) {
            String name = names.next();
            // optString turns non-string values into text, so {"n":1} sets header n to "1".
            headers.put(name, headerJson.optString(name));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        // Returns the live map, so changes made to it reach the next request.
        return headers;
    }

    @Override
    public void setSecretEnabled(boolean enabled, String secret) {
        secretEnabled = enabled;
        this.secret = secret;
    }

    @Override
    public void setHeaderProvider(HeaderProvider provider) {
        headerProvider = provider;
    }

    /**
     * Posts the body to apiHost + prefix + path with every request header, and the mode's headers
     * when a mode is given.
     */
    private String post(String path, JSONObject body, Mode mode) throws IOException {
        // Headers are layered, with later sources winning on shared names: instance headers,
        // config headers, the callback's map fetched anew per request, the Cookie, the X-Secret,
        // then the mode's headers.
        Map<String, String> all = new HashMap<>(headers);
        if (config.headers != null) {
            all.putAll(config.headers);
        }
        Map<String, String> dynamic = config.headerCallback != null ? config.headerCallback.getValue() : null;
        if (dynamic != null) {
            all.putAll(dynamic);
        }
        if (sessionCookie != null) {
            all.put("Cookie", sessionCookie);
        }
        if (secretEnabled) {
            all.put("X-Secret", secret);
        }
        Map<String, String> modeHeaders = mode != null && headerProvider != null ? headerProvider.getHeader(mode) : null;
        if (modeHeaders != null) {
            all.putAll(modeHeaders);
        }
        // The URL joins apiHost, prefix and path with no separator added, so the prefix must
        // supply its own slashes. The long timeout is narrowed to int.
        return getNetClient().post(netConfig.apiHost + netConfig.prefix + path, body.toString(), all, (int) netConfig.timeoutMillis);
    }

    private void fail(String message, Throwable throwable) {
        // Failures go only to config.errorCallback; when none is set, they are dropped silently.
        if (config.errorCallback != null) {
            config.errorCallback.onError(message, throwable);
        }
    }

    @Override
    public void sendPayload(JSONObject payload, ResponseListener listener) {
        try {
            // Blocks the calling thread for the request and bypasses the queue, the tracking
            // switch and sendEnabled.
            JSONObject answer = new JSONObject(post("/event", payload, null));
            if (listener != null) {
                listener.onResponse(answer);
            }
        } catch (IOException | JSONException e) {
            fail("sending the payload failed", e);
        }
    }

    @Override
    public void sendWithCallback(JSONObject payload, ResponseListener callback) {
        sendPayload(payload, callback);
    }

    @Override
    public void sendJson(JSONObject payload) {
        sendPayload(payload, null);
    }

    @Override
    public void requestConfig(Context context, Map<String, String> params, boolean enabled, Mode mode) {
        if (!enabled) {
            return;
        }
        try {
            configJson = new JSONObject(post("/config", new JSONObject(params), mode));
        } catch (IOException | JSONException e) {
            // configJson keeps its previous value, so resolveId can still answer from an earlier
            // reply.
            fail("requesting the config failed", e);
        }
    }

    @Override
    public String resolveId(Context context, String paramName, boolean requestConfig, Mode mode) {
        // With requestConfig false nothing is fetched, and the id comes from the last stored
        // config. A missing name gives null.
        requestConfig(context, new HashMap<>(), requestConfig, mode);
        return configJson == null ? null : configJson.optString(paramName, null);
    }

    @Override
    public JSONObject getConfigJson() {
        return configJson;
    }

    @Override
    public void setConfigJson(JSONObject configJson) {
        this.configJson = configJson;
    }

    @Override
    public void bindIdentity(Map<String, String> identity, IDBindCallback callback) {
        try {
            // The callback runs only on success; a failure reaches only the ErrorCallback.
            callback.onBind(new JSONObject(post("/bind", new JSONObject(identity), null)));
        } catch (IOException | JSONException e) {
            fail("binding the identity failed", e);
        }
    }

    // Timer

    @Override
    public void setTimer(int intervalMillis, TimerCallback timerCallback) {
        // Only one timer runs: a new call cancels the previous one without interrupting a tick in
        // progress.
        if (timer != null) {
            timer.cancel(false);
        }
        // The first tick comes one interval after the call, then one every intervalMillis. Because
        // a single thread runs them, a late tick delays the next rather than overlapping it.
        timer = worker.scheduleAtFixedRate(() -> {
            timerCallback.onTick(intervalMillis);
            for (EventReporter reporter : eventTracker.reporters) {
                // Each EventReporter hears whether events are waiting, along with freshly built
                // device info.
                reporter.onAlive(queue.size() > 0, getDeviceInfo());
            }
            try {
                // onResult receives null on ticks where nothing was sent.
                timerCallback.onResult(upload());
            } catch (SocketTimeoutException e) {
                timerCallback.onTimeout();
            } catch (IOException | JSONException e) {
                // upload has handed the failure to the ErrorCallback
            }
        }, intervalMillis, intervalMillis, TimeUnit.MILLISECONDS);
    }

    // Device info and ids

    @Override
    public JSONObject getDeviceInfo() {
        DeviceIds ids = config.identityProvider;
        // Keys with null values, such as an unset alias or the ids of a missing identity provider,
        // are left out of the JSON.
        JSONObject info = put(new JSONObject(), "app_id", config.appId, "channel", config.channel,
                "app_version", version, "sdk_version", config.sdkVersion, "device_id", getDid(),
                "install_id", getInstallId(), "user_unique_id", uniqueId, "alias", alias,
                "account", config.account != null ? config.account.name : null,
                "oaid", ids != null ? ids.getOaid() : null, "udid", ids != null ? ids.getUdid() : null,
                "device_token", deviceToken, "session_tag", sessionTag, "user_tag", userTag,
                "tags", new JSONArray(tags), "attribute", attribute, "os", "Android",
                "os_version", Build.VERSION.RELEASE, "device_model", Build.MODEL);
        // options are merged last, so setOption("channel", "beta") replaces the config channel in
        // every batch header.
        return putAll(info, options);
    }

    @Override
    public String getMetaInfo() {
        return getDeviceInfo().toString();
    }

    @Override
    public String getDid() {
        // A device id override from the config wins over the generated, cached id.
        return config.isDeviceIdSet() ? config.getDeviceIdOverride() : (String) dataCache.get("device_id");
    }

    @Override
    public String getInstallId() {
        // Null before initWithConfig and after clearData, since only initWithConfig generates it.
        return (String) dataCache.get("install_id");
    }

    @Override
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public void setUserIdLong(Long userId) {
        // A null id clears the user unique id.
        uniqueId = userId != null ? userId.toString() : null;
    }

    @Override
    public String getUserUniqueId() {
        return uniqueId;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void setChannelName(String channelName) {
        config.setChannel(channelName);
    }

    @Override
    public void setAccount(Account account) {
        config.setAccount(account);
    }

    @Override
    public void setAlias(String alias) {
        this.alias = alias;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    @Override
    public void setOption(String optionName, String optionValue) {
        put(options, optionName, optionValue);
    }

    @Override
    public void setTags(List<String> tags, boolean append) {
        // Without append the list is replaced; with it, duplicates are kept. The tags appear in
        // every device info.
        if (!append) {
            this.tags.clear();
        }
        this.tags.addAll(tags);
    }

    @Override
    public void setSessionTag(String tag) {
        sessionTag = tag;
    }

    @Override
    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    @Override
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @Override
    public void setAttribute(Object value) {
        attribute = value;
    }

    @Override
    public String getAid() {
        return config.aid;
    }

    @Override
    public String getAppId() {
        return config.appId;
    }

    @Override
    public String getSdkVersion() {
        return config.sdkVersion;
    }

    @Override
    public String getTrackerId() {
        return config.instanceKey;
    }

    @Override
    public String getSdkName() {
        // The package name of AnalyticsApi, here app.analytics.api; getSdkId adds a slash and the
        // SDK version to it.
        return AnalyticsApi.class.getPackage().getName();
    }

    @Override
    public String getSdkId() {
        return getSdkName() + "/" + getSdkVersion();
    }

    @Override
    public String getSdkToken() {
        return config.tokenProvider != null ? config.tokenProvider.getAuth() : null;
    }

    // Local data

    private SharedPreferences preferences() {
        // The file name comes from config.getDbName, so initWithConfig must run first.
        return context.getSharedPreferences(config.getDbName(), Context.MODE_PRIVATE);
    }

    @Override
    public void setLocalProp(String key, Object value) {
        dataCache.put(key, value);
    }

    @Override
    public void putValue(Object value, String key) {
        setLocalProp(key, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getCachedValue(String key, T defaultValue) {
        Object value = dataCache.get(key);
        // The cast is unchecked: a stored value of another type passes through here and throws
        // ClassCastException where the caller uses it as T.
        return value != null ? (T) value : defaultValue;
    }

    @Override
    public <T> T getValueOf(String key, T defaultValue, Class<T> type) {
        Object value = dataCache.get(key);
        // Returns the default for a missing key or a type mismatch, such as a stored Integer
        // requested as Long.
        return type.isInstance(value) ? type.cast(value) : defaultValue;
    }

    @Override
    public void saveState() {
        // Until this runs, setLocalProp values and generated ids exist only in memory.
        dataCache.save(preferences());
    }

    @Override
    public void clearData() {
        // Wipes memory, the queued events and the stored file. The device and install ids are not
        // regenerated until initWithConfig runs again.
        dataCache.clear();
        queue.clear();
        preferences().edit().clear().commit();
    }

    // Deep links and plugins

    @Override
    public void handleDeepLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException {
        JSONObject params = new JSONObject();
        // For a repeated query name, only its first value is kept.
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        UriHandler handler = uriHandler;
        // A handler set by setUriHandler wins. Otherwise the first registered plugin class
        // implementing UriHandler is created through its no-arg constructor, as a new instance on
        // each call.
        for (Class<?> plugin : plugins) {
            if (handler == null && UriHandler.class.isAssignableFrom(plugin)) {
                handler = (UriHandler) plugin.getDeclaredConstructor().newInstance();
            }
        }
        if (handler != null) {
            handler.handle(uri, params);
        }
        // Reporters hear of every deep link, whether or not a handler ran.
        for (EventReporter reporter : eventTracker.reporters) {
            reporter.onPair(uri.toString(), params.toString());
        }
    }

    @Override
    public void setUriHandler(UriHandler handler) {
        uriHandler = handler;
    }

    @Override
    public void registerPlugins(Class<?>... pluginClasses) {
        // Duplicates are kept, and registration order decides which UriHandler plugin
        // handleDeepLink picks.
        plugins.addAll(Arrays.asList(pluginClasses));
    }

    @Override
    public void registerClasses(Class<?>... classes) {
        registerPlugins(classes);
    }

    @Override
    public boolean hasPlugin(Class<?> pluginType) {
        for (Class<?> plugin : plugins) {
            // Matches subclasses too, so asking for a base type finds any registered class that
            // extends it.
            if (pluginType.isAssignableFrom(plugin)) {
                return true;
            }
        }
        return false;
    }

    // Stored and handed back

    @Override
    public void setEventStore(ConfigHolder eventStore) {
        this.eventStore = eventStore;
    }

    @Override
    public ConfigHolder getEventStore() {
        return eventStore;
    }

    @Override
    public void setEncryptType(EncryptType encryptType) {
        this.encryptType = encryptType;
    }

    @Override
    public EncryptType getEncryptTypeValue() {
        return encryptType;
    }

    @Override
    public void setLegacyMode(boolean legacyMode) {
        this.legacyMode = legacyMode;
    }

    @Override
    public boolean isLegacyMode() {
        return legacyMode;
    }

    @Override
    public void setUserProfile(UserProfile profile) {
        userProfile = profile;
    }

    @Override
    public UserProfile getUserProfileData() {
        return userProfile;
    }

    @Override
    public synchronized EventRecorder getEventRecorder(String configName) {
        // One recorder per name: the first request creates it from the name, and later requests
        // get the same object.
        return eventRecorders.computeIfAbsent(configName, EventRecorder::new);
    }

    @Override
    public DataCache getDataCache() {
        return dataCache;
    }

    @Override
    public EventTracker getEventTracker() {
        return eventTracker;
    }

    @Override
    public AppLogConfig getConfig() {
        return config;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public boolean isOnline() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as offline.
        return network != null && network.isConnected();
    }

    @Override
    public void requestPermission(Activity activity, int requestCode) {
        activity.requestPermissions(new String[] {Manifest.permission.READ_PHONE_STATE}, requestCode);
    }

    // JSON helpers

    /**
     * Puts name/value pairs into target; a value that JSON can't hold goes to the ErrorCallback.
     */
    private JSONObject put(JSONObject target, Object... pairs) {
        try {
            // pairs alternate name and value, so put(o, "a", 1, "b", 2) sets both a and b.
            for (int i = 0; i < pairs.length; i += 2) {
                target.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            fail("a value JSON can't hold", e);
        }
        return target;
    }

    private JSONObject putAll(JSONObject target, JSONObject source) {
        if (source != null) {
            for (Iterator<String> names = source.keys(); names.hasNext(); ) {
                String name = names.next();
                // Goes through put, so each copied key overwrites the target's and any rejection
                // is reported.
                put(target, name, source.opt(name));
            }
        }
        return target;
    }
}
