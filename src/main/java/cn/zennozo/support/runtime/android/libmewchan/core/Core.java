package cn.zennozo.support.runtime.android.libmewchan.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class Core {

	private Core() {
	}

	/**
	 * Returns the JSON text of maps, lists, strings, numbers, booleans and null.
	 */
	public static String toJSON(Object value) {
		Object wrapped = JSONObject.wrap(value);
		if (wrapped instanceof String)
			return JSONObject.quote((String) wrapped);
		return String.valueOf(wrapped);
	}

	/**
	 * Returns the maps, lists and plain values of a JSON text.
	 *
	 * @throws IllegalArgumentException if <code>json</code> is no JSON text.
	 */
	public static Object fromJSON(String json) {
		try {
			return fromJSONValue(new JSONTokener(json).nextValue());
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static Object fromJSONValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				map.put(key, fromJSONValue(object.get(key)));
			}
			return map;
		} else if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
				list.add(fromJSONValue(array.get(i)));
			return list;
		}
		return value == JSONObject.NULL ? null : value;
	}

}
