package com.nornetia.gameplus.util;

import com.nornetia.gameplus.json.ObjectMapper;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds the server's replies to maps and models through ObjectMapper.
 */
public class JsonUtils {

	/**
	 * The envelope's code, message and data as Strings, and its title when it has one; null when
	 * the text is not such an envelope.
	 */
	public static Map bindDataToModel(String json) {
		Map map = ObjectMapper.bindDataToMap(json);
		String title = getValue(json, "title");
		if (map != null && title != null) {
			map.put("title", title);
		}
		return map;
	}

	/**
	 * A JSON object (as text) bound to a new model; null when it can't be bound.
	 */
	public static Object bindData(Object data, Class<?> model) {
		if (data == null) {
			return null;
		}
		return ObjectMapper.bindModel(data.toString(), model);
	}

	/**
	 * A JSON array (as text) bound to an ArrayList of models; null when it isn't an array.
	 */
	public static List bindDataList(Object data, Class<?> model) {
		if (data == null) {
			return null;
		}
		return ObjectMapper.bindModelList(data.toString(), model);
	}

	/**
	 * The value under key in a JSON object, or null when it is absent.
	 */
	public static String getValue(String json, String key) {
		try {
			JSONObject object = new JSONObject(json);
			return object.has(key) ? object.getString(key) : null;
		} catch (JSONException e) {
			return null;
		}
	}
}
