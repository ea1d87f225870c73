/*
 * Builds the home tab: a top banner with a customer-service button and an "add group, get battery"
 * chip, then a two-column grid of places that AutoRefreshLoadingBox fills by calling getHomePlace.
 * Tapping the chip sets the remembered showQrPreview flag, which stacks a dimmed QR-code card over
 * the content; tapping the dim area or the save button clears the flag. Places come from the view
 * model's placeBeans flow and the user from AppData.userFlow. Both are collected as state, so
 * changes to either recompose the grid and decide whether SelectLiveRoomDialog is shown.
 */
package com.dalvatia.ui.home

import android.view.Gravity
import android.widget.TextView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalvatia.R
import com.dalvatia.bean.PlaceBean
import com.dalvatia.common.AppData
import com.dalvatia.ui.widget.AutoRefreshLoadingBox
import com.dalvatia.ui.widget.EmptyWidget
import com.dalvatia.util.FileUtil
import com.dalvatia.viewModel.home.HomePageViewModel
import com.dalvatia.wxapi.WXPayEntryActivity

/**
 * 入口
 */
@Composable
fun HomeScreen(
    preview: Boolean = false,
    model: HomePageViewModel = viewModel()
) {
    // Captured during composition because the click lambdas below (pullService,
    // saveImageToGallery) run outside composition and cannot read LocalContext themselves.
    val context = LocalContext.current
    // Collected as state so that a change to the user recomposes the screen and re-evaluates the
    // likeGoodsId check at the bottom.
    val user by AppData.userFlow.collectAsState()
    // 是否是国内注册
    var isChinaReg by remember { mutableStateOf(true) }
    // Set to true only by the chip in the banner, and back to false by tapping the dim area or the
    // save button.
    var showQrPreview by remember { mutableStateOf(false) }

    // Kept as a State object rather than a delegate, so each read goes through .value and always
    // sees the latest list.
    val placeBeans = model.placeBeans.collectAsState()
    // The Unit key makes this run once each time the screen enters composition, so later changes
    // to user do not update the flag.
    LaunchedEffect(Unit) {
        // For example, a countyCode of "zh_CN" gives true, and any other value, including a
        // different case, gives false.
        isChinaReg = user.countyCode == "zh_CN"
    }
    // Children of this Box draw in order: the content column, then the QR overlay, then the
    // dialog, so later ones sit on top.
    Box {
        Column(
            Modifier
                .fillMaxSize()
                .background(Color(0xFFF6F6F6))
        ) {
            // The button and chip are aligned to the bottom corners of this Box, so they overlap
            // the lower edge of the banner image.
            Box {
                // 横幅
                Image(
                    painter = painterResource(id = R.drawable.bg_home_top_img),
                    contentDescription = null,
                    Modifier.fillMaxWidth()
                )

                // 客服按钮
                AndroidView(
                    factory = { ctx ->
                        TextView(ctx).apply {
                            // No update block is passed to AndroidView, so these properties are
                            // set only once, when the factory creates the view.
                            textSize = 12f
                            gravity = Gravity.END or Gravity.BOTTOM
                            paint.isFakeBoldText = true
                            maxLines = 1
                            setTextColor(Color.White.toArgb())
                            text = ctx.getString(R.string.contact_service)
                            background = ContextCompat.getDrawable(
                                ctx,
                                R.drawable.bg_home_top_service
                            )
                        }
                    },
                    Modifier
                        .padding(start = 8.dp, bottom = 16.dp)
                        .align(Alignment.BottomStart)
                        .clickable(
                            remember { MutableInteractionSource() }, null
                        ) {
                            // Uses the context captured at the top of the screen, not the
                            // factory's ctx.
                            WXPayEntryActivity.pullService(context)
                        }
                )
                // 添加群领电池
                Row(
                    Modifier
                        .padding(end = 8.dp, bottom = 16.dp)
                        .align(Alignment.BottomEnd)
                        .background(
                            Color(0x29F5F5F5),
                            RoundedCornerShape(10.dp)
                        )
                        .padding(
                            horizontal = 12.dp,
                            vertical = 4.dp
                        )
                        .clickable(
                            remember { MutableInteractionSource() }, null
                        ) {
                            // Opening the overlay only needs this flag; the overlay itself reads
                            // the QR data from AppData when saving.
                            showQrPreview = true
                        },
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        stringResource(R.string.add_group_get_battery),
                        color = Color.White,
                        fontSize = 12.sp
                    )
                    Image(
                        painter = painterResource(id = R.drawable.ic_qrcode_samll),
                        contentDescription = null
                    )
                }
            }
            // The loader lambda passes an empty HashMap to getHomePlace, and EmptyWidget is
            // supplied as the empty-state content.
            AutoRefreshLoadingBox(
                model,
                {
                    getHomePlace(HashMap())
                },
                customEmptyWidget = {
                    EmptyWidget()
                },
                preview = preview
            ) {
                // 商品首页
                LazyVerticalGrid(
                    GridCells.Fixed(2),
                    contentPadding = PaddingValues(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // In preview mode, ten blank PlaceBean items are shown so the layout renders
                    // without a view model or any loaded data; with two columns this gives five
                    // rows.
                    if (preview) {
                        items(10) {
                            HomeLiveItem(PlaceBean(), preview)
                        }
                    } else {
                        // Each index is looked up again through placeBeans.value, so the count and
                        // the items come from the same current list.
                        items(placeBeans.value.size) { index ->
                            HomeLiveItem(placeBeans.value[index])
                        }
                    }
                }
            }
        }
        // The scrim covers the whole screen at 50% black, and tapping it closes the overlay
        // without saving.
        if (showQrPreview) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(0.5f))
                    .clickable(
                        remember { MutableInteractionSource() }, null
                    ) { showQrPreview = false },
                contentAlignment = Alignment.Center
            ) {
                // The card takes 80% of the width, and aspectRatio 0.8 makes its height width /
                // 0.8; for example, a 360dp-wide screen gives a 288dp × 360dp card.
                Column(
                    Modifier
                        .fillMaxWidth(0.8f)
                        .aspectRatio(0.8f)
                        .background(Color.White, RoundedCornerShape(10.dp)),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The preview flag is passed on so the QR content can render in tooling as
                    // well.
                    AddGroupQrCode(preview)
                    Spacer(
                        Modifier
                            .padding(top = 32.dp, start = 16.dp, end = 16.dp)
                            .fillMaxWidth()
                            .height(1.dp)
                            .background(Color(0xFFF6F6F6))
                    )
                    // weight(1f) lets this tap area fill whatever card height remains below the QR
                    // code and the divider line.
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .weight(1f)
                            .clickable {
                                // The overlay is closed before the save starts, so it is dismissed
                                // even if the save fails.
                                showQrPreview = false
                                // The file name is the stored group name plus ".jpg"; for example,
                                // "group" becomes "group.jpg".
                                FileUtil.saveImageToGallery(
                                    context, AppData.addGroupQrUrl.value,
                                    AppData.addGroupQrName.value + ".jpg"
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = stringResource(R.string.save_image),
                            color = Color(0xFF1885F4),
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Bold,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
        // The dialog is composed only while there are places and the user has no likeGoodsId (null
        // or empty); it stays up until one of these conditions changes.
        if (placeBeans.value.isNotEmpty()) {
            if (user.likeGoodsId.isNullOrEmpty()) {
                SelectLiveRoomDialog(model, false)
            }
        }
    }
}

/**
 * Preview entry point for Android Studio tooling.
 */
@Composable
@Preview
private fun HomeScreenPreview() {
    // Passes preview = true, so the grid shows placeholder items and is not filled from
    // placeBeans.
    HomeScreen(true)
}
