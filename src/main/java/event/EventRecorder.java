/*
 * Immutable holder of a single name, set once in the constructor.
 */
package event;

/**
 * One per name: AnalyticsApi.getEventRecorder keeps them.
 */
public class EventRecorder {

    public final String name;

    public EventRecorder(String name) {
        this.name = name;
    }
}
