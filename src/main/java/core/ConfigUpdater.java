/*
 * Keeps a concurrent map from each config to the instance registered for it, so a later update can
 * change that instance's queue size. Fast send sets the size to 1; otherwise the config's batch
 * size is used.
 */
package core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.analytics.api.AnalyticsApi;
import app.analytics.api.AppLogConfig;

/**
 * Hands a changed config on to the instance that runs with it (registered by initWithConfig).
 */
public class ConfigUpdater {

    private static final Map<AppLogConfig, AnalyticsApi> INSTANCES = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap rejects null keys and values, so a null config or instance throws here.
     */
    static void register(AppLogConfig config, AnalyticsApi instance) {
        INSTANCES.put(config, instance);
    }

    public static void update(AppLogConfig config) {
        AnalyticsApi instance = INSTANCES.get(config);
        // A config that was never registered is ignored.
        if (instance != null) {
            instance.setQueueSize(config.isFastSend() ? 1 : config.getBatchSize());
        }
    }
}
