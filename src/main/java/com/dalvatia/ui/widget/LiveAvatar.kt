/*
 * Draws a round avatar fetched by Coil from the avatar string, adds a red ring and a platform
 * badge when isLive is true, and opens a live room on tap. The outer Box is 6.dp smaller than size
 * and holds the cropped image, the ring Spacer and the optional badge in that drawing order. The
 * tap passes id, platform, wxNumber and anchorAccount straight to EventUtil.openLiveRoom with the
 * given context.
 */
package com.dalvatia.ui.widget

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.dalvatia.R
import com.dalvatia.util.EventUtil

/**
 * 带直播标识的头像组件
 *
 * @param platform 1: 抖音; 3: 微信视频号; 4: 快手
 */
@Composable
fun LiveAvatar(
    size: Dp,
    id: Int,
    isLive: Boolean,
    platform: Int,
    wxNumber: String,
    avatar: String,
    anchorAccount: String,
    context: Context = LocalContext.current,
    modifier: Modifier = Modifier
) {

    Box(
        modifier = modifier
            .size(size - 6.dp)
            .clickable {
                // The tap is handled whether or not isLive is true, so a non-live avatar still
                // calls openLiveRoom with the same fields.
                EventUtil.openLiveRoom(
                    context,
                    id,
                    platform,
                    wxNumber,
                    anchorAccount,
                )
            },
        contentAlignment = Alignment.Center
    ) {
        // Placeholder and error both use the launcher icon, so an avatar that is still loading or
        // fails to load shows that icon. Crop inside the circle clip fills the circle with no
        // empty bands.
        AsyncImage(
            ImageRequest
                .Builder(context)
                .data(avatar)
                .crossfade(true)
                .build(),
            contentDescription = null,
            modifier = Modifier.clip(CircleShape),
            placeholder = painterResource(id = R.mipmap.ic_launcher),
            error = painterResource(id = R.mipmap.ic_launcher),
            contentScale = ContentScale.Crop
        )

        // The Spacer is laid out after the image, so the ring draws on top of it, and it is 6.dp
        // wider than the Box (requiredSize, as size would be held to the Box), so a 1.5.dp ring
        // sits just outside the avatar (a 40.dp size gives a 34.dp box and a 40.dp ring).
        Spacer(
            modifier = Modifier
                .requiredSize(size)
                .border(
                    1.5.dp,
                    if (isLive)
                        Color(0xFFDF282F)
                    else
                        Color.Transparent,
                    CircleShape
                )
        )
        if (isLive) {
            // Platform codes 4, 1 and 3 each pick a badge; any other value, such as 2, gives null,
            // so no badge is drawn although the red ring still shows.
            val resourceId = when (platform) {
                4 -> R.drawable.ic_small_live_ks
                1 -> R.drawable.ic_small_live_dy
                3 -> R.drawable.ic_small_live_wx
                else -> null
            }
            if (resourceId != null) {

                // The badge is a third of the full size, pinned to the Box's bottom-end corner: a
                // 40.dp size gives a badge of about 13.3.dp over the corner of the 34.dp box.
                Image(
                    painterResource(id = resourceId),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(size / 3)
                )
            }
        }


    }
}

@Preview(showBackground = true)
@Composable
fun LiveAvatarPreview() {
    // isLive true with platform 1 lets the preview show both the red ring and a badge.
    LiveAvatar(
        40.dp,
        1,
        true,
        1,
        "wxNumber",
        "avatar",
        "anchorAccount",
    )
}
