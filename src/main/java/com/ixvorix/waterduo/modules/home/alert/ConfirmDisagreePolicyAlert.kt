/*
 * A dialog shown over an HBActivity that cannot be cancelled and fills its title from a string
 * resource formatted with the app name. The agree button opens a PolicyAlert through the activity,
 * and the disagree button finishes the activity.
 */
package com.ixvorix.waterduo.modules.home.alert

import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.prinotec.cnframework.HBActivity
import com.prinotec.cnframework.HBAlertDialog
import com.ixvorix.waterduo.R

class ConfirmDisagreePolicyAlert (
    private val activity: HBActivity
): HBAlertDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_disagree_policy_confirm)

        window?.setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and outside taps do nothing, so the user must press one of the two buttons.
        setCancelable(false)

        val appName = activity.getString(R.string.app_name)
        findViewById<AppCompatTextView>(R.id.title).text = activity.getString(R.string.need_agree_terms_of_service_and_privacy_policy_title, appName)

        findViewById<AppCompatButton>(R.id.agreeButton).setOnClickListener {
            val alert = PolicyAlert(activity)
            // This dialog is not dismissed here, so the new alert is shown through the activity
            // while this one is still open.
            activity.showDialog(alert)
        }
        findViewById<AppCompatButton>(R.id.disagreeButton).setOnClickListener {
            activity.finish()
        }
    }
}
