/*
 * Queues analytics events locally and sends them in batches. send builds a JSON record with open
 * id, name, timestamp and data, stores it through the Dao, re-reads all rows and starts an upload
 * when 30 or more wait or the second-newest row is over an hour old. upload posts the rows; its
 * callback deletes them when acknowledged or stops further sending when declined, and isUploading
 * blocks a second upload while one is in flight.
 */
package com.zaltanex.gamesdk.event;

import net.core.Callback;
import net.core.http.HttpClient;
import net.core.http.call.HttpCall;
import net.core.http.request.HttpRequest;
import net.core.http.response.HttpResponse;

import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.PrintLog;
import com.zaltanex.gamesdk.common.common.DeviceBase64;
import com.zaltanex.gamesdk.http.HttpUtil;
import com.zaltanex.gamesdk.operation.openid.OpenId;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZaltanexEventReport {

    public static String EVENT_HOST = "";

    public static boolean isUploading = false;

    /**
     * Once false, send returns at once and stores nothing; a success reply without "upload" true
     * sets it false.
     */
    public static boolean isNeedUpload = true;

    public static ZaltanexEventDao mDao = null;


    static {
        // Runs on first use of the class, so GameSdkApi.sContext must already hold a context by
        // then.
        mDao = new ZaltanexEventDao(GameSdkApi.sContext);
    }

    /**
     * A missing "time" field gives 0 from optLong, and unparsable text also returns 0, which makes
     * the one-hour check true.
     */
    public static long getTimeFromData(String data){
        try {
            JSONObject jsonObject = new JSONObject(data);
            return jsonObject.optLong("time");
        } catch (JSONException e) {
            PrintLog.e(ZaltanexEventSQLiteOpenHelper.EVENT_TAG, e.getMessage());
        }
        return 0;
    }

    public static void isNeedUpload(boolean is){
        isNeedUpload = is;
    }

    public static JSONObject mapToJson(Map<String, String> map){
        try {
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            JSONObject jsonObject = new JSONObject();
            while (iterator.hasNext()){
                Map.Entry<String, String> entry = iterator.next();
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            return jsonObject;
        } catch (JSONException e) {
            PrintLog.e(ZaltanexEventSQLiteOpenHelper.EVENT_TAG, e.getMessage());
        }
        return null;
    }

    public static void send(String event_name, Map<String, String> map_data){
        if(!isNeedUpload) return;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", OpenId.getOpenId());
            jsonObject.put("name", event_name);
            jsonObject.put("time", System.currentTimeMillis());
            // If mapToJson returned null, put removes the name, so the record is stored without a
            // data field.
            jsonObject.put("data", mapToJson(map_data));
            mDao.insert(jsonObject.toString());

            List<String> datas = mDao.queryAll();
            int size = datas.size();
            boolean is_1hour = false;
            // Example: with 5 stored rows the check reads index 3; if its time is 3,600,001 ms or
            // more before now, is_1hour is true and all five rows are sent.
            if(size >= 2){
                long time = getTimeFromData(datas.get(size - 2));
                is_1hour = System.currentTimeMillis() - time > (3600 * 1000) ;
            }
            PrintLog.d(ZaltanexEventSQLiteOpenHelper.EVENT_TAG, "sise :  " + size + ",data : " + datas);
            if(!isUploading && ( size >= 30 || is_1hour)){
                upload(datas);
            }
        } catch (JSONException e) {
            PrintLog.e(ZaltanexEventSQLiteOpenHelper.EVENT_TAG, e.getMessage());
        }
    }

    public static  void uploadAll(){
        try{
            List<String> datas = mDao.queryAll();
            if(!isUploading && datas.size()!=0){
                upload(datas);
                PrintLog.d("GameEvent", "event upload");
            }
        }catch (Exception e){

        }
    }

    public static void upload(List<String> datas){
        EVENT_HOST = "https://analytics.game.example";
        isUploading = true;
        String device = DeviceBase64.base64(GameSdkApi.sContext);
        HttpRequest.RequestBuilder builder = HttpUtil.post();
        builder.setHost(EVENT_HOST);
        builder.path = "/events";
        builder.headers.put("Content-Type", "application/json");
        builder.params.put("device", device);
        // List.toString joins the stored JSON strings with ", " inside square brackets, so the
        // body reads as a JSON array of events.
        builder.body = datas.toString();
        HttpCall call = new HttpCall(builder.build(), new Callback() {


            @Override
            public void onComplete(HttpResponse response) {
                if(response.isSuccess()){
                    try {
                        JSONObject object = new JSONObject(response.body);
                        boolean uploaded = object.optBoolean("upload");
                        if(!uploaded){
                            isNeedUpload = false;
                        }else{
                            mDao.delete(datas);
                        }
                    } catch (JSONException e) {
                        PrintLog.e(ZaltanexEventSQLiteOpenHelper.EVENT_TAG, e.getMessage());
                    }
                }
                // Runs whether or not the upload succeeded, so a batch above 10000 rows is dropped
                // from the table instead of kept for retry.
                if(datas.size() > 10000){
                    mDao.deleteAll();
                }
                isUploading = false;
            }

            @Override
            public void onError(Exception e) {
                PrintLog.e(ZaltanexEventSQLiteOpenHelper.EVENT_TAG, "e"+e.getMessage());
                if(datas.size() > 10000){
                    mDao.deleteAll();
                }
                isUploading = false;
            }
        });
        HttpClient.getInstance().enqueue(call);
    }



}
