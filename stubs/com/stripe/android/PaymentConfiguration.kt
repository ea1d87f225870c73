// Stand-in for the Stripe Android SDK (com.stripe.android), not the real library: remembers the
// publishable key the app sets before presenting a payment sheet.
package com.stripe.android

import android.content.Context

class PaymentConfiguration private constructor(val publishableKey: String) {
    companion object {
        @Volatile
        private var instance: PaymentConfiguration? = null

        fun init(context: Context, publishableKey: String) {
            instance = PaymentConfiguration(publishableKey)
        }
    }
}
