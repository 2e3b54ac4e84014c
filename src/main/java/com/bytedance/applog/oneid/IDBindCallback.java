/*
 * Callback that is handed the parsed JSON answer after a successful identity bind.
 */
package com.bytedance.applog.oneid;

import org.json.JSONObject;

/**
 * Receives the collector's answer to AnalyticsApi.bindIdentity.
 */
public interface IDBindCallback {

    void onBind(JSONObject result);
}
