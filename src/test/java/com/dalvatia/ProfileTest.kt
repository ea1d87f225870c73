/*
 * Drives the profile screen against the test server. After openProfile() has signed in and
 * MainActivity has loaded the user, the tests change the nickname through its dialog, replace the
 * avatar with a picked file, and check the nickname prompt a new account gets. Results are checked
 * both on screen and in the server's own records, which are read under the server's lock. Toasts
 * are read through latestToast().
 */
package com.dalvatia

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import com.dalvatia.common.AppData
import com.dalvatia.ui.main.MainActivity
import com.dalvatia.ui.mine.UserInfoActivity
import com.dalvatia.viewModel.mine.UserInfoViewModel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class ProfileTest : AppTest() {

    /** The latest toast's text, also for ToastUtils' toasts, which carry it in their own view. */
    private fun latestToast(): String? = ShadowToast.getLatestToast()?.let { t ->
        ShadowToast.getTextOfLatestToast()?.takeIf { it.isNotEmpty() }
            ?: t.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
    }

    /**
     * Read anew on each use, so it gives the server's current record for this phone number;
     * getValue throws if there is none.
     */
    private val user get() = server.users.getValue("13800000000")

    /** Signs in and lets MainActivity load the user, then opens the profile screen. */
    private fun openProfile(): UserInfoActivity {
        signIn()
        launch(MainActivity::class.java)
        await { AppData.user.memberId == user.memberId }
        return launch(UserInfoActivity::class.java).also { awaitText(str(R.string.user_info)) }
    }

    private fun submitNickname(name: String) {
        // onNode needs exactly one editable field on screen, the dialog's, or the test fails.
        compose.onNode(hasSetTextAction()).performTextReplacement(name)
        compose.onNodeWithText(str(R.string.sure)).performClick()
    }

    @Test
    fun nicknameChangeIsSavedAndShownAndBadNamesAreRefused() {
        openProfile()
        compose.onNodeWithText("Driver0000").performClick()
        awaitText(str(R.string.change_nickname))
        // A blank name is expected to be refused straight away, so the toast is checked without
        // waiting.
        submitNickname("  ")
        assertEquals(str(R.string.please_input_nickname), latestToast())
        // 21 characters is one over the limit named in the message; this refusal comes later and
        // is awaited.
        submitNickname("x".repeat(21))
        await { latestToast() == "Nickname must be 1-20 characters" }
        submitNickname("Racer")
        await { !hasText(str(R.string.change_nickname)) }
        awaitText("Racer")
        // The server's records are read under its lock because they are also changed while it
        // serves requests.
        assertEquals("Racer", synchronized(server) { user.nickname })
    }

    @Test
    fun anExpiredLoginOnANicknameChangeOpensLoginAndDropsTheLoadingDialog() {
        val screen = openProfile()
        compose.onNodeWithText("Driver0000").performClick()
        awaitText(str(R.string.change_nickname))
        // With no tokens left, the server no longer knows the signed-in token, so the next request
        // is refused.
        synchronized(server) { server.tokens.clear() }
        submitNickname("Racer")
        await { latestToast() == str(R.string.please_login_first) }
        assertFalse(ViewModelProvider(screen)[UserInfoViewModel::class.java].showLoadDialog.value)
    }

    @Test
    fun avatarFromAPickedImageIsUploadedAndSaved() {
        val screen = openProfile()
        compose.onNodeWithText(str(R.string.avatar)).performClick()
        awaitText(str(R.string.select_from_album))
        compose.onNodeWithText(str(R.string.select_from_album)).performClick()
        // waitForIdle lets the click's work finish before each check for the picker intent.
        await { compose.waitForIdle(); shadowOf(screen).peekNextStartedActivityForResult() != null }
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        val picked = File(app.cacheDir, "picked.png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        // Hands the file back as the picker's result, as if the user had chosen it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Waits until the avatar points somewhere other than avatar.png. The saved name after
        // "/files/" then keys the uploaded bytes.
        await { AppData.user.headimg != "${server.baseUrl}/files/avatar.png" }
        val saved = synchronized(server) { user.headimg }
        assertEquals(saved, AppData.user.headimg)
        assertArrayEquals(picked.readBytes(), server.files.getValue(saved.substringAfterLast("/files/")).bytes)
    }

    @Test
    fun newUserIsAskedForANicknameAndEitherButtonClosesTheAsk() {
        // This account, unlike the phone number above, is expected to get the nickname prompt on
        // start.
        signIn("player@example.com")
        launch(MainActivity::class.java)
        awaitText(str(R.string.change_nickname_tip))
        // Earlier starts are forgotten, so the next check sees only what the No button starts.
        shadowOf(app).clearNextStartedActivities()
        compose.onNodeWithText(str(R.string.no)).performClick()
        await { !hasText(str(R.string.change_nickname_tip)) }
        assertNull(shadowOf(app).nextStartedActivity)
        launch(MainActivity::class.java)
        awaitText(str(R.string.change_nickname_tip), 20_000)
        compose.onNodeWithText(str(R.string.goto_change)).performClick()
        await { !hasText(str(R.string.change_nickname_tip)) }
        assertEquals(UserInfoActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
