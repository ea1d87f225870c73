// Stand-in for the Stripe Android SDK (com.stripe.android.paymentsheet), not the real library:
// the outcomes a payment sheet reports.
package com.stripe.android.paymentsheet

sealed class PaymentSheetResult {
    object Canceled : PaymentSheetResult()

    /** Paid (the stand-in never answers this). */
    object Completed : PaymentSheetResult()

    class Failed(val error: Throwable) : PaymentSheetResult()
}
