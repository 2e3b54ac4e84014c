/*
 * Callback for deep links; the instance test's LinkHandler records each call.
 */
package core;

import android.net.Uri;

import org.json.JSONObject;

/**
 * Handles a deep link: the Uri and its query's pairs.
 */
public interface UriHandler {

    void handle(Uri uri, JSONObject params);
}
