/*
 * Turns JSON text into one of three things: a map of three string fields, a single model object
 * filled by reflection, or a list of such objects. bindModelList parses an array and passes each
 * element's text to bindModel. bindModel creates an instance through the no-argument constructor
 * and hands every key, with its value as a string, to ModelReflector.setProperty. Parse and
 * instantiation failures are logged and give null instead of being thrown.
 */
package com.nornetia.gameplus.json;

import com.nornetia.gameplus.log.LogDebugger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectMapper {
	public static Map bindDataToMap(String data) {
		Map dataMap = null;
		try {
			JSONObject dataJSONObject = new JSONObject(data);
			// The map is assigned before the lookups, so a missing key that makes getString throw
			// returns a partly filled map; only a parse failure on the text itself returns null.
			dataMap = new HashMap();
			dataMap.put("code", dataJSONObject.getString("code"));
			dataMap.put("message", dataJSONObject.getString("message"));
			dataMap.put("data", dataJSONObject.getString("data"));

		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}

		return dataMap;
	}

	public static Object bindModel(String data, Class<?> model) {
		try {
			JSONObject dataJSONObject = new JSONObject(data);
			try {
				Object modelObject = model.newInstance();

				Iterator iterator = dataJSONObject.keys();
				while (iterator.hasNext()) {
					String property = iterator.next().toString();
					// Every value is passed as text: a number 5 arrives as "5", and a nested
					// object or array arrives as its JSON text.
					String value = dataJSONObject.get(property).toString();
					ModelReflector.setProperty(modelObject, property, value);
				}
				return modelObject;
			} catch (IllegalAccessException e) {
				LogDebugger.exception(e.getMessage());
			} catch (InstantiationException e) {
				LogDebugger.exception(e.getMessage());
			}
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}

		return null;
	}

	public static List bindModelList(String data, Class<?> model) {
		// Stays null only when the text is not a JSON array; an empty array gives an empty list.
		List modelList = null;
		try {
			JSONArray dataJSONArray = new JSONArray(data);
			modelList = new ArrayList();
			for (int i = 0; i < dataJSONArray.length(); i++) {
				Object modelObject = bindModel(dataJSONArray.get(i).toString(),
						model);
				// Elements that fail to bind are skipped, so [{"a":1}, 3] yields a list of one
				// object.
				if(modelObject != null)
					modelList.add(modelObject);
			}
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}

		return modelList;
	}
}
