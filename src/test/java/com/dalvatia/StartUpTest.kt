/*
 * Checks app start-up against the test server. It covers the route to login and its consent dialog
 * without a token, and the home screen, user load and remote config with a token. It also covers
 * the update dialog and its download, and what happens to a refused token. serveConfig() replaces
 * the server's config records before launch. resetConfig() puts back the global flags that config
 * changes, so they do not carry over into the next test.
 */
package com.dalvatia

import android.content.Intent
import android.widget.TextView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.dalvatia.common.AppConstants
import com.dalvatia.common.AppData
import com.dalvatia.model.User
import com.dalvatia.ui.home.HomeFragment
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.main.MainActivity
import com.dalvatia.util.SPUtil
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.ApkUpdateRec
import standin.ConfigRec

class StartUpTest : AppTest() {

    @After
    fun resetConfig() {
        AppData.isAuditStatus.value = false
        AppConstants.GAME_RUN_WEBRTC = false
    }

    /** Serves this remote config, with [service] as the customer-service link. */
    private fun serveConfig(service: String, audit: String = "0", webrtc: String = "1") = synchronized(server) {
        // Cleared first so that only these four records are served.
        server.appConfig.clear()
        server.appConfig += ConfigRec("1", "is_audit", "audit", audit)
        server.appConfig += ConfigRec("2", "group_link", "Fans", "${server.baseUrl}/files/qr.png")
        server.appConfig += ConfigRec("3", "wx_service", "service", service)
        server.appConfig += ConfigRec("4", "webrtc_android", "webrtc", webrtc)
    }

    /** Text of the latest toast, also when it is a custom view (blankj ToastUtils). */
    private fun latestToast(): String? = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() }
            ?: t.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    @Test
    fun withoutTokenTheLauncherOpensLoginAndConsentIsAsked() {
        launch(MainActivity::class.java)
        // followStartedActivity() brings up the activity that MainActivity started, which should
        // be login.
        val login = followStartedActivity()
        assertEquals(LoginActivity::class.java, login.javaClass)
        awaitText(str(R.string.agree_and_submit))
        compose.onNodeWithText(str(R.string.agree_and_submit)).performClick()
        await { !hasText(str(R.string.agree_and_submit)) }
    }

    @Test
    fun cancellingConsentClosesLoginAndAsksAgainNextTime() {
        val login = launch(LoginActivity::class.java)
        awaitText(str(R.string.agree_and_submit))
        compose.onNodeWithText(str(R.string.cancel)).performClick()
        assertTrue(login.isFinishing)
        // isFirst still reads true (or is unset), so consent will be asked for again.
        assertTrue(SPUtil.getBoolean("isFirst", true))
    }

    @Test
    fun withTokenHomeOpensAfterUpdateCheckAndUserInfoAndTheRemoteConfigIsApplied() {
        // Audit is on and webrtc_android is "0"; the test then expects both isAuditStatus and
        // GAME_RUN_WEBRTC to be true.
        serveConfig("https://service.example/start", audit = "1", webrtc = "0")
        AppData.user = User()
        signIn()
        val main = launch(MainActivity::class.java)
        // The wx_service value is expected to end up in whatsappUrl.
        await { AppData.whatsappUrl.value == "https://service.example/start" }
        // Home is ready once the user is loaded and a visible HomeFragment is attached.
        await { AppData.user.memberId == "100001" && main.supportFragmentManager.fragments.any { it is HomeFragment && !it.isHidden } }
        // With the server's default update reply, no update dialog for 2.2.1 should show.
        assertFalse(hasText(str(R.string.check_new_version, "2.2.1")))
        assertTrue(AppData.isAuditStatus.value)
        // The group_link record supplies both the QR name (its third field) and the URL (its
        // fourth).
        assertEquals("Fans", AppData.addGroupQrName.value)
        assertEquals("${server.baseUrl}/files/qr.png", AppData.addGroupQrUrl.value)
        assertTrue(AppConstants.GAME_RUN_WEBRTC)
    }

    @Test
    fun anUpdateReplyWithNoDownloadAddressStillAppliesTheRemoteConfig() {
        serveConfig("https://service.example/no-update")
        // An update reply with a null download address and version code 27; start-up must still go
        // on to apply the config.
        server.apkUpdate = ApkUpdateRec(null, "", 0, "", 27)
        signIn()
        launch(MainActivity::class.java)
        await { AppData.whatsappUrl.value == "https://service.example/no-update" }
    }

    @Test
    fun aNewerVersionShowsTheDialogWhoseDownloadFetchesTheApk() {
        // Version 2.3.0 with code 28 and a real file under /files, so the dialog's download has
        // something to fetch.
        server.apkUpdate = ApkUpdateRec("${server.baseUrl}/files/app.apk", "Faster video", 0, "2.3.0", 28)
        signIn()
        val main = launch(MainActivity::class.java)
        awaitText(str(R.string.check_new_version, "2.3.0"))
        assertTrue(hasText("Faster video"))
        compose.onNodeWithText(str(R.string.update_now)).performClick()
        // 100% is shown once the download has reported all its bytes.
        awaitText("100%")
        // Same place and name the download writes to: the external files dir, or else the cache
        // dir.
        val apk = File(main.getExternalFilesDir(null) ?: main.cacheDir, "fcrs.apk")
        assertEquals(server.files.getValue("app.apk").bytes.size.toLong(), apk.length())
        compose.onNodeWithText(str(R.string.cancel)).performClick()
        await { !hasText(str(R.string.check_new_version, "2.3.0")) }
    }

    @Test
    fun aRefusedTokenIsClearedAndLoginOpensWhereTheServiceIconOpensTheServiceLink() {
        serveConfig("https://service.example/after-401")
        // Skips the consent step and stores a token that the server does not accept.
        SPUtil.putBoolean("isFirst", false)
        SPUtil.putString("loginToken", "expired")
        launch(MainActivity::class.java)
        await { latestToast() == str(R.string.please_login_first) }
        // The refused token is wiped to the empty string.
        assertEquals("", SPUtil.getString("loginToken", ""))
        await { AppData.whatsappUrl.value == "https://service.example/after-401" }
        assertEquals(LoginActivity::class.java, followStartedActivity().javaClass)
        awaitText(str(R.string.get_verification_code))
        // Cleared so the next started activity is the one the icon opens.
        shadowOf(app).clearNextStartedActivities()
        // The service icon is the form's last clickable without a label.
        compose.onAllNodes(SemanticsMatcher("unlabelled button") {
            SemanticsActions.OnClick in it.config && SemanticsActions.SetText !in it.config &&
                SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
        }).onLast().performClick()
        // The icon opens the served link with ACTION_VIEW, even before any login.
        val service = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, service.action)
        assertEquals("https://service.example/after-401", service.data.toString())
    }
}
