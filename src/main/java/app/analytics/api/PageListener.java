/*
 * Three page callbacks, for start, end and active page, each receiving nullable JSON data.
 */
package app.analytics.api;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface PageListener {

    void onActivePage(@Nullable JSONObject data);

    void onPageEnd(@Nullable JSONObject data);

    void onPageStart(@Nullable JSONObject data);
}
