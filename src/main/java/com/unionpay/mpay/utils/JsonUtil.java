package com.unionpay.mpay.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe readers: a null container, a missing key, a JSON null or an index out of range all
 * give null.
 */
public final class JsonUtil {
	public static String getString(JSONObject object, String key) {
		// isNull is true for a missing key and for JSON null. Other values come back as text, so
		// the number 5 gives "5".
		return object == null || object.isNull(key) ? null : object.optString(key);
	}

	public static String getString(JSONArray array, int index) {
		return array == null || array.isNull(index) ? null : array.optString(index);
	}

	public static JSONObject getJsonObject(JSONObject object, String key) {
		// A value that is not an object, such as a string, also gives null.
		return object == null ? null : object.optJSONObject(key);
	}

	public static JSONArray getJsonArray(JSONObject object, String key) {
		return object == null ? null : object.optJSONArray(key);
	}

	public static Object getItem(JSONArray array, int index) {
		return array == null ? null : array.opt(index);
	}

	/**
	 * Returns a new array without the element at index; the array passed in is left unchanged.
	 */
	public static JSONArray removeAt(JSONArray array, int index) {
		JSONArray result = new JSONArray();
		// Unlike the readers, a null array throws here. An index out of range returns a full copy.
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				result.put(array.opt(i));
			}
		}
		return result;
	}
}
