/*
 * Exchanges credentials for an access token over HttpUtil, reads the access_token field from the
 * JSON reply and reports the outcome to Protocol104T574 under au_opt. Both methods return an empty
 * string, not null, when no token comes back, so callers test with isEmpty.
 */
package com.zaltanex.gamesdk.operation.authorize;

import android.text.TextUtils;

import net.core.http.response.HttpResponse;

import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.statistics.Protocol104T574;

import org.json.JSONObject;

public class Oauth2 {
    public static final String ACCESS_TOKEN = "access_token";

    public static String authorize() {
        HttpResponse response = HttpUtil.authorize("openid", "token");
        if (response != null) {
            try {
                if (response.isSuccess()) {
                    // A success with an empty body sends no report and falls through to the empty
                    // return.
                    if (!TextUtils.isEmpty(response.body)) {
                        JSONObject jsonObject = new JSONObject(response.body);
                        Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.au_opt, Protocol104T574.OPERATE_SUCCESS);
                        // optString yields "" when the field is missing, so a success report can
                        // still come with an empty token.
                        return jsonObject.optString(ACCESS_TOKEN);
                    }
                } else {
                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.au_opt, Protocol104T574.OPERATE_FAIL, response.code, response.body);
                }
            } catch (Exception e) {
                // Catches a body that is not valid JSON, among other failures, and reports the
                // exception text.
                Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.au_opt, Protocol104T574.OPERATE_FAIL, e.toString());
            }
        }
        return "";
    }


    /**
     * Same flow for a Facebook token, except that failures, empty bodies and parse errors return
     * "" without any report.
     */
    public static String facebookAuthorize(String facebookToken){
        HttpResponse response = HttpUtil.facebookAuthorize("social_type", facebookToken);
        if (response != null) {
            try {
                if (response.isSuccess()) {
                    if (!TextUtils.isEmpty(response.body)) {
                        JSONObject jsonObject = new JSONObject(response.body);
                        Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.au_opt, Protocol104T574.OPERATE_SUCCESS);
                        return jsonObject.optString(ACCESS_TOKEN);
                    }
                }
            } catch (Exception e) {
            }
        }
        return "";
    }
}
