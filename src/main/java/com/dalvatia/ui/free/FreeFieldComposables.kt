/*
 * Holds reassignable composable slots: a bold white acknowledge-and-drive label for the start-game
 * dialog and the placeholder row for the free-field list.
 */
package com.dalvatia.ui.free

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalvatia.R

internal object FreeFieldComposables {

    object StartGameDialog {
        /**
         * Takes a RowScope receiver, and because it is a var it can be replaced before it is
         * composed.
         */
        internal var acknowledgeAndDriveLabel: @Composable ((RowScope).() -> Unit) = {
            Text(
                text = stringResource(id = R.string.acknowledge_and_drive),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }

    object FreeFieldScreen {
        /**
         * The Int item index is ignored, so every placeholder row looks the same.
         */
        internal var previewItem: @Composable ((LazyItemScope).(Int) -> Unit) = {
            FreeFieldItemPreview()
        }
    }
}
