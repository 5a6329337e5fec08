/*
 * A non-cancelable, immersive dialog showing one of three title and text pairs, picked by the
 * shared index. It has a settings button that is hidden on step 0 and dismisses the shared
 * instance. The index and the view references live in the companion object, so they are shared by
 * all instances. onCreateView fills the views, and updateTexts refreshes them after index changes.
 */
package app.sdk.bootstrap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cs.bd.ad.R
import com.renmevo.trivia.quiz.R as AppR

class AdPromptDialog : DialogFragment() {
    /**
     * index must be 0, 1 or 2. Before onCreateView the views are null and the safe calls do
     * nothing. Example: index 0 hides the button; 1 or 2 shows it.
     */
    fun updateTexts() {
        titleView?.setText(titleIds[index])
        textView?.setText(textIds[index])
        buttonView?.visibility = if (index == 0) View.GONE else View.VISIBLE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The navigation bar is hidden with immersive mode on the dialog's window, when a dialog
        // exists.
        dialog?.window?.apply {
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE
        }
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, AppR.style.Theme)
        // Back presses and outside taps do not close it; only the button's listener dismisses it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(AppR.layout.ad_prompt_dialog, container, false)
        titleView = view.findViewById(R.id.title)
        textView = view.findViewById(R.id.text)
        buttonView = view.findViewById(AppR.id.openSettings)
        // The listener dismisses AdPromptDialog.instance, not whichever fragment owns this view.
        buttonView?.setOnClickListener(DismissOnClickListener)
        // Fills the texts at once, so the first display matches the current index.
        updateTexts()
        return view
    }

    companion object {
        val instance = AdPromptDialog()

        // 标题、正文文本资源与当前索引
        private val titleIds = intArrayOf(
            AppR.string.ad_prompt_title_ask,
            AppR.string.ad_prompt_title_guide,
            AppR.string.ad_prompt_title_success
        )
        private val textIds = intArrayOf(
            AppR.string.ad_prompt_text_ask,
            AppR.string.ad_prompt_text_guide,
            AppR.string.ad_prompt_text_success
        )

        /**
         * Values 0, 1 and 2 select the ask, guide and success strings.
         */
        var index = 0
        /**
         * These point at the views of the most recently created dialog view.
         */
        private var titleView: TextView? = null
        private var textView: TextView? = null
        private var buttonView: TextView? = null
    }
}
