/*
 * Holds pending events in a list guarded by the instance lock; every method is synchronized.
 */
package report;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Events waiting to be sent.
 */
public class ReportQueue {

    private final List<JSONObject> events = new ArrayList<>();

    public synchronized void add(JSONObject event) {
        events.add(event);
    }

    public synchronized int size() {
        return events.size();
    }

    /**
     * Hands out every waiting event and empties the queue.
     */
    public synchronized List<JSONObject> drain() {
        // Copying and clearing happen under one lock, so an event added concurrently is either in
        // this batch or left for the next.
        List<JSONObject> drained = new ArrayList<>(events);
        events.clear();
        return drained;
    }

    public synchronized void clear() {
        events.clear();
    }
}
