/*
 * Shows a modal bottom sheet with caller-supplied option rows in one white rounded card and a
 * cancel row in a second card below it. The caller builds the rows as a LazyListScope block, and
 * BottomOptionItem provides a centred, full-width tappable text row for that use. Swiping the
 * sheet away, tapping outside it and tapping cancel all call the same onDismiss callback.
 */
package com.dalvatia.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomOptionDialog(
    itemWidgets: LazyListScope.() -> Unit,
    onDismiss: () -> Unit
) {
    // The transparent container and content colours and the empty drag handle leave only the two
    // white cards visible.
    ModalBottomSheet(
        onDismissRequest = { onDismiss() },
        shape = RoundedCornerShape(10.dp),
        containerColor = Color.Transparent,
        contentColor = Color.Transparent,
        dragHandle = {},
    ) {
        LazyColumn(
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .background(Color.White, RoundedCornerShape(10.dp)),
            content = itemWidgets
        )

        // Cancel gets its own card, set apart by 8dp of vertical padding, and takes onDismiss so
        // it closes the sheet the same way as an outside dismissal.
        Box(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .background(Color.White, RoundedCornerShape(10.dp)),
            contentAlignment = Alignment.TopStart
        ) {
            BottomOptionItem(
                stringResource(R.string.cancel),
                onClick = onDismiss
            )
        }
    }
}

@Composable
fun BottomOptionItem(
    content: String,
    color: Color = Color(0xFF333333),
    onClick: () -> Unit,
) {
    // Because clickable comes before padding, the whole padded full-width row responds to taps,
    // not just the text.
    Text(
        text = content,
        modifier = Modifier.fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(16.dp),
        color = color,
        fontSize = 16.sp,
        textAlign = TextAlign.Center
    )
}

@Preview
@Composable
fun BottomOptionDialogPreview() {
    // The five preview items are empty, so only the cancel row shows any text.
    BottomOptionDialog(itemWidgets = { items(5) {} }, onDismiss = {})
}
