/*
 * Volley listeners for a server time response. On success, currentTime is stored and, while
 * UnityPlayerActivity.instance is set, also stored as the app start time. Errors are ignored.
 */
package app.sdk.bootstrap

import com.android.volley.Response
import com.android.volley.VolleyError
import com.renmevo.trivia.quiz.UnityPlayerActivity
import app.adsdk.startup.PrefsStore
import org.json.JSONObject

object ServerTimeResponseListener : Response.Listener<JSONObject> {
    override fun onResponse(response: JSONObject) {
        // 获取 currentTime 字段（long 类型）
        val currentTime = response.optLong("currentTime")
        PrefsStore.putLong("key_time_for_server", currentTime)
        UnityPlayerActivity.instance?.run {
            PrefsStore.putLong("key_start_app_time", currentTime)
        }
    }
}

object EmptyErrorListener : Response.ErrorListener {
    override fun onErrorResponse(error: VolleyError) {
    }
}
