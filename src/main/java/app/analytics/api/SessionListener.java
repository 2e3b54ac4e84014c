/*
 * Session callbacks keyed by a numeric id and a non-null token; resume and batch-start also carry
 * optional JSON, while pause carries none.
 */
package app.analytics.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface SessionListener {

    void onSessionResume(long sessionId, @NonNull String sessionToken, @Nullable JSONObject data);

    void onSessionPause(long sessionId, @NonNull String sessionToken);

    void onSessionBatchStart(long sessionId, @NonNull String sessionToken, @Nullable JSONObject batchParams);
}
