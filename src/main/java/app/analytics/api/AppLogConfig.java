/*
 * Holds one analytics instance's settings as public mutable fields with defaults, plus getters and
 * setters; many setters return this for chaining, while others return void. The constructor fixes
 * instanceKey and sets appId, and every other field keeps its initializer until a setter or a
 * direct field write changes it. Few methods do more than assign: getDbName derives a fallback
 * name from instanceKey, setDbName and setApiHost skip empty input, setDeviceId also raises
 * deviceIdSet, setEncryptor wraps a KeyProvider in an Encryptor, and setFastSend passes the whole
 * object to ConfigUpdater.update. Nothing validates ranges or synchronizes access.
 */
package app.analytics.api;

import android.accounts.Account;
import android.text.TextUtils;

import com.bytedance.applog.DynamicValueCallback;
import com.bytedance.applog.store.kv.KVStoreConfig;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLSocketFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import crypto.KeyProvider;

import net.NetClient;

import core.ConfigUpdater;
import core.Encryptor;
import core.PrivacyConfig;
import core.UrlHelper;

/**
 * Fields are public, so code can bypass the setters. Writing fastSend directly skips the
 * ConfigUpdater call, and writing deviceId directly leaves deviceIdSet false, so use the setters
 * for those two.
 */
public class AppLogConfig {

    /**
     * Stored in paramFilter, which starts null. isValid receives an array of keys and returns a
     * boolean; this class never calls it.
     */
    public interface ParamFilter {
        boolean isValid(@NonNull String[] keys);
    }

    /**
     * The only final field besides eventNames, with no setter. getDbName builds its fallback
     * database name from it, so the default file name follows the key.
     */
    public final String instanceKey;
    /**
     * Deprecated fields, null until setDid or setAid runs; they are separate from the deviceId
     * override further down.
     */
    @Deprecated
    public String did = null;
    @Deprecated
    public String aid = null;

    /**
     * Unlike instanceKey, appId stays writable after construction through setAppId.
     */
    public String appId;
    public String appKey;
    public String appName;
    public String channel;
    public List<String> channels;
    public SSLSocketFactory sslSocketFactory;
    public String region;
    public String appRegion;
    public String appSecret;
    public String apiHost;
    public String proxyUrl;
    public String sdkPath;
    public String sdkVersion;
    public String dbName;
    public String userAgent;
    /**
     * Starts at 2000; setTimeoutMillis stores any int, including zero or negatives, without
     * checks.
     */
    public int timeoutMillis = 2000;
    public String userId;
    public String appVersionName;
    public ParamFilter paramFilter = null;
    public Account account;
    public EncryptType encryptType;
    public DeviceIds identityProvider;
    public ErrorCallback errorCallback;
    /**
     * Both header sources start null: headerCallback holds a DynamicValueCallback, headers the
     * deprecated fixed map. This class keeps them independent and never merges them.
     */
    public DynamicValueCallback<Map<String, String>> headerCallback = null;
    public Map<String, String> headers = null;
    public String deviceId;
    public NetClient netClient;
    /**
     * setDeviceId sets this to true and nothing here resets it, so it records that an override was
     * given even when the override is null. For example, setDeviceId(null) leaves deviceId null
     * but isDeviceIdSet() true.
     */
    public boolean deviceIdSet;
    /**
     * Starts at 0; setLaunchCount takes any int, and setLaunchCountOne is a shortcut for 1.
     */
    public int launchCount = 0;
    /**
     * Like versionCode and maxRetry below, this has no initializer and reads 0 until set.
     */
    public int maxDbSize;
    public int versionCode;
    public int maxRetry;
    /**
     * Defaults to 6; setBatchSize stores any int unchecked, including 0 and negatives.
     */
    public int batchSize = 6;
    public int cacheSize = 0;
    /**
     * Assigned only by setEncryptor and setEncryptorWithName, otherwise null. getEncryptor returns
     * it as KeyProvider, which compiles only because Encryptor is a KeyProvider subtype.
     */
    public Encryptor encryptor;
    public TokenHolder tokenProvider;
    public Map<String, Object> extraParams;
    public PrivacyConfig privacy;

