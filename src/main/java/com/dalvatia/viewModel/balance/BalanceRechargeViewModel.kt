/*
 * Drives a balance recharge screen: it loads the recharge options, asks the server to convert an
 * amount for a payment method, and runs a recharge through a third-party payment. The UI reads
 * four StateFlows: the loading flag, the balance, the conversion result and the cost list.
 * startPay posts a request map through Http.launchRequest and passes the returned ZyDrive to
 * pullPay. pullPay picks a PayUtil launcher by payType. After a reported success, it refreshes the
 * user, copies AppData.user.balance into the balance flow, and only then reports back so startPay
 * can call success on the main thread.
 */
package com.dalvatia.viewModel.balance

import android.app.Activity
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvatia.bean.ExchangeRateBean
import com.dalvatia.common.AppData
import com.dalvatia.model.Cost
import com.dalvatia.model.User
import com.dalvatia.model.ZyDrive
import com.dalvatia.net.Http
import com.dalvatia.util.LogUtil
import com.dalvatia.util.PayUtil
import com.tencent.mm.opensdk.modelpay.PayReq
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BalanceRechargeViewModel : ViewModel() {

    //加载弹窗
    private val _showLoadDialog = MutableStateFlow(false)
    val showLoadDialog: StateFlow<Boolean> = _showLoadDialog.asStateFlow()

    //余额
    private val _balance = MutableStateFlow(AppData.user.balance)
    val balance: StateFlow<Double> = _balance.asStateFlow()

    //汇率计算结果
    private val _exchangeRateBean = MutableStateFlow<ExchangeRateBean?>(null)
    val exchangeRateBean: StateFlow<ExchangeRateBean?> = _exchangeRateBean.asStateFlow()

    /**
     * 取消加载弹窗
     */
    fun cancelLoadDialog() {
        // cancelPay also calls this.
        _showLoadDialog.value = false
    }

    //充值列表
    private val _costs = MutableStateFlow<List<Cost>>(ArrayList())
    val costs: StateFlow<List<Cost>> = _costs.asStateFlow()

    /**
     * 获取充值列表
     */
    fun getPayCostList(context: Context) {
        _showLoadDialog.value = true
        // The list is emptied before the request, so the screen shows no stale options while
        // loading.
        _costs.value = ArrayList()
        viewModelScope.launch {
            Http.launchRequest<List<Cost>>(
                context,
                { Http.apiService.getPayCostList() },
                { list ->
                    _showLoadDialog.value = false
                    // A null result leaves the list empty, as it was cleared above.
                    if (list != null)
                        _costs.value = list
                },
                { _, _ ->
                    _showLoadDialog.value = false

                }
            )
        }
    }


    /**
     * 充值发起支付
     */
    fun startPay(
        activity: ComponentActivity,
        payType: Int,
        faceValue: Double,
        rechargeId: String,
        success: (ZyDrive) -> Unit
    ) {
        val map = HashMap<String, Any>()
        map["appType"] = "app"
        // Codes 1 to 5 map to wechatpay, alipay, paypal, payUni and stripe. Any other value sends
        // no payType key, and pullPay then starts no payment.
        when (payType) {
            1 -> {
                map["payType"] = "wechatpay"
            }

            2 -> {
                map["payType"] = "alipay"
            }

            3 -> {
                map["payType"] = "paypal"
            }

            4 -> {
                map["payType"] = "payUni"
            }

            5 -> {
                map["payType"] = "stripe"
            }
        }
        // A non-empty rechargeId chooses a listed package and faceValue is not sent. An empty one
        // sends faceValue as a custom amount. For example, rechargeId "" with faceValue 50.0 sends
        // appType=app, payType and faceValue=50.0.
        if (rechargeId.isNotEmpty()) {
            map["rechargeId"] = rechargeId
        } else {
            map["faceValue"] = faceValue
        }
        // The dialog stays up through the external payment itself. It is cleared when pullPay
        // reports a result or when the request fails.
        _showLoadDialog.value = true
        viewModelScope.launch {
            Http.launchRequest<ZyDrive>(
                activity,
                { Http.apiService.balanceRecharge(map) },
                { zyDrive ->
                    if (zyDrive != null) {
                        // The dialog is hidden for both outcomes, but only a success goes on to
                        // call success.
                        pullPay(activity, payType, zyDrive) { isSuccess ->
                            _showLoadDialog.value = false
                            if (isSuccess) {
                                viewModelScope.launch {
                                    // The switch to Main is needed because pullPay can report its
                                    // result from the IO dispatcher.
                                    withContext(Dispatchers.Main) {
                                        success(zyDrive)
                                    }
                                }
                            }
                        }
                    }
                },
                { _, _ ->
                    _showLoadDialog.value = false
                }
            )
        }
    }

    /**
     * 余额充值--将余额转换成指定币种金额
     */
    fun conversionOfExchangeRate(
        activity: ComponentActivity,
        payType: Int,
        faceValue: Int,
        rechargeId: String
    ) {
        val map = HashMap<String, Any>()
        map["appType"] = "app"
        // Uses the same codes as startPay for 1 to 4. Here a payType of 5 adds no payType key.
        when (payType) {
            1 -> {
                map["payType"] = "wechatpay"
            }

            2 -> {
                map["payType"] = "alipay"
            }

            3 -> {
                map["payType"] = "paypal"
            }

            4 -> {
                map["payType"] = "payUni"
            }
        }
        if (rechargeId.isNotEmpty()) {
            map["rechargeId"] = rechargeId
        } else {
            map["faceValue"] = faceValue
            // With no rechargeId, a faceValue of zero or below returns before the dialog or the
            // request. For example, 0 sends nothing, and exchangeRateBean keeps its last value.
            if (faceValue <= 0) {
                return
            }
        }
        _showLoadDialog.value = true
        viewModelScope.launch {
            Http.launchRequest<ExchangeRateBean>(
                activity,
                { Http.apiService.conversionOfExchangeRate(map) },
                {
                    _showLoadDialog.value = false
                    // The result is stored as given, so a null result replaces any earlier
                    // conversion.
                    _exchangeRateBean.value = it
                },
                { _, _ ->
                    _showLoadDialog.value = false
                }
            )
        }
    }

    /**
     * 拉起第三方支付
     */
    private fun pullPay(
        activity: ComponentActivity,
        payType: Int,
        zyDrive: ZyDrive,
        result: (Boolean) -> Unit
    ) {
        //支付成功后先刷新用户信息和余额，再回调结果
        val successResult = { isSuccess: Boolean ->
            if (isSuccess) {
                // The refresh runs on IO. Its callback updates _balance before calling result, so
                // observers see the new balance before startPay's success runs.
                viewModelScope.launch {
                    withContext(Dispatchers.IO) {
                        User.updateUserInfo(activity) {
                            _balance.update { AppData.user.balance }
                            result(isSuccess)
                        }
                    }
                }
            } else {
                // A failed payment skips the user refresh and reports false directly.
                result(false)
            }
        }
        viewModelScope.launch {
            // Launchers are started from the IO dispatcher. A payType outside 1 to 5 matches no
            // branch, so result is never called.
            withContext(Dispatchers.IO) {
                when (payType) {
                    2 -> payWithAlipay(activity, zyDrive) { successResult(it) }
                    1 -> payWithWechat(activity, zyDrive) { successResult(it) }
                    3 -> payWithPayPal(activity, zyDrive) { successResult(it) }
                    4 -> payWithPayUni(activity, zyDrive) { successResult(it) }
                    5 -> payWithStripe(activity, zyDrive) { successResult(it) }
                }
            }
        }
    }

    //微信支付
    private fun payWithWechat(
        activity: Activity,
        zyDrive: ZyDrive,
        result: (Boolean) -> Unit,
    ) {
        LogUtil.d("微信支付开始")
        // Apart from appId, every PayReq field is copied from the server order held in zyDrive.
        val req = PayReq()
        //应用ID
        req.appId = "YOUR_WECHAT_APP_ID"
        //商户ID
        req.partnerId = zyDrive.partnerid
        //预支付订单
        req.prepayId = zyDrive.prepayid
        //扩展字段
        req.packageValue = zyDrive.packageStr
        //随机串
        req.nonceStr = zyDrive.nonceStr
        //时间戳
        req.timeStamp = zyDrive.timeStamp
        //签名
        req.sign = zyDrive.paySign
        // The boolean passed to result is whatever PayUtil reports for the payment.
        PayUtil.pullWechatPay(activity, req) {
            result(it)
        }
    }

    //支付宝支付
    private suspend fun payWithAlipay(
        activity: Activity,
        zyDrive: ZyDrive,
        result: (Boolean) -> Unit
    ) {
        LogUtil.d("支付宝支付开始")
        // Alipay needs only the orderStr field of the order.
        PayUtil.pullAlipay(activity, zyDrive.orderStr) {
            result(it)
        }
    }

    //PayPal支付
    private suspend fun payWithPayPal(
        activity: ComponentActivity,
        zyDrive: ZyDrive,
        result: (Boolean) -> Unit
    ) {
        LogUtil.d("PayPal支付开始")
        // PayPal is started with the order's outTradeNo and payPalId.
        PayUtil.pullPayPal(activity, zyDrive.outTradeNo, zyDrive.payPalId) {
            result(it)
        }
    }

    private fun payWithPayUni(
        activity: ComponentActivity,
        zyDrive: ZyDrive,
        result: (Boolean) -> Unit
    ) {
        LogUtil.d("PayUni支付开始")
        // PayUni is started with the html field of the order.
        PayUtil.pullPayUni(activity, zyDrive.html) {
            result(it)
        }
    }

    private fun payWithStripe(
        activity: ComponentActivity,
        zyDrive: ZyDrive,
        result: (Boolean) -> Unit
    ) {
        LogUtil.d("Stripe支付开始")
    }

    //取消支付
    fun cancelPay() {
        cancelLoadDialog()
        // checkPalPay lives on PayUtil, not in this view model, so this reset is seen by any code
        // that reads it.
        PayUtil.checkPalPay = false
    }
}
