/*
 * Draws an order summary screen in Jetpack Compose, with a top bar, a bordered card, a two-line
 * header and a scrolling list of settlement rows. OrderInfoScreen reads place name, club name and
 * the size of settlementInfos from one OrderInfoData and hands each index to OrderInfoItemContent.
 * SettlementListItem draws one row as five equal-weight cells that line up under the five header
 * labels. The zero-based row index picks both the rank badge image (getTopImage) and whether a
 * numeric overlay is drawn on it (TopRankText).
 */
package com.dalvatia.ui.order

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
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

import com.dalvatia.R
import com.dalvatia.model.OrderInfoData
import com.dalvatia.model.SettlementInfo
import com.dalvatia.ui.theme.myCustomFontFamily

/**
 * Takes the whole screen state from the single orderInfoData argument and keeps no state of its
 * own, so the screen redraws only when the caller passes new data.
 */
@Composable
fun OrderInfoScreen(orderInfoData: OrderInfoData) {
    // The context is read once here and passed to orderInfoBackButton to build the navigation
    // icon.
    val context = LocalContext.current
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        stringResource(R.string.order_message),
                        fontFamily = myCustomFontFamily,
                        fontSize = 20.sp,
                        color = Color(0xFF323232)
                    )
                },
                navigationIcon = orderInfoBackButton(context),
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color.White
                ))
        },
        containerColor = Color(0xFFFFFFFF),
        contentColor = Color(0xFFFFFFFF),) { innerPadding ->
        Box(modifier = Modifier
            .padding(innerPadding)
            .background(Color(0xFFFFFFFF)),
            contentAlignment = Alignment.TopStart
        ) {
            // Clipping and the border use the same 5dp rounded shape, so the header's filled
            // background is cut to the rounded outline instead of overflowing its corners.
            Column(
                modifier = Modifier
                    .padding(start = 10.dp, top = 0.dp, end = 10.dp, bottom = 15.dp)
                    .fillMaxSize()
                    .clip(RoundedCornerShape(5.dp))
                    .border(1.dp, Color(0xFFC1E4FF), RoundedCornerShape(5.dp)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Fixed 62dp header block; the list below takes whatever height is left.
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .height(62.dp)
                    .background(Color(0xFFDEF0FF)),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Bottom alignment keeps the 16sp place name and the smaller 12sp club name
                    // sitting on a shared lower edge rather than centred against each other.
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 28.dp, end = 28.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom) {
                        Text(text = orderInfoData.placeName,
                             fontSize = 16.sp,
                             color = Color.Black,
                             fontWeight = FontWeight.Bold,
                             lineHeight = 16.sp
                        )
                        // The slash is prepended here, so a place "A" with club "B" reads "A/B";
                        // the 1.2dp bottom padding nudges the smaller text up to line up with the
                        // larger one.
                        Text(
                            text = "/"+orderInfoData.clubName,
                           modifier = Modifier.padding(start = 1.dp, top = 0.dp, end = 0.dp, bottom = 1.2.dp),
                            fontSize = 12.sp,
                            color = Color.Black,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 12.sp
                        )
                    }
                    // Five labels each with weight(1f) split the width into equal fifths;
                    // SettlementListItem uses five weight(1f) cells in the same order, so adding
                    // or removing a column must be done in both places.
                    Row(modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 0.dp, top = 3.dp, end = 0.dp, bottom = 0.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top) {
                        Text(text = stringResource(R.string.rank),
                            modifier = Modifier.weight(1f),
                            fontSize = 12.sp,
                            color = Color.Black,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = 12.sp)
                        Text(text = stringResource(R.string.name_2),
                            modifier = Modifier.weight(1f),
                            fontSize = 12.sp,
                            color = Color.Black,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = 12.sp)
                        Text(text = stringResource(R.string.time),
                            modifier = Modifier.weight(1f),
                            fontSize = 12.sp,
                            color = Color.Black,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = 12.sp)
                        Text(text = stringResource(R.string.battery_consumption),
                            modifier = Modifier.weight(1f),
                            fontSize = 12.sp,
                            color = Color.Black,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = 12.sp)
                        Text(text = stringResource(R.string.vehicle_2),
                            modifier = Modifier.weight(1f),
                            fontSize = 12.sp,
                            color = Color.Black,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            lineHeight = 12.sp)
                    }
                }
                // weight(1f) makes the list fill the space under the 62dp header inside the card
                // and scroll there, rather than measuring its full content height.
                LazyColumn(
                    modifier = Modifier
                        .padding(0.dp)
                        .weight(1f)
                        .padding(0.dp)) {
                    // Items are keyed only by position from 0 to size minus 1, so an empty
                    // settlementInfos list shows the header with no rows.
                    items(orderInfoData.settlementInfos.size) { index ->
                        OrderInfoItemContent(orderInfoData, index)
                    }
                }
            }
        }
    }
}

/**
 * Lays out one row for the settlement at zero-based position i; i drives both the stripe colour
 * and the rank badge, so callers must pass the list index, not a rank stored in the data.
 */