    /**
     * Flags with initializers start as shown. autoTrack, loginEnabled, httpsEnabled, logEnabled
     * and sendImmediately have none and so start false.
     */
    public boolean enabled = true;
    public boolean debugMode = false;
    public boolean autoTrack;
    public boolean loginEnabled;
    public boolean encryptEnabled = true;
    public boolean overseasEnabled = false;
    public boolean dataCollect = true;
    public boolean abEnabled = true;
    public boolean networkEnabled = true;
    /**
     * Read through isPageTrack, whose name drops the Flag suffix.
     */
    public boolean pageTrackFlag = true;
    public boolean crashTrack = true;
    public boolean encryptLog = false;
    public boolean batchUpload = false;
    public boolean disableWrite = false;
    public boolean imeiEnabled = false;
    /**
     * Starts false and changes only through enableTracking and disableTracking; its getter is
     * isTrackingActive.
     */
    public boolean trackingEnabled = false;
    public boolean autoResume = true;

    public boolean autoSend = true;
    public boolean rangersEnabled = false;
    public boolean abTest = false;
    public boolean eventFilter = true;
    public boolean gzipEnabled = true;
    public boolean cacheEnabled = true;
    public boolean httpsEnabled;

    public boolean coldStart = false;
    public boolean serverEncrypt = false;
    public boolean fastSend = false;
    public boolean dryRun = false;
    public boolean compressed = false;
    public boolean pluginEnabled = true;
    public boolean logEnabled;

    public boolean mtTrack = true;
    public boolean readyFlag = false;
    public boolean sessionEnabled = true;
    public boolean sessionFlag = true;
    public boolean clientEncrypt = true;
    public boolean startFlag = true;
    public boolean sendImmediately;

    /**
     * Final set with an initial capacity of 4. addEventName adds with set semantics, so duplicates
     * collapse, and getEventNames hands out this live set rather than a copy.
     */
    public final Set<String> eventNames = new HashSet<>(4);

    /**
     * Starts at KVStoreConfig.DEFAULT_CONFIG; setKvStoreConfig stores whatever it gets, including
     * null.
     */
    public KVStoreConfig kvStoreConfig = KVStoreConfig.DEFAULT_CONFIG;

    /**
     * Stores both arguments unchecked. The NonNull annotations are hints for tools, not runtime
     * checks, so a null still gets through.
     */
    public AppLogConfig(@NonNull String instanceKey, @NonNull String appId) {
        this.instanceKey = instanceKey;
        this.appId = appId;
    }

    public AppLogConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public boolean isAutoTrack() {
        return autoTrack;
    }

    public boolean isEncryptEnabled() {
        return encryptEnabled;
    }

    public boolean isDataCollect() {
        return dataCollect;
    }

    public boolean isOverseasEnabled() {
        return overseasEnabled;
    }

    public AppLogConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public String getInstanceKey() {
        return instanceKey;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getAppName() {
        return this.appName;
    }

    public String getChannel() {
        return this.channel;
    }

    @Nullable
    public List<String> getChannels() {
        return this.channels;
    }

    public SSLSocketFactory getSslSocketFactory() {
        return this.sslSocketFactory;
    }

    @Deprecated
    public String getDid() {
        return did;
    }

    @Deprecated
    public String getAid() {
        return aid;
    }

    public String getAppVersionName() {
        return this.appVersionName;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    public String getSdkPath() {
        return sdkPath;
    }

    public ParamFilter getParamFilter() {
        return paramFilter;
    }

    /**
     * Falls back when dbName is null or empty, since TextUtils.isEmpty treats both the same. The
     * fallback is UrlHelper.normalize(instanceKey) followed by a fixed suffix; any non-empty
     * dbName is returned as given.
     */
    public String getDbName() {
        if (TextUtils.isEmpty(dbName)) {
            return UrlHelper.normalize(instanceKey) + "@bd_tea_agent.db";
        } else {
            return dbName;
        }
    }

    /**
     * Ignores null and empty input, so once dbName is set, this setter cannot clear it back to the
     * derived default; only a direct field write can.
     */
    public AppLogConfig setDbName(String dbName) {
        if (!TextUtils.isEmpty(dbName)) {
            this.dbName = dbName;
        }
        return this;
    }

    @NonNull
    public AppLogConfig setAutoTrack(boolean autoTrack) {
        this.autoTrack = autoTrack;
        return this;
    }

    @NonNull
    public AppLogConfig setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
        return this;
    }

    /**
     * Chainable shortcut equal to setLaunchCount(1).
     */
    public AppLogConfig setLaunchCountOne() {
        launchCount = 1;
        return this;
    }

    public AppLogConfig setEncryptLog(boolean encryptLog) {
        this.encryptLog = encryptLog;
        return this;
    }

    public AppLogConfig setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public AppLogConfig setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    /**
     * Returns void, unlike the fluent setters, so it cannot sit in a setter chain. The same holds
     * for setAppName, setCompressed and the other void setters.
     */
    public void setAppId(@NonNull String appId) {
        this.appId = appId;
    }

    @NonNull
    public AppLogConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    public AppLogConfig setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
        return this;
    }

