package com.dalvatia.ui.balance

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalvatia.model.User
import com.dalvatia.viewModel.balance.BalanceRechargeViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * The recharge screen's first-load effect: derives China-pay flag, minimum amount and pay type from
 * the user's country code, then requests the cost list.
 */
internal fun balanceRechargeEffect(
    minMoney: MutableIntState,
    payType: MutableIntState,
    viewmodel: BalanceRechargeViewModel,
    context: Context,
    // 用户信息
    userDelegate: State<User> ,
    // 选中的是否为中国支付
    isChinaPayDelegate: MutableState<Boolean>,
): suspend CoroutineScope.() -> Unit = {
    isChinaPayDelegate.value = userDelegate.value.countyCode == "zh_CN"

    // Minimum amount is 10 for China pay, otherwise 1.
    minMoney.intValue = if (isChinaPayDelegate.value) 10 else 1

    // Pay type is 1 for China pay, otherwise 3.
    payType.intValue = if (isChinaPayDelegate.value) 1 else 3

    viewmodel.getPayCostList(context)

}
