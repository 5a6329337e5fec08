/*
 * Resolves the user's openid and keeps it in two places, the static sOpenId cache and OpenIDPref
 * storage. getOpenId fills the cache lazily from storage, and setOpenId writes or clears both
 * together. The openIdWith methods get a value from the server or from the device id and store it
 * through setOpenId.
 */
package com.zaltanex.gamesdk.operation.openid;

import android.text.TextUtils;

import net.core.http.response.HttpResponse;

import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.common.common.Machine;
import com.zaltanex.gamesdk.common.pref.OpenIDPref;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.statistics.Protocol104T574;

import org.json.JSONObject;

public class OpenId {
    public static String sOpenId; //内存级获取openid
    //游客模式
    public static final int MODE_GUEST = 1;

    /**
     * An empty argument never matches, even when no openid is stored.
     */
    public static boolean checkOpenId(String openId) {
        return !TextUtils.isEmpty(openId) && TextUtils.equals(openId, getOpenId());
    }

    /**
     * Without a token no request is made and the local device id becomes the openid.
     */
    public static String openIdWithHttp(String token) {
        // With a token, mode 0 is used, which is not MODE_GUEST, so a failed request returns ""
        // instead of the device id.
        if (TextUtils.isEmpty(token)) {
            return openIdWithLocal();
        } else return openIdWithHttp(token, 0);
    }

    public static String openIdWithLocal() {
        // The device id replaces any stored openid; an empty device id clears storage instead.
        String deviceId = Machine.getDeviceId(GameSdkApi.sContext);
        setOpenId(deviceId);
        return getOpenId();
    }

    public static String getOpenId() {
        // While the cache is empty, every call rereads storage.
        if (TextUtils.isEmpty(sOpenId)) {
            sOpenId = OpenIDPref.getOpenId();
        }
        return sOpenId;
    }

    public static void setOpenId(final String openId) {
        if (TextUtils.isEmpty(openId)) {
            OpenIDPref.removeOpenId();
            sOpenId = "";
        } else {
            // The cache takes saveOpenId's return value rather than the argument.
            sOpenId = OpenIDPref.saveOpenId(openId);
        }
    }

    /**
     * 游客模式下请求失败时退回本地设备id
     */
    public static String openIdWithHttp(String token, int mode) {
        String openId = "";
        try {
            HttpResponse response = HttpUtil.getOpenId(token);
            if (response != null) {
                if (response.isSuccess()) {
                    if (!TextUtils.isEmpty(response.body)) {
                        JSONObject jsonObject = new JSONObject(response.body);
                        // A missing field gives "", which counts as failure below.
                        openId = jsonObject.optString("openid");
                    }
                } else {
                    Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.get_openid, Protocol104T574.OPERATE_FAIL, response.code, response.message);
                }
            }
            // Only an openid the server gave is stored; a failed request keeps the stored one.
            if (!TextUtils.isEmpty(openId)) {
                setOpenId(openId);
            }
        } catch (Exception e) {
            // A parse error lands here with openId still "", so guest mode then falls back below.
            Protocol104T574.upload(GameSdkApi.sContext, Protocol104T574.Type.get_openid, Protocol104T574.OPERATE_FAIL, e.toString());
        }
        // Only guest mode falls back to the device id; other modes return "" on failure.
        if (MODE_GUEST == mode && TextUtils.isEmpty(openId)) {
            openId = openIdWithLocal();
        }
        return openId;
    }
}
