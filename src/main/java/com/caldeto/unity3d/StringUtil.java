package com.caldeto.unity3d;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {

	/**
	 * Each field of the object, its value as text.
	 */
	public static Map<String, String> jsonToMap(JSONObject json) {
		Map<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Nested objects and arrays come back as their JSON text. A HashMap keeps no key
			// order.
			map.put(key, json.optString(key));
		}
		return map;
	}

	/**
	 * The JSON every callback to Unity carries, e.g. {"type":"login","code":1,"msg":"..."}.
	 */
	public static String getCallBackJson(String type, int code, String msg) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", type);
			json.put("code", code);
			// A null msg removes the key in org.json, so the field is left out.
			json.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
