/*
 * Opens the order-info screen with a club, a place and four rows passed in the intent, then checks
 * what it shows and that it reloads the signed-in user.
 */
package com.dalvatia

import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import com.dalvatia.common.AppData
import com.dalvatia.model.OrderInfoData
import com.dalvatia.model.SettlementInfo
import com.dalvatia.model.User
import com.dalvatia.ui.order.OrderInfoActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

/**
 * Runs on an 800 by 480 dp screen.
 */
@Config(qualifiers = "w800dp-h480dp")
class OrderInfoTest : AppTest() {

    @Test
    fun orderInfoShowsClubPlaceAndTheRankingAndRefreshesTheUser() {
        signIn()
        AppData.user = User()
        // Row 3, for example, gets "Car 3", "Driver 3", the number 3, "30%" and "00:03:00", so
        // every field of every row is distinct.
        val rows = (1..4).map { SettlementInfo("Car $it", "", "Driver $it", it, "${10 * it}%", "00:0$it:00") }
        val data = OrderInfoData("Free Drive Club", "Free Drive Field", rows.toMutableList())
        launch(OrderInfoActivity::class.java, Intent(app, OrderInfoActivity::class.java).putExtra("orderInfoData", data))
        awaitText("Free Drive Field")
        assertTrue(hasText("/Free Drive Club"))
        for (r in rows) assertTrue(hasText(r.name) && hasText(r.useTime) && hasText(r.useBattery) && hasText(r.deviceName))
        // The first three rows show medal pictures; from the fourth on the rank is written out.
        compose.onAllNodesWithText(str(R.string.top)).assertCountEquals(1)
        // The match is on whole text, so "Car 4" and "40%" do not count, and the one "4" is the
        // fourth row's written rank.
        compose.onAllNodesWithText("4").assertCountEquals(1)
        // The user was blanked before launch, so reaching this member id shows that the screen
        // fetched the user again.
        await { AppData.user.memberId == "100001" }
    }
}
