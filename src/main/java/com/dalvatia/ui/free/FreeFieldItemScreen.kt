package com.dalvatia.ui.free

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.dalvatia.R
import com.dalvatia.common.AppData
import com.dalvatia.model.FreeFieldEquipment
import com.dalvatia.model.User
import com.dalvatia.ui.widget.AutoRefreshLoadingBox
import com.dalvatia.util.showPrice
import com.dalvatia.viewModel.free.FreeFieldViewModel

@Composable
fun FreeFieldItemScreen(preview: Boolean,viewModel:FreeFieldViewModel) {
    val context = LocalContext.current
    val list by viewModel.equipment.collectAsState()
    // The refresh callback forwards the loading box's argument straight to getEquipments together
    // with the current context.
    AutoRefreshLoadingBox(viewModel, refresh = {viewModel.getEquipments(context,it)}){
        LazyColumn {
            // In preview mode six fixed sample rows are shown and the collected equipment list is
            // ignored, so the preview renders without any loaded data.
            if (preview) {
                items(6) {
                    FieldListItem(
                        true,
                        FreeFieldEquipment(
                            name = "设备名称",
                            motoModel = "自由驾驶",
                            useStateStr = "使用中",
                            userNickname = "用户昵称"
                        ),
                        viewModel,
                        clickItem = {})
                }
            } else {
                // Each row reads list[it] again inside the click lambda, so the click acts on
                // whatever sits at that index when it fires, not necessarily the item captured at
                // composition.
                items(list.size) {
                    val item = list[it]
                    FieldListItem(true, item, viewModel, clickItem = {
                        viewModel.onItemClick(context,list[it])
                    })
                }
            }
        }
    }
}

@Composable
fun FieldListItem(
    showDetail: Boolean,
    freeFieldEquipment: FreeFieldEquipment,
    freeFieldViewModel: FreeFieldViewModel,
    modifier: Modifier = Modifier,
    clickItem:()->Unit
) {
    val context = LocalContext.current
    val state: User by AppData.user.collectAsState()
    // The interaction source is remembered so it survives recomposition; passing it with a null
    // indication makes the whole card clickable without a ripple or press highlight.
    val clickable = remember {
        MutableInteractionSource()
    }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 6.dp)
            .background(Color.White, RoundedCornerShape(8.dp))
            .clickable(interactionSource = clickable, indication = null, onClick = clickItem)

    ) {
        Row(modifier = Modifier.padding(16.dp)) {

            // The same launcher icon serves as placeholder and error image, so a missing or failed
            // picture still fills the 96dp square.
            AsyncImage(model = ImageRequest.Builder(context).data(freeFieldEquipment.getShowImageOrDefault()).crossfade(true).build(), contentDescription = null,
                modifier = Modifier.size(96.dp).clip(RoundedCornerShape(8.dp)), placeholder = painterResource(R.mipmap.ic_launcher), error = painterResource(R.mipmap.ic_launcher), contentScale = ContentScale.FillBounds,
            )

            Column(modifier = Modifier
                .padding(start = 8.dp)
                .fillMaxWidth()
                .defaultMinSize(minHeight = 96.dp)) {
                Text(
                    text = freeFieldEquipment.getNameOrDefault(),
                    modifier = Modifier.padding(top = 6.dp),
                    color = Color(0xff333333),
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                Spacer(Modifier.height(4.dp))
                Text(

                    text = freeFieldEquipment.getMsgOrDefault(),

                    modifier = Modifier

                        .background(Color(0xffe2efff), RoundedCornerShape(3.dp))
                        .padding(start = 4.dp, end = 4.dp, top = 2.dp, bottom = 2.dp),
                    color = Color(0xff1885f4),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                )

                // This weighted spacer pushes the bottom row to the foot of the column, which is
                // at least 96dp tall to match the image.
                Spacer(Modifier.weight(1f))

                Row(
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (showDetail) {


                        // The avatar and nickname row takes the leftover width only when a
                        // nickname exists; otherwise an equally weighted spacer keeps the status
                        // buttons pushed to the right edge.
                        if (!freeFieldEquipment.userNickname.isNullOrEmpty()) {
                            Row(
                                modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically,
                                ) {
                                AsyncImage(

                                    model = ImageRequest.Builder(LocalContext.current).data(freeFieldEquipment.userHeadimg).crossfade(true).build(),
                                    contentDescription = "",
                                    modifier = Modifier
                                        .padding(horizontal = 4.dp)
                                        .size(16.dp)
                                        .shadow(
                                            1.dp,
                                            CircleShape,
                                            ambientColor = Color(0xff1283f4),
                                            spotColor = Color(0xff50a5fa)

                                        )
                                        .background(Color.White, CircleShape),
                                    contentScale = ContentScale.Crop,
                                )
                                Text(
                                    text = freeFieldEquipment.userNickname,

                                    color = Color(0xff333333),
                                    fontSize = 12.sp
                                )
                            }
                        } else {
                            Spacer(Modifier.weight(1f))
                        }
                        Row() {
                            Box(
                                modifier = Modifier
                                    .defaultMinSize(minWidth = 60.dp, minHeight = 30.dp)
                                    .background(
                                        if (freeFieldEquipment.getParticipationStatus() == -1) Color.Gray else Color(
                                            0xff1e89f4
                                        ), RoundedCornerShape(8.dp)
                                    )
                                    .padding(start = 8.dp, end = 8.dp),

                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    text = freeFieldEquipment.getUseStateStrOrDefault(),

                                    color = Color.White,
                                    fontSize = 14.sp,
                                    textAlign = TextAlign.Center,
                                )
                            }
                            // The end button only appears while the participation status is 1; a
                            // status of -1 greys out the state badge instead, and any other value
                            // shows the blue badge with no end button.
                            AnimatedVisibility(visible = freeFieldEquipment.getParticipationStatus()==1) {


                                // Padding is applied before and after the background, so the first
                                // 8dp is outer spacing from the status badge and the second is
                                // inner spacing around the text.
                                Box(
                                    modifier = Modifier
                                        .defaultMinSize(
                                            minWidth = 60.dp,
                                            minHeight = 30.dp
                                        )
                                        .weight(1f)
                                        .padding(start = 8.dp)
                                        .background(
                                            Color.Red, RoundedCornerShape(8.dp)
                                        )
                                        .padding(start = 8.dp, end = 8.dp)
                                        .clickable {
                                            // A null number is sent as an empty string, so endGame
                                            // is still called rather than skipped.
                                            freeFieldViewModel.endGame(context, freeFieldEquipment.number ?: "")
                                        },

                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = stringResource(R.string.over),

                                        color = Color.White,
                                        fontSize = 14.sp,
                                        textAlign = TextAlign.Center,
                                    )
                                }
                            }

                        }
                    } else {
                        // When details are hidden the row shows the signed-in user's balance from
                        // AppData instead of equipment state, so every such card shows the same
                        // value.
                        Text(
                            text = stringResource(R.string.account_balance)+":"+state.balance.showPrice(false),

                            color = Color(0xFF333333),
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }
    }
}

@Preview
@Composable
fun FreeFieldScreenItemPreview() {
    // The preview builds its own view model and passes preview as true, so only the sample rows
    // are drawn.
    FreeFieldItemScreen(true, FreeFieldViewModel())
}
