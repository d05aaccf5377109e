/*
 * Wraps an optional JSONObject or JSONArray and reads values without throwing: missing keys, JSON
 * nulls, wrong types and an absent wrapped value all yield a default. Navigation methods return a
 * new reader, which is empty on failure, so a chain such as getObject then getString ends in a
 * default rather than an exception. The object getters only see a wrapped object, which parse,
 * setObject or getObject provide, while getArray produces a reader holding only an array.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonReader {
    private JSONObject jsonObject;
    private JSONArray jsonArray;
    private String json;

    public JsonReader() {
        this.jsonObject = null;
        this.jsonArray = null;
        this.json = "";
    }

    public boolean setObject(JSONObject jo) {
        try {
            this.jsonObject = jo;
            // For a null argument, toString throws and is caught after jsonObject is already null,
            // so the call returns false.
            this.json = jo.toString();
        } catch (Exception e) {
            ;
        }

        return this.jsonObject != null;
    }

    public JsonReader getObject(String key) {
        try {
            JsonReader jsonParser = new JsonReader();
            // If no object is held, or the key is missing or not an object, the exception is
            // caught and an empty reader is returned.
            jsonParser.setObject(this.jsonObject.getJSONObject(key));
            return jsonParser;
        } catch (Exception e) {
            return new JsonReader();
        }
    }

    public String getString(String key) {
        try {
            // JSONObject.getString converts non-string values, so a number 5 is read as "5". A
            // JSON null or an absent key gives "".
            return this.jsonObject != null && !this.jsonObject.isNull(key) ? this.jsonObject.getString(key) : "";
        } catch (Exception e) {
            return "";
        }
    }

    public int getInt(String key) {
        try {
            // -1 is both the default and a valid stored value, so a real -1 cannot be told apart
            // from a missing key. A numeric string such as "12" is converted to 12.
            return this.jsonObject != null && !this.jsonObject.isNull(key) ? this.jsonObject.getInt(key) : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean getBoolean(String key) {
        return this.getBoolean(key, false);
    }

    public long getLong(String key) {
        try {
            return this.jsonObject != null && !this.jsonObject.isNull(key) ? this.jsonObject.getLong(key) : -1L;
        } catch (Exception e) {
            return -1L;
        }
    }

    public boolean isNull(String key) {
        // Unlike the getters, this needs a wrapped object; with none it throws a
        // NullPointerException.
        return this.jsonObject.isNull(key);
    }

    public boolean parse(String strJson) {
        try {
            // On failure jsonObject keeps whatever it held before and the raw text goes to json.
            // The result therefore reports whether any object is held after the attempt.
            this.jsonObject = new JSONObject(strJson);
        } catch (Exception e) {
            this.json = strJson;
        }

        return this.jsonObject != null;
    }

    @Override
    public String toString() {
        return "CLJsonParser{m_JsonObject=" + this.jsonObject + ", m_JsonArray=" + this.jsonArray + ", m_strJson='" + this.json + '\'' + '}';
    }

    public boolean getBoolean(String key, boolean defValue) {
        try {
            // Also returns defValue when the value is not a boolean; org.json accepts the strings
            // true and false as booleans.
            return this.jsonObject != null && !this.jsonObject.isNull(key) ? this.jsonObject.getBoolean(key) : defValue;
        } catch (Exception e) {
            return defValue;
        }
    }

    public int objectLength() {
        return this.jsonObject == null ? 0 : this.jsonObject.length();
    }

    public JsonReader getArray(String key) {
        try {
            JsonReader jsonParser = new JsonReader();
            // The new reader holds only the array, so its object getters return defaults; read it
            // with getArrayObject, getArrayLong and arrayLength.
            jsonParser.setArray(this.jsonObject.getJSONArray(key));
            return jsonParser;
        } catch (Exception e) {
            return new JsonReader();
        }
    }

    public long getArrayLong(int index) {
        try {
            // isNull also reports an out-of-range index as null, so such an index returns -1 just
            // as a JSON null does.
            return this.jsonArray != null && !this.jsonArray.isNull(index) ? this.jsonArray.getLong(index) : -1L;
        } catch (Exception e) {
            ;
        }

        return -1L;
    }

    private void setArray(JSONArray ja) {
        this.jsonArray = ja;
    }

    public JsonReader getArrayObject(int index) {
        try {
            JsonReader jsonParser = new JsonReader();
            // An index out of range or an element that is not an object gives an empty reader.
            jsonParser.setObject(this.jsonArray.getJSONObject(index));
            return jsonParser;
        } catch (Exception e) {
            return new JsonReader();
        }
    }

    public int arrayLength() {
        // Returns 0 when no array is held, so a loop bounded by arrayLength simply skips a missing
        // array.
        return this.jsonArray == null ? 0 : this.jsonArray.length();
    }
}
