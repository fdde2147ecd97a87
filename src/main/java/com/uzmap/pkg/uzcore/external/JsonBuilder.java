/*
 * Wraps a JSONObject so callers can add entries without handling JSONException.
 */
package com.uzmap.pkg.uzcore.external;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    private final JSONObject json = new JSONObject();

    public void put(String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException ignored) {
            // Only a null name or a non-finite number is refused; the entry is left out.
        }
    }

    public JSONObject toJson() {
        // Returns the same object on every call, so entries put in later also show up in it.
        return json;
    }
}
