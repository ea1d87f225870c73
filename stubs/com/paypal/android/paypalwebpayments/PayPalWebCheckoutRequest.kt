// Stand-in for the PayPal Android SDK (com.paypal.android.paypalwebpayments), not the real
// library: the order a web checkout is started for.
package com.paypal.android.paypalwebpayments

class PayPalWebCheckoutRequest(val orderId: String, val fundingSource: PayPalWebCheckoutFundingSource)
