/*
 * Renders one home-list card for a PlaceBean with a cropped cover image, a vertical tint, the
 * anchor avatar, a live or not-live badge, the place and anchor names, and a row of three
 * counters. Tapping the card starts FreeFieldActivity with the bean attached. The card collects
 * AppData.userFlow as state, so any change to the user's likeGoodsId recomposes every card. The
 * border and the tint colour then follow whichever card's goodsId matches. With isPreView set, a
 * bundled image and fixed text replace the remote image and the names, and the border is always
 * drawn.
 */
package com.dalvatia.ui.home

import android.content.Intent
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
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
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.placeholder
import com.dalvatia.R
import com.dalvatia.bean.PlaceBean
import com.dalvatia.common.AppData
import com.dalvatia.ui.free.FreeFieldActivity
import com.dalvatia.ui.theme.myCustomFontFamily
import com.dalvatia.ui.widget.LiveAvatar

/**
 * Draws one card whose height follows its width at a fixed ratio. It reads the bean's info fields
 * directly and the liked id from the shared user flow, and it never writes any state.
 */
@Composable
fun HomeLiveItem(bean: PlaceBean, isPreView: Boolean = false) {
    val context = LocalContext.current
    // Collecting here subscribes the card to the user flow for as long as it stays in composition.
    // Both the border check and the tint check below read userState.value, so a new emission
    // redraws both together.
    val userState = AppData.userFlow.collectAsState()
    // The two sizes are used only as a ratio. 152 / 220 ≈ 0.69, so a card laid out 152dp wide is
    // 220dp tall. The actual width comes from the parent layout.
    val cellWidth = 152f
    val cellHeight = 220f

    Card(
        modifier = Modifier
            .aspectRatio(cellWidth / cellHeight)
            .clickable {
                // The bean is sent as a Serializable extra.
                context.startActivity(Intent(context, FreeFieldActivity::class.java).apply {
                    // Any code that reads this intent has to use the same "placeBean" key to get
                    // the bean back.
                    putExtra("placeBean", bean)
                })
            },
        shape = RoundedCornerShape(5.dp),
        // Gradient border marks the place the user has liked
        border = if (isPreView || (userState.value.likeGoodsId.isNullOrEmpty().not() && userState.value.likeGoodsId == bean.info.goodsId.toString())) BorderStroke(
            2.dp,
            brush = Brush.horizontalGradient(
                colors = listOf(
                    Color(0xFF7ED957),
                    Color(0xFF0042D7),
                    Color(0xFF800080)
                )
            )
        ) else null
    ) {
        // A Box draws its children in declaration order: image, tint, avatar, badge, then the
        // bottom column. Each later child paints over the earlier ones. TopStart is the default
        // alignment, which is why the avatar sits top-left without its own align.
        Box(contentAlignment = Alignment.TopStart) {
            // In preview mode a local resource is shown, so no image request is built.
            if (isPreView) {
                Image(
                    painter = painterResource(id = R.mipmap.ic_launcher),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // Coil shows the placeholder drawable until anchorPortrait loads, then crossfades
                // to it. Crop fills the whole card, cutting off whichever side overflows the
                // ratio.
                AsyncImage(
                    ImageRequest.Builder(LocalContext.current)
                        .data(bean.info.anchorPortrait)
                        .placeholder(R.drawable.bg_home_top_img)
                        .crossfade(true)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            }

            // This full-size layer runs from a fully transparent top colour to an opaque bottom
            // colour. The image stays visible at the top while the white text at the bottom stays
            // readable. The like check matches the border's, but without isPreView, so a preview
            // card always gets the second colour. The match is a string compare: likeGoodsId "12"
            // and goodsId 12 give "12" == "12". The null-or-empty guard keeps an unset likeGoodsId
            // from matching.
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        brush = Brush.verticalGradient(
                            listOf(
                                Color(0x00FFFFFF),
                                (if (userState.value.likeGoodsId.isNullOrEmpty()
                                        .not() && userState.value.likeGoodsId == bean.info.goodsId.toString()
                                )
                                    Color(0xFFDC4255) else Color(0xFF0042D7))
                            )
                        ),
                        shape = RoundedCornerShape(5.dp)
                    )
            )

            // The widget receives the bean id, the live flag, the platform and the anchor
            // identifiers. toString() turns each info field into the String the widget takes. The
            // padding places the avatar 16dp down and 8dp in from the top-left corner.
            LiveAvatar(
                size = 48.dp,
                id = bean.id,
                isLive = bean.info.isLive,
                platform = bean.info.liveType,
                wxNumber = bean.info.wxNumber.toString(),
                avatar = bean.info.anchorHead.toString(),
                anchorAccount = bean.info.anchorAccount.toString(),
                modifier = Modifier.padding(top = 16.dp, start = 8.dp)
            )

            // Only the text and background colour differ between the two badges. Modifier order
            // sets the layout: the 24dp top and 8dp end padding plus align(TopEnd) position the
            // badge, and the further 4dp moves it to 28dp below the top edge. The clip before
            // background rounds the coloured box, and the last padding is the space inside it
            // around the text.
            if (bean.info.isLive) {
                Text(
                    text = stringResource(R.string.living),
                    modifier = Modifier
                        .padding(top = 24.dp, end = 8.dp)
                        .align(Alignment.TopEnd)
                        .padding(all = 4.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xFFE4007F))
                        .padding(horizontal = 2.dp, vertical = 1.dp),
                    color = Color.White,
                    fontSize = 12.sp
                )
            } else {
                // The geometry is copied exactly from the live badge, so a change of isLive swaps
                // the colour and text without moving the badge.
                Text(
                    text = stringResource(id = R.string.unlive),
                    modifier = Modifier
                        .padding(top = 24.dp, end = 8.dp)
                        .align(Alignment.TopEnd)
                        .padding(all = 4.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .background(Color(0xFF1283F4))
                        .padding(horizontal = 2.dp, vertical = 1.dp),
                    color = Color.White,
                    fontSize = 12.sp
                )
            }

            // Aligned BottomCenter and sized to its content, this column anchors the names and
            // counters to the bottom of the card, 8dp in from the edges.
            Column(
                modifier = Modifier
                    .padding(all = 8.dp)
                    .align(Alignment.BottomCenter),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // A single line with an ellipsis keeps a long place name from pushing the counter
                // row up the card.
                Text(
                    text = if (isPreView) "直播间名称" else bean.info.placeName.toString(),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // This follows the same one-line rule as the place name, in a dimmer colour and
                // smaller size.
                Text(
                    text = if (isPreView) "主播名称" else bean.info.anchorName.toString(),
                    color = Color(0x88FFFFFF),
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                Spacer(modifier = Modifier.height(8.dp))

                // The background comes before the vertical padding in the chain, so the white
                // rounded panel includes the 16dp above and below the counters. The three children
                // each take weight 1f and so split the width equally: a 120dp row gives each
                // counter 40dp.
                Row(
                    modifier = Modifier
                        .background(
                            color = Color.White, shape = RoundedCornerShape(5.dp)
                        )
                        .padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(
                        modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = stringResource(R.string.num),
                            color = Color(0xFF666666),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // The 6dp top padding sits outside the clip and acts as a gap under the
                        // label. The inner 6dp padding surrounds a text area of at least 24dp, so
                        // the grey box is at least 36dp square even for a single digit such as
                        // "0".
                        Text(
                            text = bean.info.num.toString(),
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .clip(shape = RoundedCornerShape(4.dp))
                                .background(Color(0xFFF2F2F2))
                                .padding(6.dp)
                                .defaultMinSize(minWidth = 24.dp, minHeight = 24.dp),
                            color = Color(0xFF666666),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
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
                            color = Color(0xFF666666),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // This counter is the only one with an outline. The border and the
                        // background that follows share the same 4dp rounded shape, so the outline
                        // traces the tinted box edge. The sizes match the other two counters.
                        Text(
                            text = bean.info.idleNum.toString(),
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .clip(shape = RoundedCornerShape(4.dp))
                                .border(
                                    1.dp,
                                    Color(0xFF1E89F4),
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .background(Color(0xFFE1F0FF))
                                .padding(6.dp)
                                .defaultMinSize(minWidth = 24.dp, minHeight = 24.dp),
                            color = Color(0xFF1E89F4),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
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
                            color = Color(0xFF666666),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // This box is styled the same as the first counter's and differs only in
                        // the value it shows.
                        Text(
                            text = bean.info.linePersonNum.toString(),
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .clip(shape = RoundedCornerShape(4.dp))
                                .background(Color(0xFFF2F2F2))
                                .padding(6.dp)
                                .defaultMinSize(minWidth = 24.dp, minHeight = 24.dp),
                            color = Color(0xFF666666),
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            fontFamily = myCustomFontFamily,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}

@Preview(name = "HomeLiveItem")
@Composable
private fun HomeLiveItemPreview() {
    // A default-constructed PlaceBean fills every field not replaced in preview mode. The avatar,
    // the badge and the three counters show whatever defaults that constructor sets.
    HomeLiveItem(PlaceBean(), true)
}
