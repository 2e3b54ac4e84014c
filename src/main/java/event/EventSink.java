/*
 * Single blocking call that may fail with an I/O error or a JSON parse error.
 */
package event;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a batch {"header", "events"} to the server and returns its answer.
 */
public interface EventSink {

    JSONObject report(JSONObject batch) throws IOException, JSONException;
}
