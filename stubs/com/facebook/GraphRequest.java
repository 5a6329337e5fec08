// Stand-in for the Facebook Android SDK's com.facebook.GraphRequest. The Graph is answered in this
// process: "me" from the token, "me/friends" with the friends a test set (none by default), Open
// Graph objects ("me/objects/<type>" and "<id>") from an in-memory store; other paths answer {}.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private static final String OBJECTS = "me/objects/";

    private static String userName = "Test User";
    private static JSONArray friends = new JSONArray();
    private static final Map<String, JSONObject> objects = new LinkedHashMap<>();
    private static final Map<String, String> objectTypes = new LinkedHashMap<>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private Bundle parameters;
    private GraphJSONObjectCallback objectCallback;
    private GraphJSONArrayCallback arrayCallback;

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        GraphRequest request = new GraphRequest(accessToken, "me", null, HttpMethod.GET);
        request.objectCallback = callback;
        return request;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        GraphRequest request = new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET);
        request.arrayCallback = callback;
        return request;
    }

    /** The name "me" answers with. */
    public static void setUserName(String name) {
        userName = name;
    }

    /** The friends "me/friends" answers with. */
    public static void setFriends(JSONArray list) {
        friends = list;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphResponse executeAndWait() {
        return new GraphResponse(answer());
    }

    public void executeAsync() {
        // The answer is built on the main looper here, whereas the Facebook SDK runs the request
        // on a background executor and only delivers the callback on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = answer();
                GraphResponse response = new GraphResponse(object);
                if (arrayCallback != null) {
                    arrayCallback.onCompleted(object.optJSONArray("data"), response);
                } else if (objectCallback != null) {
                    objectCallback.onCompleted(object, response);
                }
            }
        });
    }

    private JSONObject answer() {
        JSONObject answer = new JSONObject();
        try {
            // The access token is not validated here and parameters such as fields are ignored, so
            // "me" always gives id and name, unlike the Graph API, which rejects bad tokens and
            // returns the requested fields.
            if ("me".equals(graphPath)) {
                answer.put("id", accessToken.getUserId());
                answer.put("name", userName);
            } else if ("me/friends".equals(graphPath)) {
                answer.put("data", friends);
            } else if (graphPath.startsWith(OBJECTS)) {
                String type = graphPath.substring(OBJECTS.length());
                synchronized (objects) {
                    if (httpMethod == HttpMethod.POST) {
                        String id = String.valueOf(objects.size() + 1);
                        JSONObject object = new JSONObject(parameters.getString("object"));
                        object.put("id", id);
                        objects.put(id, object);
                        objectTypes.put(id, type);
                        answer.put("id", id);
                    } else {
                        JSONArray data = new JSONArray();
                        for (Map.Entry<String, String> entry : objectTypes.entrySet()) {
                            if (entry.getValue().equals(type)) {
                                data.put(objects.get(entry.getKey()));
                            }
                        }
                        answer.put("data", data);
                    }
                }
            } else {
                // A DELETE, or any request to an unknown id, answers an empty object here, whereas
                // the Graph API would delete the object or answer with an error.
                synchronized (objects) {
                    JSONObject object = objects.get(graphPath);
                    if (object != null && httpMethod == HttpMethod.POST) {
                        JSONObject update = new JSONObject(parameters.getString("object"));
                        update.put("id", graphPath);
                        objects.put(graphPath, update);
                        answer.put("success", true);
                    } else if (object != null) {
                        answer = new JSONObject(object.toString());
                    }
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return answer;
    }
}
