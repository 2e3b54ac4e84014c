package app.analytics.api;

import m.o0_2;

import org.json.JSONObject;

/**
 * Deprecated, yet still the type used by setJsonCallback and getEventCallback.
 */
@Deprecated
public interface JsonCallback {

    void onAppLogEvent(@o0_2 JSONObject json);
}
