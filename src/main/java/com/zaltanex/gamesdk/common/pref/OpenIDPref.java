/*
 * Stores, removes and reads the open id under one fixed key through Pref; getOpenId turns a
 * missing or empty value into an empty string, so callers never get null.
 */
package com.zaltanex.gamesdk.common.pref;

import android.text.TextUtils;

public class OpenIDPref extends Pref {

    public static String OPENID_KEY = "OPENID_KEY";

    public static String saveOpenId(String openId){
        Pref.put(OPENID_KEY, openId);
        return openId;
    }

    public static void removeOpenId(){
        Pref.remove(OPENID_KEY);
    }

    public static String getOpenId(){
        String openId = Pref.get(OPENID_KEY);
        if(!TextUtils.isEmpty(openId)){
            return openId;
        }
        return "";
    }
}
