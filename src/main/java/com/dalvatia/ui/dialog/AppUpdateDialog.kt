package com.dalvatia.ui.dialog

import android.app.Activity
import androidx.compose.runtime.mutableFloatStateOf
import com.azhon.appupdate.listener.OnDownloadListenerAdapter
import com.azhon.appupdate.manager.DownloadManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.bean.ApkUpdateBean
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.net.Http
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.util.SPUtil
import com.dalvatia.util.addComposeView
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow

object AppUpdateDialog {

    suspend fun checkAppUpdate(activity: Activity, success: () -> Unit) {
        fun startUpgrade(apkUpdateBean: ApkUpdateBean?) {
            if (apkUpdateBean == null || apkUpdateBean.url.isNullOrEmpty()) return
            val progressState = mutableFloatStateOf(-1f)
            val manager = DownloadManager.Builder(activity).run {
                apkUrl(apkUpdateBean.url)
                apkName("fcrs.apk")
                smallIcon(R.mipmap.ic_launcher)
                jumpInstallPage(true)
                showNotification(true)
                showBgdToast(true)
                onDownloadListener(object : OnDownloadListenerAdapter() {
                    override fun start() {
                        progressState.floatValue = 0f
                    }

                    override fun downloading(max: Int, progress: Int) {
                        val percent = progress.toFloat() / max * 100
                        progressState.floatValue = percent
                    }
                })
                build()
            }
            if (apkUpdateBean.versionCode > 27) {
                val enableClose = MutableStateFlow(false)
                activity.addComposeView(enableClose) {
                    AppUpdateDialog(
                        apkUpdateBean,
                        manager,
                        progressState
                    ) {
                        enableClose.value = true
                        success()
                    }
                }
            } else {
                success()
            }
        }

        try {
            val apkUpdateData = withContext(Dispatchers.IO) { Http.apiService.getApkUpdateInfo() }
            if (apkUpdateData.code == 200) {
                startUpgrade(apkUpdateData.data)
            } else if (apkUpdateData.code == 401) {
                SPUtil.putString("loginToken", "")
                LoginActivity.start(activity)
                ToastUtils.showShort(R.string.please_login_first)
            } else if (apkUpdateData.code == 5001) {
                val currentActivity = ActivityStackManager.getTopActivity()
                if (currentActivity != null) {
                    checkAppUpdate(currentActivity) {}
                }
            } else if (apkUpdateData.code == -10086) {
                ToastUtils.showShort(apkUpdateData.message)
            } else {
                ToastUtils.showShort(apkUpdateData.message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogUtils.eTag("RetrofitLog", e)
            if (e is UnknownHostException || e is ConnectException) {
            } else {
            }
        }
    }

}
