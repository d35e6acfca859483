package com.dravetro.app.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json2HashMapUtils {

	/**
	 * Puts every member of json into map: nested objects become HashMap<String, Object>, arrays
	 * ArrayList (objects in them HashMaps too), other values stay as they are.
	 */
	public static void JsonToHashMap(JSONObject json, HashMap<String, Object> map) throws JSONException {
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(json.get(key)));
		}
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JsonToHashMap((JSONObject) value, map);
			return map;
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		return value;
	}
}
