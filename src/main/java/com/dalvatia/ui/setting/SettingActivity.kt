/*
 * Shows the settings screen by giving SettingScreen to the base Compose activity as its content.
 */
package com.dalvatia.ui.setting

import androidx.compose.runtime.Composable

import com.dalvatia.base.BaseComposeActivity

class SettingActivity : BaseComposeActivity() {

    @Composable
    override fun ProvideContent() {
        SettingScreen()
    }
}
