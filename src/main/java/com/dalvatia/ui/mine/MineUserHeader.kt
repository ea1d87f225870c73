/*
 * Draws the mine screen's header row: a round avatar loaded with Coil, the nickname, and a level
 * badge rendered by a classic TextView. The preview flag swaps the avatar for the launcher icon
 * and the nickname for a fixed literal. The badge still asks viewModel for its drawable and name
 * even in preview. Tapping anywhere on the row opens UserInfoActivity through the passed context.
 */
package com.dalvatia.ui.mine

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.dalvatia.R
import com.dalvatia.model.User
import com.dalvatia.viewModel.mine.MineViewModel

/**
 * userState is read inside the avatar request and the nickname text, so a new User recomposes
 * both, while the level badge is refreshed through the AndroidView update block on each
 * recomposition.
 */
@Composable
fun LazyItemScope.MineUserHeader(
    context: Context,
    preview: Boolean,
    userState: State<User>,
    viewModel: MineViewModel
) {
    // The 72.dp top padding comes before clickable, so the tap area starts below it, and
    // indication = null means a tap shows no ripple.
    Row(
        modifier = Modifier
            .padding(top = 72.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick =  { UserInfoActivity.start(context) }
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // In preview the request data is a local mipmap resource id rather than headimg, so no
        // user data is read. The modifiers apply in order: start padding, a fixed 58.dp size, an
        // unclipped 1.dp circular shadow, then a white circle drawn behind the image.
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current)
                .data(if(preview) R.mipmap.ic_launcher else  userState.value.headimg)
                .crossfade(true)
                .build(),
            contentDescription = "",
            modifier = Modifier
                .padding(start = 16.dp)
                .size(58.dp)
                .shadow(1.dp, CircleShape, clip = false, ambientColor = Color(0xff1283f4), spotColor = Color(0xff50a5fa))
                .background(Color.White, CircleShape),
            contentScale = ContentScale.Crop,
        )
        // Stacks the nickname above the level badge, 12.dp after the avatar, both aligned to the
        // start.
        Column(
            modifier = Modifier.padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Reading userState.value here makes a nickname change recompose this text.
            Text(text = if(preview) "测试用户" else userState.value.nickname, fontSize = 20.sp, color = Color(0xff333333), fontWeight = FontWeight.Bold)
            // This is evaluated on every recomposition, and the update block applies it.
            val levelDrawable: Drawable? = viewModel.getLevelDrawable(context)
            // The factory makes the view once; the update block sets the level drawable and name,
            // then again whenever the user info changes.
            AndroidView(
                factory = { viewContext ->
                    TextView(viewContext).apply {
                        // These view settings are applied once, in the factory; the update block
                        // only changes background and text.
                        setMaxLines(1)
                        textSize = 12f
                        gravity = Gravity.CENTER
                        setTextColor(Color.White.toArgb())

                    }
                },
                // the level name is resolved with the screen's context, not the view's
                update = { it.background = levelDrawable; it.text = viewModel.getLevelName(context = context) },
            )
        }
        // This takes the remaining width of the row after the avatar and text.
        Spacer(modifier = Modifier.weight(1f))
    }
}
