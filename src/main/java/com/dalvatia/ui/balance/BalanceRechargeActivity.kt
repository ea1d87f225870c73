/*
 * Shows a Compose screen for topping up a balance. The user picks a preset cost or a custom
 * amount, and a payment type. BalanceRecharge keeps the selection in remembered state holders. It
 * collects the view model's costs, balance, loading flag and exchange rate, and hands all of these
 * to BalanceRechargeContent. PayItem and SelectCostItem read and write the same holders, so a tap
 * in one row changes what the other rows show. For non-China payment, PayItem also asks the view
 * model to convert the amount at the new payment type's rate. The companion's start stores a
 * callback in a static field, and onDestroy clears it.
 */
package com.dalvatia.ui.balance

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalvatia.R
import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.common.AppData
import com.dalvatia.model.Cost
import com.dalvatia.ui.free.CustomCheckbox
import com.dalvatia.ui.widget.TitleBarScaffold
import com.dalvatia.util.showPrice
import com.dalvatia.viewModel.balance.BalanceRechargeViewModel

class BalanceRechargeActivity : BaseComposeActivity() {

    /**
     * Replacing the stored intent means any later getIntent call sees the newest launch request,
     * not the one that first created this activity.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Renders the screen with the default activity-scoped view model and isPreview left false.
     */
    @Composable
    override fun ProvideContent() {
        BalanceRecharge()
    }

    /**
     * Passes isPreview = true. BalanceRecharge itself only forwards that flag to
     * BalanceRechargeContent.
     */
    @Preview(showBackground = true)
    @Composable
    fun BalanceRechargePreview() {
        BalanceRecharge(true)
    }

    /**
     * Clearing the static callback stops it from outliving this screen. Because result is a single
     * shared slot, a later start call sets it again.
     */
    override fun onDestroy() {
        super.onDestroy()
        result = null
    }

    /**
     * With no model argument, viewModel() returns the instance scoped to this activity, so the
     * view model's state survives recomposition and configuration changes.
     */
    @Composable
    fun BalanceRecharge(
        isPreview: Boolean = false,
        model: BalanceRechargeViewModel = viewModel()
    ) {
        // The same context goes to the first-load effect and to the content.
        val context = LocalContext.current

        // 最低充值金额
        val minMoney = remember { mutableIntStateOf(10) }
        // 当前选择支付方式
        val payType = remember { mutableIntStateOf(1) }
        // 当前选择的充值项索引（-1 为自定义金额）
        val selectIndex = remember { mutableIntStateOf(0) }
        // 输入的自定义金额（0 为未输入）
        val inputMoney = remember { mutableIntStateOf(0) }

        // 输入框的 FocusRequester 对象（用于控制焦点）
        val inputFocusRequester = remember { FocusRequester() }

        // 是否为中国支付
        val isChinaPay = remember { mutableStateOf(true) }

        // 是否已同意充值协议
        val checkAgreementState = remember { mutableStateOf(true) }

        // collectAsState turns each flow into State, so every emission recomposes whatever reads
        // it.
        val user = AppData.userFlow.collectAsState()
        val costs = model.costs.collectAsState()
        val balance = model.balance.collectAsState()
        val showLoadDialog = model.showLoadDialog.collectAsState()
        val exchangeRateBean = model.exchangeRateBean.collectAsState()

        // 首次加载
        LaunchedEffect(
            Unit,
            balanceRechargeEffect(
                minMoney = minMoney,
                payType = payType,
                viewmodel = model,
                context = context,
                userDelegate = user,
                isChinaPayDelegate = isChinaPay
            )
        )

        // The title comes from string resources, and the content area has a white background.
        TitleBarScaffold(
            title = stringResource(R.string.recharge),
            contentBg = Color.White
        ) {
            // The State and MutableState objects themselves are passed, not their values. This
            // lets the content both read the latest values and change the shared selection.
            BalanceRechargeContent(
                isPreview,
                model,
                this@BalanceRechargeActivity,
                costs,
                context,
                exchangeRateBean,
                balance,
                selectIndex,
                isChinaPay,
                inputMoney,
                payType,
                minMoney,
                checkAgreementState,
                showLoadDialog
            )
        }
    }

