package app.analytics.api;

import m.o0_2;
import m.q0_2;

import org.json.JSONObject;

/**
 * Two shapes of event: onEventV3 takes JSON params, while onEvent takes separate fields.
 */
public interface EventV3Listener {

    void onEventV3(@o0_2 String event, @q0_2 JSONObject params);

    void onEvent(@o0_2 String event, @o0_2 String category, String action, long value, long extraValue, String extraTag);
}
