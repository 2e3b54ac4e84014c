/*
 * Two event hooks: one takes a name with nullable JSON params, the other a name, category, action,
 * two longs and a tag.
 */
package app.analytics.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface EventV3Listener {

    void onEventV3(@NonNull String event, @Nullable JSONObject params);

    void onEvent(@NonNull String event, @NonNull String category, String action, long value, long extraValue, String extraTag);
}
