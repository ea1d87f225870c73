// Stand-in for the PayPal Android SDK (com.paypal.android.paypalwebpayments), not the real
// library: the outcome of trying to open the PayPal checkout page.
package com.paypal.android.paypalwebpayments

sealed class PayPalPresentAuthChallengeResult {
    /** The checkout was presented; payment is confirmed by the server, not here. */
    object Success : PayPalPresentAuthChallengeResult()

    /** The checkout page could not be opened. */
    class Failure(val error: Exception) : PayPalPresentAuthChallengeResult()
}
