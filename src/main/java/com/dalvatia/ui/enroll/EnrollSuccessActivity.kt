/*
 * Hosts the enrollment success screen as the content of a Compose-based activity.
 */
package com.dalvatia.ui.enroll

import androidx.compose.runtime.Composable
import com.dalvatia.base.BaseComposeActivity

class EnrollSuccessActivity : BaseComposeActivity() {
    @Composable
    override fun ProvideContent() {
        EnrollSuccessScreen()
    }
}
