/*
 * Renders the free-field equipment list inside an auto-refreshing loading box, recomposing
 * whenever the view model's equipment flow emits. In preview mode it draws six fixed sample rows
 * so no data is needed; otherwise each row comes from the collected list and its click is
 * forwarded to the view model with the current context.
 */
package com.dalvatia.ui.free

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import com.dalvatia.model.FreeFieldEquipment
import com.dalvatia.ui.widget.AutoRefreshLoadingBox
import com.dalvatia.viewModel.free.FreeFieldViewModel

@Composable
fun FreeFieldItemScreen(preview: Boolean,viewModel:FreeFieldViewModel) {
    val context = LocalContext.current
    // Collected as Compose state, so each new equipment list triggers recomposition of the column
    // below.
    val list by viewModel.equipment.collectAsState()
    // The refresh callback forwards the loading box's ApiService receiver straight to
    // getEquipments together with the current context.
    AutoRefreshLoadingBox(viewModel, onRefresh = {viewModel.getEquipments(context,this)}){
        LazyColumn {
            if (preview) {
                items(6) {
                    FieldListItem(
                        true,
                        FreeFieldEquipment(
                            name = "设备名称",
                            msg = "自由驾驶",
                            useStateStr = "使用中",
                            userNickname = "用户昵称"
                        ),
                        viewModel,
                        clickItem = {})
                }
            } else {
                items(list.size) {
                    val item = list[it]
                    // The click reads list[it] from the list captured in this composition, not the
                    // item at click time.
                    FieldListItem(true, item, viewModel, clickItem = {
                        viewModel.onItemClick(context,list[it])
                    })
                }
            }
        }
    }
}

@Preview
@Composable
fun FreeFieldScreenItemPreview() {
    // Passing true shows only sample rows, so the fresh view model's list is never displayed.
    FreeFieldItemScreen(true, FreeFieldViewModel())
}
