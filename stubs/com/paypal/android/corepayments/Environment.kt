// Stand-in for the PayPal Android SDK (com.paypal.android.corepayments), not the real library:
// the only environment this app names.
package com.paypal.android.corepayments

enum class Environment { LIVE }
