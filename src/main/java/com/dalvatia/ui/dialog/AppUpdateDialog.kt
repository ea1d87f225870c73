/*
 * Checks the server for a newer APK and, if there is one, shows a Compose dialog that can download
 * it while showing live progress. checkAppUpdate fetches the update info on the IO dispatcher,
 * branches on the response code, and passes the payload to a local startUpgrade. startUpgrade
 * builds a DownloadManager whose listener writes percent progress into a MutableFloatState. That
 * same state object goes to the AppUpdateDialog composable, so each listener callback recomposes
 * the bar and its label. The caller's success callback marks the point where the caller may go on:
 * it runs when there is no newer version, when the check throws, or when the user cancels the
 * dialog.
 */
package com.dalvatia.ui.dialog

import android.app.Activity
import androidx.compose.runtime.mutableFloatStateOf
import com.azhon.appupdate.listener.OnDownloadListenerAdapter
import com.azhon.appupdate.manager.DownloadManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.BuildConfig
import com.dalvatia.R
import com.dalvatia.bean.ApkUpdateBean
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.net.Http
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.util.SPUtil
import com.dalvatia.util.addComposeView
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import android.view.Gravity
import android.widget.TextView
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.ContextCompat

/**
 * Holds no state of its own; every call builds a fresh progress state and download manager.
 */
object AppUpdateDialog {

    /**
     * Suspends for the network call and resolves by calling success at most once on the paths
     * below, except the 401 path and a 5001 retry that finds no top activity, where success is
     * never called.
     */
    suspend fun checkAppUpdate(activity: Activity, success: () -> Unit) {
        // Declared locally so it can capture activity and success without passing them along.
        fun startUpgrade(apkUpdateBean: ApkUpdateBean?) {
            // With nothing to download there is no update: the caller goes on.
            if (apkUpdateBean == null || apkUpdateBean.url.isNullOrEmpty()) return success()
            // -1 means no download has started; the dialog hides the progress row while the value
            // is negative, and start() switches it on by setting 0.
            val progressState = mutableFloatStateOf(-1f)
            // The manager is built before the version comparison, but in the shown code download()
            // is called only from the dialog's update button.
            val manager = DownloadManager.Builder(activity).run {
                apkUrl(apkUpdateBean.url)
                // Every download uses this same file name, whatever the version.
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
                        // Converts bytes to a 0–100 percentage, for example max 2000 and progress
                        // 500 give 500f / 2000 * 100 = 25f, shown as "25%" and drawn as 0.25 of
                        // the bar. The division is done in floats, so small fractions are not
                        // truncated to zero.
                        progressState.floatValue = progress.toFloat() / max * 100
                    }
                })
                build()
            }
            // Only a strictly greater server version code opens the dialog; an equal or lower one
            // counts as up to date.
            if (apkUpdateBean.versionCode > BuildConfig.VERSION_CODE) {
                val enableClose = MutableStateFlow(false)
                // enableClose goes to addComposeView together with the content; the close callback
                // sets it to true before calling success, so the flag changes first.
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
            // The request runs on the IO dispatcher, and the branches below run back on the
            // caller's context, where toasts and activity starts are made.
            val apkUpdateData = withContext(Dispatchers.IO) { Http.apiService.getApkUpdateInfo() }
            if (apkUpdateData.code == 200) {
                startUpgrade(apkUpdateData.data)
            } else if (apkUpdateData.code == 401) {
                // Clearing the stored token before opening the login screen means later requests
                // carry an empty token instead of the rejected one.
                SPUtil.putString("loginToken", "")
                LoginActivity.start(activity)
                ToastUtils.showShort(R.string.please_login_first)
            } else if (apkUpdateData.code == 5001) {
                // For code 5001 the whole check is made again against whatever activity is
                // currently on top of the stack, reusing the same success callback.
                val currentActivity = ActivityStackManager.getTopActivity()
                if (currentActivity != null) {
                    checkAppUpdate(currentActivity, success)
                }
            } else if (apkUpdateData.code == -10086) {
                // Code -10086 and every other unhandled code end the same way: a toast of the
                // server message and no call to success.
                ToastUtils.showShort(apkUpdateData.message)
            } else {
                ToastUtils.showShort(apkUpdateData.message)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Any other failure, network or parsing alike, is printed and logged under the
            // "RetrofitLog" tag before the caller is let through.
            e.printStackTrace()
            LogUtils.eTag("RetrofitLog", e)
            if (e is UnknownHostException || e is ConnectException) {
            } else {
            }
            // An update check that could not be made holds nothing up.
            success()
        }
    }

}

