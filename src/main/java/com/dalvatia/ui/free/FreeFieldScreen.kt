/*
 * Shows one venue's screen: a background image, a white card with the anchor's avatar, an optional
 * live badge, the place name and three counts, then the equipment area and any dialog on top. The
 * venue's code and id reach the view model through setRequestData on every composition, and each
 * field the layout reads comes from the model's state flows. Taps go back to the model: the avatar
 * opens the live room, and the dialog buttons call closeDialog and then getZycdDrive or
 * keepDriving. The showDialog value picks which dialog appears.
 */
package com.dalvatia.ui.free

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.dalvatia.R
import com.dalvatia.bean.PlaceBean
import com.dalvatia.ui.balance.BalanceDeficientDialog
import com.dalvatia.ui.balance.BalanceRechargeActivity
import com.dalvatia.ui.balance.BalanceZeroDialog
import com.dalvatia.ui.dialog.Loading
import com.dalvatia.ui.theme.myCustomFontFamily
import com.dalvatia.ui.widget.AutoRefreshLoadingBox
import com.dalvatia.ui.widget.LiveAvatar
import com.dalvatia.ui.widget.TitleBarScaffold
import com.dalvatia.util.EventUtil
import com.dalvatia.viewModel.free.FreeFieldViewModel

/**
 * The placeBean supplies both the request keys and the card's text, and the preview flag is passed
 * down to FreeFieldContent and hides the Loading overlay. The model defaults to viewModel(), so
 * the same instance is kept across recompositions for this owner.
 */
