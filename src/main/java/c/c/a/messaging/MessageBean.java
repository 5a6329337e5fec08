/*
 * Turns a push message's string map into public fields that are used to build a notification, and
 * decides whether the message passes its delivery filters. A missing or empty key leaves its field
 * at the default. The intent JSON is parsed into an IntentBean, the digits in alarmType switch on
 * LED, sound and vibration, and each postFilter entry goes to FilterManager. The six static match
 * flags are shared by every instance: each construction resets them to true, loads the filters,
 * then ANDs them into matchesFilter.
 */
package c.c.a.messaging;

import android.content.Context;
import android.text.TextUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.filter.FilterManager;
import app.stats.util.DebugLog;

/**
 * 该类是信息bean，该信息是信息推送服务用来构建通知栏消息的
 */
public class MessageBean {
    public final static String LAYOUT_TEXT = "1";             // 纯文字
    public final static String LAYOUT_ICON = "2";             // 图文
    public final static String MESSAGE_TYPE_NOTIFICATION = "1";   // 通知
    public final static String MESSAGE_TYPE_CUSTOM = "2";   // 自定义信息
    public final static String MESSAGE_TYPE_PING = "3";   // ping

    // 过滤结果标记，每次构建前重置为 true，由过滤器加载时修改
    public static boolean versionMatched = true;
    public static boolean countryMatched = true;
    public static boolean langMatched = true;
    public static boolean didMatched = true;
    public static boolean rndMatched = true;
    public static boolean packageMatched = true;

    public String id = "";
    public String type = "";  // 信息类型 : 1 : 通知 ; 2 : 自定义 ; 3 : ping
    public String layout = "";   // 内容布局 1：纯文字，2：图文
    public IntentBean intentBean;
    public String intentString = "";  // 跳转参数
    public String icon = "";
    public String title = "";
    public String content = "";
    public String extra = "";  // 附加数据
    public String alarmType = ""; // 提醒方式：1 灯光，2 铃声，3 震动
    public boolean ledEnabled = false;   // 是否灯光闪烁
    public boolean soundEnabled = false; // 是否有铃声
    public boolean vibrationEnabled = false; // 是否震动
    /**
     * Stays false when the map is null, because the filter check runs only inside the non-null
     * branch.
     */
    public boolean matchesFilter = false; // 是否匹配过滤条件

