/*
 * Turns the lazy-grid item slot into an object that renders the barrage entry at a given index.
 */
package com.dalvatia.ui.game

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.dalvatia.viewModel.game.GameViewModel

class BarrageItemContent(
    private val viewModel: GameViewModel,
    private val barrageQueue: State<SnapshotStateList<String>>
) : @Composable (LazyGridItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        itemScope: LazyGridItemScope,
        index: Int
    ) {
        // Reads the queue's current list on each call, so the index must be below its size or the
        // lookup throws.
        BarrageItem(index, barrageQueue.value[index], viewModel)
    }

}
