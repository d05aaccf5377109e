/*
 * Builds a JSON object through the put overloads and, separately, a JSON array through append and
 * appendWriter. toJsonString serialises only the object, so the array reaches the output only
 * after it is added to an object with put(key, getArray()).
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWriter {
    private JSONObject jsonObject;
    private JSONArray array;

    public JsonWriter() {
        this.jsonObject = new JSONObject();
        this.array = new JSONArray();
    }

    public JSONArray getArray() {
        return this.array;
    }

    public JSONObject getObject() {
        return this.jsonObject;
    }

    public String toJsonString() {
        return this.jsonObject.toString();
    }

    @Override
    public String toString() {
        return "CLJsonWriter{m_JsonObject=" + this.jsonObject + ", m_JsonArray=" + this.array + '}';
    }

    public void put(String key, String value) {
        try {
            // A null string is stored as "", which keeps the key present; passing null to
            // JSONObject.put would remove the key instead.
            if (value == null) {
                value = "";
            }

            this.jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void put(String key, boolean value) {
        try {
            this.jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void put(String key, int value) {
        try {
            this.jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void put(String key, long value) {
        try {
            this.jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void put(String key, JSONObject value) {
        try {
            this.jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void put(String key, JSONArray value) {
        try {
            this.jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void append(long value) {
        this.array.put(value);
    }

    public void appendWriter(JsonWriter writer) {
        // Adds the other writer's object itself, so later puts on that writer also show up in this
        // array.
        this.array.put(writer.getObject());
    }
}
