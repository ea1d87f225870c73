package com.dalvatia

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class StartUpTest : AppTest() {

    @Test
    fun withoutTokenTheLauncherOpensLoginAndConsentIsAsked() {
        launch(MainActivity::class.java)
        val login = followStartedActivity()
        assertEquals(LoginActivity::class.java, login.javaClass)
        awaitText(str(R.string.agree_and_submit))
        compose.onNodeWithText(str(R.string.agree_and_submit)).performClick()
        await { !hasText(str(R.string.agree_and_submit)) }
    }
}
