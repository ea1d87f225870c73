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

/**
 * Holds composable lambdas as shared singletons so the same instance is reused across
 * recompositions instead of being recreated at each call site.
 */
internal object FreeFieldComposableSingletons {

    object StartGameDialogKt {
        /**
         * Label for the acknowledge-and-drive button row; white bold 16sp text drawn inside the
         * button's RowScope.
         */
        internal var lambda1: @Composable ((RowScope).() -> Unit) = {
            val text = stringResource(id = R.string.acknowledge_and_drive)
            val color = Color.White
            val fontSize = 16.sp
            val fontWeight = FontWeight.Bold
            Text(
                text = text,
                color = color,
                fontSize = fontSize,
                fontWeight = fontWeight
            )
        }
    }

    object FreeFieldScreenKt {
        /**
         * Item lambda that ignores its Int index and always renders the same preview row.
         */
        internal var lambda1: @Composable ((LazyItemScope).(Int) -> Unit) = {
            FreeFieldItemPreview()
        }
    }
}
