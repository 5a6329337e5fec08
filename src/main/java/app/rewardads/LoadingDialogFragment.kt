/*
 * Full-screen progress dialog, kept as one shared INSTANCE, that covers the wait for an ad to
 * load. It closes when the ad side dismisses it, when Back is pressed, or after a 10-second
 * timeout. The last two cases send a failure, "107:0" when dialogType is 2 and "103:0" otherwise,
 * and in the reward case they also dismiss rewardAd.
 */
package app.rewardads

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.renmevo.trivia.quiz.R
import com.renmevo.trivia.quiz.unityevent.UnityEventHandler

class LoadingDialogFragment : DialogFragment() {
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        val window = dialog?.window
        if (window != null) {
            val decorView = window.decorView
            // Hides the navigation bar; the immersive flag keeps it hidden until the user swipes
            // it back.
            val ui = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE
            decorView.systemUiVisibility = ui
        }
        dialog?.setOnKeyListener(BackKeyListener)
        // Give up waiting after 10 seconds
        mainHandler.postDelayed(timeoutTask, 10000)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.DialogFullscreen)
        // Non-cancelable, so Back and outside touches do not close it by default; Back is handled
        // only by BackKeyListener.
        setCancelable(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_progressbar, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Drops the pending timeout so it cannot fire after the dialog was closed by a load result
        // or by Back.
        mainHandler.removeCallbacks(timeoutTask)
    }

    object BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                INSTANCE.dismiss()
                if (dialogType == 2) UnityEventHandler.sendResponseToUnity("107:0") else UnityEventHandler.sendResponseToUnity("103:0")
                // The reward flow also drops the show that waits for a load, so a late load answers nothing.
                if (dialogType != 2) InterstitialAdManager.rewardAd?.dismiss()
                // Returning true consumes Back; other keys fall through to the dialog's default
                // handling.
                return true
            }
            return false
        }
    }

    companion object {
        /**
         * The one shared instance; other classes test INSTANCE.isAdded to know whether the dialog
         * is up.
         */
        val INSTANCE: LoadingDialogFragment = LoadingDialogFragment()
        val mainHandler: Handler = Handler(Looper.getMainLooper())
        // 2 reports to the interstitial flow, anything else to the reward flow
        var dialogType = 1
        val timeoutTask: Runnable = LoadingTimeoutTask
    }

    object LoadingTimeoutTask : Runnable {
        override fun run() {
            Toast.makeText(INSTANCE.getActivity(), INSTANCE.getString(R.string.reward_not_ready_text), Toast.LENGTH_SHORT).show()

            if (dialogType == 2) {
                UnityEventHandler.sendResponseToUnity("107:0")
            } else {
                UnityEventHandler.sendResponseToUnity("103:0")
                InterstitialAdManager.rewardAd?.dismiss()
            }

            INSTANCE.dismiss()
        }
    }
}
