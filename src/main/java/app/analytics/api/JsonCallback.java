/*
 * Deprecated single-method callback that receives a non-null JSONObject.
 */
package app.analytics.api;

import androidx.annotation.NonNull;

import org.json.JSONObject;

@Deprecated
public interface JsonCallback {

    void onAppLogEvent(@NonNull JSONObject json);
}
