package com.dalvatia.wxapi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.dalvatia.common.AppData
import com.dalvatia.ui.web.WebActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat delivers pay results to this activity (the SDK requires this name and package).
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    companion object {
        private const val APP_ID = "YOUR_WECHAT_APP_ID"

        private var payResult: ((Boolean) -> Unit)? = null

        /**
         * 联系客服: opens the service link from the remote config ("wx_service").
         */
        fun pullService(context: Context) {
            val url = AppData.whatsappUrl.value
            if (url.isNotEmpty()) WebActivity.pullAppIntent(context, url)
        }

        /**
         * 微信支付: [result] gets true once WeChat reports the payment done, false when WeChat
         * cannot be reached or the payment fails.
         */
        fun pullWechatPay(context: Context, payReq: PayReq, result: (Boolean) -> Unit) {
            val api = WXAPIFactory.createWXAPI(context, payReq.appId)
            api.registerApp(payReq.appId)
            payResult = result
            if (!api.sendReq(payReq)) {
                payResult = null
                result(false)
            }
        }
    }

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, APP_ID)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            payResult?.invoke(resp.errCode == BaseResp.ErrCode.ERR_OK)
            payResult = null
        }
        finish()
    }
}
