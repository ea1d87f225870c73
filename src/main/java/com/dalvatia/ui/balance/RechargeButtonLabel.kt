/*
 * Renders the recharge button's bold label by filling the recharge_now_pay string with one amount,
 * chosen in priority order: a loaded exchange-rate result, then the selected cost's buyPrice, then
 * the typed amount.
 */
package com.dalvatia.ui.balance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.dalvatia.R
import com.dalvatia.bean.ExchangeRateBean
import com.dalvatia.model.Cost
import com.dalvatia.util.showPrice

@Composable
internal fun RowScope.RechargeButtonLabel(
    selectIndex: MutableIntState,
    inputMoney: MutableIntState,
    exchangeRateBean: State<ExchangeRateBean?>,
    costs: State<List<Cost>>,
){
    // A present exchange rate wins whatever is selected. With no rate, selectIndex 2 and three
    // costs shows costs[2].buyPrice, while selectIndex 3 or -1 falls back to inputMoney.
    val buyCoinText =
        exchangeRateBean.value?.let {
            "${it.buyCurrency}:${it.buyAmount}"
        }
            ?:
            if ( selectIndex.intValue in 0 until costs.value.size ) {
                costs.value[selectIndex.intValue].buyPrice.showPrice()
            } else {
                // This branch is reached only when selectIndex lies outside the cost list.
                inputMoney.intValue .showPrice()
            }
    Text(
        text = stringResource(R.string.recharge_now_pay,buyCoinText),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
        lineHeight = 16.sp
    )
}