@Composable
fun FreeFieldScreen(placeBean: PlaceBean, preview: Boolean = false, model: FreeFieldViewModel = viewModel()) {
    val context = LocalContext.current
    // This runs on every recomposition, not once, so setRequestData gets the same code and id
    // strings again each time any collected state changes.
    model.setRequestData(placeBean.code.toString(), placeBean.id.toString())
    // Each collectAsState turns a model flow into Compose state, so a new value from any of these
    // seven flows recomposes this function.
    val equipment by model.equipment.collectAsState()
    val showDialog by model.showDialog.collectAsState()
    val showLoadDialog by model.showLoadDialog.collectAsState()
    val freeFieldData by model.freeFieldData.collectAsState()
    val idleDeviceCount by model.idleDeviceCount.collectAsState()
    val totalDeviceCount by model.totalDeviceCount.collectAsState()
    val linePersonCount by model.linePersonCount.collectAsState()

    // The gray here matches the box around the equipment area, so any space the background image
    // doesn't cover shows the same color.
    Box(modifier = Modifier.background(color = Color(0xFFF6F6F6))) {
        // 背景图
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(freeFieldData.showImage)
                .crossfade(true)
                .build(),
            modifier = Modifier.fillMaxWidth(),
            contentDescription = null,
            contentScale = ContentScale.FillWidth
        )
        // The title bar and content background are both transparent so the image behind stays
        // visible, and the title text is white to stand out on it.
        TitleBarScaffold(title = "",
            titleBg = Color.Transparent,
            titleColor = Color.White,
            contentBg = Color.Transparent) {
            // The 92dp top padding lowers the card so the upper part of the background image stays
            // in view under the title bar.
            Column(modifier = Modifier
                .padding(top = 92.dp, bottom = 12.dp)
                .fillMaxSize()) {
                // The clickable with no indication consumes taps inside the card with no ripple,
                // so the card looks the same when pressed.
                Box(
                    modifier = Modifier
                        .padding(start = 16.dp, end = 16.dp, bottom = 12.dp)
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(color = Color.White)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            // 拦截点击，不向下传递
                        },
                ) {
                    Column {
                        Row(
                            modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Only this avatar column opens the live room, passing the venue id,
                            // live type, and the WeChat number and anchor account as strings.
                            // These are the same values given to LiveAvatar, so the avatar and the
                            // tap agree.
                            Column(
                                modifier = Modifier
                                    .clickable {
                                        EventUtil.openLiveRoom(
                                            context,
                                            placeBean.id,
                                            placeBean.info.liveType,
                                            placeBean.info.wxNumber.toString(),
                                            placeBean.info.anchorAccount.toString()
                                        )
                                    },
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                // 头像
                                LiveAvatar(
                                    size = 48.dp,
                                    id = placeBean.id,
                                    isLive = placeBean.info.isLive,
                                    platform = placeBean.info.liveType,
                                    wxNumber = placeBean.info.wxNumber.toString(),
                                    avatar = placeBean.info.anchorHead.toString(),
                                    anchorAccount = placeBean.info.anchorAccount.toString()
                                )
                                // The badge is drawn only when isLive is true. Otherwise the
                                // column holds just the avatar.
                                if (placeBean.info.isLive) {
                                    // “直播中”标签
                                    Row(
                                        modifier = Modifier
                                            .padding(top = 4.dp)
                                            .height(16.dp)
                                            .clip(RoundedCornerShape(4.dp))
                                            .background(color = Color(0xFFE4007F))
                                        ,
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Center
                                    ) {
                                        // The 2dp spacers here and at the end give the pink badge
                                        // a little inner margin on each side of its text and icon.
                                        Spacer(modifier = Modifier.width(2.dp))
                                        // The text is moved up 4dp inside the fixed 16dp-high
                                        // badge row. The row's height and clip stay the same.
                                        Text(modifier = Modifier.offset(y = (-4).dp),
                                            text = stringResource(R.string.living),
                                            color = Color.White,
                                            fontSize = 8.sp
                                        )
                                        // A small play icon follows the label inside the same pink
                                        // badge.
                                        Image(
                                            painter = painterResource(R.drawable.ic_small_live_play),
                                            contentDescription = null
                                        )
                                        Spacer(modifier = Modifier.width(2.dp))
                                    }
                                }
                            }
                            // 名称
                            Column(
                                modifier = Modifier
                                    .padding(horizontal = 8.dp)
                                    .weight(1f)

                            ) {
                                // The place name can use up to two lines and is cut with an
                                // ellipsis after that. The weight(1f) on its column lets it take
                                // all the width left after the avatar.
                                Text(
                                    text = placeBean.info.placeName.toString(),
                                    color = Color(0xFF333333),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Bold,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2
                                )
                                // The anchor name has no line limit, so a long name wraps and
                                // makes the card taller.
                                Text(
                                    modifier = Modifier
                                        .padding(top = 4.dp),
                                    text = placeBean.info.anchorName.toString(),
                                    color = Color(0xFF999999),
                                    fontSize = 12.sp
                                )
                            }
                        }
                        // Three columns of equal weight split the row into thirds: total devices,
                        // idle devices, and people in line.
                        Row(
                            modifier = Modifier
                                .padding(16.dp)
                        ) {
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = stringResource(R.string.num),
                                    color = Color.Black,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                // The padding comes before defaultMinSize, so the 28dp minimum
                                // applies to the text inside the padding. A one-digit count such
                                // as 0 still gives a chip at least 28 + 6 + 6 = 40dp wide.
                                Text(
                                    modifier = Modifier
                                        .padding(top = 6.dp)
                                        .clip(RoundedCornerShape(4.dp))
                                        .background(color = Color(0xFFF2F2F2))
                                        .padding(6.dp)
                                        .defaultMinSize(minWidth = 28.dp),
                                    text = totalDeviceCount.toString(),
                                    color = Color.Black,
                                    fontSize = 24.sp,
                                    fontWeight = FontWeight.Medium,
                                    fontFamily = myCustomFontFamily,
                                    textAlign = TextAlign.Center
                                )
                            }
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = stringResource(R.string.idle_num),
                                    color = Color.Black,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                // The idle count is the only chip with a blue 1dp border and a
                                // light blue fill. The border uses the same 4dp shape as the clip,
                                // so its corners line up.
                                Text(
                                    modifier = Modifier
                                        .padding(top = 6.dp)
                                        .clip(RoundedCornerShape(4.dp))
                                        .border(
                                            width = 1.dp,
                                            color = Color(0xFF1E89F4),
                                            RoundedCornerShape(4.dp)
                                        )
                                        .background(color = Color(0xFFE1F0FF))
                                        .padding(6.dp)
                                        .defaultMinSize(minWidth = 28.dp),
                                    text = idleDeviceCount.toString(),
                                    color = Color(0xFF1E89F4),
                                    fontSize = 24.sp,
                                    fontWeight = FontWeight.Medium,
                                    fontFamily = myCustomFontFamily,
                                    textAlign = TextAlign.Center
                                )
                            }
                            Column(
                                modifier = Modifier.weight(1f),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = stringResource(R.string.line_person_num),
                                    color = Color.Black,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                )
                                // The line count chip uses the same gray style and 40dp minimum
                                // width as the total count.
                                Text(
                                    modifier = Modifier
                                        .padding(top = 6.dp)
                                        .clip(RoundedCornerShape(4.dp))
                                        .background(color = Color(0xFFF2F2F2))
                                        .padding(6.dp)
                                        .defaultMinSize(minWidth = 28.dp),
                                    text = linePersonCount.toString(),
                                    color = Color.Black,
                                    fontSize = 24.sp,
                                    fontWeight = FontWeight.Medium,
                                    fontFamily = myCustomFontFamily,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
                // This box repeats the page gray behind the refreshing area, so that area doesn't
                // show the background image.
                Box(modifier = Modifier.background(color = Color(0xFFF6F6F6))) {
                    // refreshFreeField(model, context) runs each time this line is composed, and
                    // its result goes to AutoRefreshLoadingBox along with the model.
                    // FreeFieldContent gets the collected equipment state, the model, and the
                    // preview flag.
                    AutoRefreshLoadingBox(model, refreshFreeField(model, context)) {
                        FreeFieldContent(preview, equipment, model, context)
                    }
                }
            }
            // Only 0, 1 and 2 show a dialog, and any other value shows none. Every branch calls
            // closeDialog before or along with its action, so the dialog doesn't reappear after an
            // action.
            when (showDialog) {
                0 -> {
                    // The equipment here comes from the model's freeFieldEquipment property, read
                    // directly and not through a collected flow. Start closes the dialog first,
                    // then calls getZycdDrive with no trade number.
                    StartGameDialog(freeFieldEquipment = model.freeFieldEquipment, submitClick = {
                        model.closeDialog()
                        // 开始游戏
                        model.getZycdDrive(context)
                    }, closeClick = {
                        model.closeDialog()
                    })
                }

                1 -> {
                    // The deficient-balance dialog has three exits: recharge, continue, which
                    // calls keepDriving after closing, and the trailing lambda, which only closes.
                    // Recharge starts the recharge screen and closes this dialog right away,
                    // without waiting for the result.
                    BalanceDeficientDialog(rechargeClick = {
                        BalanceRechargeActivity.start(context) { activity, outTradeNo ->
                            model.getZycdDrive(context, outTradeNo)
                            // When the recharge screen returns a trade number, the drive request
                            // is sent with it first, and then that activity is finished so the
                            // user comes back here.
                            activity.finish()
                        }
                        model.closeDialog()
                    }, continueClick = { // 接着玩
                        model.closeDialog()
                        model.keepDriving(context)
                    }) {
                        // Dismissing this dialog only hides it and does not request a drive.
                        model.closeDialog()
                    }
                }

                // The zero-balance dialog has no continue option. The user can only recharge,
                // which follows the same trade-number path as above, or close it.
                2 ->
                    BalanceZeroDialog(rechargeClick = {
                        BalanceRechargeActivity.start(context) { activity, outTradeNo ->
                            model.getZycdDrive(context, outTradeNo)
                            // As in the deficient case, the recharge activity finishes only after
                            // getZycdDrive is called with the returned trade number.
                            activity.finish()
                        }
                        model.closeDialog()
                    }) {
                        // Closing this dialog also only hides it.
                        model.closeDialog()
                    }
            }
            // The Loading overlay is drawn last in the scaffold content, above the card and any
            // dialog. It is never shown in preview, even if showLoadDialog is true.
            if (!preview && showLoadDialog){
                Loading()
            }
        }
    }
}

@Preview
@Composable
fun FreeFieldScreenPreview() {
    // The preview builds a PlaceBean with only the anchor name and place name set, and passes
    // preview = true so the loading overlay is skipped. The model still comes from the default
    // viewModel().
    FreeFieldScreen(placeBean = PlaceBean(info = PlaceBean.InfoBean(anchorName = "测试昵称", placeName = "场地名称")), preview = true)
}
