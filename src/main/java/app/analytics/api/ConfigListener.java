/*
 * Two callbacks, one receiving a nullable text message, one a nullable JSON config.
 */
package app.analytics.api;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface ConfigListener {

    void onConfigMessage(@Nullable String message);

    void onConfigUpdate(@Nullable JSONObject config);
}
