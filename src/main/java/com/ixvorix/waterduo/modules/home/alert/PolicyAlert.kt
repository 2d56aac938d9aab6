/*
 * Shows a non-cancelable dialog that asks the user to accept the terms of service and privacy
 * policy, with text formatted using the app name. The two policy links open GeneralWebViewActivity
 * on a bundled asset page. Disagree opens a confirmation dialog over this one. Agree runs the
 * listener, stores a true flag, starts the permission request and then dismisses.
 */
package com.ixvorix.waterduo.modules.home.alert

import android.os.Bundle
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import com.prinotec.cnframework.HBActivity
import com.prinotec.cnframework.HBAlertDialog
import com.prinotec.cnframework.analytics.HBAnalytics
import com.prinotec.cnframework.mmkv.HBMMKV
import com.ixvorix.waterduo.R
import com.ixvorix.waterduo.common.SingleTopIntent
import com.ixvorix.waterduo.modules.me.GeneralWebViewActivity
import com.ixvorix.waterduo.modules.permission.PermissionManager

class PolicyAlert(private val activity: HBActivity): HBAlertDialog(activity) {

    /**
     * Invoked only from the agree button, before the flag is stored and the dialog closes; left
     * null, agreeing still does everything else.
     */
    var agreeListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_terms_of_service_and_privacy_policy)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside taps are ignored, so the agree handler's dismiss() is the only
        // close path shown here.
        setCancelable(false)

        // Each explanation string takes the app name as its format argument, so the wording
        // follows R.string.app_name.
        val appName = activity.getString(R.string.app_name)
        findViewById<AppCompatTextView>(R.id.explanation).text =
            activity.getString(R.string.terms_of_service_and_privacy_policy_explanation_desc, appName)
        findViewById<AppCompatTextView>(R.id.permissionExplanationDesc).text =
            activity.getString(R.string.important_permission_explanation_desc, appName)
        findViewById<AppCompatTextView>(R.id.locationPermissionExplanation).text =
            activity.getString(R.string.location_permission_explanation_content, appName)
        findViewById<AppCompatTextView>(R.id.storagePermissionExplanation).text =
            activity.getString(R.string.storage_permission_explanation_content, appName)

        findViewById<AppCompatTextView>(R.id.termsOfServiceTextView).setOnClickListener {
            val intent = SingleTopIntent(context, GeneralWebViewActivity::class.java)
            intent.putExtra("EXTRA_KEY_TITLE", context.getString(R.string.terms_of_service))
            intent.putExtra("EXTRA_KEY_URL", "file:///android_asset/service.html")
            context.startActivity(intent)
            HBAnalytics.logEvent(context, "guide", "policy", "terms_of_service_clicked")
        }

        findViewById<AppCompatTextView>(R.id.privacyPolicyTextView).setOnClickListener {
            val intent = SingleTopIntent(context, GeneralWebViewActivity::class.java)
            intent.putExtra("EXTRA_KEY_TITLE", context.getString(R.string.privacy_policy))
            intent.putExtra("EXTRA_KEY_URL", "file:///android_asset/protocol.html")
            context.startActivity(intent)
            HBAnalytics.logEvent(context, "guide", "policy", "privacy_policy_clicked")
        }

        // This dialog is not dismissed, so it stays underneath while the confirmation dialog
        // decides what happens next.
        findViewById<AppCompatButton>(R.id.disagreeButton).setOnClickListener {
            activity.showDialog(ConfirmDisagreePolicyAlert(activity))
            HBAnalytics.logEvent(context, "guide", "policy", "disagree")
        }
        // Order is listener, stored flag, permission request through the hosting activity,
        // dismissal, then the analytics event.
        findViewById<AppCompatButton>(R.id.agreeButton).setOnClickListener {
            agreeListener?.invoke()
            HBMMKV.putBoolean("MMKV_HAS_AGREED_POLICY", true)
            PermissionManager.tryToRequestPermission(activity)
            dismiss()
            HBAnalytics.logEvent(context, "guide", "policy", "agree")
        }
    }
}
