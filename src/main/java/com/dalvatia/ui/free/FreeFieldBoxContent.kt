package com.dalvatia.ui.free

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import com.dalvatia.model.FreeFieldEquipment
import com.dalvatia.viewModel.free.FreeFieldViewModel

@Composable
fun BoxScope.FreeFieldContent(
    preview: Boolean,
    equipment: List<FreeFieldEquipment>,
    viewModel: FreeFieldViewModel,
    context: Context
) {
    LazyColumn {
        // In preview mode the list never reads equipment, so it can render without loaded
        // data.
        if (preview) {
            // Placeholder rows for preview mode
            items(6) {
                FreeFieldItemPreview()
            }
        } else {
            // The row count and each row are read from equipment, so a new list from the
            // collected state recomposes the column with new click handlers.
            items(equipment.size) {
                FieldListItem(
                    true,
                    equipment[it],
                    viewModel
                ) { viewModel.onItemClick(context, equipment[it]) }
            }
        }
    }
}
