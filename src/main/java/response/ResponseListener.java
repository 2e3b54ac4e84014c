/*
 * Declares one callback that receives a response as a JSON object.
 */
package response;

import org.json.JSONObject;

public interface ResponseListener {

    void onResponse(JSONObject response);
}
