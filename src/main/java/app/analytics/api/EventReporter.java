/*
 * Five report hooks. onAlive, onEvent and onFullEvent take a leading checkPending flag, and only
 * onFullEvent declares the checked JSONException, so its callers must catch or propagate it.
 */
package app.analytics.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public interface EventReporter {

    void onAlive(boolean checkPending, @Nullable JSONObject alivePayload);

    void onEvent(boolean checkPending, @NonNull JSONObject event);

    void onFullEvent(boolean checkPending, @Nullable String paramsJson, @NonNull String cohorts, @NonNull String tag, @NonNull String baseUrl, @NonNull String region, @NonNull String token) throws JSONException;

    void onEvent3(@NonNull String cohorts, @NonNull String tag, @NonNull String action);

    void onPair(@NonNull String uri, @NonNull String params);
}
