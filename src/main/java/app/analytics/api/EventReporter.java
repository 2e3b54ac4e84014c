package app.analytics.api;

import m.o0_2;
import m.q0_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every callback but onEvent3 and onPair takes checkPending first. Only onFullEvent declares
 * JSONException.
 */
public interface EventReporter {

    void onAlive(boolean checkPending, @q0_2 JSONObject alivePayload);

    void onEvent(boolean checkPending, @o0_2 JSONObject event);

    void onFullEvent(boolean checkPending, @q0_2 String paramsJson, @o0_2 String cohorts, @o0_2 String tag, @o0_2 String baseUrl, @o0_2 String region, @o0_2 String token) throws JSONException;

    void onEvent3(@o0_2 String cohorts, @o0_2 String tag, @o0_2 String action);

    void onPair(@o0_2 String uri, @o0_2 String params);
}