    @NonNull
    public AppLogConfig setAppRegion(String appRegion) {
        this.appRegion = appRegion;
        return this;
    }

    /**
     * Same empty-skip rule as setDbName: null or empty input keeps the previous apiHost.
     */
    public AppLogConfig setApiHost(String apiHost) {
        if (!TextUtils.isEmpty(apiHost)) {
            this.apiHost = apiHost;
        }
        return this;
    }

    public AppLogConfig setImeiEnabled(boolean imeiEnabled) {
        this.imeiEnabled = imeiEnabled;
        return this;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Deprecated
    public AppLogConfig setAid(String aid) {
        this.aid = aid;
        return this;
    }

    public AppLogConfig setCrashTrack(boolean crashTrack) {
        this.crashTrack = crashTrack;
        return this;
    }

    public AppLogConfig setAppKey(String appKey) {
        this.appKey = appKey;
        return this;
    }

    @NonNull
    public AppLogConfig setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public AppLogConfig setChannels(List<String> channels) {
        this.channels = channels;
        return this;
    }

    public AppLogConfig setAppSecret(String appSecret) {
        this.appSecret = appSecret;
        return this;
    }

    @Deprecated
    public AppLogConfig setDid(String did) {
        this.did = did;
        return this;
    }

    public AppLogConfig setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public void setColdStart(boolean coldStart) {
        this.coldStart = coldStart;
    }

    public void setServerEncrypt(boolean serverEncrypt) {
        this.serverEncrypt = serverEncrypt;
    }

    @NonNull
    public AppLogConfig setProxyUrl(String proxyUrl) {
        this.proxyUrl = proxyUrl;
        return this;
    }

    public AppLogConfig setSdkPath(String sdkPath) {
        this.sdkPath = sdkPath;
        return this;
    }

    public void setOverseasEnabled(boolean overseasEnabled) {
        this.overseasEnabled = overseasEnabled;
    }

    public AppLogConfig setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
        return this;
    }

    public AppLogConfig setPrivacy(PrivacyConfig privacy) {
        this.privacy = privacy;
        return this;
    }

    public PrivacyConfig getPrivacyConfig() {
        return privacy;
    }

    /**
     * Wraps the KeyProvider in a new Encryptor with the fixed name "a"; setEncryptorWithName makes
     * the same call with a name the caller chooses. Each call replaces any earlier encryptor.
     */
    public AppLogConfig setEncryptor(KeyProvider keyProvider) {
        encryptor = new Encryptor(keyProvider, "a");
        return this;
    }

    public AppLogConfig setEncryptorWithName(KeyProvider keyProvider, String name) {
        encryptor = new Encryptor(keyProvider, name);
        return this;
    }

    public void setSslSocketFactory(SSLSocketFactory sslSocketFactory) {
        this.sslSocketFactory = sslSocketFactory;
    }

    public void setHeaderCallback(DynamicValueCallback<Map<String, String>> headerCallback) {
        this.headerCallback = headerCallback;
    }

    /**
     * Adds to the final eventNames set; a repeated name leaves the set unchanged.
     */
    public void addEventName(String event) {
        eventNames.add(event);
    }

