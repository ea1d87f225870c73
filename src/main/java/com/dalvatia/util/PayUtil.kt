/*
 * Starts payments through five providers: WeChat, Alipay, PayPal, PayUni and Stripe. Each one
 * reports its outcome through a Boolean callback. WeChat and PayUni hand off to their own
 * activities. Alipay runs the blocking SDK call on the IO dispatcher and maps its status code.
 * PayPal opens a web checkout and then polls the backend for the order state, while Stripe builds
 * and presents a PaymentSheet. Several of these paths also show the shared pay_error toast when
 * they fail.
 */
package com.dalvatia.util

import android.app.Activity
import android.content.Context

import androidx.activity.ComponentActivity

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.net.Http
import com.dalvatia.ui.balance.PayUniWebActivity
import com.dalvatia.wxapi.WXPayEntryActivity
import com.paypal.android.corepayments.CoreConfig
import com.paypal.android.corepayments.Environment
import com.paypal.android.paypalwebpayments.PayPalPresentAuthChallengeResult
import com.paypal.android.paypalwebpayments.PayPalWebCheckoutClient
import com.paypal.android.paypalwebpayments.PayPalWebCheckoutFundingSource
import com.paypal.android.paypalwebpayments.PayPalWebCheckoutRequest
import com.stripe.android.PaymentConfiguration
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import com.stripe.android.paymentsheet.PaymentSheetResultCallback
import com.tencent.mm.opensdk.modelpay.PayReq

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object PayUtil {

    /**
     * The toast appears only on failure, but the result is always passed on to the caller
     * unchanged.
     */
    fun pullWechatPay(context: Context, payReq: PayReq, result: (Boolean) -> Unit) {
        WXPayEntryActivity.pullWechatPay(context, payReq) {
            if (!it) ToastUtils.showShort(context.getString(R.string.pay_error))
            result(it)
        }
    }

    /**
     * payV2 blocks until the user finishes, so it runs on Dispatchers.IO, and the callback is
     * invoked on that IO thread.
     */
    suspend fun pullAlipay(activity: Activity, orderStr: String, result: (Boolean) -> Unit) {
        val aliPayTask = PayTask(activity)
        withContext(Dispatchers.IO) {
            val info = aliPayTask.payV2(orderStr, true)
            try {
                // resultStatus is a string code: "9000" maps to true, "8000" takes the empty
                // branch, and any other code, including a missing key, maps to false with a toast.
                when (info["resultStatus"]) {
                    //9000 支付成功
                    "9000" -> {
                        result(true)
                    }

                    //8000 正在处理中，支付结果为未知（有可能已经支付成功），请查询商户订单列表中订单的支付状态
                    "8000" -> {
                    }

                    else -> {
                        ToastUtils.showShort(activity.getString(R.string.pay_error))
                        result(false)
                    }
                }
            } catch (e: Exception) {
                result(false)
                ToastUtils.showShort(activity.getString(R.string.pay_error))
                LogUtils.e("LogInfo", e.stackTraceToString())
            }
        }
    }

    /**
     * This is a shared flag, so setting it to false from outside ends the PayPal polling loop
     * after its current pass.
     */
    var checkPalPay = false
    suspend fun pullPayPal(
        activity: ComponentActivity,
        outTradeNo: String,
        orderId: String,
        function: (Boolean) -> Unit
    ) {
        val configPal = CoreConfig(
            "YOUR_PAYPAL_CLIENT_ID",
            Environment.LIVE
        )
        val braintreeClient = PayPalWebCheckoutClient(activity, configPal, "nativexo")
        val request = PayPalWebCheckoutRequest(
            orderId,
            PayPalWebCheckoutFundingSource.PAYPAL,
        )
        // Success here means the checkout was presented, not that it was paid, so the real outcome
        // is found by polling the backend with outTradeNo.
        val result2 = braintreeClient.start(activity, request)
        when (result2) {
            is PayPalPresentAuthChallengeResult.Success -> {
                checkPalPay = true
                var count = 0
                // Poll the order status every 5 seconds, at most 15 times
                while (checkPalPay && count < 15) {
                    count++
                    try {
                        val resultData = Http.apiService.checkPaypalStatus(outTradeNo)
                        if (resultData.data == 2) {
                            function(true)
                            checkPalPay = false
                            // Setting count to 15 together with clearing the flag ends the loop,
                            // although the delay below still runs once before it exits.
                            count = 15
                        } else {
                            if (count >= 15) {
                                function(false)
                                checkPalPay = false
                                ToastUtils.showShort(activity.getString(R.string.pay_error))
                            }
                        }
                    } catch (e: Exception) {
                        // A failed request is only logged, and it still counts as one of the 15
                        // attempts.
                        LogUtils.e("LogInfo", e.stackTraceToString())
                    }
                    // delay suspends instead of blocking the thread, so the calling coroutine must
                    // stay alive for the whole polling window.
                    delay(5 * 1000)
                }
            }

            is PayPalPresentAuthChallengeResult.Failure -> {
                function(false)
                checkPalPay = false
                ToastUtils.showShort(activity.getString(R.string.pay_error))
                LogUtils.e("LogInfo", result2.error.stackTraceToString())
            }
        }
    }

    fun pullPayUni(activity: ComponentActivity, htmlData: String, result: (Boolean) -> Unit) {
        PayUniWebActivity.pullPayUni(activity, htmlData, result)
    }

    fun pullStripe(
        activity: ComponentActivity,
        customer: String,
        ephemeralKey: String,
        publishableKey: String,
        paymentIntent: String,
        merchantDisplayName: String,
        result: (Boolean) -> Unit
    ) {
        // Canceled and Failed both map to false and Completed maps to true, and no toast is shown
        // on this path.
        val callback = PaymentSheetResultCallback { paymentSheetResult ->
            when (paymentSheetResult) {
                is PaymentSheetResult.Canceled -> {
                    result.invoke(false)
                }

                is PaymentSheetResult.Completed -> {
                    result.invoke(true)
                }

                is PaymentSheetResult.Failed -> {
                    result.invoke(false)
                }
            }
        }
        val paymentSheet = PaymentSheet(activity, callback)
        val customerConfiguration = PaymentSheet.CustomerConfiguration(customer, ephemeralKey)
        // The publishable key is set globally here, before the sheet is presented, so that the
        // payment intent is handled with this key.
        PaymentConfiguration.init(activity, publishableKey)
        val configuration = PaymentSheet.Configuration(
            merchantDisplayName = merchantDisplayName,
            customer = customerConfiguration,
            allowsDelayedPaymentMethods = true
        )
        paymentSheet.presentWithPaymentIntent(paymentIntent, configuration)
    }
}
