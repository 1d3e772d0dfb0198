// Stand-in for Google's User Messaging Platform, which no registry here serves: every consent
// update succeeds, a form is always available, and it loads without showing anything.
package com.google.android.ump

import android.app.Activity
import android.content.Context
import android.util.Log

object UserMessagingPlatform {
    fun getConsentInformation(context: Context) = ConsentInformation()

    fun loadConsentForm(context: Context, onSuccess: OnConsentFormLoadSuccessListener, onFailure: OnConsentFormLoadFailureListener) {
        Log.i("UserMessagingPlatform", "loadConsentForm (stand-in)")
        // This is also synchronous, unlike the real load.
        onSuccess.onConsentFormLoadSuccess(ConsentForm())
    }

    fun interface OnConsentFormLoadSuccessListener {
        fun onConsentFormLoadSuccess(consentForm: ConsentForm)
    }

    fun interface OnConsentFormLoadFailureListener {
        fun onConsentFormLoadFailure(formError: FormError)
    }
}

class ConsentInformation {
    val isConsentFormAvailable = true

    /**
     * Calls onSuccess synchronously, before returning, and ignores params; the real call reports
     * back later on the main thread.
     */
    fun requestConsentInfoUpdate(activity: Activity, params: ConsentRequestParameters, onSuccess: OnConsentInfoUpdateSuccessListener, onFailure: OnConsentInfoUpdateFailureListener) {
        Log.i("UserMessagingPlatform", "requestConsentInfoUpdate (stand-in)")
        onSuccess.onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateSuccessListener {
        fun onConsentInfoUpdateSuccess()
    }

    fun interface OnConsentInfoUpdateFailureListener {
        fun onConsentInfoUpdateFailure(formError: FormError)
    }
}

class ConsentRequestParameters private constructor() {
    class Builder {
        fun build() = ConsentRequestParameters()
    }
}

class ConsentForm

class FormError(val message: String)
