/*
 * Draws one card in a list of free-field equipment: a 96dp thumbnail on the left, and on the right
 * a column with the name, a message chip and a bottom row. The showNickname flag chooses what the
 * bottom row shows. When it is true, the row shows the owner's avatar and nickname (if any), a
 * status badge coloured by getParticipationStatus, and a red end button. The end button appears
 * only while that status equals 1 and calls freeFieldViewModel.endGame. When the flag is false,
 * the row shows the current user's balance, read from AppData.userFlow. Taps on the card go to
 * clickItem.
 */
package com.dalvatia.ui.free

import android.content.Context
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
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
import com.dalvatia.util.showPrice
import com.dalvatia.viewModel.free.FreeFieldViewModel

@Composable
fun FieldListItem(
    showNickname: Boolean,
    freeFieldEquipment: FreeFieldEquipment,
    freeFieldViewModel: FreeFieldViewModel,
    modifier: Modifier = Modifier,
    clickItem: () -> Unit
) {
    // The context is read during composition so that the end button's click lambda can pass it to
    // endGame later, because a CompositionLocal cannot be read inside a plain callback.
    val context: Context = LocalContext.current
    // Collecting the user flow here makes the card recompose whenever the user changes. It is
    // collected even when showNickname is true, although only the false branch reads the balance.
    val user = AppData.userFlow.collectAsState()
    // Remembering the source keeps one instance across recompositions; with indication = null, a
    // press on the card shows no ripple.
    val interactionSource: MutableInteractionSource =
        remember { MutableInteractionSource() }
    // Padding comes before background and clickable, so the outer margin (16dp at the sides, 6dp
    // above and below) stays transparent and does not respond to taps.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 6.dp, bottom = 6.dp)
            .background(
                color = Color.White,
                shape = RoundedCornerShape(8.dp)
            )
            .clickable(interactionSource = interactionSource, indication = null) {
                clickItem()
            },
    ) {
        Row(
            Modifier.padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The placeholder and the error image are the same launcher icon, so a loading image
            // and a failed one look alike. FillBounds stretches the picture to 96x96 without
            // keeping its aspect ratio.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(freeFieldEquipment.getShowImageOrDefault())
                    .crossfade(enable = true)
                    .build(),
                placeholder = painterResource(id = R.mipmap.ic_launcher),
                error = painterResource(id = R.mipmap.ic_launcher),
                contentDescription = null,
                contentScale = ContentScale.FillBounds,
                modifier = Modifier
                    .size(96.dp)
                    .clip(RoundedCornerShape(8.dp))
            )
            // The minimum height of 96dp matches the thumbnail, which gives the weighted spacer
            // below room to push the bottom row level with the image's lower edge.
            Column(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 96.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // With softWrap false, the name stays on one line unless it contains explicit line
                // breaks; text wider than the column ends in an ellipsis.
                Text(
                    text = freeFieldEquipment.getNameOrDefault(),
                    modifier = Modifier.padding(top = 6.dp),
                    color = Color(0xFF333333),
                    fontSize = 16.sp,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 2
                )
                Spacer(Modifier.height(4.dp))
                // Background is applied before the inner padding, so the light-blue chip wraps the
                // text with 4dp and 2dp insets and is only as wide as the message.
                Text(
                    text = freeFieldEquipment.getMsgOrDefault(),
                    modifier = Modifier
                        .background(
                            Color(0xFFE2EFFF), RoundedCornerShape(3.dp)
                        )
                        .padding(horizontal = 4.dp, vertical = 2.dp),
                    color = Color(0xFF1885F4),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center
                )
                // This spacer takes all leftover column height, so the bottom row sits at the
                // bottom of the card.
                Spacer(Modifier.weight(1f))
                Row(
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    if (showNickname) {
                        // A weighted spacer takes the place of the missing nickname, so the badges
                        // are still pushed to the right end.
                        if (freeFieldEquipment.userNickname.isNullOrEmpty()) {
                            Spacer(Modifier.weight(1f))
                        } else {
                            // The weight lets the avatar and nickname use the leftover width and
                            // keeps the badges on the right.
                            Row(
                                Modifier.weight(1f),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                // Modifier.shadow clips to its shape when elevation is above zero,
                                // so the 16dp avatar is drawn as a circle with a white circular
                                // background.
                                AsyncImage(
                                    model = ImageRequest.Builder(LocalContext.current)
                                        .data(freeFieldEquipment.userHeadimg)
                                        .crossfade(enable = true)
                                        .build(),
                                    contentDescription = "",
                                    contentScale = ContentScale.Crop,
                                    modifier = Modifier
                                        .padding(horizontal = 4.dp)
                                        .size(16.dp)
                                        .shadow(
                                            elevation = 1.dp, // 控制阴影的蓝色柔和度，值越大阴影越模糊
                                            shape = CircleShape, // 使阴影形状为圆形
                                            ambientColor = Color(0xFF1283F4), // 环境光阴影颜色
                                            spotColor = Color(0xFF50A5FA) // 焦点光阴影颜色
                                        )
                                        .background(Color.White, shape = CircleShape)
                                )
                                // The non-null assertion relies on this branch running only when
                                // isNullOrEmpty returned false.
                                Text(
                                    text = freeFieldEquipment.userNickname!!,
                                    color = Color(0xFF333333),
                                    fontSize = 12.sp
                                )
                            }
                        }
                        Row(
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // The badge is grey when the participation status is -1 and blue for
                            // any other value; its label comes from getUseStateStrOrDefault.
                            Box(
                                Modifier
                                    .defaultMinSize(minWidth = 60.dp, minHeight = 30.dp)
                                    .background(
                                        if (freeFieldEquipment.getParticipationStatus() == -1) Color.Gray else Color(
                                            0xFF1E89F4
                                        ),
                                        RoundedCornerShape(8.dp)
                                    )
                                    .padding(horizontal = 8.dp),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = freeFieldEquipment.getUseStateStrOrDefault(),
                                    color = Color.White,
                                    fontSize = 14.sp,
                                    textAlign = TextAlign.Center
                                )
                            }
                            // The red end button fades in and out as the status moves to and from
                            // 1; for any other value it is not shown.
                            AnimatedVisibility(visible = freeFieldEquipment.getParticipationStatus() == 1) {
                                Box(
                                    Modifier
                                        .defaultMinSize(minWidth = 60.dp, minHeight = 30.dp)
                                        .weight(1f)
                                        .padding(start = 8.dp)
                                        .background(Color.Red, RoundedCornerShape(8.dp))
                                        .padding(horizontal = 8.dp)
                                        .clickable {
                                            // The equipment number is passed with an empty-string
                                            // fallback when it is null. This click uses the
                                            // default indication, unlike the card itself.
                                            freeFieldViewModel.endGame(
                                                context, freeFieldEquipment.number ?: ""
                                            )
                                        },
                                    contentAlignment = Alignment.Center
                                ) {
                                    Text(
                                        text = stringResource(R.string.over),
                                        color = Color.White,
                                        fontSize = 14.sp,
                                        textAlign = TextAlign.Center
                                    )
                                }
                            }
                        }
                    } else {
                        // The label and the formatted balance are joined with a colon and no
                        // space.
                        Text(
                            text = "${stringResource(R.string.account_balance)}:${user.value.balance.showPrice(false)}",
                            color = Color(0xFF333333),
                            fontSize = 14.sp
                        )
                    }
                }
            }
        }
    }
}

/**
 * The preview fills only the name, message, status text and nickname, leaves every other field at
 * its constructor default, creates a fresh view model, and ignores clicks.
 */
@Preview
@Composable
fun FreeFieldItemPreview() {
    FieldListItem(
        showNickname = true,
        freeFieldEquipment = FreeFieldEquipment(
            name = "设备名称",
            msg = "自由驾驶",
            useStateStr = "使用中",
            userNickname = "用户昵称"
        ), freeFieldViewModel = FreeFieldViewModel()
    ) { }
}
