package com.valletro.mwinner.util

import android.app.Activity
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.PreferenceStore
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform

/**
 * Helper class for managing User Messaging Platform (UMP) consent.
 * Handles consent gathering and status checking.
 */
class ConsentHelper {

    private var requesting = false
    /**
     * Reassigned on every gatherConsent call before the update request. handleConsentStatus runs
     * only from that request's success callback, so it is set by then.
     */
    private lateinit var consentInformation: ConsentInformation
    
    /**
     * Gather user consent if required.
     * @param activity The activity context
     * @param willShowAlways If true, shows "Not_required" alert when consent is not required
     * @param onCompleted Callback when consent process is completed
     */
    fun gatherConsent(activity: Activity, willShowAlways: Boolean, onCompleted: () -> Unit) {
        if (requesting) return
        requesting = true
        
        consentInformation = UserMessagingPlatform.getConsentInformation(activity)
        
        val params = ConsentRequestParameters.Builder()
            .setTagForUnderAgeOfConsent(false)
            .build()
        
        consentInformation.requestConsentInfoUpdate(activity, params, {
            handleConsentStatus(activity, willShowAlways) { requesting = false; onCompleted() }
        }, { error ->
            AppUtils.trackEvent("ConsentHelper", "[UMP Consent] ${error.errorCode}: ${error.message}")
            // On failure the caller is still released, without any consent status being read.
            requesting = false
            onCompleted()
        })
    }
    
    /**
     * The when block handles extras for each status. The required-form step after it runs in every
     * case except OBTAINED with willShowAlways.
     */
    private fun handleConsentStatus(activity: Activity, willShowAlways: Boolean, onCompleted: () -> Unit) {
        when (consentInformation.consentStatus) {
            ConsentInformation.ConsentStatus.NOT_REQUIRED -> {
                AppUtils.trackEvent("ConsentHelper", "[consentInformation] NOT_REQUIRED")
                if (willShowAlways) {
                    AppUtils.createSimpleDialog(activity, 
                        activity.getString(R.string.consent_not_required_msg),
                        activity.getString(R.string.confirm),
                        { _, _ -> }
                    ).show()
                }
            }
            ConsentInformation.ConsentStatus.REQUIRED -> {
                AppUtils.trackEvent("ConsentHelper", "[consentInformation] REQUIRED")
                // The form itself is shown by loadAndShowConsentFormIfRequired below.
                PreferenceStore.markUmpConsentShown(activity)
            }
            ConsentInformation.ConsentStatus.OBTAINED -> {
                AppUtils.trackEvent("ConsentHelper", "[consentInformation] OBTAINED")
                if (willShowAlways) {
                    // Reopens the form so consent can be changed. Completion comes on dismiss, or
                    // when loading fails.
                    UserMessagingPlatform.loadConsentForm(activity, { consentForm ->
                        consentForm.show(activity) { onCompleted() }
                    }, { onCompleted() })
                } else {
                    // Completion follows the required-form step below.
                }
            }
            else -> {
                AppUtils.trackEvent("ConsentHelper", "[consentInformation] UNKNOWN")
                // Completion follows the required-form step below.
            }
        }
        
        // An obtained consent shown on request is handled by the consent form above
        if (!(consentInformation.consentStatus == ConsentInformation.ConsentStatus.OBTAINED && willShowAlways)) {
            // UMP shows a form here only when consent is required. The callback runs either way,
            // with error set on failure.
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { error ->
                if (error != null) {
                    AppUtils.trackEvent("ConsentHelper", "[Consent] Error: ${error.errorCode} - ${error.message}")
                } else {
                    AppUtils.trackEvent("ConsentHelper", "[Consent] Gathered")
                }
                onCompleted()
            }
        }
    }

    companion object
}
