package com.dalvatia.ui.free

import android.content.Context
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.dalvatia.model.FreeFieldEquipment
import com.dalvatia.viewModel.free.FreeFieldViewModel

class FreeFieldBoxContent(
    private val preview: Boolean,
    private val equipment: State<List<FreeFieldEquipment>>,
    private val viewModel: FreeFieldViewModel,
    private val context: Context
) {

    @Composable
    fun BoxScope.AutoRefreshLoadingBoxContent() {
        LazyColumn {
            // In preview mode the list never reads equipment, so it can render without loaded
            // data.
            if (preview) {
                // Placeholder rows for preview mode
                items(6) {
                    FreeFieldItemPreview()
                }
            } else {
                // The row count and each row are read from equipment.value, so a new list from the
                // State recomposes the column. The click handler reads equipment.value again when
                // tapped, so it sees the list current at that moment.
                items(equipment.value.size) {
                    FieldListItem(
                        true,
                        equipment.value[it],
                        viewModel
                    ) { viewModel.onItemClick(context, equipment.value[it]) }
                }
            }
        }
    }
}
