/*
 * Hosts the login screen and leaves it as the only open activity. Starting it through the
 * companion runs AppData.logout first, and onCreate finishes every other activity the stack
 * manager tracks.
 */
package com.dalvatia.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.compose.runtime.Composable
import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.common.AppData

class LoginActivity : BaseComposeActivity() {
    @Composable
    override fun ProvideContent() {
        LoginScreen()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityStackManager.finishAllExcept(LoginActivity::class.java)
    }

    companion object {
        fun start(context: Context) {
            // Logout runs before the launch, so the new login screen starts after the session is
            // cleared.
            AppData.logout(context)
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }
}
