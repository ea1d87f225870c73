/*
 * Shows order details in landscape and full screen for an OrderInfoData passed in the
 * "orderInfoData" intent extra. start puts the data into that extra, and ProvideContent reads it
 * back and refreshes user info once.
 */
package com.dalvatia.ui.order

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.model.OrderInfoData
import com.dalvatia.model.User

class OrderInfoActivity : BaseComposeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The bars are hidden in sticky immersive mode, so a swipe shows them only briefly. The
        // flags are set before super.onCreate runs.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        super.onCreate(savedInstanceState)
    }

    override fun setOrientation() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    @Composable
    override fun ProvideContent() {
        LaunchedEffect(Unit) {
            User.updateUserInfo(this@OrderInfoActivity)
        }

        // The cast throws if the extra is missing or is not an OrderInfoData, so open this
        // activity through start.
        val orderInfoData = intent.getSerializableExtra("orderInfoData") as OrderInfoData
        OrderInfoScreen(orderInfoData)
    }

    companion object {
        fun start(context: Context, orderInfoData: OrderInfoData) {
            val intent = Intent(context, OrderInfoActivity::class.java)
            intent.putExtra("orderInfoData", orderInfoData)
            context.startActivity(intent)
        }
    }
}
