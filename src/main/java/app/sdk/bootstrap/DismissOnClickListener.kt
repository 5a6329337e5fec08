/*
 * A click handler that dismisses the shared AdPromptDialog instance.
 */
package app.sdk.bootstrap

import android.view.View

object DismissOnClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        AdPromptDialog.instance.dismiss()
    }
}
