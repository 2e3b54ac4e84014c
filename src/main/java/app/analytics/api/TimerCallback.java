package app.analytics.api;

import m.q0_2;

import org.json.JSONObject;

/**
 * Registered through AnalyticsApi.setTimer together with an int interval.
 */
public interface TimerCallback {

    void onTick(long interval);

    void onTimeout();

    void onResult(@q0_2 JSONObject extra);
}