    public AppLogConfig setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }

    public AppLogConfig setParamFilter(ParamFilter paramFilter) {
        this.paramFilter = paramFilter;
        return this;
    }

    public void setEventFilter(boolean eventFilter) {
        this.eventFilter = eventFilter;
    }

    /**
     * Raises deviceIdSet before storing the id, and nothing here sets the flag back to false.
     */
    public void setDeviceId(String deviceId) {
        deviceIdSet = true;
        this.deviceId = deviceId;
    }

    public AppLogConfig setDisableWrite(boolean disableWrite) {
        this.disableWrite = disableWrite;
        return this;
    }

    public boolean isHttpsEnabled() {
        return httpsEnabled;
    }

    public void setHttpsEnabled(boolean httpsEnabled) {
        this.httpsEnabled = httpsEnabled;
    }

    public void setKvStoreConfig(KVStoreConfig kvStoreConfig) {
        this.kvStoreConfig = kvStoreConfig;
    }

    public AppLogConfig setNetClient(NetClient netClient) {
        this.netClient = netClient;
        return this;
    }

    public NetClient getNetClient() {
        return this.netClient;
    }

    /**
     * Converts the int through EncryptType.fromValue before storing it; the other overload stores
     * an EncryptType directly.
     */
    public AppLogConfig setEncryptType(int encryptType) {
        this.encryptType = EncryptType.fromValue(encryptType);
        return this;
    }

    public AppLogConfig setEncryptType(EncryptType encryptType) {
        this.encryptType = encryptType;
        return this;
    }

    public AppLogConfig setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
        return this;
    }

    public AppLogConfig setBatchUpload(boolean batchUpload) {
        this.batchUpload = batchUpload;
        return this;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public void setIdentityProvider(DeviceIds identityProvider) {
        this.identityProvider = identityProvider;
    }

    public AppLogConfig setMaxDbSize(int maxDbSize) {
        this.maxDbSize = maxDbSize;
        return this;
    }

    public void setDataCollect(boolean dataCollect) {
        this.dataCollect = dataCollect;
    }

    public void setAbTest(boolean abTest) {
        this.abTest = abTest;
    }

    public void setNetworkEnabled(boolean networkEnabled) {
        this.networkEnabled = networkEnabled;
    }

    public void setAbEnabled(boolean abEnabled) {
        this.abEnabled = abEnabled;
    }

    public void setEncryptEnabled(boolean encryptEnabled) {
        this.encryptEnabled = encryptEnabled;
    }

    public void setRangersEnabled(boolean rangersEnabled) {
        this.rangersEnabled = rangersEnabled;
    }

    public void setPageTrackFlag(boolean pageTrackFlag) {
        this.pageTrackFlag = pageTrackFlag;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setGzipEnabled(boolean gzipEnabled) {
        this.gzipEnabled = gzipEnabled;
    }

    public void setAutoSend(boolean autoSend) {
        this.autoSend = autoSend;
    }

    public boolean isFastSend() {
        return fastSend;
    }

    /**
     * The only setter here with a side effect. ConfigUpdater.update runs after the field is
     * written, so it sees the new value; swapping the two lines would hand it the old one.
     */
    public void setFastSend(boolean fastSend) {
        this.fastSend = fastSend;
        ConfigUpdater.update(this);
    }

    public void setPluginEnabled(boolean pluginEnabled) {
        this.pluginEnabled = pluginEnabled;
    }

    public void setMtTrack(boolean mtTrack) {
        this.mtTrack = mtTrack;
    }

    public boolean isMtTrack() {
        return this.mtTrack;
    }

    public boolean isDryRun() {
        return dryRun;
    }

    public void setDryRun(boolean dryRun) {
        this.dryRun = dryRun;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public AppLogConfig setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public AppLogConfig setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
        return this;
    }

    public AppLogConfig setUserAgent(String uaString) {
        this.userAgent = uaString;
        return this;
    }

    public AppLogConfig setExtraParams(Map<String, Object> params) {
        this.extraParams = params;
        return this;
    }

    public void setReadyFlag(boolean readyFlag) {
        this.readyFlag = readyFlag;
    }

    public void setSessionEnabled(boolean sessionEnabled) {
        this.sessionEnabled = sessionEnabled;
    }

    public void setSessionFlag(boolean sessionFlag) {
        this.sessionFlag = sessionFlag;
    }

    public void setClientEncrypt(boolean clientEncrypt) {
        this.clientEncrypt = clientEncrypt;
    }

    public void setStartFlag(boolean startFlag) {
        this.startFlag = startFlag;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Sets trackingEnabled to false; enableTracking is its pair, and both return this.
     */
    public AppLogConfig disableTracking() {
        trackingEnabled = false;
        return this;
    }

    public AppLogConfig enableTracking() {
        trackingEnabled = true;
        return this;
    }

    public void setSendImmediately(boolean sendImmediately) {
        this.sendImmediately = sendImmediately;
    }

    /**
     * Returns the Encryptor built by an encryptor setter, or null if neither setter ran.
     */
    public KeyProvider getEncryptor() {
        return encryptor;
    }

    public AppLogConfig setAccount(Account account) {
        this.account = account;
        return this;
    }

    @NonNull
    public AppLogConfig setTokenProvider(TokenHolder tokenProvider) {
        this.tokenProvider = tokenProvider;
        return this;
    }

    /**
     * Deprecated setter for the fixed header map; it does not touch headerCallback.
     */
    @Deprecated
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public boolean isClientEncrypt() {
        return clientEncrypt;
    }

    public Map<String, Object> getExtraParams() {
        return extraParams;
    }

    public boolean isDeviceIdSet() {
        return deviceIdSet;
    }

    /**
     * Pair with isDeviceIdSet: check that first to tell an unset id from an explicit null
     * override.
     */
    public String getDeviceIdOverride() {
        return deviceId;
    }

    public int getMaxDbSize() {
        return maxDbSize;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public boolean isSendImmediately() {
        return sendImmediately;
    }

    public boolean isAbEnabled() {
        return abEnabled;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public boolean isRangersEnabled() {
        return rangersEnabled;
    }

    public boolean isPageTrack() {
        return pageTrackFlag;
    }

    public boolean isCrashTrack() {
        return crashTrack;
    }

    public boolean isEncryptLog() {
        return encryptLog;
    }

    public boolean isImeiEnabled() {
        return imeiEnabled;
    }

    public boolean isPluginEnabled() {
        return pluginEnabled;
    }

    public boolean isAutoSend() {
        return autoSend;
    }

    public boolean isTrackingActive() {
        return trackingEnabled;
    }

    public boolean isLoginEnabled() {
        return loginEnabled;
    }

    public boolean isAbTest() {
        return abTest;
    }

    public boolean isEventFilter() {
        return eventFilter;
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public boolean isReadyFlag() {
        return readyFlag;
    }

    public boolean isSessionEnabled() {
        return sessionEnabled;
    }

    public boolean isSessionFlag() {
        return sessionFlag;
    }

    public boolean isBatchUpload() {
        return batchUpload;
    }

    public boolean isGzipEnabled() {
        return gzipEnabled;
    }

    public boolean isColdStart() {
        return coldStart;
    }

    public boolean isServerEncrypt() {
        return serverEncrypt;
    }

    public boolean isStartFlag() {
        return startFlag;
    }

    public boolean isDisableWrite() {
        return disableWrite;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isCompressed() {
        return compressed;
    }

    /**
     * Returns the live set, so adding or removing through it changes this config directly.
     */
    public Set<String> getEventNames() {
        return eventNames;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Null unless setErrorCallback ran; nothing in this class invokes the callback.
     */
    public ErrorCallback getErrorCallback() {
        return errorCallback;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public TokenHolder getTokenProvider() {
        return tokenProvider;
    }

    /**
     * Null until one of the setEncryptType overloads runs, since the field has no initializer.
     */
    public EncryptType getEncryptType() {
        return encryptType;
    }

    public int getBatchSize() {
        return batchSize;
    }

    /**
     * Never empty if set through setApiHost, but null if never set, and empty if written directly.
     */
    public String getApiHost() {
        return apiHost;
    }

    public String getProxyUrl() {
        return proxyUrl;
    }

    public String getRegion() {
        return region;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getAppRegion() {
        return appRegion;
    }

    @Deprecated
    public Map<String, String> getHeaders() {
        return headers;
    }

    public DynamicValueCallback<Map<String, String>> getHeaderCallback() {
        return headerCallback;
    }

    public DeviceIds getIdentityProvider() {
        return identityProvider;
    }

    public KVStoreConfig getKvStoreConfig() {
        return kvStoreConfig;
    }
}
