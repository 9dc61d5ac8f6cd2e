/*
 * Unwraps a JSON reply that carries a status field and a results object.
 */
package com.belsatix.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Name:JsonParse.java
 * @说明: 解析jsondatas
 */
public class JsonParse {

	/**
	 * @param res
	 *            字符串
	 * @return 返回status=="success"则不为空，不是则为空
	 */
	public static JSONObject getData(String res) {
		// Returns the "results" object only when "status" is "success"; invalid JSON or a missing
		// key is caught and also gives null.
		JSONObject object;
		JSONObject JsonResult = null;
		try {
			object = new JSONObject(res);
			if (object.getString("status").equals("success")) {
				JsonResult = object.getJSONObject("results");
			} else {
				JsonResult = null;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return JsonResult;
	}
}
