package app.analytics.api;

import m.o0_2;
import m.q0_2;

import org.json.JSONObject;

/**
 * Each callback receives the numeric session id and its token. Attach through addSessionListener.
 */
public interface SessionListener {

    void onSessionResume(long sessionId, @o0_2 String sessionToken, @q0_2 JSONObject data);

    void onSessionPause(long sessionId, @o0_2 String sessionToken);

    void onSessionBatchStart(long sessionId, @o0_2 String sessionToken, @q0_2 JSONObject batchParams);
}
