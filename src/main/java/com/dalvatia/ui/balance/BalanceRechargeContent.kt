/*
 * Renders a balance recharge form inside a Box: a header with the current balance, a grid of
 * preset amounts, a custom amount field, an optional exchange-rate row, the pay methods and a pay
 * button. All state is hoisted: the caller owns every State and MutableState holder, and this
 * function writes selectIndex and inputMoney from the text field and reads them again when paying.
 * A selectIndex of -1 means custom-amount mode, and any other value indexes into costs. When
 * isChinaPay is false, each custom amount edit calls viewModel.conversionOfExchangeRate, and
 * exchangeRateBean feeds both the rate row and the pay button's minimum check. The button checks
 * the agreement, the amount and the minimum in that order before it calls viewModel.startPay.
 */
package com.dalvatia.ui.balance

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import com.dalvatia.R
import com.dalvatia.bean.ExchangeRateBean
import com.dalvatia.model.Cost
import com.dalvatia.ui.dialog.Loading
import com.dalvatia.ui.widget.CustomOutlinedTextField
import com.dalvatia.ui.widget.DividerLine
import com.dalvatia.util.showPrice
import com.dalvatia.viewModel.balance.BalanceRechargeViewModel

/**
 * Content of the recharge screen's Box. It renders the recharge form from the states passed in. In
 * preview mode it shows every pay method and the exchange-rate row, and it never shows the loading
 * dialog.
 */
