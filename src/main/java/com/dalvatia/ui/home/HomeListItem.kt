/*
 * Draws one rounded white card for a PlaceBean and decides where each tap goes. The whole card and
 * its join button share one handler. That handler opens FreeFieldActivity only when the bean's
 * code is "zy". The portrait on the left has its own click, which passes the bean's id and several
 * info fields to EventUtil.openLiveRoom. The right side shows an avatar, the place and anchor
 * names, and three counters read from placeBean.info. A preview renders a bean that has only the
 * two names filled in.
 */
package com.dalvatia.ui.home

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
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
import com.dalvatia.R
import com.dalvatia.bean.PlaceBean
import com.dalvatia.ui.free.FreeFieldActivity
import com.dalvatia.ui.theme.myCustomFontFamily
import com.dalvatia.ui.widget.LiveAvatar
import com.dalvatia.util.EventUtil

/**
 * Stateless: every value comes from placeBean when it is composed, so a new bean only changes what
 * is shown after recomposition.
 */
@Composable
fun HomeListItem(placeBean: PlaceBean) {
    // The same context is used for starting activities, for the live-room call and as the key of
    // the image request.
    val context = LocalContext.current
      // One lambda serves both the card's onClick and the Button's onClick, so both do the same
      // thing. For "lls", "zqs" and any other code, including an unmatched or empty one, the tap
      // does nothing.
      val intentClick={
        when(placeBean.code){
            "zy"->{
                val intent = Intent(context, FreeFieldActivity::class.java)
                // This call compiles only if PlaceBean matches the Serializable or Parcelable
                // overload of putExtra. Whatever reads the bean must use the same key,
                // "placeBean".
                intent.putExtra("placeBean", placeBean)
                context.startActivity(intent)
            }
            "lls"->{}
            "zqs"->{}
            else-> Unit
        }
    }

    // Clip comes before background so the white fill gets the 8dp rounded corners.
    val shape=RoundedCornerShape(8.dp)
    // Padding comes first, so the 12dp gap below each card sits outside the clip, the fill and the
    // clickable area.
    Box (modifier = Modifier
        .padding(bottom = 12.dp)
        .fillMaxWidth()
        .clip(shape)
        .background(color = Color.White)
        .clickable(
            interactionSource = remember {
                // Remembered so the same source survives recomposition. With indication = null, a
                // tap on the card shows no ripple.
                MutableInteractionSource()
            },
            indication = null,
            onClick = intentClick
        )
        ,contentAlignment = Alignment.TopStart
    ){

        Row (modifier = Modifier, horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ){
                // This inner clickable takes the tap, so touching the portrait opens the live room
                // and does not run intentClick. Clickable comes before size and padding, so the
                // whole 100x150dp area is tappable. The gray background comes after the 8dp start
                // padding, so it is only 92dp wide.
                Box (modifier = Modifier
                    .clickable(onClick = {
                        EventUtil.openLiveRoom(
                            context,
                            placeBean.id,
                            placeBean.info.liveType,
                            placeBean.info.wxNumber.toString(),
                            placeBean.info.anchorAccount.toString()
                        )
                    })
                    .size(100.dp, 150.dp)
                    .padding(start = 8.dp)
                .background(color = Color(0XFFF8F8F8), shape = RoundedCornerShape(8.dp)),
                    contentAlignment = Alignment.TopStart){
                    // No size is set, so the image is measured inside the box's bounds and Crop
                    // fills them by trimming overflow rather than letterboxing.
                    AsyncImage(
                        model = ImageRequest.Builder(LocalContext.current)
                            .data(placeBean.info.anchorPortrait)
                            .crossfade(true)
                            .build(),
                        contentDescription = null,
                        contentScale = ContentScale.Crop
                    )
                    // Box stacks children in order, so this badge draws over the portrait's
                    // top-start corner. isLive chooses the pink "living" label or the dark gray
                    // "unlive" one. The outer 4dp padding offsets the badge from the corner, and
                    // the inner 2x1dp padding sits inside the colored pill.
                    if(placeBean.info.isLive){ Text(text = stringResource(R.string.living),
                        modifier = Modifier
                            .padding(4.dp)
                            .clip(shape = RoundedCornerShape(size = 4.dp))
                            .background(color = Color(0XFFE4007F))
                            .padding(horizontal = 2.dp, vertical = 1.dp),
                        color = Color.White, fontSize = 8.sp)}
                    else{
                        Text(text = stringResource(R.string.unlive),
                            modifier = Modifier
                                .padding(4.dp)
                                .clip(shape = RoundedCornerShape(size = 4.dp))
                                .background(color = Color.DarkGray)
                                .padding(horizontal = 2.dp, vertical = 1.dp),
                            color = Color.White, fontSize = 8.sp)
                    }

                }
            // This column holds two rows: the header with the avatar, names and button, and the
            // row of three counters.
            Column (modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start){
                Row (
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(all = 8.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically){
                    // weight(1f) lets the Button be measured first, and this column takes whatever
                    // width is left.
                    Column (modifier = Modifier.weight(1f),
                        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally){
                        Row (modifier = Modifier,
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically ) {
                            // Arguments go by position in the order id, isLive, liveType,
                            // wxNumber, anchorHead, anchorAccount. If any of these fields is
                            // nullable, .toString() turns null into the text "null" instead of
                            // throwing.
                            LiveAvatar(
                                48.dp, placeBean.id, placeBean.info.isLive,
                                placeBean.info.liveType,placeBean.info.wxNumber.toString(),placeBean.info.anchorHead.toString(),placeBean.info.anchorAccount.toString())
                            // weight(1f) inside the row keeps a long place name to the space
                            // beside the avatar. It wraps to two lines and then ends in an
                            // ellipsis.
                            Text(
                                text = placeBean.info.placeName.toString(),
                                modifier = Modifier
                                    .padding(horizontal = 8.dp)
                                    .weight(1f),
                                color = Color(0XFF333333), fontSize = 14.sp, fontWeight = FontWeight.Bold,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 2,
                            )
                        }
                        // fillMaxWidth makes the text span the column, so the column's center
                        // alignment does not move it. The text keeps its default start alignment.
                        Text(text = placeBean.info.anchorName.toString(),
                            modifier = Modifier.fillMaxWidth(),
                            color = Color(0XFF999999), fontSize = 10.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                    }
                    // Tapping the button does the same as tapping the card body, because it uses
                    // the shared intentClick.
                    Button(onClick = intentClick, shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0XFF1885F4)),
                        contentPadding = PaddingValues(horizontal = 8.dp),
                        ) {
                        Text(text = stringResource(R.string.ljjr), color = Color.White, fontSize = 10.sp,
                            modifier = Modifier.padding(horizontal = 2.dp))
                    }
                }
                // Each of the three columns has weight(1f), so each takes one third of the row's
                // width whatever numbers it holds.
                Row (modifier = Modifier.padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.Start
                    ,verticalAlignment = Alignment.Top){
                    Column (modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally){
                        Text(text = stringResource(R.string.num), color = Color.Black, fontSize = 14.sp,
                            fontWeight = FontWeight.Bold)
                        // defaultMinSize comes after the inner padding, so it applies to the text
                        // area itself. A single digit narrower than 28dp is widened to 28dp and
                        // centered by TextAlign.Center, giving a box at least 40dp wide.
                        Text(text = "${placeBean.info.num}",
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .clip(shape = RoundedCornerShape(size = 4.dp))
                                .background(color = Color(0XFFF2F2F2))
                                .padding(6.dp)
                                .defaultMinSize(minWidth = 28.dp),
                            color = Color.Black, fontSize = 24.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = myCustomFontFamily,
                            textAlign = TextAlign.Center)
                    }
                    Column (modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally){
                        Text(text = stringResource(R.string.idle_num), color = Color.Black, fontSize = 14.sp,
                            fontWeight = FontWeight.Bold)
                        // The idle count uses a blue border, blue fill and blue text to stand out
                        // from its gray neighbors. The border is drawn with its own 4dp corner
                        // shape so it matches the clip.
                        Text(text = "${placeBean.info.idleNum}",
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .clip(shape = RoundedCornerShape(size = 4.dp))
                                .border(
                                    width = 1.dp,
                                    color = Color(0XFF1E89F4),
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .background(color = Color(0XFFE1F0FF))
                                .padding(6.dp)
                                .defaultMinSize(minWidth = 28.dp),
                            color = Color(0XFF1E89F4), fontSize = 24.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = myCustomFontFamily,
                            textAlign = TextAlign.Center)
                    }
                    Column (modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally){
                        Text(text = stringResource(R.string.line_person_num), color = Color.Black, fontSize = 14.sp,
                            fontWeight = FontWeight.Bold)
                        // Styled the same as the first counter, with a gray background and black
                        // text.
                        Text(text = "${placeBean.info.linePersonNum}",
                            modifier = Modifier
                                .padding(top = 6.dp)
                                .clip(shape = RoundedCornerShape(size = 4.dp))
                                .background(color = Color(0XFFF2F2F2))
                                .padding(6.dp)
                                .defaultMinSize(minWidth = 28.dp),
                            color = Color.Black, fontSize = 24.sp,
                            fontWeight = FontWeight.Medium,
                            fontFamily = myCustomFontFamily,
                            textAlign = TextAlign.Center)
                    }

                }
            }
        }

    }
}

@Preview
@Composable
fun HomeListItemPreview() {
    // Only info with two names is passed, so every other field of both beans falls back to its
    // default. The default of isLive decides which badge the preview draws.
    HomeListItem(PlaceBean(
        info = PlaceBean.InfoBean(
            anchorName = "测试昵称",
            placeName = "场地名称"
        )
    ))
}
