/*
 * Builds the "mine" screen from the user flow in AppData and the state flows of MineViewModel, and
 * starts rewarded video ads. On each entry into composition it sets the region flag, loads user
 * info and loads the ad config. When the config callback fires it subscribes to "CLICK_AD_EVENT"
 * so that each event runs adClickEvent. The same lambda also goes to the screen content.
 * Pull-to-refresh reloads the user and the config, and a successful reward hands its transId to
 * the view model.
 */
package com.dalvatia.ui.mine

import android.os.Bundle
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ComponentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.dalvatia.advert.AdvertManager
import com.dalvatia.advert.callback.RewardAdvertCallback
import com.dalvatia.common.AppData
import com.dalvatia.ui.widget.RefreshLoadingBox
import com.dalvatia.util.EventBus
import com.dalvatia.viewModel.mine.MineViewModel
import kotlinx.coroutines.launch

@Composable
fun MineScreen(visible: Boolean = false, model: MineViewModel = viewModel()) {
    val context = LocalContext.current
    // Starts as true until the effect compares AppData.user.countyCode with "zh_CN".
    val isChinaReg = remember { mutableStateOf(true) }

    val user = AppData.userFlow.collectAsState()
    val adCodeId = model.adCodeId.collectAsState()
    val showLoadDialog = model.showLoadDialog.collectAsState()
    val adConfigBean = model.adConfigBean.collectAsState()

    // The lambda reads each State's value only when it runs, so it uses the current code id and
    // user.
    val adClickEvent = remember(model, context, adCodeId, user) {
        {
            // 点击广告，且未领取奖励发放奖励
            if (System.currentTimeMillis() - model.lastShowAdTime > 1000) {
                // Taps are ignored within 1000 ms of lastShowAdTime, so a tap 500 ms after the
                // last show does nothing. Taps are also ignored once isFinishTodayAdTask returns
                // true.
                if (!model.isFinishTodayAdTask()) {
                    // The timestamp is stamped before the ad loads, so repeated taps during
                    // loading hit the 1000 ms check.
                    model.lastShowAdTime = System.currentTimeMillis()
                    AdvertManager.requestAdvertPermission(context)
                    val extra = hashMapOf<String, Any>()
                    extra["code_id"] = adCodeId.value
                    extra["user_id"] = user.value.memberId
                    // The cast throws if the composition is not hosted in a ComponentActivity.
                    AdvertManager.showRewardAdvertExtra(context as ComponentActivity, extra, object : RewardAdvertCallback<Bundle, TTRewardVideoAd> {
                        override fun onSucceed(b: Bundle?) {
                            // Only a non-null bundle that carries a "transId" string reaches
                            // checkAdReward; any other success is dropped.
                            b?.getString("transId")?.let { model.checkAdReward(context, it) }
                        }

                        override fun onClick() {
                            // A click on the ad restarts the 1000 ms throttle window.
                            model.lastShowAdTime = System.currentTimeMillis()
                        }

                        // Errors are ignored, and the timestamp set before the ad still blocks
                        // taps for 1000 ms.
                        override fun onError(code: Int, msg: String?) {}
                    })
                }
            }
        }
    }

    // Keyed on Unit, so recompositions do not rerun this effect and a refresh does not either.
    LaunchedEffect(key1 = Unit) {
        isChinaReg.value = AppData.user.countyCode == "zh_CN"
        model.getUserInfo(context)
        // Subscribe to ad click events once the ad config has been loaded
        model.getAdConfig(context) {
            // Registered only after getAdConfig invokes its callback, so ad clicks before the
            // config loads are not handled.
            // Listeners run on an IO thread; the ad is shown from this effect's main-thread scope.
            // The subscriber of an earlier entry into composition is dropped first.
            EventBus.unsubscribeAll("CLICK_AD_EVENT")
            EventBus.subscribe("CLICK_AD_EVENT") { _: Boolean ->
                launch { adClickEvent() }
            }
        }
    }

    val onRefresh = remember(model, context) {
        {
            // The empty callback means a refresh never registers the EventBus subscriber again.
            model.getAdConfig(context) {}
            model.getUserInfo(context)
        }
    }

    RefreshLoadingBox(model, onRefresh, modifier = Modifier
        .fillMaxSize()
        .background(Color(0xFFF5F5F5)),
    ) {
        with(MineScreenContent(
            context,
            visible,
            user,
            model,
            adConfigBean,
            adClickEvent, isChinaReg, showLoadDialog)) { Content() }
    }
}

/**
 * Fixed 100 dp column with the title large on one ellipsized line above the value. It is clickable
 * without a ripple because indication is null.
 */
@Composable
internal fun NumItem(title: String, value: String, onClick: () -> Unit) {
    val interactionSource = remember { MutableInteractionSource() }
    Column(modifier = Modifier
        .width(100.dp)
        .heightIn(min = 55.dp)
        .clickable(interactionSource = interactionSource, indication = null) { onClick() },
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.SpaceAround) {
        Text(text = title,
            color = Color.White,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1)
        Text(text = value,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center)
    }
}

@Preview
@Composable
fun MineScreenPreview() {
    MineScreen(visible = true)
}
