package app.analytics.api;

/**
 * The caller's event store: AnalyticsApi.setEventStore keeps it and getEventStore hands it back.
 */
public interface ConfigHolder {
}
