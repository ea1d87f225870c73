/*
 * Exercises MainActivity's Home tab under Robolectric against the server held by AppTest. Each
 * test changes server state under its lock, opens the screen through openHome, then drives the
 * Compose tree and checks the intents it started, the server's records or the rendered pixels.
 * Data the first load depends on, such as the running drive from seedRunningDrive, must be in
 * place before openHome, because openHome returns only after the text it awaits appears. closeMain
 * tears down the controller that openHome stored in main.
 */
package com.dalvatia

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.provider.MediaStore
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText as withText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import com.dalvatia.bean.PlaceBean
import com.dalvatia.common.AppData
import com.dalvatia.model.GameInfo
import com.dalvatia.ui.free.FreeFieldActivity
import com.dalvatia.ui.game.GameActivity
import com.dalvatia.ui.main.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import standin.DriveRec

class HomeTest : AppTest() {

    /**
     * Set only by openHome, so closeMain does nothing for a test that never calls it.
     */
    private var main: ActivityController<MainActivity>? = null

    @After
    fun closeMain() {
        // Teardown failures are swallowed so they cannot hide the test's own result.
        main?.let { runCatching { it.pause().stop().destroy() } }
    }

    /** Signs in and opens MainActivity on its Home tab; waits for the place grid. */
    private fun openHome(number: String = "13800000000", waitFor: String = "Free Drive Field") {
        signIn(number)
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // waitFor defaults to a place name, so by default this returns only once the place grid
        // holds data. The drive tests pass the resume prompt instead.
        awaitText(waitFor, 30_000)
    }

    /**
     * hasAnyAncestor does not match the card node itself, so index 0 is the first clickable node
     * nested inside the card whose text matches placeName. These tests treat that node as the
     * avatar.
     */
    private fun avatarOf(placeName: String) = compose.onAllNodes(
        hasClickAction() and hasAnyAncestor(hasClickAction() and withText(placeName))
    )[0]

    /**
     * The drive is added and the device is linked to it in one locked block, so the app's requests
     * never see one change without the other. The start time is now and 600 is passed to DriveRec
     * as given.
     */
    private fun seedRunningDrive(): DriveRec = synchronized(server) {
        // first throws if no device 1001 is in the server's list.
        val d = server.devices.first { it.deviceId == 1001L }
        DriveRec(1, "ZY1", "100001", d.deviceId, "zy", System.currentTimeMillis(), 600).also {
            server.drives += it
            d.driveId = it.id
        }
    }

    @Test
    fun placesShowInTheGridAndPullToRefreshShowsTheEmptyView() {
        openHome()
        assertTrue(hasText("Tank Battle Field"))
        // With the places gone, the refresh must return an empty list, and the grid must switch to
        // the empty view.
        synchronized(server) { server.places.clear() }
        // Swiping down on the scrollable grid starts the pull-to-refresh.
        compose.onNode(hasScrollAction()).performTouchInput { swipeDown() }
        awaitText(str(R.string.no_data_available))
        assertTrue(!hasText("Free Drive Field"))
    }

    @Test
    fun cardTapOpensThePlace() {
        openHome()
        compose.onNodeWithText("Tank Battle Field").performClick()
        // nextStartedActivity pops the latest started intent. The card must open FreeFieldActivity
        // with the place whose id is 2.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(FreeFieldActivity::class.java.name, intent.component!!.className)
        assertEquals(2, (intent.getSerializableExtra("placeBean") as PlaceBean).id)
    }

