/*
 * Fans one tracked event out in a fixed order: v3 listeners get the name and params, then
 * reporters get the pending flag and whole event, then the optional JSON callback.
 */
package core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.analytics.api.EventReporter;
import app.analytics.api.EventV3Listener;
import app.analytics.api.JsonCallback;

/**
 * Holds the event listeners and hands each tracked event to them.
 */
public class EventTracker {

    /**
     * Copy-on-write lists let listeners be added or removed while an event is being delivered;
     * each loop sees a snapshot.
     */
    public final List<EventV3Listener> v3Listeners = new CopyOnWriteArrayList<>();
    public final List<EventReporter> reporters = new CopyOnWriteArrayList<>();
    public JsonCallback jsonCallback;

    public void track(String name, JSONObject params, JSONObject event, boolean pending) {
        for (EventV3Listener listener : v3Listeners) {
            listener.onEventV3(name, params);
        }
        for (EventReporter reporter : reporters) {
            reporter.onEvent(pending, event);
        }
        if (jsonCallback != null) {
            jsonCallback.onAppLogEvent(event);
        }
    }
}
