/*
 * Uploads local files to Tencent COS through one shared TransferManager built on first need.
 * initCosXmlService fetches a temporary credential from the app's server, stores its bucket, uses
 * its region, and gives the service a provider that fetches fresh keys whenever the SDK asks.
 * uploadFile needs that manager, so it runs setup first when the manager is missing. It then
 * reports the object's URL, or null on failure, through its callback.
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
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.CosXmlServiceConfig
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.model.`object`.PutObjectRequest
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider
import com.tencent.qcloud.core.auth.QCloudLifecycleCredentials
import com.tencent.qcloud.core.auth.SessionQCloudCredentials
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object CosFileUploadUtil {

    /**
     * Bucket from the latest successful credential response, null until then; every upload request
     * targets it.
     */
    private var mBucket: String? = null
    /**
     * Null means setup has not succeeded yet; only a successful setup assigns it and nothing here
     * resets it.
     */
    private var transferManager: TransferManager? = null

    fun initCosXmlService(context: Context, failure: () -> Unit = {}, success: () -> Unit) {
        // Does nothing when a manager already exists, and neither callback runs in that case.
        if (transferManager == null) {
            // GlobalScope.launch without a dispatcher runs on Dispatchers.Default, so success and
            // failure are called off the main thread.
            GlobalScope.launch {
                try {
                    val tmpCredentialEntity = withContext(Dispatchers.IO) {
                        Http.apiService.getCosCredential()
                    }
                    // Only code 200 builds the manager and calls success. Every other code shows
                    // feedback or a screen and calls neither callback, so an uploadFile waiting on
                    // this setup never gets a result.
                    if (tmpCredentialEntity.code == 200) {
                        mBucket = tmpCredentialEntity.data?.bucket
                        val serviceConfig = CosXmlServiceConfig.Builder()
                            .setRegion(tmpCredentialEntity.data?.region)
                            .isHttps(true)
                            .builder()
                        val cosXmlService = CosXmlService(
                            context,
                            serviceConfig,
                            object : BasicLifecycleCredentialProvider() {
                                // Every refresh asks the server for new temporary keys, stamped in
                                // seconds, as the SDK reads them, as valid for 600 s (10 minutes).
                                override fun fetchNewCredentials(): QCloudLifecycleCredentials {
                                    // Blocks the SDK's calling thread while the request runs; if
                                    // data is missing, null keys go into the credentials.
                                    val data = runBlocking { Http.apiService.getCosCredential() }.data
                                    return SessionQCloudCredentials(
                                        data?.tmpSecretId,
                                        data?.tmpSecretKey,
                                        data?.sessionToken,
                                        System.currentTimeMillis() / 1000,
                                        System.currentTimeMillis() / 1000 + 600
                                    )
                                }
                            }
                        )
                        val transferConfig = TransferConfig.Builder().build()
                        // Assigned only after the service and config are fully built, just before
                        // success runs.
                        CosFileUploadUtil.transferManager = TransferManager(cosXmlService, transferConfig)
                        success.invoke()
                    } else if (tmpCredentialEntity.code == 401) {
                        // 清除token
                        SPUtil.putString("loginToken", "")
                        // 跳转到登录页面
                        LoginActivity.start(context)
                        // 提示重新登录
                        ToastUtils.showShort(R.string.please_login_first)
                    } else if (tmpCredentialEntity.code == 5001) {
                        // With no activity on the stack, the coroutine ends without a dialog.
                        val topActivity = ActivityStackManager.getTopActivity() ?: return@launch
                        AppUpdateDialog.checkAppUpdate(topActivity) {}
                    } else if (tmpCredentialEntity.code == -10086) {
                        ToastUtils.showShort(tmpCredentialEntity.message)
                    } else {
                        ToastUtils.showShort(tmpCredentialEntity.message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogUtils.eTag("RetrofitLog", e)
                    if (e is UnknownHostException || e is ConnectException) {

                    } else {

                    }
                    // Only thrown exceptions, such as a failed credential request, reach failure.
                    failure.invoke()
                }
            }
        }
    }

    fun uploadFile(context: Context, cosPath: String, srcPath: String, result: (String?)->Unit) {
        // Setup failure delivers null to result. Setup success re-enters uploadFile, which now
        // finds the manager set and uploads.
        if (transferManager == null) {
            // 如果没有初始化直接初始化
            // 设置上传后，再重新执行一遍
            CosFileUploadUtil.initCosXmlService(context, { result.invoke(null) }) { CosFileUploadUtil.uploadFile(context, cosPath, srcPath, result) }
            return
        }
        if (transferManager != null) {
            // cosPath becomes the object key in the bucket, and srcPath names the local file to
            // send.
            val putObjectRequest = PutObjectRequest(mBucket, cosPath, srcPath)
            // A null upload id starts a new transfer rather than resuming an earlier one.
            val uploadTask = transferManager?.upload(putObjectRequest, null)
            uploadTask?.setCosXmlResultListener(object : CosXmlResultListener {
                override fun onSuccess(request: CosXmlRequest, xmlResult: CosXmlResult) {
                    // The access URL the SDK reports for the stored object is the callback's
                    // value.
                    result.invoke(xmlResult.accessUrl)
                }

                override fun onFail(
                    request: CosXmlRequest,
                    clientException: CosXmlClientException?,
                    serviceException: CosXmlServiceException?
                ) {
                    // Client and service failures both give null; their stack traces are only
                    // logged.
                    result.invoke(null)
                    LogUtils.e("LogInfo", clientException?.stackTraceToString(), serviceException?.stackTraceToString())
                }
            })
        }
    }

}
