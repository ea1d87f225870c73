/*
 * Shows the settings screen: three link rows and a logout button. Each row opens WebActivity on a
 * fixed WebUrl constant after addUrlParams() decorates it. Each row passes content = "", so
 * InfoItem shows only the title and its default arrow. Logout clears the session through AppData
 * before opening LoginActivity.
 */
package com.dalvatia.ui.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvatia.R
import com.dalvatia.common.AppData
import com.dalvatia.net.WebUrl
import com.dalvatia.net.addUrlParams
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.mine.InfoItem
import com.dalvatia.ui.web.WebActivity
import com.dalvatia.ui.widget.TitleBarScaffold

@Composable
fun SettingScreen() {
    val context = LocalContext.current
    TitleBarScaffold(title = stringResource(R.string.settings)) {
        // The outer Column stacks the white rounded card above a full-width button that sits
        // outside it.
        Column {
            Column(
                modifier = Modifier
                    .padding(16.dp)
                    .background(Color.White, RoundedCornerShape(10.dp))
            ) {
                // Row taps go straight to WebActivity; nothing on this screen changes, so it keeps
                // no state.
                InfoItem(title = stringResource(R.string.user_service_agreement), content = "") {
                    WebActivity.start(context, WebUrl.USER_AGREEMENT_URL.addUrlParams())
                }
                InfoItem(title = stringResource(R.string.privacy_policy_2), content = "") {
                    WebActivity.start(context, WebUrl.PRIVACY_POLICY_URL.addUrlParams())
                }
                InfoItem(title = stringResource(R.string.account_cancellation), content = "") {
                    WebActivity.start(context, WebUrl.REMOVE_ACCOUNT.addUrlParams())
                }
            }
            // Order matters: AppData.logout runs before LoginActivity starts. This screen does not
            // finish itself here.
            Button(
                onClick = {
                    AppData.logout(context)
                    LoginActivity.start(context)
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
            ) {
                Text(text = stringResource(R.string.logout))
            }
        }
    }
}