    /**
     * Copies each non-empty map value over its field default. Because the copies are made one key
     * at a time, a bad intent or filter value affects only that part, and the other fields are
     * still set.
     */
    public MessageBean(Map<String, String> messageMap, Context context) {
        // These are static, so this reset is what keeps flags left by an earlier message from
        // failing this one.
        versionMatched = true;
        countryMatched = true;
        langMatched = true;
        didMatched = true;
        rndMatched = true;
        packageMatched = true;

        if (messageMap != null) {
            if (!TextUtils.isEmpty(messageMap.get("id"))) {
                this.id = messageMap.get("id");
            }
            if (!TextUtils.isEmpty(messageMap.get("title"))) {
                this.title = messageMap.get("title");
            }
            if (!TextUtils.isEmpty(messageMap.get("content"))) {
                this.content = messageMap.get("content");
            }
            if (!TextUtils.isEmpty(messageMap.get("layout"))) {
                this.layout = messageMap.get("layout");
            }
            if (!TextUtils.isEmpty(messageMap.get("type"))) {
                this.type = messageMap.get("type");
            }
            if (!TextUtils.isEmpty(messageMap.get("intent"))) {
                this.intentString = messageMap.get("intent");
                try {
                    // Example: {"type":2,"action":"example.com"} gives type 2 and that action, and
                    // bundle stays null.
                    JSONObject intentObject = new JSONObject(intentString);
                    intentBean = new IntentBean();
                    // optInt returns 0 when "type" is missing or is not a number, which dispatch
                    // treats as opening the main screen.
                    intentBean.type = intentObject.optInt("type");
                    if (intentObject.opt("action") != null) {
                        intentBean.action = intentObject.optString("action");
                    }
                    if (intentObject.opt("bundle") != null) {
                        // getString throws when bundle is not a string. The catch below keeps the
                        // fields already set, so intentBean can end up only partly filled.
                        intentBean.bundle = intentObject.getString("bundle");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugLog.logWarning(e + "");
                }
            }
            if (!TextUtils.isEmpty(messageMap.get("extra"))) {
                this.extra = messageMap.get("extra");
            }
            if (!TextUtils.isEmpty(messageMap.get("alarmType"))) {
                this.alarmType = messageMap.get("alarmType");
                // The digits are tested by substring, so "13" turns on LED and vibration, and
                // "123" turns on all three.
                if (alarmType.contains("1")) {
                    this.ledEnabled = true;
                }
                if (alarmType.contains("2")) {
                    this.soundEnabled = true;
                }
                if (alarmType.contains("3")) {
                    this.vibrationEnabled = true;
                }
            }
            if (!TextUtils.isEmpty(messageMap.get("icon"))) {
                this.icon = messageMap.get("icon");
            }


            // 过滤条件为json数组字符串，先把其中的 null 替换为 '' 再解析
            if (!TextUtils.isEmpty(messageMap.get("postFilter"))) {
                DebugLog.logError(String.format("******[FilterTest] ,开始测试**************************%s", messageMap.get("postFilter")));
                JSONArray jsonArray = null;

                // Example: [{"k":null}] becomes [{"k":''}] before parsing.
                String postFilterJson = messageMap.get("postFilter").replace("null", "''");
                try {
                    jsonArray = new JSONArray(postFilterJson);
                    // If parsing fails, no filters are loaded and the flags keep the values they
                    // had, so a malformed filter array still counts as a match.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject filterObj = jsonArray.optJSONObject(i);
                        FilterManager.loadFilter(filterObj, context);  // 加载各过滤器
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                //****************************************************************************
                // 测试结果输出,默认就是通过
                //****************************************************************************
                if (versionMatched && langMatched && countryMatched && didMatched && rndMatched && packageMatched) {
                    matchesFilter = true;
                } else {
                    matchesFilter = false;
                }
                DebugLog.logError(String.format("******[FilterTest] ，测试结果:isMatchFilter? %b*********\n", matchesFilter));
            } else {
                // A message without postFilter always matches.
                matchesFilter = true;
                DebugLog.logError(String.format("******[FilterTest] ，测试结果:isMatchFilter? %b*********\n", matchesFilter));
            }


        }
    }


    /**
     * 跳转信息的bean
     */
    public static class IntentBean {
        public int type; // type : 1 : 指定的Activity , 2 : 链接  0 or others : 默认主界面
        public String action; // type为1时填Activity类名,type为2时填链接地址
        public String bundle; // action的参数,注意此项为jsonarray字符串
    }

    /**
     * The constant values are written into the text as literals, so they will not follow if the
     * constants change.
     */
    @Override
    public String toString() {
        return "MessagingBean{" +
                "LAYOUT_TEXT='1', LAYOUT_ICON='2'" +
                ", MESSAGE_TYPE_NOTIFICATION='1', MESSAGE_TYPE_CUSTOM='2'" +
                ", MESSAGE_TYPE_PING='3'" +
                ", mId='" + id + '\'' +
                ", mType='" + type + '\'' +
                ", mLayout='" + layout + '\'' +
                ", mIntentBean=" + intentBean +
                ", mIntentString='" + intentString + '\'' +
                ", mIcon='" + icon + '\'' +
                ", mTitle='" + title + '\'' +
                ", mContent='" + content + '\'' +
                ", mExtra='" + extra + '\'' +
                ", mAlarmType='" + alarmType + '\'' +
                ", isLedEnable=" + ledEnabled +
                ", isSoundEnable=" + soundEnabled +
                ", isVibrationEnable=" + vibrationEnabled +
                ", mIsMatchFilter=" + matchesFilter +
                '}';
    }
}
