/*
 * Stores and reads a per-user game data object through the Facebook Graph API, and keeps the
 * object's Graph id in Pref under the key title + me. A lookup tries the cache first, then a Graph
 * GET on the object path, then a POST that creates the object, but only when params are given.
 * Saving either creates the object in one call or posts params to the id it found. Reading never
 * creates an object.
 */
package com.zaltanex.gamesdk.facebook;

import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.pref.Pref;
import com.zaltanex.gamesdk.operation.openid.OpenId;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDataHelper {

	/**
	 * createFacebookDataId returns this marker in place of the new id, so saveDataToFacebook can
	 * tell that the create call already wrote the data.
	 */
	public static final String FACEBOOK_DATA_CREATE_SUCCESS = "facebook_data_create_success";
	/**
	 * String.format fills in the title; title "save" gives "me/objects/fungamesdk:save".
	 */
	public static final String PATH = "me/objects/fungamesdk:%s";
	public static final String TAG = "FacebookDataId";
	public static final String OBJECT_PARAM = "object";

	/**
	 * Posts params, not the local bundle, to the object path, caches the returned "id" under title
	 * + me, and returns the success marker. A failed request, a null JSON body or a missing "id"
	 * throws inside the try and yields "".
	 */
	public static String createFacebookDataId(String title, String me, Bundle params) {
		Bundle bundle = new Bundle();
		try {
			String path = String.format(PATH, title);
			bundle.putString(OBJECT_PARAM, params.toString());
			final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, HttpMethod.POST);
			final GraphResponse graphResponse = request.executeAndWait();
			PrintLog.e(TAG, "createFacebookDataId = " + graphResponse);
			final String id = graphResponse.getJSONObject().getString("id");
			if (!TextUtils.isEmpty(id)) {
				Pref.put(title + me, id);
			}
			PrintLog.d(TAG, "createFacebookDataId = " + id);
			return FACEBOOK_DATA_CREATE_SUCCESS;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getDataFromFacebook(String title, String me) {
		// Returns "" only when me fails OpenId.checkOpenId while a Facebook session is logged in;
		// in every other case the read goes ahead.
		if (!OpenId.checkOpenId(me) && FacebookSdkHelper.isLoggedIn()) {
			return "";
		}
		// Passing null params means a missing object is never created here, so an unknown title
		// gives "".
		String facebookDataId = getOrCreateFacebookDataId(title, me, null);
		if (TextUtils.isEmpty(facebookDataId)) {
			return "";
		}
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), facebookDataId, null, HttpMethod.GET);
		GraphResponse graphResponse = request.executeAndWait();
		return graphResponse.getJSONObject().toString();
	}

	public static String getFacebookDataIdFromCache(String title, String me) {
		// The key is a plain concatenation: title "save" and me "u1" give "saveu1".
		String id = Pref.get(title + me);
		PrintLog.d(TAG, "getFacebookDataIdFromCache = " + id);
		return id;
	}

	public static String getFacebookDataIdFromNet(String title, String me) {
		try {
			String path = String.format(PATH, title);
			GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), path, null, HttpMethod.GET);
			final GraphResponse graphResponse = request.executeAndWait();
			PrintLog.e(TAG, "getFacebookDataIdFromNet = " + graphResponse);
			// Takes the id of the first element of "data". An empty or absent array puts a null in
			// the chain, the exception is caught and "" is returned.
			final String id = graphResponse.getJSONObject().optJSONArray("data").optJSONObject(0).getString("id");
			if (!TextUtils.isEmpty(id)) {
				Pref.put(title + me, id);
			}
			PrintLog.d(TAG, "getFacebookDataIdFromNet = " + id);
			return id;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * When the object has to be created, the result is FACEBOOK_DATA_CREATE_SUCCESS rather than an
	 * id, and callers must check for it.
	 */
	public static String getOrCreateFacebookDataId(String title, String me, Bundle params) {
		// 从本地缓存中获取FacebookDataId
		String facebookDataId = getFacebookDataIdFromCache(title, me);
		if (!TextUtils.isEmpty(facebookDataId)) {
			return facebookDataId;
		}

		// 从服务器获取FacebookDataId
		facebookDataId = getFacebookDataIdFromNet(title, me);
		if (!TextUtils.isEmpty(facebookDataId)) {
			return facebookDataId;
		}
		// 都没有的话就创建FacebookDataId
		if (params != null) {
			facebookDataId = createFacebookDataId(title, me, params);
			if (!TextUtils.isEmpty(facebookDataId)) {
				return facebookDataId;
			}
		}
		return "";
	}

	public static boolean saveDataToFacebook(String key, String me, JSONObject data) {
		if (!OpenId.checkOpenId(me) && FacebookSdkHelper.isLoggedIn()) {
			return false;
		}
		Bundle params = new Bundle();
		// 创建参数
		JSONObject jsonobject = new JSONObject();
		try {
			// Adds openid to the caller's own data object, then wraps it as {"title": key, "data":
			// data}.
			data.put("openid", me);
			jsonobject.put("title", key);
			jsonobject.put("data", data);
			PrintLog.d(TAG, "data : " + jsonobject.toString());
		} catch (JSONException e) {
		}
		params.putString(OBJECT_PARAM, jsonobject.toString());
		String facebookDataId = getOrCreateFacebookDataId(key, me, params);
		// Creation already posted params, so a second POST is skipped.
		if (FACEBOOK_DATA_CREATE_SUCCESS.equals(facebookDataId)) {
			return true;
		}
		// Otherwise the existing object is updated by posting the same "object" parameter to its
		// id.
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), facebookDataId, params, HttpMethod.POST);
		GraphResponse response = request.executeAndWait();
		// Success means a response came back with no Graph error.
		return response != null && response.getError() == null;
	}

}
