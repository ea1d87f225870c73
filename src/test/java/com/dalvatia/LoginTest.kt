/*
 * Drives LoginActivity through the code login against AppTest's server. openLogin stores the
 * language, marks the first run as done and waits for the one-key check to report that one-key
 * login is unavailable. typeTickAndGetCode fills in the account, ticks the agreement and asks for
 * a code. awaitCode reads the issued record from the server and waits until its key shows in the
 * log. logsIn completes the sign-in and checks that the stored token belongs to the user. The
 * other tests cover the refusals along the way: no consent, a short number, a wrong code, an
 * unreachable server and a demanded update.
 */
package com.dalvatia

import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText as hasTextNode
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.dalvatia.net.Http
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.main.MainActivity
import com.dalvatia.util.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import standin.ApkUpdateRec
import standin.LoginCodeRec

class LoginTest : AppTest() {

    /** Opens login for a returning user (consent given) in [language], once one-key login has answered. */
    private fun openLogin(language: String): LoginActivity {
        // The language and the isFirst flag are written before launch so that the activity reads
        // them at start.
        SPUtil.putString("keyLocaleLanguage", language)
        SPUtil.putBoolean("isFirst", false)
        val login = launch(LoginActivity::class.java)
        // The update check passed and the one-key check ran: the stand-in SDK says it is unavailable.
        await { ShadowToast.getTextOfLatestToast() == "One-key login is not available on this device" }
        return login
    }

    /**
     * Some toasts carry their text only in their own view, so when the shadow text is empty, the
     * text of the message view is used.
     */
    private fun latestToast(): String? = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() }
            ?: t.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /**
     * Text fields by order: 0 is the account, 1 is the code.
     */
    private fun field(index: Int) = compose.onAllNodes(hasSetTextAction())[index]

    private fun tapGetCode() = compose.onNodeWithText(str(R.string.get_verification_code)).performClick()

    /**
     * The login text may also appear on a node that is not clickable, so only the clickable one is
     * matched.
     */
    private fun tapLogin() = compose.onNode(hasTextNode(str(R.string.login)) and hasClickAction()).performClick()

    /**
     * Matches any node that has a text made of digits followed by "s", for example "59s".
     */
    private val countdown = SemanticsMatcher("countdown") { n ->
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("\\d+s").matches(it.text) }
    }

    /** Waits for the code issued to [number] after a countdown started; returns it once the app holds its key. */
    private fun awaitCode(number: String): LoginCodeRec {
        // The countdown must already show, which means the code request was accepted.
        assertTrue(compose.onAllNodes(countdown).fetchSemanticsNodes().isNotEmpty())
        await { synchronized(server) { server.issuedCodes[number] } != null }
        val issued = synchronized(server) { server.issuedCodes.getValue(number) }
        // The code's key appearing in the log is taken as the app holding it.
        await { ShadowLog.getLogs().any { issued.key in it.msg } }
        return issued
    }

    private fun typeTickAndGetCode(number: String) {
        field(0).performTextInput(number)
        compose.onNodeWithContentDescription("Checkbox").performClick()
        tapGetCode()
    }

    private fun logsIn(language: String, number: String) {
        val login = openLogin(language)
        typeTickAndGetCode(number)
        val code = awaitCode(number).code
        field(1).performTextInput(code)
        // With the code typed, the code button stays off until the countdown ends.
        compose.onNode(countdown).performClick()
        tapLogin()
        await { login.isFinishing }
        // The stored loginToken must be a token the server issued to this user.
        assertEquals(server.users.getValue(number), server.tokens[SPUtil.getString("loginToken", "")])
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // A release build logs no request, so neither the token header nor the code goes to the log.
        assertTrue(ShadowLog.getLogs().none { it.tag.startsWith("RetrofitLog-") })
    }

    @Test
    fun oneKeyLoginIsUnavailableSoAPhoneNumberLogsInWithACode() {
        logsIn("zh_CN", "13800000000")
        // After a code login, the one-key entry is not shown.
        assertFalse(hasText(str(R.string.onekey_login)))
    }

    @Test
    fun anEmailAddressLogsInWithACodeInOtherLanguages() = logsIn("en_US", "player@example.com")

    @Test
    fun codeLoginNeedsTheAgreementAValidNumberAndTheIssuedCode() {
        val login = openLogin("zh_CN")
        field(0).performTextInput("13800000000")
        tapGetCode()
        // Without the agreement ticked, the code request is refused with this toast.
        await { latestToast() == str(R.string.read_service_agreement_and_privacy_policy) }
        compose.onNodeWithContentDescription("Checkbox").performClick()
        // A 7-digit number is rejected: the button keeps its label and no countdown starts.
        field(0).performTextReplacement("1380000")
        tapGetCode()
        assertTrue(hasText(str(R.string.get_verification_code)))
        field(0).performTextReplacement("13800000000")
        tapGetCode()
        val code = awaitCode("13800000000").code
        // Picks a code that is sure to differ from the issued one.
        field(1).performTextInput(if (code == "000000") "111111" else "000000")
        tapLogin()
        // The server's wrong-code message. The activity must stay open.
        await { latestToast() == "验证码错误" }
        assertFalse(login.isFinishing)
    }

    @Test
    fun aCodeRequestThatCannotReachTheServerSaysSo() {
        openLogin("zh_CN")
        // Nothing listens on port 1 of the loopback address, so the request fails and the app
        // shows its network error toast.
        Http.setBaseUrl("http://127.0.0.1:1")
        typeTickAndGetCode("13800000000")
        await { latestToast() == str(R.string.network_error) }
    }

    @Test
    fun anUpdateDemandOnARequestRunsTheUpdateCheck() {
        openLogin("zh_CN")
        // A minimum version of 9.0 makes the server demand an update on the next request.
        server.minAppVersion = "9.0"
        server.apkUpdate = ApkUpdateRec("${server.baseUrl}/files/app.apk", "Required", 1, "9.0.0", 90)
        typeTickAndGetCode("13800000000")
        awaitText(str(R.string.check_new_version, "9.0.0"))
        // No cancel button means the update cannot be skipped, and the code request is never
        // served.
        assertFalse(hasText(str(R.string.cancel)))
        assertTrue(synchronized(server) { server.issuedCodes.isEmpty() })
    }
}
