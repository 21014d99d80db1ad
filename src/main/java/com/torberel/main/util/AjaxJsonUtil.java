/*
 * Parses JSON text into org.json arrays or objects; malformed input prints a stack trace and
 * yields null instead of throwing.
 */
package com.torberel.main.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AjaxJsonUtil {
	public static JSONArray analysisJSON(String json){
		JSONArray rets = null;
		try {
			rets = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Callers must null-check, since rets stays null when parsing fails.
		return rets;
	}

	public static JSONObject analysisJSONObject(String json){
		JSONObject rets = null;
		try {
			rets = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rets;
	}
}
