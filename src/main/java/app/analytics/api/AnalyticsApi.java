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

import m.d_2;
import m.n1_2;
import m.o0_2;
import m.q0_2;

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

/**
 * Entry point for the analytics runtime. Several setters and getters here pair up under different
 * names; the pairs are noted at each setter.
 */
public interface AnalyticsApi {

    void start();

    void initialize(@o0_2 Context context);

    @o0_2 String getVersion();

    void registerPlugins(Class<?>... pluginClasses);

    void registerClasses(Class<?>... classes);

    void initWithConfig(@o0_2 Context context, @o0_2 AppLogConfig config);

    /**
     * Detach with removeListeners, passing the same two instances.
     */
    void addListeners(EventV3Listener eventListener, PageListener pageListener);

    @o0_2 String getTrackerId();

    boolean isInitialized();

    void onAppStart(@o0_2 Context context);

    void onResume(@o0_2 Context context);

    boolean isStarted();

    @q0_2 AppLogConfig getConfig();

    void setTimer(int intervalMillis, TimerCallback timerCallback);

    void setSessionId(@o0_2 String sessionId);

    void setViewTag(View view, String tag);

    Map<String, String> getHeaders();

    @o0_2 String getUserUniqueId();

    @q0_2 ConfigHolder getEventStore();

    /**
     * One of four header setters, each taking a different shape: a HashMap of objects, a string
     * map (setExtraHeaders), a single pair (setHeaderPair) or a JSONObject (setHeaderJson).
     */
    void setCustomHeaders(HashMap<String, Object> headers);

    @q0_2 UserProfile getUserProfileData();

    boolean hasPlugin(Class<?> pluginType);

    void setLocalProp(String key, Object value);

    void sendPayload(JSONObject payload, ResponseListener listener);

    @o0_2 String getSdkToken();

    @o0_2 String getSessionKey();

    /**
     * The getter of the same type is getEncryptTypeValue.
     */
    void setEncryptType(EncryptType encryptType);

    @o0_2 String getMetaInfo();

    void setAlias(@q0_2 String alias);

    @q0_2 String getAlias();

    boolean isTrackingEnabled();

    void setOption(@o0_2 String optionName, @o0_2 String optionValue);

    void setTags(List<String> tags, boolean append);

    void setHeaderPair(@q0_2 String headerName, @q0_2 String headerValue);

    void setSessionTag(@o0_2 String tag);

    void setDeviceToken(@o0_2 String deviceToken);

    void setSendEnabled(boolean enabled);

    void requestConfig(Context context, Map<String, String> params, boolean enabled, Mode mode);

    @o0_2 String getInstallId();

    EventRecorder getEventRecorder(@o0_2 String configName);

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

    void setSessionCookie(@o0_2 String sessionCookie);

    void untrackView(View view);

    /**
     * Takes the value first and the key second, the reverse of setLocalProp.
     */
    void putValue(Object value, String key);

    /**
     * Overload with an int duration; the overload below omits it.
     */
    void trackBundle(@o0_2 String screen, @q0_2 Bundle data, int duration);

    void trackBundle(@o0_2 String screen, @q0_2 Bundle data);

    void setExtraHeaders(Map<String, String> headers);

    void bindTag(@o0_2 View view, @o0_2 String tag);

    @o0_2 String getSessionToken();

    @q0_2 NetConfig getNetConfig();

    boolean isRunning();

    void setAttribute(Object value);

    void sendJson(JSONObject payload);

    String resolveId(Context context, String paramName, boolean requestConfig, Mode mode);

    void setSecretEnabled(boolean enabled, String secret);

    @q0_2 JSONObject getConfigJson();

    void setQueueSize(int size);

    void trackViewData(View view, JSONObject data);

    /**
     * The getter of the same type is getEventCallback; both use the deprecated JsonCallback type.
     */
    void setJsonCallback(JsonCallback callback);

    void setApiHost(@o0_2 String apiHost);

    void setPrefix(@o0_2 String prefix);

