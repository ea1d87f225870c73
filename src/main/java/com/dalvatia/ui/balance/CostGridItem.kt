package com.dalvatia.ui.balance

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.dalvatia.model.Cost
import com.dalvatia.viewModel.balance.BalanceRechargeViewModel

@Composable
internal fun LazyGridItemScope.CostGridItem(
    index: Int,
    activity: BalanceRechargeActivity,
    inputMoney: MutableIntState,
    viewmodel: BalanceRechargeViewModel,
    payType: MutableIntState,
    selectIndex: MutableIntState,
    costs: State<List<Cost>>,
    isChinaPay: MutableState<Boolean>,
){
    val cost = costs.value[index]
    // Runs during composition, so for overseas pay the first item, while it is the selected one,
    // asks for a conversion whenever no amount is typed, on every recomposition of this item.
    // China pay converts nothing, as in onClick below.
    if (
        index == 0
        &&
        selectIndex.intValue == 0
        &&
        inputMoney.intValue == 0
        &&
        !isChinaPay.value
    ){
        viewmodel.conversionOfExchangeRate(
            activity,
            payType.intValue,
            inputMoney.intValue,
            cost.rechargeId
        )
    }
    // Keys include cost so a changed list item rebuilds the handler with the new rechargeId.
    val onClick = remember(index, viewmodel, activity, cost) {
        {
            selectIndex.intValue = index
            // Cleared before the conversion call, so the request always carries an input amount of
            // 0 for preset items.
            inputMoney.intValue = 0
            // China pay needs no currency conversion; only overseas selections fetch a rate.
            if ( ! isChinaPay.value ) {
                // 海外金额转换
                viewmodel.conversionOfExchangeRate(
                    activity,
                    payType.intValue,
                    inputMoney.intValue,
                    cost.rechargeId
                )
            }
        }
    }

    activity.SelectCostItem(isChinaPay.value,cost,index,selectIndex,onClick)
}