@Composable
fun SettlementListItem(i: Int, settlementInfo: SettlementInfo) {
    // Even indices get white and odd ones light blue, giving stripes: i = 0 white, i = 1 blue, i =
    // 2 white.
    Row(modifier = Modifier
        .padding(0.dp)
        .fillMaxWidth()
        .height(62.dp)
        .background(if (i % 2 == 0) Color(0xFFFFFFFF) else Color(0xFFEFF8FF))
        .padding(0.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top) {
        // Rank cell: the badge box is centred inside a fifth of the row width.
        Row(modifier = Modifier
            .height(62.dp)
            .weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            Box(modifier = Modifier
                .width(34.dp)
                .height(45.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The image is scaled to the 34dp width inside a 34 by 45dp box, and the overlay
                // text in TopRankText is placed against this same 34dp width.
                Image(
                    painter = getTopImage(i),
                    contentDescription = null,
                    modifier = Modifier
                        .width(34.dp)
                        .height(45.dp),
                    contentScale = ContentScale.FillWidth
                )

                // Drawn after the image inside the same Box, so any text overlay paints on top of
                // the badge.
                TopRankText(i)

            }
        }

        Row(modifier = Modifier
            .height(62.dp)
            .weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
                // The request is rebuilt on each recomposition from settlementInfo.image;
                // crossfade fades the loaded picture in over the placeholder.
                val request =  ImageRequest.Builder(LocalContext.current)
                    .data(settlementInfo.image)
                    .crossfade(true)
                    .build()
                // The launcher icon serves as both placeholder and error image, so a slow or
                // failed load looks the same until the real picture arrives.
                AsyncImage(
                    model = request,
                    contentDescription = null,
                    error = painterResource(R.mipmap.ic_launcher),
                    placeholder = painterResource(R.mipmap.ic_launcher),
                    contentScale = ContentScale.FillBounds,
                    modifier = Modifier
                        .padding(top = 0.dp)
                        .width(40.dp)
                        .height(40.dp)
                        .clip(RoundedCornerShape(4.dp))
                )
            // Single-line, non-wrapping text with ellipsis keeps every row at the fixed 62dp
            // height; a long name is cut with an ellipsis instead of pushing the row taller.
            Text(text = settlementInfo.name,
                modifier = Modifier.padding(start = 8.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                fontSize = 14.sp,
                color = Color.Black,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                lineHeight = 14.sp
            )
        }
        Row(modifier = Modifier
            .height(62.dp)
            .weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            // Shown as given; useTime is a string and no formatting is applied here.
            Text(text = settlementInfo.useTime,
                modifier = Modifier.padding(start = 8.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                fontSize = 14.sp,
                color = Color.Black,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                lineHeight = 14.sp
            )
        }
        Row(modifier = Modifier
            .height(62.dp)
            .weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            // Like the time cell, useBattery is shown unchanged, clipped to one line.
            Text(text = settlementInfo.useBattery,
                modifier = Modifier.padding(start = 8.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                fontSize = 14.sp,
                color = Color.Black,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                lineHeight = 14.sp
            )
        }
        Row(modifier = Modifier
            .height(62.dp)
            .weight(1f),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically) {
            // Last column, under the fifth header label.
            Text(text = settlementInfo.deviceName,
                modifier = Modifier.padding(start = 8.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                fontSize = 14.sp,
                color = Color.Black,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                lineHeight = 14.sp
            )
        }
    }
}

//排名圖
@Composable
fun getTopImage(i:Int): Painter {
    // Indices 0, 1 and 2 get their own badges; every index from 3 upward shares top_4, which
    // TopRankText labels with a number.
    return when(i){
        0->{ painterResource(R.drawable.top_1) }
        1->{ painterResource(R.drawable.top_2) }
        2->{ painterResource(R.drawable.top_3) }
        else->{ painterResource(R.drawable.top_4) }
    }
}

//排名文字
@Composable
fun TopRankText(i:Int) {
  // Only rows from index 3 on get text, because top_4 is the one badge reused for many ranks; for
  // i = 3 the overlay reads the top string above the number 4.
  if(i>2) {
      Box(modifier = Modifier
          .width(34.dp),
          contentAlignment = Alignment.TopCenter
      ) {
          Text(
              text = stringResource(R.string.top),
              color = Color(0xFFFFFFFF),
              fontFamily = myCustomFontFamily,
              fontSize = 13.sp,
              lineHeight = 13.sp
          )

          // Rank is index plus one, so i = 9 shows 10; the 14dp top padding drops the number below
          // the label, since Box stacks its children at the same TopCenter anchor.
          Text(
              text = (i+1).toString(),
              modifier = Modifier.padding(start = 0.dp, top = 14.dp, end = 0.dp, bottom = 0.dp),
              color = Color(0xFFFFFFFF),
              fontFamily = myCustomFontFamily,
              fontSize = 22.sp,
              lineHeight = 22.sp
          )
      }
  }
}

/**
 * Preview relies on OrderInfoData's default constructor, so what it shows depends on those
 * defaults, including how many list rows there are.
 */
@Preview(showBackground = true)
@Composable
fun OrderInfoScreenPreview() {
    OrderInfoScreen(
        OrderInfoData()
    )
}
