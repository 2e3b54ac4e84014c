/*
 * Declares the whole public contract of an analytics client. Setup goes through initialize
 * (Context only) or through initWithConfig and initWithActivity, which both take an AppLogConfig.
 * Events go in through the track, send and onEventV3 methods, alongside header and identity
 * setters and getters that expose collaborators such as NetClient, ReportQueue, EventSink and
 * DataCache. Listener and callback types come with matching add and remove methods. flush and
 * syncNow are marked @WorkerThread, and handleDeepLink declares checked reflection and JSON
 * exceptions.
 */
package app.analytics.api;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bytedance.applog.oneid.IDBindCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import m.d_2;

import org.json.JSONException;
import org.json.JSONObject;

import cache.DataCache;

import net.NetClient;

import response.ResponseListener;

import report.ReportQueue;

import event.EventRecorder;
import event.EventSink;

import core.EventTracker;
import core.NetConfig;
import core.UriHandler;
import core.UserProfile;

public interface AnalyticsApi {

    void start();

    void initialize(@NonNull Context context);

    @NonNull String getVersion();

    void registerPlugins(Class<?>... pluginClasses);

    void registerClasses(Class<?>... classes);

    /**
     * Takes a non-null AppLogConfig; initWithActivity takes the same pair plus an Activity.
     */
    void initWithConfig(@NonNull Context context, @NonNull AppLogConfig config);

    /**
     * Registers both listener kinds in one call, and removeListeners takes the same pair back.
     * addV3Listener and removeV3Listener handle an EventV3Listener on its own.
     */
    void addListeners(EventV3Listener eventListener, PageListener pageListener);

    @NonNull String getTrackerId();

    boolean isInitialized();

    void onAppStart(@NonNull Context context);

    void onResume(@NonNull Context context);

    boolean isStarted();

    @Nullable AppLogConfig getConfig();

    void setTimer(int intervalMillis, TimerCallback timerCallback);

    void setSessionId(@NonNull String sessionId);

    void setViewTag(View view, String tag);

    Map<String, String> getHeaders();

    @NonNull String getUserUniqueId();

    @Nullable ConfigHolder getEventStore();

    void setCustomHeaders(HashMap<String, Object> headers);

    @Nullable UserProfile getUserProfileData();

    boolean hasPlugin(Class<?> pluginType);

    void setLocalProp(String key, Object value);

    void sendPayload(JSONObject payload, ResponseListener listener);

    @NonNull String getSdkToken();

    @NonNull String getSessionKey();

    void setEncryptType(EncryptType encryptType);

    @NonNull String getMetaInfo();

    void setAlias(@Nullable String alias);

    @Nullable String getAlias();

    boolean isTrackingEnabled();

    void setOption(@NonNull String optionName, @NonNull String optionValue);

    void setTags(List<String> tags, boolean append);

    void setHeaderPair(@Nullable String headerName, @Nullable String headerValue);

    void setSessionTag(@NonNull String tag);

    void setDeviceToken(@NonNull String deviceToken);

    void setSendEnabled(boolean enabled);

    void requestConfig(Context context, Map<String, String> params, boolean enabled, Mode mode);

    @NonNull String getInstallId();

    EventRecorder getEventRecorder(@NonNull String configName);

    void saveState();

    void setTrackingActive(boolean active);

    String getSdkName();

    void trackRaw(JSONObject json);

    void trackView(View view);

    void pauseTracking();

    boolean isOnline();

    void removeListeners(EventV3Listener eventListener, PageListener pageListener);

    void clearData();

    void sendWithCallback(JSONObject payload, ResponseListener callback);

    void setSessionCookie(@NonNull String sessionCookie);

    void untrackView(View view);

    /**
     * The value comes before the key, the reverse of setLocalProp(key, value). When the value is a
     * String, swapped arguments still compile, so check call sites.
     */
    void putValue(Object value, String key);

    /**
     * Overload with an extra int duration; the two-argument form leaves it out. data may be null,
     * screen may not.
     */
    void trackBundle(@NonNull String screen, @Nullable Bundle data, int duration);

    void trackBundle(@NonNull String screen, @Nullable Bundle data);

    void setExtraHeaders(Map<String, String> headers);

    void bindTag(@NonNull View view, @NonNull String tag);

    @NonNull String getSessionToken();

    @Nullable NetConfig getNetConfig();

    boolean isRunning();

    void setAttribute(Object value);

    void sendJson(JSONObject payload);

    String resolveId(Context context, String paramName, boolean requestConfig, Mode mode);

    void setSecretEnabled(boolean enabled, String secret);

