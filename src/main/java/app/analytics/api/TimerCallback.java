/*
 * Timer callbacks: a tick with a long interval, a timeout, and a nullable JSON result.
 */
package app.analytics.api;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface TimerCallback {

    void onTick(long interval);

    void onTimeout();

    void onResult(@Nullable JSONObject extra);
}
