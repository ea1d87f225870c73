/*
 * Asks the server whether the user still needs to pick a nickname and, if so, shows a dialog
 * offering to change it. checkChangeNickname runs the request on the IO dispatcher and then
 * branches on the response code. A 200 passes the boolean data to a local callback, 401 clears the
 * stored token and opens login, 5001 defers to the app update check, and other codes toast the
 * server message. The callback passes a MutableStateFlow to addComposeView and sets it true once
 * the user answers. The composable only reports the choice through result.
 */
package com.dalvatia.ui.dialog

import android.app.Activity
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.net.Http
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.mine.UserInfoActivity
import com.dalvatia.util.SPUtil
import com.dalvatia.util.addComposeView
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogProperties

object FirstNicknameDialog {
    /**
     * Suspends for the request; after withContext returns, execution resumes on the caller's
     * dispatcher, so the dialog, activity starts and toasts run in the caller's context.
     */
    suspend fun checkChangeNickname(activity: Activity) {
        // Only an exact true shows the dialog; false or a null data field does nothing.
        val callback = { isFreshMan: Boolean? ->
            if (isFreshMan == true) {
                // Starts false and becomes true after either answer, including "no".
                val confirmFlow = MutableStateFlow(false)
                activity.addComposeView(confirmFlow) {
                    FirstNicknameDialog {
                        // Only a true answer opens the profile screen, but both answers set the
                        // flow.
                        if (it) {
                            UserInfoActivity.start(activity)
                        }
                        confirmFlow.value = true
                    }
                }
            }
        }

        try {
            val httpResponse = withContext(Dispatchers.IO) {
                Http.apiService.checkNickname()
            }
            // Example: a response with code 200 and data true leads to the dialog; code 200 with
            // data false ends quietly.
            if (httpResponse.code == 200) {
                callback(httpResponse.data)
            } else if (httpResponse.code == 401) {
                // Overwrites the token with an empty string rather than deleting it, then sends
                // the user to login.
                SPUtil.putString(key = "loginToken", value = "")
                LoginActivity.start(activity)
                ToastUtils.showShort(R.string.please_login_first)
            } else if (httpResponse.code == 5001) {
                // If no activity is on the stack, the method returns and the update check is
                // skipped.
                val topActivity = ActivityStackManager.getTopActivity() ?: return
                AppUpdateDialog.checkAppUpdate(topActivity) {}
            } else if (httpResponse.code == -10086) {
                ToastUtils.showShort(httpResponse.message)
            } else {
                ToastUtils.showShort(httpResponse.message)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Every other failure is logged and dropped, so the caller sees neither a dialog nor
            // an exception.
            e.printStackTrace()
            LogUtils.eTag("RetrofitLog", e)
            if (e is UnknownHostException || e is ConnectException) {
                // 网络错误不做提示
            }
        }
    }

}

/**
 * Holds no state and never hides itself; the caller must remove it after result fires. With back
 * press and outside taps disabled, onDismissRequest still maps to false.
 */
@Composable
fun FirstNicknameDialog(
    result: (needChange: Boolean) -> Unit
) {
    BasicAlertDialog(
        onDismissRequest = { result(false) },
        properties = DialogProperties(
            dismissOnBackPress = false, dismissOnClickOutside = false
        )
    ) {

        Column(
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {

            Image(
                painter = painterResource(id = R.drawable.bg_first_nickname_top),
                contentDescription = "",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth,
            )

            // The offset only moves where the white card is drawn, 20dp up over the image's lower
            // edge; layout still reserves the unshifted space, so 20dp of empty space is left
            // below the card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .offset(y = (-20).dp)  // 垂直偏移，直接负值上移
                    .background(Color.White, RoundedCornerShape(20.dp))
                    .padding(horizontal = 16.dp, vertical = 24.dp)
                    .wrapContentHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 标题
                Text(
                    text = stringResource(id = R.string.warm_tip),
                    color = Color(0xFF333333),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )

                // 提示文本
                Text(
                    modifier = Modifier.padding(top = 16.dp),
                    text = stringResource(id = R.string.change_nickname_tip),
                    color = Color(0xFF666666),
                    fontSize = 16.sp,
                )

                // 按钮区域
                Row(
                    horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top
                ) {
                    // 取消按钮
                    Button(
                        onClick = { result(false) },
                        modifier = Modifier
                            .weight(1f)
                            .padding(top = 16.dp, end = 8.dp),
                        shape = RoundedCornerShape(6.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFFF3F3F3)
                        )
                    ) {
                        // Each button has weight 1f, so the two share the row width equally, and
                        // the cancel button's 8dp end padding keeps them apart.
                        Text(
                            text = stringResource(id = R.string.no),
                            color = Color(0xFF76778F),
                            fontSize = 18.sp,
                        )
                    }

                    // 去改名按钮
                    Button(
                        onClick = { result(true) },
                        modifier = Modifier
                            .weight(1f)
                            .padding(top = 16.dp),
                        shape = RoundedCornerShape(6.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF1885F4)
                        )
                    ) {
                        Text(
                            text = stringResource(id = R.string.goto_change),
                            color = Color.White,
                            fontSize = 18.sp,
                        )
                    }
                }
            }
        }
    }
}

@Composable
@Preview
private fun FirstNicknameDialogPreview() {
    // A no-op result lets the layout render in the preview without any flow or activity.
    FirstNicknameDialog(result = {})
}
