/*
 * Builds a reusable screen shell: a Material 3 scaffold with a centered top bar holding a bold
 * title, an optional back button that closes the hosting Activity, and caller-supplied action
 * buttons, with the caller's content placed below. The bar color also fills the scaffold
 * container, while the content area gets its own background inside the scaffold's insets.
 */
package com.dalvatia.ui.widget

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R

/**
 * A title longer than two lines is cut off with an ellipsis; defaults give a white bar, black text
 * and a light grey content area.
 */
@Composable
fun TitleBarScaffold(
    title: String,
    showBack: Boolean = true,
    titleBg: Color = Color.White,
    titleColor: Color = Color.Black,
    contentBg: Color = Color(0xFFF8F8F8),
    actions: @Composable RowScope.() -> Unit = { },
    content: @Composable BoxScope.() -> Unit
) {
    // 为了安全获取 Activity
    val act = LocalContext.current as? Activity

    // Padding is applied before the background in the content box, so the inset area outside it
    // shows the scaffold's titleBg rather than contentBg.
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(
                        text = title,
                        color = titleColor,
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                },
                navigationIcon = {
                    if (showBack) {
                        // Keyed on act, so the same lambda survives recomposition while the
                        // Activity is unchanged; when the context is not an Activity, act is null
                        // and a tap does nothing.
                        val onBack: () -> Unit = remember(act) { { act?.finish() } }
                        IconButton(onClick = onBack) {
                            // Tinting with titleColor makes the arrow match the title text, so a
                            // dark bar with white text also gets a white arrow.
                            Image(
                                painter = painterResource(R.drawable.black_back),
                                contentDescription = null,
                                modifier = Modifier
                                    .width(48.dp)
                                    .height(48.dp)
                                    .padding(0.dp),
                                contentScale = ContentScale.FillHeight,
                                colorFilter = ColorFilter.tint(titleColor) // 如果想保留原图，去掉这行
                            )
                        }
                    }
                },
                actions = actions,
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = titleBg
                )
            )
        },
        containerColor = titleBg
    ) { inner ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .background(contentBg),
            contentAlignment = Alignment.TopStart
        ) { content() }
    }
}


/* ---------------- 预览 ---------------- */
@Composable
private fun TitleBarScaffoldPreview() {
    // Uses every default, so the back arrow is shown and the content box is empty.
    TitleBarScaffold("通用标题") { }
}
