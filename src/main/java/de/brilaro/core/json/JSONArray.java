package de.brilaro.core.json;

/**
 * A JSON array, kept in an org.json array; see {@link JSONObject}.
 */
public class JSONArray {
    final org.json.JSONArray mArray;

    public JSONArray() {
        mArray = new org.json.JSONArray();
    }

    public JSONArray(String json) {
        try {
            mArray = new org.json.JSONArray(json);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    JSONArray(org.json.JSONArray array) {
        mArray = array;
    }

    public int length() {
        return mArray.length();
    }

    /**
     * Appends the value.
     */
    public JSONArray put(Object value) {
        mArray.put(JSONObject.unwrap(value));
        return this;
    }

    public Object get(int index) {
        try {
            return JSONObject.wrap(mArray.get(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public String getString(int index) {
        try {
            return mArray.getString(index);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject getJSONObject(int index) {
        try {
            return new JSONObject(mArray.getJSONObject(index));
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }

    public JSONObject optJSONObject(int index) {
        org.json.JSONObject o = mArray.optJSONObject(index);
        return o == null ? null : new JSONObject(o);
    }

    @Override
    public String toString() {
        return mArray.toString();
    }

    /**
     * The array as indented JSON text.
     */
    public String toString(int indentSpaces) {
        try {
            return mArray.toString(indentSpaces);
        } catch (org.json.JSONException e) {
            throw new JSONException(e);
        }
    }
}