    /**
     * One selectable payment row. Tapping it makes payType the shared current type, and the row
     * shows a checkbox when it is the selected one.
     */
    @Composable
    fun PayItem(
        payType: Int,
        currentPayType: MutableIntState,
        isChinaPay: Boolean,
        currentCostIndex: MutableIntState,
        model: BalanceRechargeViewModel,
        inputMoney: MutableIntState,
        costs: List<Cost>
    ) {
        // A remembered interaction source combined with indication = null makes the row clickable
        // without a ripple.
        val interactionSource = remember { MutableInteractionSource() }

        Row(
            modifier = Modifier.run {
                clickable(
                    interactionSource = interactionSource,
                    indication = null
                ) {
                    // The new type is written before the conversion call, because
                    // currentPayType.intValue is read again as the argument.
                    currentPayType.intValue = payType
                    // China pay needs no currency conversion, so only the local selection
                    // changes.
                    if (!isChinaPay) {

                        // Index -1 means a custom amount, so there is no cost entry to look up and
                        // the recharge id is passed as an empty string. Any other index must be a
                        // valid position in costs. For example, index 2 sends costs[2].rechargeId
                        // together with the current inputMoney.
                        if (currentCostIndex.intValue == -1) {
                            model.conversionOfExchangeRate(this@BalanceRechargeActivity, currentPayType.intValue, inputMoney.intValue, "")
                        } else {
                            val it = costs[currentCostIndex.intValue]
                            model.conversionOfExchangeRate(
                                this@BalanceRechargeActivity,
                                currentPayType.intValue,
                                inputMoney.intValue,
                                it.rechargeId
                            )
                        }
                    }
                }
            },
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 引用支付类型对应的图标资源
            val iconRes = when (payType) {
                // Types 1 to 5 each map to their own icon. Any other value falls back to the same
                // icon as type 1.
                1 -> {
                    R.drawable.img_recharge_wechat
                }

                2 -> {
                    R.drawable.img_recharge_alipay
                }

                3 -> {
                    R.drawable.img_recharge_paypal
                }

                4 -> {
                    R.drawable.img_recharge_payuni
                }

                5 -> {
                    R.drawable.img_recharge_stripe
                }

                else -> {
                    R.drawable.img_recharge_wechat
                }
            }
            // 引用支付类型对应的描述资源
            val resId = when (payType) {
                // Labels follow the same 1 to 5 mapping, and unknown types also fall back to the
                // type 1 label.
                1 -> R.string.pay_1
                2 -> R.string.pay_2
                3 -> R.string.pay_3
                4 -> R.string.pay_4
                5 -> R.string.pay_5
                else -> R.string.pay_1
            }
            Image(painter = painterResource(iconRes), null)
            Text(
                text = stringResource(resId),
                modifier = Modifier.padding(start = 16.dp),
                color = Color(0xFF333333),
                fontSize = 16.sp
            )

            // The weighted spacer takes up the leftover width and pushes the checkbox to the right
            // edge.
            Spacer(Modifier.weight(1f))

            // All rows share currentPayType, so among rows with different payType values at most
            // one shows as checked.
            CustomCheckbox(currentPayType.intValue == payType)
        }
    }

    /**
     * @param isChinaPay 是否为中国支付（显示 ¥，否则 $）
     * @param recharge 充值项
     * @param index 当前项索引
     * @param currentCostIndex 当前选中的充值项索引
     * @param onClick 点击事件
     */
    @Composable
    fun SelectCostItem(
        isChinaPay: Boolean,
        recharge: Cost,
        index: Int,
        currentCostIndex: MutableState<Int>,
        onClick: () -> Unit
    ) {
        // The aspect ratio sets height from width at 19/24. For example, a 96 dp wide cell is 76
        // dp tall. A tap only calls onClick; this item never changes currentCostIndex itself.
        Box(
            // 宽高比
            modifier = Modifier
                .aspectRatio(24f / 19f)
                .clickable {
                    onClick()
                },
            contentAlignment = Alignment.TopStart // 对齐方式设置为左上角
        ) {
            // Clipping before the background gives the fill rounded corners. The 2 dp border is
            // always drawn, blue when this index is selected and transparent otherwise, so
            // selecting an item does not change its size.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
                    .background(Color(0xFFF8F8F8))
                    .border(
                        2.dp,
                        if (currentCostIndex.value == index) Color(0xFF1885F4) else Color.Transparent,
                        RoundedCornerShape(8.dp)
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(22.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.Bottom,
                ) {
                    // The cost's name is shown bold in a fixed 22 dp row.
                    Text(
                        recharge.rechargeName,
                        color = Color(0xFF333333),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        lineHeight = 16.sp
                    )
                }

                // The currency symbol depends only on isChinaPay. The number comes from buyPrice
                // formatted by showPrice(false), with no conversion done here.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(30.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 货币符号区域
                    Text(
                        if (isChinaPay) "¥" else "$",
                        color = Color(0xFF333333),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                        lineHeight = 16.sp
                    )

                    // 价格文本区域
                    Text(
                        recharge.buyPrice.showPrice(false),
                        color = Color(0xFF333333),
                        fontSize = 25.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }


            // 使用 AnimatedVisibility 实现可见性动画（当前未启用）
            AnimatedVisibility(visible = false) {
                SelectCostItemOverlay(this@Box)
            }
        }
    }

    companion object {
        /**
         * A single callback slot shared by every launch. It takes the activity and a string, and
         * stays null when start is called without one.
         */
        var result: ((Activity, String) -> Unit)? = null
        fun start(context: Context, result: ((Activity, String) -> Unit)? = null) {
            // The intent carries no extras. Apart from the launch itself, the only data passed to
            // the screen is the callback stored next.
            context.startActivity(Intent(context, BalanceRechargeActivity::class.java))
            this.result = result
        }
    }
}