@Composable
fun BoxScope.BalanceRechargeContent(
    preview: Boolean,
    viewModel: BalanceRechargeViewModel,
    activity: BalanceRechargeActivity,
    costs: State<List<Cost>>,
    context: Context,
    exchangeRateBean: State<ExchangeRateBean?>,
    balance: State<Double>,
    selectIndex: MutableIntState,
    isChinaPay: MutableState<Boolean>,
    inputMoney: MutableIntState,
    payType: MutableIntState,
    minMoney: MutableIntState,
    checkAgreementState: MutableState<Boolean>,
    showLoadDialog: State<Boolean>
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.recharge_money),
                color = Color(0xFF333333),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // The balance is formatted through showPrice(false) and appended after the localized
            // label and a colon.
            Text(
                text = stringResource(R.string.balance) + ":" + balance.value.toDouble()
                    .showPrice(false),
                color = Color(0xFF333333),
                fontSize = 14.sp
            )
        }

        // Preset Amounts Grid
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Preview draws six FixedCostGridItem cells without reading costs. Otherwise the cell
            // count follows costs.value.size, so an empty list gives an empty grid.
            if (preview) {
                items(6) {
                    FixedCostGridItem(activity, it, selectIndex, isChinaPay, inputMoney)
                }
            } else {
                items(costs.value.size) { index ->
                    CostGridItem(index, activity, inputMoney, viewModel, payType, selectIndex, costs, isChinaPay)
                }
            }
        }

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = stringResource(R.string.other_money),
                modifier = Modifier.padding(start = 16.dp, top = 16.dp),
                color = Color(0xFF333333),
                fontSize = 14.sp
            )
            // The currency symbol follows isChinaPay, ¥ when true and $ otherwise. For example,
            // minMoney 10 with isChinaPay false puts "$10" into min_recharge_money, wrapped in
            // parentheses.
            Text(
                text = "(" + stringResource(R.string.min_recharge_money, (if (isChinaPay.value) "¥" else "$") + minMoney.intValue) + ")",
                modifier = Modifier.padding(start = 4.dp, top = 16.dp),
                color = Color(0xFF999999),
                fontSize = 14.sp
            )
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 16.dp, top = 8.dp, end = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The currency label is the bean's buyCurrency when a bean exists, and falls back to
            // "CNY" otherwise.
            Text(
                text = (if (exchangeRateBean.value != null) exchangeRateBean.value?.buyCurrency.toString() else "CNY") + ":",
                color = Color(0xFF333333),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            // A zero amount is shown as an empty field, so clearing the field and typing "0" both
            // leave it blank with inputMoney at 0.
            CustomOutlinedTextField(
                value = if (inputMoney.intValue == 0) "" else inputMoney.intValue.toString(),
                onValueChange = {
                    if (it.isEmpty()) {
                        // Clearing the field resets only the amount. selectIndex keeps its value,
                        // so a preset chosen earlier stays selected.
                        inputMoney.intValue = 0
                    } else {
                        // Input with any non-digit character, or too long for an Int, is
                        // ignored, so the field keeps its previous value.
                        if (TextUtils.isDigitsOnly(it) && it.toIntOrNull() != null) {
                            // Typing a custom amount deselects any preset, which moves the pay
                            // button into its custom-amount branch.
                            selectIndex.intValue = -1
                            inputMoney.intValue = it.toInt()
                            if (!isChinaPay.value) {
                                // The conversion is requested only for non-China pay and is sent
                                // on every accepted keystroke, with the current pay type and the
                                // new amount.
                                viewModel.conversionOfExchangeRate(
                                    activity,
                                    payType.intValue,
                                    inputMoney.intValue, ""
                                )
                            }
                        }
                    }
                },
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(color = Color(0xFF333333), fontSize = 24.sp),
                visualTransformation = VisualTransformation.None,
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.NumberPassword
                ),
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    cursorColor = Color(0xFF2278F0),
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                ),
                contentPadding = PaddingValues(12.dp, 8.dp)
            )
        }
        DividerLine()
        // && binds tighter than ||, so the row shows in preview, or when the pay is not China pay
        // and a bean is present.
        if (preview || !isChinaPay.value && exchangeRateBean.value != null) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The 0.0 fallback applies only when the bean is null, which this branch allows
                // only in preview.
                Text(
                    text = stringResource(
                        R.string.today_exchange_rate,
                        (exchangeRateBean.value?.exchangeRate ?: 0.0).toString()
                    ),
                    color = Color(0xFF333333),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                // The bean's nullable fields are joined with string concatenation, so in preview
                // with no bean each one renders as the text "null".
                Text(
                    text = exchangeRateBean.value?.buyCurrency.toString() + ":" +
                        exchangeRateBean.value?.buyAmount + " ≈ " +
                        exchangeRateBean.value?.orderAmountCurrency + ":" +
                        exchangeRateBean.value?.orderAmount,
                    color = Color(0xFF333333),
                    fontSize = 14.sp
                )
            }
            DividerLine()
        }
        Text(
            text = stringResource(R.string.pay_method),
            modifier = Modifier.padding(start = 16.dp, top = 16.dp),
            color = Color(0xFF333333),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Pay types 1 and 2 are listed only for China pay, and 3 and 4 only otherwise. Every
            // PayItem gets the same payType holder, so choosing one item changes the value all of
            // them read.
            if (preview || isChinaPay.value) {
                activity.PayItem(
                    1,
                    payType,
                    isChinaPay.value,
                    selectIndex,
                    viewModel,
                    inputMoney,
                    costs.value
                )
                activity.PayItem(
                    2,
                    payType,
                    isChinaPay.value,
                    selectIndex,
                    viewModel,
                    inputMoney,
                    costs.value
                )
            }
            if (preview || !isChinaPay.value) {
                activity.PayItem(
                    3,
                    payType,
                    isChinaPay.value,
                    selectIndex,
                    viewModel,
                    inputMoney,
                    costs.value
                )
                activity.PayItem(
                    4,
                    payType,
                    isChinaPay.value,
                    selectIndex,
                    viewModel,
                    inputMoney,
                    costs.value
                )
            }
        }
        // Pay Button
        Spacer(modifier = Modifier.weight(1f))
        // The checks run in a fixed order (agreement, then a non-zero custom amount, then the
        // minimum), and the first one that fails shows a toast and stops.
        Button(
            onClick = {
                if (!checkAgreementState.value) {
                    Toast.makeText(
                        context,
                        R.string.read_recharge_agreement_and_recharge_safety,
                        Toast.LENGTH_SHORT
                    ).show()
                    // return@Button leaves only this click lambda, so no later check or payment
                    // runs.
                    return@Button
                }
                if (selectIndex.intValue == -1) {
                    // In custom mode a zero amount means nothing was entered, because the field
                    // stores an empty input as 0.
                    if (inputMoney.intValue == 0) {
                        Toast.makeText(
                            context,
                            R.string.input_custom_amount,
                            Toast.LENGTH_SHORT
                        ).show()
                        return@Button
                    }
                    // The minimum is checked against the typed amount for China pay, and otherwise
                    // against the converted orderAmount truncated to an Int. For example,
                    // orderAmount 9.8 with minMoney 10 gives 9 and is rejected. A missing bean
                    // gives 0.
                    val tempMoney =
                        if (isChinaPay.value) inputMoney.intValue else exchangeRateBean.value?.orderAmount?.toInt()
                            ?: 0
                    if (tempMoney < minMoney.intValue) {
                        Toast.makeText(
                            context,
                            context.getString(
                                R.string.min_recharge_money,
                                (if (isChinaPay.value) "¥" else "$") + minMoney.intValue
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                        return@Button
                    }
                    // The custom payment sends the typed inputMoney as the amount, even when the
                    // minimum check used the converted orderAmount.
                    viewModel.startPay(
                        activity,
                        payType.intValue,
                        inputMoney.intValue.toDouble(), ""
                    ) {
                        // The optional result callback on BalanceRechargeActivity receives the
                        // activity and the outTradeNo from the startPay callback. When it is null,
                        // nothing is called.
                        BalanceRechargeActivity.result?.invoke(activity, it.outTradeNo)
                    }
                } else {
                    // This guards against a selectIndex that is past the end of costs, for example
                    // after the list got shorter. Without it the indexing below would throw.
                    if (selectIndex.intValue >= costs.value.size) return@Button
                    // A preset payment sends that cost's buyPrice and rechargeId.
                    viewModel.startPay(
                        activity,
                        payType.intValue,
                        costs.value[selectIndex.intValue].buyPrice,
                        costs.value[selectIndex.intValue].rechargeId
                    ) {
                        BalanceRechargeActivity.result?.invoke(activity, it.outTradeNo)
                    }
                }
            },
            modifier = Modifier
                .padding(16.dp)
                .fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1885F4)),
            shape = RoundedCornerShape(6.dp),
        ) {
            // The label is built from the same selection, amount, rate and cost states that the
            // click handler reads.
            RechargeButtonLabel(selectIndex, inputMoney, exchangeRateBean, costs)
        }
    }
    // The dialog is drawn after the Column, in the BoxScope, so it is laid out on top of the form.
    if (!preview) {
        if (showLoadDialog.value) {
            // Dismissing the loading dialog calls viewModel.cancelPay.
            Loading {
                viewModel.cancelPay()
            }
        }
    }
}
