/*
 * Builds canned JSON response strings with org.json, with no network or input involved. Each
 * method fills a top-level object, nests a "data" object holding a "list" array of two worker
 * records, and returns the compact text from toString(). Callers parse the string as they would a
 * server reply, so the key names and value types here are what parsing code will meet: numbers for
 * the worker fields, and strings for most top-level fields.
 */
package com.wx.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FakeJson {

	/**
	 * The top-level paging fields are stored as strings, not numbers, so "totalcount" comes out as
	 * "2". The two workers differ only in distance (1130 versus 1330).
	 */
	public static String getFakeJson_getWorkerList() throws JSONException{
		JSONObject rst = new JSONObject();
		rst.put("draw", "1");
		rst.put("totalcount", "2");
		rst.put("returnCode", "200");
		rst.put("recoredFiltered", "2");
		rst.put("datacount", "2");
		JSONObject worker1 = new JSONObject();
		worker1.put("id", 33);
		worker1.put("uname", "demo_user");
		worker1.put("mobile", "134");
		worker1.put("company", "IBM");
		worker1.put("address", "");
		// Android's JSONObject.put with a null value removes the key, so "lastActionTime" is left
		// out of the output rather than written as null.
		worker1.put("lastActionTime", null);
		worker1.put("rmid", 1);
		worker1.put("serviceYear", 3);
		worker1.put("score", 2);
		worker1.put("cases", 4);
		worker1.put("goodAt", "基座保养");
		worker1.put("photoId", 4);
		worker1.put("distance", 1130);		
		JSONObject worker2 = new JSONObject();
		worker2.put("id", 33);
		worker2.put("uname", "demo_user");
		worker2.put("mobile", "134");
		worker2.put("company", "IBM");
		worker2.put("address", "");
		worker2.put("lastActionTime", null);
		worker2.put("rmid", 1);
		worker2.put("serviceYear", 3);
		worker2.put("score", 2);
		worker2.put("cases", 4);
		worker2.put("goodAt", "基座保养");
		worker2.put("photoId", 4);
		worker2.put("distance", 1330);
		JSONObject rstdata = new JSONObject();
		JSONArray arr = new JSONArray();
		arr.put(worker1);
		arr.put(worker2);
		// putOpt stores only when both the name and the value are non-null; arr is always non-null
		// here, so it acts like put.
		rstdata.putOpt("list", arr);
		rst.put("data", rstdata);
		
		return rst.toString();
	}

	public static String getFakeJson_getOrderList() throws JSONException{
		JSONObject rst = new JSONObject();
		rst.put("id", "4");
		rst.put("userId", "1");
		// As with the workers, each put of null drops its key, so repairManUid,
		// selectedRepairManUids, amount, payMethod and score never appear in the returned text.
		rst.put("repairManUid", null);
		rst.put("selectedRepairManUids", null);
		rst.put("servicePart", "塔吊");
		rst.put("condition", "情况很复杂");
		rst.put("applyTime", "1415089799000");
		rst.put("status", "INIT");
		rst.put("amount", null);
		rst.put("payMethod", null);
		rst.put("score", null);
		rst.put("type", "broadcast");
		rst.put("latitude", "39.123398");
		rst.put("longitude", "116.352249");

		JSONObject worker1 = new JSONObject();
		worker1.put("id", 33);
		worker1.put("uname", "demo_user");
		worker1.put("mobile", "134");
		worker1.put("company", "IBM");
		worker1.put("address", "");
		worker1.put("lastActionTime", null);
		worker1.put("rmid", 1);
		worker1.put("serviceYear", 3);
		worker1.put("score", 2);
		worker1.put("cases", 4);
		worker1.put("goodAt", "基座保养");
		worker1.put("photoId", 4);
		worker1.put("distance", 1130);		
		JSONObject worker2 = new JSONObject();
		worker2.put("id", 33);
		worker2.put("uname", "demo_user");
		worker2.put("mobile", "134");
		worker2.put("company", "IBM");
		worker2.put("address", "");
		worker2.put("lastActionTime", null);
		worker2.put("rmid", 1);
		worker2.put("serviceYear", 3);
		worker2.put("score", 2);
		worker2.put("cases", 4);
		worker2.put("goodAt", "基座保养");
		worker2.put("photoId", 4);
		worker2.put("distance", 1330);
		JSONObject rstdata = new JSONObject();
		JSONArray arr = new JSONArray();
		arr.put(worker1);
		arr.put(worker2);
		rstdata.putOpt("list", arr);
		rst.put("data", rstdata);
		
		return rst.toString();
	}
	
}
