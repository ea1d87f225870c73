// Stand-in for the PayPal Android SDK (com.paypal.android.corepayments), not the real library:
// the client id and environment a checkout client is built with.
package com.paypal.android.corepayments

class CoreConfig(val clientId: String, val environment: Environment)
