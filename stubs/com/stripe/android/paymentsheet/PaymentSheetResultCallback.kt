// Stand-in for the Stripe Android SDK (com.stripe.android.paymentsheet), not the real library:
// receives the outcome of a payment sheet.
package com.stripe.android.paymentsheet

fun interface PaymentSheetResultCallback {
    fun onPaymentSheetResult(paymentSheetResult: PaymentSheetResult)
}
