/*
 * Renders the settlement row at position in the order's settlementInfos. position must be a valid
 * index, or the lookup throws.
 */
package com.dalvatia.ui.order

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.dalvatia.model.OrderInfoData

@Composable
internal fun LazyItemScope.OrderInfoItemContent(
    orderInfoData: OrderInfoData,
    position: Int,
) {
    SettlementListItem(position, orderInfoData.settlementInfos[position])
}
