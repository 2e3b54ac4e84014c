package app.analytics.api;

import m.q0_2;

import org.json.JSONObject;

/**
 * Three page lifecycle callbacks, each receiving an optional JSON object.
 */
public interface PageListener {

    void onActivePage(@q0_2 JSONObject data);

    void onPageEnd(@q0_2 JSONObject data);

    void onPageStart(@q0_2 JSONObject data);
}
