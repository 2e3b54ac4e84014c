package app.analytics.api;

import m.q0_2;

import org.json.JSONObject;

/**
 * Two kinds of update: a plain string message or a full JSON config.
 */
public interface ConfigListener {

    void onConfigMessage(@q0_2 String message);

    void onConfigUpdate(@q0_2 JSONObject config);
}
