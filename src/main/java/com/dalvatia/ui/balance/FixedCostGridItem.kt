/*
 * Shows one recharge option whose Cost is built from constant literals rather than taken from the
 * loaded cost list. Its selection goes through activity.SelectCostItem, just as the list-backed
 * items do.
 */
package com.dalvatia.ui.balance

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.dalvatia.model.Cost

@Composable
internal fun LazyGridItemScope.FixedCostGridItem(
    activity: BalanceRechargeActivity,
    index: Int,
    // 选择的充值项目索引
    selectIndex: MutableIntState,
    // 选中的是否为中国支付
    isChinaPay: MutableState<Boolean>,
    inputMoney: MutableIntState,
) {

    val cost = Cost(
        1,
        (100).toString(),
        100.0,
        true,
        "1",
        "充值100元",
        100.0,
        100.0,
        "1",
        1,
        1
    )

    // Picking this option sets selectIndex and clears any typed amount. Unlike the list items, it
    // asks for no exchange-rate conversion, even for overseas pay.
    val onClick = remember(index) {
        {
            selectIndex.intValue = index
            inputMoney.intValue = 0
        }
    }

    activity.SelectCostItem(isChinaPay.value,cost,index,selectIndex,onClick)
}