    @Test
    fun liveAvatarOpensTheLinkOrTheMiniProgram() {
        // Place 0 gets live type 3 and a mini-program id, so its avatar takes the mini-program
        // path, while the other place keeps its link.
        synchronized(server) { server.places[0].liveType = 3; server.places[0].wxNumber = "gh_standin" }
        openHome()
        // WeChat is not installed: the mini program does not open and nothing else does.
        avatarOf("Free Drive Field").performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        avatarOf("Tank Battle Field").performClick()
        var intent: Intent? = null
        // The link opens asynchronously, so the test polls and keeps the first intent it sees.
        await { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(Intent.ACTION_VIEW, intent!!.action)
        assertEquals("https://live.example/room/2", intent!!.dataString)
    }

    @Test
    fun confirmingBeforeAnyLiveRoomIsListedPicksNothing() {
        // With no goods listed, the live-room picker shows nothing to choose.
        synchronized(server) { server.goods.clear() }
        openHome("player@example.com")
        awaitText(str(R.string.select_into_live_room))
        // Confirming with no choice must keep the picker open and send nothing, so likeGoodsId
        // stays empty on the server.
        compose.onNodeWithText(str(R.string.confirm)).performClick()
        assertTrue(hasText(str(R.string.select_into_live_room)))
        assertEquals("", server.users.getValue("player@example.com").likeGoodsId)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun liveRingSitsOutsideTheAvatar() {
        synchronized(server) { server.places[0].isLive = true }
        openHome()
        // These are window pixels. The drawn bitmap of the decor view below uses the same
        // coordinates.
        val avatar = avatarOf("Free Drive Field").fetchSemanticsNode().boundsInWindow
        val root = main!!.get().window.decorView
        val image = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(image))
        // The 48.dp ring is 3.dp wider than the 42.dp avatar box on each side.
        val x = avatar.left - 2.25f * app.resources.displayMetrics.density
        val pixel = image.getPixel(x.toInt(), avatar.center.y.toInt())
        // The ring's red (0xDF282F), blended a little at its edge.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 0xC0 && Color.green(pixel) < 0x60)
    }

    @Test
    fun firstRunPickerSetsTheLiveRoomAndReloadsThePlaces() {
        openHome("player@example.com")
        awaitText("Tank Live Room")
        compose.onNodeWithText("Tank Live Room").performClick()
        compose.onNodeWithText(str(R.string.confirm)).performClick()
        // The reloaded list no longer has Free Drive Field, so its disappearance, together with
        // the picker closing, shows that the reload ran.
        await { !hasText("Free Drive Field") && !hasText(str(R.string.select_into_live_room)) }
        assertTrue(hasText("Tank Battle Field"))
        // The chosen room's id is stored on the user as the string "2".
        assertEquals("2", server.users.getValue("player@example.com").likeGoodsId)
    }

    @Test
    fun unfinishedDriveCanBeContinued() {
        seedRunningDrive()
        // The prompt is the continue_to_drive text followed by the device name.
        openHome(waitFor = str(R.string.continue_to_drive) + "Rally Car 1?")
        compose.onNodeWithText(str(R.string.ok)).performClick()
        var intent: Intent? = null
        await { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        assertEquals(GameActivity::class.java.name, intent!!.component!!.className)
        // The GameInfo extra carries the device of the seeded drive.
        assertEquals(1001L, (intent!!.getSerializableExtra("gameInfo") as GameInfo).deviceId)
    }

    @Test
    fun unfinishedDriveCanBeCancelledThenEnded() {
        val drive = seedRunningDrive()
        val question = str(R.string.continue_to_drive) + "Rally Car 1?"
        openHome(waitFor = question)
        compose.onNodeWithText(str(R.string.cancel)).performClick()
        await { !hasText(question) }
        // Cancel only dismisses the prompt: the drive is still not ended.
        assertEquals(0L, drive.endedAt)
        // Pausing and resuming shows the prompt again, so the check runs again on resume.
        main!!.pause().resume()
        awaitText(question)
        // The stale nickname marks the local user, so the later refetch can be observed.
        AppData.user = AppData.user.copy(nickname = "stale")
        compose.onNodeWithText(str(R.string.exit_game)).performClick()
        // endedAt is written by the server's request handling, so it is read under the server
        // lock.
        await { synchronized(server) { drive.endedAt != 0L } }
        // Then the user info is fetched again.
        await { AppData.user.nickname != "stale" }
        assertEquals(2, drive.actionStatus)
        // Ending the drive also unlinks it from device 1001.
        assertNull(server.devices.first { it.deviceId == 1001L }.driveId)
        await { !hasText(question) }
    }

    @Test
    fun fanGroupQrCodeIsSavedToTheGallery() {
        openHome()
        awaitText(str(R.string.add_group_get_battery))
        // The overlay reads the group name once it opens: wait for the remote config.
        await { AppData.addGroupQrName.value.isNotEmpty() }
        compose.onNodeWithText(str(R.string.add_group_get_battery)).performClick()
        awaitText("Driver Fan Group")
        // With the permission granted, saving proceeds without asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        compose.onNodeWithText(str(R.string.save_image)).performClick()
        val resolver = shadowOf(app.contentResolver)
        // The gallery insert happens asynchronously, so the test waits for the first insert
        // statement.
        await { resolver.insertStatements.isNotEmpty() }
        val insert = resolver.insertStatements[0]
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.uri)
        // The file is named after the group name plus ".jpg".
        assertEquals("Driver Fan Group.jpg", insert.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
    }
}
