/*
 * Shows a centred column with a bold title, a square QR image at half the available width and a
 * grey scan hint below it. Normally the title and image URL come from AppData and the image is
 * fetched with Coil. With showDemo set, a fixed title and a bundled drawable are used instead, so
 * the layout renders without that data.
 */
package com.dalvatia.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.dalvatia.R
import com.dalvatia.common.AppData

@Composable
fun AddGroupQrCode(
    showDemo: Boolean = false
) {
    // The empty click handler makes the column take taps itself, so taps on the QR content are not
    // passed on to an enclosing clickable.
    Column(
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
        modifier = Modifier
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null // 去掉点击颜色反馈
            ) { }
    ) {
        Text(
            text = if (showDemo) "粉丝群二维码" else AppData.addGroupQrName.value, // "粉丝群二维码"
            modifier = Modifier.padding(28.dp),
            color = Color(0xFF333333),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
        // Both branches size the image the same way, half width and a 1:1 aspect ratio, so demo
        // and live layouts match; only the demo drawable is tinted black.
        if (showDemo) {
            Image(
                painter = painterResource(id = R.drawable.ic_qrcode_samll),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .aspectRatio(1f),
                colorFilter = ColorFilter.tint(Color.Black)
            )
        } else {
            // The request is built from the current composition's context with crossfade on, so
            // the loaded QR fades in rather than popping in.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(AppData.addGroupQrUrl.value)
                    .crossfade(true)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth(0.5f)
                    .aspectRatio(1f)
            )
        }
        Text(
            text = stringResource(R.string.scan_qr_add),
            modifier = Modifier.padding(8.dp),
            color = Color(0xFF999999),
            fontSize = 14.sp
        )
    }
}
/**
 * Passes showDemo as true so the preview needs neither AppData values nor a network fetch.
 */
@Preview
@Composable
private fun AddGroupQrCodePreview() {
    AddGroupQrCode(true)
}