    @q0_2 <T> T getCachedValue(String key, T defaultValue);

    void setHiddenParams(String[] paramNames);

    void setUserProfile(@o0_2 UserProfile profile);

    @Deprecated
    boolean isLegacyMode();

    /**
     * Declares four reflection exceptions and JSONException, so every caller must catch or rethrow
     * all five.
     */
    void handleDeepLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException, JSONException;

    @o0_2 String getAppId();

    Context getContext();

    DataCache getDataCache();

    void bindIdentity(Map<String, String> identity, IDBindCallback callback);

    void setLogTag(String tag);

    /**
     * Detach with removeCallback, not a method named unregister.
     */
    @d_2
    void registerCallback(@q0_2 ResultCallback callback);

    @q0_2 EncryptType getEncryptTypeValue();

    void trackEvent(@o0_2 String eventName, @q0_2 JSONObject params);

    boolean isSendEnabled();

    void onEventV3(@o0_2 String eventName, @q0_2 JSONObject params);

    String getSdkId();

    void setVersion(String version);

    void setAccount(Account account);

    void requestPermission(@o0_2 Activity activity, int requestCode);

    EventSink getReporter();

    int getQueueCount();

    /**
     * Detach with removeSessionListener.
     */
    void addSessionListener(SessionListener listener);

    void trackActivity(Activity activity);

    void trackDialog(Dialog dialog, String name);

    void trackCustom(String eventName, JSONObject params);

    void trackObject(Object target, JSONObject params);

    void removeCallback(@q0_2 ResultCallback callback);

    void setTimeout(long timeoutMillis);

    void trackJson(JSONObject json);

    boolean isViewTracked(View view);

    JSONObject getViewData(View view);

    /**
     * Deprecated, like its counterpart isLegacyMode.
     */
    @Deprecated
    void setLegacyMode(boolean legacyMode);

    JsonCallback getEventCallback();

    @o0_2 JSONObject getDeviceInfo();

    void removeSessionListener(SessionListener listener);

    void setChannelName(String channelName);

    void stopTracking();

    void setHeaderJson(JSONObject headerJson);

    void trackViewWithData(View view, JSONObject data);

    void setUniqueId(String uniqueId);

    boolean isReady();

    @Deprecated
    String getAid();

    @n1_2
    void flush();

    void trackDelayed(@o0_2 String eventName, @q0_2 JSONObject params, int delayMillis);

    @o0_2 String getDid();

    ReportQueue getNetEngine();

    @o0_2 NetClient getNetClient();

    @o0_2 String getSdkVersion();

    void removeEventCallback(EventReporter callback);

    void trackSession(JSONObject sessionData);

    void setHeaderProvider(HeaderProvider provider);

    void trackPage(Activity activity, JSONObject pageData);

    boolean isUploading();

    void setDebugEnabled(boolean enabled);

    /**
     * Detach with removeEventCallback.
     */
    void addEventCallback(EventReporter callback);

    void removeV3Listener(EventV3Listener listener);

    EventTracker getEventTracker();

    void setUserTag(String userTag);

    void addV3Listener(EventV3Listener listener);

    void trackClick(@o0_2 View view, @o0_2 String pageName);

    void setUriHandler(UriHandler handler);

    void setUserIdLong(Long userId);

    /**
     * The getter of the same ReportQueue type is getNetEngine.
     */
    void setReportQueue(ReportQueue transport);

    void setReporter(EventSink reporter);

    void setConfigJson(JSONObject configJson);

    /**
     * The getter of the same ConfigHolder type is getEventStore.
     */
    void setEventStore(ConfigHolder eventStore);

    @n1_2
    void syncNow();

    void trackLocation(float latitude, float longitude, String provider);

    /**
     * Same inputs as initWithConfig, plus an Activity.
     */
    void initWithActivity(@o0_2 Context context, @o0_2 AppLogConfig config, Activity activity);

    <T> T getValueOf(String key, T defaultValue, Class<T> type);
}
