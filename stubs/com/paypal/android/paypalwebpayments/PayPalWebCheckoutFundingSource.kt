// Stand-in for the PayPal Android SDK (com.paypal.android.paypalwebpayments), not the real
// library: the only funding source this app names.
package com.paypal.android.paypalwebpayments

enum class PayPalWebCheckoutFundingSource { PAYPAL }
