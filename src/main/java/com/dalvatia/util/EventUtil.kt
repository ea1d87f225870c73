/*
 * Opens a live room in one of two ways: for liveType 3 it hands a mini program launch request to
 * the WeChat SDK, and otherwise it fetches a jump link from the server on a coroutine and may open
 * it in the in-app web screen. The server's result code picks the outcome: 200 opens the link, 401
 * sends the user to login, and 5001 runs the update check. Any other code shows the server's
 * message, and thrown exceptions are only logged.
 */
package com.dalvatia.util

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.web.WebActivity
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object EventUtil {

    /**
     * 打开直播间
     */
    fun openLiveRoom(context: Context, id: Int, liveType: Int, wxNumber: String, anchorAccount: String) {

        if (liveType == 3) { //主播号
            val weChatId = "YOUR_WECHAT_APP_ID"
            val api: IWXAPI = WXAPIFactory.createWXAPI(context, weChatId)
            val req = WXLaunchMiniProgram.Req()
            // wxNumber names the mini program to launch, not a user.
            req.userName = wxNumber
            // The anchor account travels as the sphId query value, so anchorAccount "abc" gives
            // "pages/index/index?sphId=abc".
            req.path = "pages/index/index?sphId=${anchorAccount}"
            req.miniprogramType = 0
            api.sendReq(req)
        } else {
            GlobalScope.launch {
                // A null link opens nothing, and liveType 2 fetches a link but does not open it.
                fun openLink(link: String?) {
                    if (link == null) {
                        return
                    }
                    if (liveType != 2) {
                        WebActivity.pullAppIntent(context, link)
                    }
                }

                try {
                    // Only the request itself runs on the IO dispatcher; the handling of the
                    // result runs back in the launched coroutine.
                    val result = withContext(Dispatchers.IO) {
                        Http.apiService.getLiveSkipLink(id.toString())
                    }
                    when{
                        result.code == 200 -> openLink(result.data)
                        result.code == 401 -> {
                            // The stored login token is cleared before the login screen starts.
                            SPUtil.putString("loginToken", "")
                            LoginActivity.start(context)
                            ToastUtils.showShort(R.string.please_login_first)
                        }
                        result.code == 5001 -> {
                            val topActivity = ActivityStackManager.getTopActivity()
                            // With no top activity the update check is skipped silently.
                            if (topActivity != null) AppUpdateDialog.checkAppUpdate(topActivity) {}
                        }
                        result.code == -10086 -> ToastUtils.showShort(result.message)
                        else -> ToastUtils.showShort(result.message)
                    }
                } catch (e: Exception) {
                    // Failures are printed and logged under the "RetrofitLog" tag, and the user
                    // sees nothing.
                    e.printStackTrace()
                    LogUtils.eTag("RetrofitLog", e)
                    when (e) {
                        // 域名解析失败
                        is UnknownHostException -> {

                        }
                        // 连接失败
                        is ConnectException -> {

                        }
                        else ->{

                        }
                    }
                }
            }
        }
    }

}
