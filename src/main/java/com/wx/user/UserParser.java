/*
 * Keeps the signed-in session, device location and cached server lists in static fields, and wraps
 * the app's server endpoints as static calls through HttpUtils. Credentials travel between the
 * static fields and the default SharedPreferences through loadString and saveString. Each list
 * fetcher sends a GET and stores the response's data array in one shared JSONArray field, which
 * callers read after a true return. Each action method builds a JSON body, posts it and reports
 * success with a boolean. Most URLs append TOKEN and UID, so loadToken or a successful login has
 * to run before them, or the query carries null or empty values.
 */
package com.wx.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.wx.utils.HttpUtils;
import com.wx.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser {
	/**
	 * Session token appended to most request URLs; it stays null until loadToken or login sets it,
	 * and an empty string marks the signed-out state that loadToken reports as false.
	 */
	public static String TOKEN = null;
	public static String UID = null;
	public static String DEVICE_ID = null;
	public static String MOBILE = null;
	public static String PASS = null;
	/**
	 * Starts as "CERTIFIED" and is only replaced inside login, in worker mode, when the profile
	 * lookup returns an object.
	 */
	public static String WORKER_STATUS = "CERTIFIED";
	
	public static JSONObject personInfoJsonObject = null;
	/**
	 * Both coordinates stay 0 until other code assigns them; they are sent unchanged in the worker
	 * search, the worker order lists, order creation and the profile update.
	 */
	public static double LATITUDE = 0;
	public static double LONTITUDE = 0;
	public static String ADDRESS = null;
	
	/**
	 * Built lazily from the first Context passed to loadString or saveString; later contexts are
	 * ignored once it exists.
	 */
	private static SharedPreferences mPreferences = null;
	/**
	 * One editor is created on first save and reused for every later saveString call.
	 */
	private static SharedPreferences.Editor mEditer = null;
	
	public static JSONObject currentWorker = null;
	public static JSONObject currentGroup = null;
	
	/**
	 * Each array is replaced only after its fetcher parses a response; when the request or parsing
	 * fails, the field keeps its previous contents, which may be null.
	 */
	public static JSONArray jsonArrayGetWorkerListArray = null;
	public static JSONArray jsonArrayGetMyOrderListArray = null;
	public static JSONArray jsonArrayGetMyGroupListArray = null;
	public static JSONArray jsonArrayGetGroupListArray = null;
	public static JSONArray jsonArrayGetCommonGroupListArray = null;
	public static JSONArray jsonArrayGetMyTopicsListArray = null;
	public static JSONArray jsonArrayGetTopicsListArray = null;
	public static JSONArray jsonArrayGetCommentsListArray = null;
	public static JSONArray jsonArrayGetMyLeaveMsgToOneListArray = null;
	public static JSONArray jsonArrayGetMyLeaveMsgToAllListArray = null;
	public static JSONArray jsonArrayGetMyAuitMsgListArray = null;
	public static JSONArray jsonArrayGetMyCollectionGroupsListArray = null;
	public static JSONArray jsonArrayGetMyCollectionTopicsListArray = null;
	public static JSONArray jsonArrayGetMyCollectionContactsListArray = null;
	public static JSONArray jsonArrayGetForAllUnGrabedListArrayForWorker = null;
	public static JSONArray jsonArrayGetForMeUnGrabedListArrayForWorker = null;
	public static JSONArray jsonArrayGetGrabedListArrayForWorker = null;
	public static JSONArray jsonArrayServicePart = null;
	/**
	 * Three-level ordered map that starts empty; nothing in this class writes to it, so its
	 * contents depend on callers elsewhere.
	 */
	public static LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String , String>>> linkedHashMapServicePart = new LinkedHashMap<String, LinkedHashMap<String, LinkedHashMap<String, String>>>();
	
	public static double getCurrentLatitude(){
		return LATITUDE;
	}
	public static double getCurrentLongitude(){
		return LONTITUDE;
	}
	
	/**
	 * Reads the five stored keys with "" as the default, so afterwards none of the fields is null.
	 * Returns true only for a non-empty token; on a first launch every key is missing, TOKEN
	 * becomes "" and the result is false.
	 */
	public static boolean loadToken(Context context){
		TOKEN = loadString(context, "token", "");
		UID = loadString(context, "userId", "");
		DEVICE_ID = loadString(context, "deviceId", "");
		MOBILE = loadString(context, "mobile", "");
		PASS = loadString(context, "pass", "");
		return !TOKEN.equals("");
	}
	
	public static void checkLoginStatus(){
	}
	
	
	/**
	 * One method handles both sign-in and sign-out. With isLogin true it posts mobile, password
	 * and deviceId to /login; with false it posts mobile, the stored TOKEN and deviceId to
	 * /logout. Only returnCode 200 counts as success. A null response, malformed JSON or a missing
	 * field ends in the JSONException handler, and the method returns false.
	 */
	public static boolean login(Context context, String mobile, String pass, String deviceId, boolean isLogin) {
		String result = null;
		boolean loginSucc = false;
		Map<String, String> parameter = new HashMap<String, String>();
		JSONObject jsonObject = null;
		parameter.put("mobile", mobile);
		if(isLogin){
			parameter.put("password", pass);
		}else{
			parameter.put("token", TOKEN);
		}
		parameter.put("deviceId", deviceId);
		
		if(isLogin){
			result = HttpUtils.sendPostMsgForLogin(parameter, "/login", HttpUtils.CONTENT_TYPE_URLENCODEDE);
		}else{
			result = HttpUtils.sendPostMsgForLogin(parameter, "/logout", HttpUtils.CONTENT_TYPE_URLENCODEDE);
		}


		if (result != null) {
			try {
				jsonObject = new JSONObject(result);

				// Reading returnCode here already throws when the key is absent, so a response
				// without it takes the failure path before the check below.
				Log.e("", "jsonObject.getInt(returnCode)" + jsonObject.getInt("returnCode"));
				if (jsonObject.getInt("returnCode") == 200) {
					if(isLogin){
						// TOKEN must be assigned before getWorkerInfoWithUID runs further down,
						// because that request appends TOKEN to its URL.
						TOKEN = jsonObject.getJSONObject("data").getString("token");
						UID = jsonObject.getJSONObject("data").getString("userId");
						DEVICE_ID = deviceId;
						MOBILE = mobile;
						PASS = pass;
						// Each saveString call commits its own key, so a successful sign-in writes
						// to preferences five times.
						saveString(context, "pass", PASS);
						saveString(context, "token", TOKEN);
						saveString(context, "userId", UID);
						saveString(context, "deviceId", DEVICE_ID);
						saveString(context, "mobile", MOBILE);
						//get WORK_STATUS
						if(!Utils.isUserMode()){
							jsonObject = getWorkerInfoWithUID(UID);
							if(jsonObject != null){
								WORKER_STATUS = HttpUtils.getJsonValue(jsonObject, "status");
							}
						}
					}else{
						// Fields and stored keys are reset to "" rather than null, so a later
						// loadToken returns false and string comparisons on these fields do not
						// fail on null.
						TOKEN = "";
						UID = "";
						DEVICE_ID = "";
						MOBILE = "";
						PASS = "";
						saveString(context, "pass", "");
						saveString(context, "token", "");
						saveString(context, "userId", "");
						saveString(context, "deviceId", "");
						saveString(context, "mobile", "");
					}
					// Reached for both sign-in and sign-out once returnCode is 200 and every field
					// read above succeeded.
					loginSucc = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return loginSucc;
	}
	
	/**
	 * Asks the server to send a verification code to the URL-encoded mobile number. Returns true
	 * only when the response parses and carries returnCode 200. A null response or unparsable body
	 * gives false.
	 */
	public static boolean getVcode(String mobile) {
		String result = null;
		JSONObject jsonObject = null;
		boolean needCheckVcode = false;
		result = HttpUtils.sendGetMsg(null, "/mobile/vcode?mobile=" + HttpUtils.encode(mobile), HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("returnCode") == 200){
					needCheckVcode = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return needCheckVcode;
	}

	/**
	 * Same request as getVcode with an added type=1 parameter; success is judged the same way.
	 */
	public static boolean getVcodeForgetPass(String mobile) {
		String result = null;
		JSONObject jsonObject = null;
		boolean needCheckVcode = false;
		result = HttpUtils.sendGetMsg(null, "/mobile/vcode?mobile=" + HttpUtils.encode(mobile) + "&type=1", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonObject = new JSONObject(result);
				if(jsonObject.getInt("returnCode") == 200){
					needCheckVcode = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return needCheckVcode;
	}
	
	/**
	 * Loads a profile by id with roleType REPAIR_MAN and returns the data.repairman object.
	 * returnCode is not checked, so any response lacking that path gives null, as a null response
	 * does.
	 */
	public static JSONObject getWorkerInfo(String id){
		String result = null;
		JSONObject jsonObject = null;
		result = HttpUtils.sendGetMsg(null, "/mobile/load/profile/" + id + "?token=" + TOKEN + "&roleType=REPAIR_MAN", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonObject = new JSONObject(result).getJSONObject("data").getJSONObject("repairman");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
	
	/**
	 * Differs from getWorkerInfo only by isUid=true. login passes UID here to read the worker
	 * status.
	 */
	public static JSONObject getWorkerInfoWithUID(String id){
		String result = null;
		JSONObject jsonObject = null;
		result = HttpUtils.sendGetMsg(null, "/mobile/load/profile/" + id + "?token=" + TOKEN + "&roleType=REPAIR_MAN&isUid=true", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonObject = new JSONObject(result).getJSONObject("data").getJSONObject("repairman");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
	
	
	/**
	 * Searches with an empty keyword and asks for the first 300 results from offset 0, nearest
	 * first, measured from the current coordinates. The response is not null-checked, but the
	 * catch takes any Exception, so a null response still returns false. No JSONException escapes
	 * despite the throws clause.
	 */
	public static boolean getWorkerList() throws JSONException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("keyword", ""));
		list.add(new BasicNameValuePair("latitude", String.valueOf(getCurrentLatitude())));
		list.add(new BasicNameValuePair("longitude", String.valueOf(getCurrentLongitude())));
		list.add(new BasicNameValuePair("draw", "1"));
		list.add(new BasicNameValuePair("start", "0"));
		list.add(new BasicNameValuePair("length", "300"));
		list.add(new BasicNameValuePair("orderColumnName", "distance"));
		list.add(new BasicNameValuePair("orderDir", "asc"));

		String result = null;
		boolean getWorkerListSucc = false;
		JSONObject jsonObject = null;
		result = HttpUtils.sendGetMsg(list, "/mobile/search/repairman", HttpUtils.CONTENT_TYPE_JSON);
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.getInt("returnCode") == 200) {
				jsonArrayGetWorkerListArray = jsonObject.getJSONObject("data").getJSONArray("list");
				getWorkerListSucc = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getWorkerListSucc;
	}
	
	/**
	 * Posts a fixed parameter set to the completion endpoint and returns true only on returnCode
	 * 200. The broad catch also covers a null response.
	 */
	public static boolean finishOrder() throws JSONException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("id", ""));
		list.add(new BasicNameValuePair("status", "100"));
		list.add(new BasicNameValuePair("amount", "300"));
		list.add(new BasicNameValuePair("payMethod", "1"));
		list.add(new BasicNameValuePair("score", "1"));

		String result = null;
		boolean getOrderListSucc = false;
		JSONObject jsonObject = null;
		result = HttpUtils.sendGetMsg(list, "/mobile/complete/order", HttpUtils.CONTENT_TYPE_JSON);
		try {
			jsonObject = new JSONObject(result);
			if (jsonObject.getInt("returnCode") == 200) {
				getOrderListSucc = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getOrderListSucc;
	}
	/**
	 * Fills two caches from one response, data.list.commonCommunities and data.list.myCommunities,
	 * parsing the string once per field. The common array is assigned first, so a response lacking
	 * myCommunities still replaces it while the method returns false. returnCode is not checked.
	 */
	public static boolean getGroupIndex() {
		String result = null;
		boolean getWorkerListSucc = false;
		result = HttpUtils.sendGetMsg(null, "/mobile/list/community/index" + "?start=0&length=100&draw=1" + "&userId=" + UID, HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetCommonGroupListArray = new JSONObject(result).getJSONObject("data").getJSONObject("list").getJSONArray("commonCommunities");
				jsonArrayGetMyGroupListArray = new JSONObject(result).getJSONObject("data").getJSONObject("list").getJSONArray("myCommunities");
				getWorkerListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getWorkerListSucc;
	}
	
	/**
	 * A null name lists groups without a filter; otherwise the URL-encoded name is added as a
	 * filter. Success only means data.list parsed, since returnCode is not read.
	 */
	public static boolean getGroupList(String name) {
		String result = null;
		boolean getWorkerListSucc = false;
		if(name == null){
			 result = HttpUtils.sendGetMsg(null, "/mobile/list/community" + "?uid=" + UID +"&start=0&length=100&draw=1", HttpUtils.CONTENT_TYPE_JSON);
		}else{
			 result = HttpUtils.sendGetMsg(null, "/mobile/list/community" + "?uid=" + UID +"&start=0&length=100&draw=1" + "&name=" + HttpUtils.encode(name), HttpUtils.CONTENT_TYPE_JSON);
		}
		if (result != null) {
			try {
				jsonArrayGetGroupListArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getWorkerListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getWorkerListSucc;
	}
	
	/**
	 * Sends clientType 1 in user mode and 2 otherwise. Returns data.version, or null when the
	 * response is null or lacks that path.
	 */
	public static JSONObject getVersion() {
		String platform = "2";  //User is 1   worker is 2
		if(Utils.isUserMode()){
			platform = "1";
		}
		String result = null;
		 result = HttpUtils.sendGetMsg(null, "/mobile/check/version" + "?platform=android&clientType=" + platform, HttpUtils.CONTENT_TYPE_JSON);
		 JSONObject jsonObject = null;
		if (result != null) {
			try {
				jsonObject = new JSONObject(result).getJSONObject("data").getJSONObject("version");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}
	
	/**
	 * The title parameter and its trailing "&" are added only when a title is given. For group "7"
	 * and a null title the path becomes
	 * "/mobile/list/community/7/topic?start=0&length=100&draw=1&token=" followed by TOKEN. The
	 * group is inserted without encoding, and the raw response is logged before parsing.
	 */
	public static boolean getTopicList(String group, String tilte) {
		String result = null;
		boolean getWorkerListSucc = false;
		 result = HttpUtils.sendGetMsg(null, "/mobile/list/community/" + group + "/topic?" + (tilte != null ? ("title=" + HttpUtils.encode(tilte) + "&") : "") + "start=0&length=100&draw=1&token=" + TOKEN, HttpUtils.CONTENT_TYPE_JSON);
		 Log.e("", "getTopicList");
		 Log.e("" , "result = " + result);
		if (result != null) {
			try {
				jsonArrayGetTopicsListArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getWorkerListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getWorkerListSucc;
	}

	/**
	 * Returns data.order for the given id, or null. The catch takes any Exception, not only
	 * JSONException.
	 */
	public static JSONObject getOneOrder(String orderId) {
		String result = null;
		JSONObject jsonObject = null;
		 result = HttpUtils.sendGetMsg(null, "/mobile/load/order/" + orderId + "?token=" + TOKEN, HttpUtils.CONTENT_TYPE_JSON);
			if (result != null) {
				try {
					jsonObject = new JSONObject(result).getJSONObject("data").getJSONObject("order");
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return jsonObject;
	}
	
	/**
	 * Replaces the comment cache with data.list for topic tid. Up to 100 entries are requested
	 * from offset 0.
	 */
	public static boolean getCommentList(String tid) {
		String result = null;
		boolean getCommentListSucc = false;
		result = HttpUtils.sendGetMsg(null, "/mobile/list/topic/" + tid + "/comment?token=" + TOKEN + "&start=0&length=100&draw=1", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetCommentsListArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getCommentListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getCommentListSucc;
	}
	
	/**
	 * Writes the same my-groups field that getGroupIndex fills, so whichever of the two finishes
	 * last decides its contents.
	 */
	public static boolean getMyGroupList() {
		String result = null;
		boolean getWorkerListSucc = false;
		 result = HttpUtils.sendGetMsg(null, "/mobile/list/my/community/" + UID + "?token=" + TOKEN + "&start=0&length=100&draw=1", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetMyGroupListArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getWorkerListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getWorkerListSucc;
	}
	
	/**
	 * Fetches the message thread between the signed-in UID and the other user's uid, both placed
	 * in the path.
	 */
	public static boolean getMyLeaveMsgToOneList(String uid) {
		String result = null;
		boolean getWorkerListSucc = false;
		result = HttpUtils.sendGetMsg(null, "/mobile/list/usermsg/" + UID + "/" + uid +"?token=" + TOKEN + "&start=0&length=100&draw=1", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetMyLeaveMsgToOneListArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getWorkerListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getWorkerListSucc;
	}
	
	/**
	 * Action and encoded comment go in the query string, and the body is null. Any non-null
	 * response counts as success, since the body is never parsed.
	 */
	public static boolean processAudits(String tid, String action, String comment) {
		String result = null;
		boolean getCommentListSucc = false;
		result = HttpUtils.sendPostMsgJson(null, "/mobile/handle/community/request/"
																										+ tid
																										+ "?token=" + TOKEN
																										+ "&action=" + action
																										+ "&comment=" + HttpUtils.encode(comment));
		if (result != null) {
			getCommentListSucc = true;
		}
		return getCommentListSucc;
	}
	
	/**
	 * Posts a favorite for the signed-in UID. The list readers below query favType 1, 2 and 3 to
	 * fill the contacts, groups and topics caches. Success is any non-null response.
	 */
	public static boolean sendCollect(String id, String type) {
		String result = null;
		boolean getWorkerListSucc = false;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", UID);
			jsonObject.put("favId", id);
			jsonObject.put("favType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result = HttpUtils.sendPostMsgJson(jsonObject, "/mobile/add/favorites?token=" + TOKEN);
		if (result != null) {
			getWorkerListSucc = true;
		}
		return getWorkerListSucc;
	}
	
	/**
	 * Sends a message from UID to uid. On success the response's data.list replaces the
	 * conversation cache, so the thread is updated without a separate fetch.
	 */
	public static boolean sendMsgList(String body, String uid) {
		String result = null;
		boolean getWorkerListSucc = false;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("fromUid", UID);
			jsonObject.put("toUid", uid);
			jsonObject.put("body", body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result = HttpUtils.sendPostMsgJson(jsonObject, "/mobile/create/usermsg?token=" + TOKEN);
		if (result != null) {
			try {
				jsonArrayGetMyLeaveMsgToOneListArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getWorkerListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getWorkerListSucc;
	}
	
	/**
	 * Lists orders for this worker using repairmanUid and the current coordinates, up to 100 from
	 * offset 0.
	 */
	public static boolean getForMeUnGrabedOrderListForWorkerMode() {
		String result = null;
		boolean getOrderListSucc = false;
		 result = HttpUtils.sendGetMsg(null, "/mobile/list/order/destined?token=" + TOKEN + "&repairmanUid=" + UID + "&latitude=" + getCurrentLatitude() + "&longitude=" + getCurrentLongitude() + "&start=0&length=100&draw=1", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetForMeUnGrabedListArrayForWorker = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getOrderListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getOrderListSucc;
	}
	
	/**
	 * Same query shape as the destined list, but against the occupied endpoint, and it fills the
	 * grabbed-orders cache.
	 */
	public static boolean getGrabedOrderListForWorkerMode() {
		String result = null;
		boolean getOrderListSucc = false;
		 result = HttpUtils.sendGetMsg(null, "/mobile/list/order/occupied?token=" + TOKEN + "&repairmanUid=" + UID + "&latitude=" + getCurrentLatitude() + "&longitude=" + getCurrentLongitude() + "&start=0&length=100&draw=1", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetGrabedListArrayForWorker = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getOrderListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getOrderListSucc;
	}
	/**
	 * Unlike the two worker lists above, this one passes the signed-in id as uid rather than
	 * repairmanUid.
	 */
	public static boolean getForAllUnGrabedOrderListForWorkerMode() {
		String result = null;
		boolean getOrderListSucc = false;
		 result = HttpUtils.sendGetMsg(null, "/mobile/list/order/competing?token=" + TOKEN + "&uid=" + UID + "&latitude=" + getCurrentLatitude() + "&longitude=" + getCurrentLongitude() + "&start=0&length=100&draw=1", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetForAllUnGrabedListArrayForWorker = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getOrderListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getOrderListSucc;
	}
	
	/**
	 * Lists topics published by UID into their own cache, separate from the per-group topic cache.
	 */
	public static boolean getMyTopicsList() {
		String result = null;
		boolean getOrderListSucc = false;
		result = HttpUtils.sendGetMsg(null, "/mobile/list/my/published/topic/" + UID + "?token=" + TOKEN + "&start=0&length=100&draw=1", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetMyTopicsListArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getOrderListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getOrderListSucc;
	}
	
	/**
	 * Reads favorites with favType=2 into the groups-collection cache.
	 */
	public static boolean getMyCollectionGroupsList() {
		String result = null;
		boolean getOrderListSucc = false;
		 result = HttpUtils.sendGetMsg(null, "/mobile/list/my/favorite/" + UID + "?token=" + TOKEN + "&start=0&length=100&draw=1&favType=2", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetMyCollectionGroupsListArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getOrderListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getOrderListSucc;
	}
	/**
	 * Reads favorites with favType=3 into the topics-collection cache.
	 */
	public static boolean getMyCollectionTopicsList() {
		String result = null;
		boolean getOrderListSucc = false;
		 result = HttpUtils.sendGetMsg(null, "/mobile/list/my/favorite/" + UID + "?token=" + TOKEN + "&start=0&length=100&draw=1&favType=3", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetMyCollectionTopicsListArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getOrderListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getOrderListSucc;
	}
	/**
	 * Requests contacts for UID without paging parameters and stores data.list in the
	 * leave-message-to-all cache.
	 */
	public static boolean getMyLeaveMsgToAllList() {
		String result = null;
		boolean getOrderListSucc = false;
		result = HttpUtils.sendGetMsg(null, "/mobile/list/contacts/" + UID + "?token=" + TOKEN, HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetMyLeaveMsgToAllListArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getOrderListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getOrderListSucc;
	}
	/**
	 * Reads join-community requests for UID. The query also carries favType=3, and the result
	 * fills the audit-message cache.
	 */
	public static boolean getMyAuditMsgList() {
		String result = null;
		boolean getOrderListSucc = false;
		 result = HttpUtils.sendGetMsg(null, "/mobile/list/joincommunityrequest/" + UID + "?token=" + TOKEN + "&start=0&length=100&draw=1&favType=3", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetMyAuitMsgListArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getOrderListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getOrderListSucc;
	}
	/**
	 * Reads favorites with favType=1 into the contacts-collection cache.
	 */
	public static boolean getMyContactsList() {
		String result = null;
		boolean getOrderListSucc = false;
		result = HttpUtils.sendGetMsg(null, "/mobile/list/my/favorite/" + UID + "?token=" + TOKEN + "&start=0&length=100&draw=1&favType=1", HttpUtils.CONTENT_TYPE_JSON);
		if (result != null) {
			try {
				jsonArrayGetMyCollectionContactsListArray = new JSONObject(result).getJSONObject("data").getJSONArray("list");
				getOrderListSucc = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return getOrderListSucc;
	}
	
	/**
	 * The type is "broadcast" when repairmanIds is null or empty and "select" otherwise. For
	 * example "" gives broadcast, while any id list gives select. The ids field is put either way,
	 * and coordinates are sent as strings. Success comes from HttpUtils.checkReturnCode.
	 */
	public static boolean sendRepairOrderBrocast(String servicePart, String broken_condition, String requestCompany, String original_address, String repairmanIds) {
		String result = null;
		boolean getOrderListSucc = false;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", String.valueOf(UID));
			jsonObject.put("servicePart", servicePart);
			jsonObject.put("condition", broken_condition);
			jsonObject.put("requestCompany", requestCompany);
			jsonObject.put("address", original_address);
			if(repairmanIds == null || repairmanIds.equals("") ){
				jsonObject.put("type", "broadcast");
			}else{
				jsonObject.put("type", "select");
			}
			
			jsonObject.put("selectedRepairManUids", repairmanIds);
			
			jsonObject.put("latitude", String.valueOf(getCurrentLatitude()));
			jsonObject.put("longitude", String.valueOf(getCurrentLongitude()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 result = HttpUtils.sendPostMsgJson(jsonObject, "/mobile/create/order?token=" + TOKEN);
		 getOrderListSucc = HttpUtils.checkReturnCode(result);
		return getOrderListSucc;
	}
	
	/**
	 * Posts without a token, sending the verification code, mobile and new password in the body.
	 */
	public static boolean resetPassword(String vcode, String newPass, String mobile) {
		String result = null;
		boolean getOrderListSucc = false;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("vcode", vcode);
			jsonObject.put("mobile", mobile);
			jsonObject.put("newPass", newPass);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 result = HttpUtils.sendPostMsgJson(jsonObject, "/mobile/profile/resetpassword");
		 getOrderListSucc = HttpUtils.checkReturnCode(result);
		return getOrderListSucc;
	}
	
	/**
	 * Sends the three notice values with UID in the body; the URL carries no token.
	 */
	public static boolean setSetting(String communityNotice, String msgNotice, String orderNotice) {
		String result = null;
		boolean getOrderListSucc = false;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", UID);
			jsonObject.put("communityNotice", communityNotice);
			jsonObject.put("msgNotice", msgNotice);
			jsonObject.put("orderNotice", orderNotice);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 result = HttpUtils.sendPostMsgJson(jsonObject, "/mobile/update/setting");
		 getOrderListSucc = HttpUtils.checkReturnCode(result);
		return getOrderListSucc;
	}
	
	/**
	 * Posts the worker's confirmed service part and repair result for an order, judged by
	 * checkReturnCode.
	 */
	public static boolean sendOrderFeedbackWorker(String servicepart, String orderId, String reslutStatus) {
		String result = null;
		boolean getOrderListSucc = false;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("servicePartConfirm", servicepart);
			jsonObject.put("id", orderId);
			jsonObject.put("repairResult", reslutStatus);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 result = HttpUtils.sendPostMsgJson(jsonObject, "/mobile/feedback/order?token=" + TOKEN);
		 getOrderListSucc = HttpUtils.checkReturnCode(result);
		return getOrderListSucc;
	}
	
	/**
	 * userId travels in the query string and the request is posted with a null body.
	 */
	public static boolean joinCommunity(String tid) {
		String result = null;
		boolean getOrderListSucc = false;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", UID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		result = HttpUtils.sendPostMsgJson(null, "/mobile/join/community/" + tid + "?token=" + TOKEN + "&userId=" + UID);
		getOrderListSucc = HttpUtils.checkReturnCode(result);
		return getOrderListSucc;
	}
	
	/**
	 * payment must be non-null, because it is unboxed and the catch only handles JSONException.
	 * true maps to OFFLINE and false to ONLINE. resultStatus picks COMPLETE_REPAIRED or
	 * COMPLETE_NOT_REPAIRED. userFeedback is left out when null.
	 */
	public static boolean sendOrderFeedbackUser(String realPrice, String orderId, Boolean payment, String stars, boolean resultStatus, String feedbackString) {
		String result = null;
		boolean getOrderListSucc = false;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("amount", realPrice);
			jsonObject.put("id", orderId);
			if(payment){
				jsonObject.put("payMethod", "OFFLINE");
			}else{
				jsonObject.put("payMethod", "ONLINE");
			}
			
			jsonObject.put("score", stars);
			if(resultStatus){
				jsonObject.put("status", "COMPLETE_REPAIRED");
			}else{
				jsonObject.put("status", "COMPLETE_NOT_REPAIRED");
			}
			
			if(feedbackString != null){
				jsonObject.put("userFeedback", feedbackString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 result = HttpUtils.sendPostMsgJson(jsonObject, "/mobile/complete/order?token=" + TOKEN);
		 getOrderListSucc = HttpUtils.checkReturnCode(result);
		return getOrderListSucc;
	}
	
	/**
	 * Posts the order id as a string together with the accepting worker's uid. The result comes
	 * from checkReturnCode.
	 */
	public static boolean workerGrabOrder(String id, String repairManUid) {
		String result = null;
		boolean getOrderListSucc = false;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", String.valueOf(id));
			jsonObject.put("repairManUid", repairManUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 result = HttpUtils.sendPostMsgJson(jsonObject, "/mobile/accept/order?token=" + TOKEN);
		 getOrderListSucc = HttpUtils.checkReturnCode(result);
		return getOrderListSucc;
	}
	
	/**
	 * Coordinates go into the body as numbers here, whereas sendRepairOrderBrocast sends them as
	 * strings.
	 */
	public static boolean updateUserInfo(String uid, String name, String companyName, String address) {
		String result = null;
		boolean getOrderListSucc = false;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", String.valueOf(uid));
			jsonObject.put("uname", name);
			jsonObject.put("company", companyName);
			jsonObject.put("address", address);
			jsonObject.put("latitude", getCurrentLatitude());
			jsonObject.put("longitude", getCurrentLongitude());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 result = HttpUtils.sendPostMsgJson(jsonObject, "/mobile/update/profile/user?token=" + TOKEN);
		 getOrderListSucc = HttpUtils.checkReturnCode(result);
		return getOrderListSucc;
	}
	
	/**
	 * The author id is taken from the argument, not from UID. Success is decided by
	 * checkReturnCode.
	 */
	public static boolean createTopicComment(String id, String uid, String body) {
		String result = null;
		boolean getOrderListSucc = false;
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("topicId", id);
			jsonObject.put("authorId", uid);
			jsonObject.put("body", body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 result = HttpUtils.sendPostMsgJson(jsonObject, "/mobile/create/comment?token=" + TOKEN);
		 getOrderListSucc = HttpUtils.checkReturnCode(result);
		return getOrderListSucc;
	}
	
	
	/**
	 * Returns defValue when the key was never saved. loadToken relies on this to turn missing keys
	 * into "".
	 */
	public static String loadString(Context context, String key,
			String defValue) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
		}
		return mPreferences.getString(key, defValue);
	}

	/**
	 * commit writes synchronously and returns a success flag that is ignored here. Each call
	 * persists only the one key it was given.
	 */
	public static void saveString(Context context, String key, String value) {
		if (mPreferences == null) {
			mPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
		}
		if (mEditer == null) {
			mEditer = mPreferences.edit();
		}

		mEditer.putString(key, value);

		mEditer.commit();
	}
	
}