/**
 * Stateless apart from the progress state it reads, the composable decides nothing itself: the
 * update button hands off to the manager, and cancelling hands off to closeDialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppUpdateDialog(
    appUpdateBean: ApkUpdateBean,
    manager: DownloadManager?,
    progress: MutableFloatState,
    closeDialog: () -> Unit
) {
    // Both dismiss flags are off and onDismissRequest is empty, so back press and outside taps do
    // nothing. The dialog closes only through closeDialog, and a forced update offers no path to
    // it.
    BasicAlertDialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
        ),
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            //此处用传统的 TextView 实现标题
            AndroidView(
                modifier = Modifier.fillMaxWidth(),
                factory = { context ->
                    TextView(context).apply {
                        textSize = 24f
                        gravity = Gravity.CENTER
                        paint.isFakeBoldText = true
                        setTextColor(ComposeColor.White.toArgb())
                        // The factory runs only once, and there is no update block, so the title
                        // text does not follow later recompositions.
                        text = context.getString(R.string.version_update)
                        background = ContextCompat.getDrawable(context, R.drawable.bg_app_update_top)
                    }
                }
            )
            // The upward offset tucks the white panel under the bottom of the title background.
            // Offset does not shrink the layout slot, so 16dp of empty space stays below the
            // panel.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(y = (-16).dp)
                    .background(
                        ComposeColor.White,
                        shape = RoundedCornerShape(size = 20.dp),
                    )
                    .padding(horizontal = 16.dp, vertical = 36.dp)
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The server's version name is formatted into the check_new_version string
                // resource.
                Text(
                    text = stringResource(R.string.check_new_version, appUpdateBean.versionNumber),
                    color = ComposeColor(0xFF333333),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    modifier = Modifier.padding(top = 4.dp),
                    text = appUpdateBean.content,
                    color = ComposeColor(0xFF666666),
                    fontSize = 16.sp,
                )
                // Reading progress.floatValue here makes the visibility follow the listener, so
                // the row animates in as soon as start() sets 0.
                AnimatedVisibility(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 16.dp),
                    visible = progress.floatValue >= 0
                ) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A negative gapSize leaves no visible gap between the filled part and the
                        // track. The empty drawStopIndicator skips the end dot.
                        LinearProgressIndicator(
                            progress = { progress.floatValue / 100f },
                            modifier = Modifier.weight(1f),
                            color = ComposeColor(0xFF0099FF),
                            trackColor = ComposeColor(0xFFE5E5E5),
                            gapSize = (-1).dp,
                            drawStopIndicator = {},
                        )
                        // A fixed width keeps the bar from changing length as the label grows from
                        // "0%" to "100%".
                        Text(
                            modifier = Modifier.width(56.dp),
                            text = "${progress.floatValue.toInt()}%",
                            color = ComposeColor(0xFF666666),
                            fontSize = 16.sp,
                            textAlign = TextAlign.Center,
                        )
                    }
                }
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    //如果不是强制更新显示取消按钮
                    if (appUpdateBean.isForceUpdate != 1) {
                        // Only the value 1 counts as forced. Any other value shows this button.
                        Button(
                            modifier = Modifier
                                .weight(1f)
                                .padding(top = 16.dp, end = 8.dp),
                            shape = RoundedCornerShape(6.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = ComposeColor(0xFF999999)
                            ),
                            onClick = { closeDialog() },
                        ) {
                            Text(
                                text = stringResource(R.string.cancel),
                                fontSize = 16.sp
                            )
                        }
                    }
                    // When the cancel button is absent, weight(1f) lets this button fill the whole
                    // row.
                    Button(
                        modifier = Modifier
                            .weight(1f)
                            .padding(top = 16.dp),
                        shape = RoundedCornerShape(6.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = ComposeColor(0xFF2278F0)
                        ),
                        onClick = { manager?.apply { download() } },
                    ) {
                        Text(
                            text = stringResource(R.string.update_now),
                            fontSize = 16.sp
                        )
                    }
                }
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun AppUpdateDialogPreview() {
    // Built from literal values with an empty URL, only for rendering in the IDE preview.
    val bean = ApkUpdateBean("", "测试更新", 1, "1.2.1", 3)
    // This state is read as a percentage, so 0.32f draws a nearly empty bar (0.0032) labelled
    // "0%".
    val state = mutableFloatStateOf(0.32f)
    AppUpdateDialog(bean, null, state, {})
}
