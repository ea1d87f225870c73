// Stand-in for the PayPal Android SDK (com.paypal.android.paypalwebpayments), not the real
// library. This build has no PayPal checkout, so nothing can be paid: start() opens nothing and
// answers Failure with an exception saying so.
package com.paypal.android.paypalwebpayments

import androidx.activity.ComponentActivity
import com.paypal.android.corepayments.CoreConfig

class PayPalWebCheckoutClient(
    activity: ComponentActivity,
    private val configuration: CoreConfig,
    private val urlScheme: String
) {
    fun start(activity: ComponentActivity, request: PayPalWebCheckoutRequest): PayPalPresentAuthChallengeResult =
        PayPalPresentAuthChallengeResult.Failure(
            IllegalStateException("PayPal checkout is not available in this build; order ${request.orderId} was not paid")
        )
}
