// Stand-in for the PayPal Android SDK (com.paypal.android.paypalwebpayments), not the real
// library. It has no checkout page to show: start() reports the checkout as presented and pays
// nothing, so whether the order is paid stays the server's answer, which the app polls.
package com.paypal.android.paypalwebpayments

import androidx.activity.ComponentActivity
import com.paypal.android.corepayments.CoreConfig

class PayPalWebCheckoutClient(
    activity: ComponentActivity,
    private val configuration: CoreConfig,
    private val urlScheme: String
) {
    fun start(activity: ComponentActivity, request: PayPalWebCheckoutRequest): PayPalPresentAuthChallengeResult =
        PayPalPresentAuthChallengeResult.Success
}
