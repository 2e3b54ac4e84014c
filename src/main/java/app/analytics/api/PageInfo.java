/*
 * Read-only view of a page: JSON plus path and title strings.
 */
package app.analytics.api;

import org.json.JSONObject;

public interface PageInfo {

    JSONObject getJson();

    String path();

    String title();
}