    @Nullable JSONObject getConfigJson();

    void setQueueSize(int size);

    void trackViewData(View view, JSONObject data);

    void setJsonCallback(JsonCallback callback);

    void setApiHost(@NonNull String apiHost);

    void setPrefix(@NonNull String prefix);

    /**
     * Generic lookup returning a nullable T, with defaultValue of the same type; getValueOf adds
     * an explicit Class<T> argument.
     */
    @Nullable <T> T getCachedValue(String key, T defaultValue);

    void setHiddenParams(String[] paramNames);

    void setUserProfile(@NonNull UserProfile profile);

    /**
     * Deprecated getter, paired with the deprecated setLegacyMode.
     */
    @Deprecated
    boolean isLegacyMode();

    /**
     * Declares IllegalAccessException, InstantiationException, NoSuchMethodException,
     * InvocationTargetException and JSONException. All are checked, so every caller must catch or
     * rethrow each one.
     */
    void handleDeepLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException;

    @NonNull String getAppId();

    Context getContext();

    DataCache getDataCache();

    void bindIdentity(Map<String, String> identity, IDBindCallback callback);

    void setLogTag(String tag);

    @d_2
    void registerCallback(@Nullable ResultCallback callback);

    @Nullable EncryptType getEncryptTypeValue();

    /**
     * Same signature as onEventV3: a non-null event name and nullable JSON params.
     */
    void trackEvent(@NonNull String eventName, @Nullable JSONObject params);

    boolean isSendEnabled();

    void onEventV3(@NonNull String eventName, @Nullable JSONObject params);

    String getSdkId();

    void setVersion(String version);

    void setAccount(Account account);

    void requestPermission(@NonNull Activity activity, int requestCode);

    EventSink getReporter();

    int getQueueCount();

    void addSessionListener(SessionListener listener);

    void trackActivity(Activity activity);

    void trackDialog(Dialog dialog, String name);

    void trackCustom(String eventName, JSONObject params);

    void trackObject(Object target, JSONObject params);

    void removeCallback(@Nullable ResultCallback callback);

    void setTimeout(long timeoutMillis);

    void trackJson(JSONObject json);

    boolean isViewTracked(View view);

    JSONObject getViewData(View view);

    @Deprecated
    void setLegacyMode(boolean legacyMode);

    JsonCallback getEventCallback();

    @NonNull JSONObject getDeviceInfo();

    void removeSessionListener(SessionListener listener);

    void setChannelName(String channelName);

    void stopTracking();

    void setHeaderJson(JSONObject headerJson);

    void trackViewWithData(View view, JSONObject data);

    void setUniqueId(String uniqueId);

    boolean isReady();

    @Deprecated
    String getAid();

    @WorkerThread
    void flush();

    /**
     * Same name and params shape as trackEvent, plus an int delay.
     */
    void trackDelayed(@NonNull String eventName, @Nullable JSONObject params, int delayMillis);

    @NonNull String getDid();

    /**
     * Returns the same ReportQueue type that setReportQueue accepts.
     */
    ReportQueue getNetEngine();

    @NonNull NetClient getNetClient();

    @NonNull String getSdkVersion();

    /**
     * Removal counterpart of addEventCallback for EventReporter instances.
     */
    void removeEventCallback(EventReporter callback);

    void trackSession(JSONObject sessionData);

    void setHeaderProvider(HeaderProvider provider);

    void trackPage(Activity activity, JSONObject pageData);

    boolean isUploading();

    void setDebugEnabled(boolean enabled);

    void addEventCallback(EventReporter callback);

    void removeV3Listener(EventV3Listener listener);

    EventTracker getEventTracker();

    void setUserTag(String userTag);

    void addV3Listener(EventV3Listener listener);

    void trackClick(@NonNull View view, @NonNull String pageName);

    void setUriHandler(UriHandler handler);

    /**
     * Takes a boxed Long rather than a long, so null is a legal argument at the type level.
     */
    void setUserIdLong(Long userId);

    void setReportQueue(ReportQueue transport);

    /**
     * Type counterpart of getReporter; both use EventSink.
     */
    void setReporter(EventSink reporter);

    void setConfigJson(JSONObject configJson);

    void setEventStore(ConfigHolder eventStore);

    @WorkerThread
    void syncNow();

    /**
     * Coordinates are floats, not doubles, so each keeps only about seven significant decimal
     * digits.
     */
    void trackLocation(float latitude, float longitude, String provider);

    void initWithActivity(@NonNull Context context, @NonNull AppLogConfig config, Activity activity);

    <T> T getValueOf(String key, T defaultValue, Class<T> type);
}
