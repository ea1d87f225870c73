/*
 * Renders the signed-in user's balance screen from the user held in AppData.userFlow, and links to
 * the record and recharge screens. ProvideContent only delegates to Screen. Screen collects the
 * flow as Compose state, so every new user value it emits recomposes the card showing the balance,
 * the consumed quantity and the accumulated drive duration. Both record rows open
 * BalanceRecordActivity and differ only in the integer they pass. The recharge button opens
 * BalanceRechargeActivity with a callback that shows a toast and closes that activity, which
 * returns the user to this screen.
 */
package com.dalvatia.ui.balance

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvatia.R
import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.common.AppData
import com.dalvatia.ui.widget.DividerLine
import com.dalvatia.ui.widget.TitleBarScaffold
import com.dalvatia.util.showPrice

class MyBalanceActivity: BaseComposeActivity() {
    /**
     * The only entry point shown; it sends no extras, because the screen takes all of its data
     * from AppData rather than from the intent.
     */
    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MyBalanceActivity::class.java))
        }
    }

    @Composable
    override fun ProvideContent() {
        Screen()
    }

    @Composable
    private fun Screen(demo: Boolean = false) {
        // The collectAsState overload with no initial value exists only for a StateFlow, so
        // userFlow always has a current user to read. Because of this, the card can read its
        // fields without a null check for a missing first emission.
        val user by AppData.userFlow.collectAsState()

        // Children of a Box are drawn in order, so the header image sits behind the title bar and
        // the content. TopCenter pins the image to the top edge, and the grey background fills
        // whatever space the image leaves below it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(color = Color(0xFFF5F5F5)),
            contentAlignment = Alignment.TopCenter
        ) {

            Image(
                painter = painterResource(R.drawable.bg_my_balance_top),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth
            )

            // All three colours are transparent or white so that the header image drawn underneath
            // stays visible behind the title and the card.
            TitleBarScaffold(
                title = stringResource(R.string.my_balance),
                titleBg = Color.Transparent,
                titleColor = Color.White,
                contentBg = Color.Transparent
            ) {
                Column {
                    // Modifier order matters here. Padding comes first, so the card is inset by
                    // 16dp and fills the remaining width. Shadow comes before background, so the
                    // shadow follows the same rounded shape that the gradient is clipped to.
                    Box(
                        modifier = Modifier
                            .padding(start = 16.dp, top = 28.dp, end = 16.dp)
                            .fillMaxWidth()
                            .shadow(
                                elevation = 1.dp, shape = RoundedCornerShape(10.dp),
                                ambientColor = Color(0xFF1283f4), spotColor = Color(0xFF50a5fa)
                            )
                            .background(
                                brush = Brush.verticalGradient(
                                    colors = listOf(Color(0xFF1283f4), Color(0xFF50a5fa)),
                                ),
                                shape = RoundedCornerShape(10.dp)
                            ),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Column {
                            Text(
                                text = stringResource(R.string.account_balance),
                                modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
                                color = Color.White,
                                fontSize = 12.sp
                            )
                            // In demo mode this shows a fixed "0". Otherwise the balance is
                            // formatted by the showPrice extension, and the 30sp size makes it the
                            // largest figure on the card.
                            Text(
                                text = if (demo) "0" else user.balance.showPrice(),
                                modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp),
                                color = Color.White,
                                fontSize = 30.sp
                            )
                            Row(
                                modifier = Modifier.padding(start = 16.dp, top = 28.dp, end = 16.dp, bottom = 16.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // Both stat columns use weight(1f), so they split the row's width
                                // equally after the 1dp divider is measured.
                                Column(Modifier.weight(1f)) {
                                    Text(
                                        text = stringResource(R.string.consume_electric_quantity),
                                        color = Color.White,
                                        fontSize = 12.sp
                                    )
                                    Text(
                                        text = if (demo) "112.88" else user.totalUseBalance,
                                        modifier = Modifier.padding(top = 4.dp),
                                        color = Color.White,
                                        fontSize = 16.sp
                                    )
                                }

                                // A 1dp by 24dp filled spacer acts as a vertical separator between
                                // the two stats, centred by the row's vertical alignment.
                                Spacer(
                                    Modifier
                                        .size(1.dp, 24.dp)
                                        .background(Color(0xFF78bbfd))
                                        .width(1.dp)
                                )

                                // The 16dp start padding keeps the second stat's text off the
                                // divider. The first column has no such inset because its text
                                // begins at the card's own 16dp padding.
                                Column(Modifier.padding(start = 16.dp).weight(1f)) {
                                    Text(
                                        text = stringResource(R.string.accumulative_drive_duration),
                                        color = Color.White,
                                        fontSize = 12.sp
                                    )
                                    Text(
                                        text = if (demo) "65:26:10" else user.totalUseTime,
                                        modifier = Modifier.padding(top = 4.dp),
                                        color = Color.White,
                                        fontSize = 16.sp
                                    )
                                }
                            }
                        }
                    }

                    // Padding is applied before background, so the white rounded panel is drawn
                    // inset by 16dp on each side instead of reaching the screen edges.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 16.dp, end = 16.dp)
                            .background(Color.White, RoundedCornerShape(10.dp))
                    ) {
                        // Both rows start the same activity. They pass 0 for the balance-record
                        // row and 1 for the recharge-record row, and that integer is the only
                        // thing that tells the two destinations apart.
                        RecordItem(
                            title = stringResource(R.string.balance_record),
                            icon = R.drawable.ic_balance_record,
                            onClick = {
                                BalanceRecordActivity.start(this@MyBalanceActivity, 0)
                            }
                        )
                        DividerLine()
                        RecordItem(
                            title = stringResource(R.string.recharge_record),
                            icon = R.drawable.ic_recharge_record,
                            onClick = {
                                BalanceRecordActivity.start(this@MyBalanceActivity, 1)
                            }
                        )
                    }

                    // Inside the column, a weighted spacer takes up all the leftover height, which
                    // pushes the recharge button to the bottom of the screen.
                    Spacer(Modifier.weight(1f))

                    // The callback receives the recharge activity itself. The toast uses this
                    // screen as its context and is shown before that activity is finished, so the
                    // user lands back here with the message still on screen.
                    Button(
                        onClick = {
                            BalanceRechargeActivity.start(this@MyBalanceActivity) { activity, outTradeNo ->
                                Toast.makeText(
                                    this@MyBalanceActivity,
                                    R.string.balance_pay_success,
                                    Toast.LENGTH_SHORT
                                ).show()
                                activity.finish()
                            }
                        },
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(16.dp)
                            .size(120.dp, 48.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF1885f4)),
                    ) {
                        // The label is a literal string rather than a string resource, so it is
                        // not localised like the other texts on this screen.
                        Text(text = "去充值", fontSize = 14.sp)
                    }
                }
            }
        }
    }

    /**
     * Draws one tappable row with a leading icon, a bold title and a trailing arrow. The whole
     * padded row area responds to taps.
     */
    @Composable
    private fun RecordItem(
        title: String,
        icon: Int,
        onClick: () -> Unit
    ) {
        // The interaction source is remembered so that the same instance survives recomposition.
        // Passing indication = null means taps produce no ripple or pressed highlight.
        val source = remember { MutableInteractionSource() }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
                .clickable(
                    interactionSource = source,
                    indication = null,
                    onClick = onClick
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(icon),
                contentDescription = null
            )
            Text(
                text = title,
                modifier = Modifier.padding(start = 16.dp),
                color = Color(0xFF333333),
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )
            // This weighted spacer pushes the arrow to the row's end edge, however long the title
            // is.
            Spacer(Modifier.weight(1f))

            Image(
                painter = painterResource(R.drawable.ic_mine_arrow),
                contentDescription = null
            )
        }
    }

    /**
     * Passing true replaces only the three displayed values with fixed samples. Screen still
     * collects AppData.userFlow, so the preview needs that flow to be readable.
     */
    @Preview
    @Composable
    private fun ScreenPreview() = Screen(true)
}
