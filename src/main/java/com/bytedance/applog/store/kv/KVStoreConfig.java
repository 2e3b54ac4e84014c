/*
 * Configuration type that exposes one shared default instance, DEFAULT_CONFIG.
 */
package com.bytedance.applog.store.kv;

public class KVStoreConfig {

    public static final KVStoreConfig DEFAULT_CONFIG = new KVStoreConfig();
}
