// Stand-in for the Stripe Android SDK (com.stripe.android.paymentsheet), not the real library.
// This build has no Stripe payment sheet, so nothing can be paid: presentWithPaymentIntent shows
// nothing and answers PaymentSheetResult.Canceled through the callback on the main thread.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity

class PaymentSheet(activity: ComponentActivity, private val callback: PaymentSheetResultCallback) {

    class CustomerConfiguration(val id: String, val ephemeralKeySecret: String)

    class Configuration(
        val merchantDisplayName: String,
        val customer: CustomerConfiguration? = null,
        val allowsDelayedPaymentMethods: Boolean = false
    )

    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration? = null) {
        Handler(Looper.getMainLooper()).post { callback.onPaymentSheetResult(PaymentSheetResult.Canceled) }
    }
}
