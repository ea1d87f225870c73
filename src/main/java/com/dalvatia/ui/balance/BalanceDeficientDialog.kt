/*
 * Two full-screen Compose overlays for a low or empty account balance. Each draws a dimmed
 * backdrop with a header image above a white rounded card and hands every user choice back through
 * caller lambdas. Neither dialog keeps any state of its own. BalanceDeficientDialog reads the
 * current balance from AppData.user at composition time and lets the user either recharge or
 * continue. BalanceZeroDialog offers only recharge or an explicit close icon.
 */
package com.dalvatia.ui.balance

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalvatia.R
import com.dalvatia.common.AppData
import com.dalvatia.util.showPrice

/**
 * Shows the current balance with a choice to continue or recharge. Which action follows each
 * button is left entirely to the caller's lambdas.
 */
@Composable
fun BalanceDeficientDialog(
    rechargeClick: () -> Unit,
    continueClick: () -> Unit,
    closeClick: () -> Unit
) {
    // Fills the screen behind a 30% black scrim. Its clickable makes a tap on the dimmed area call
    // closeClick.
    Box(
        modifier = Modifier.fillMaxSize()
            .background(Color.Black.copy(alpha = 0.3f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
                closeClick()
            },
        contentAlignment = Alignment.Center
    ) {
        Column {
            Image(
                painter = painterResource(R.drawable.bg_balance_dialog_top),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 48.dp),
                contentDescription = null
            )
            // The offset of -52.dp draws this block 52 dp higher so it overlaps the header image.
            // Offset does not change layout size, so the parent still reserves the block's full
            // height at its unshifted position.
            Column(
                modifier = Modifier.fillMaxWidth().wrapContentHeight().padding(
                    horizontal = 48.dp
                ).offset(y = -52.dp)
            ) {
                // Builds the label, then a full-width colon, then the formatted balance. It reads
                // AppData.user each time this composes, so the text follows the balance only when
                // the dialog recomposes.
                Text(
                    stringResource(R.string.account_balance) + "\uff1a" + AppData.user.balance.showPrice(false),
                    modifier = Modifier.padding(8.dp).align(Alignment.CenterHorizontally),
                    fontSize = 12.sp,
                    color = Color.White
                )
                // The card has a fixed height of 200 dp. The title, tip and button row must fit
                // inside it, or the lower content is clipped or squeezed.
                Column(
                    modifier = Modifier.fillMaxWidth().height(200.dp)
                        .background(Color.White, RoundedCornerShape(20.dp))
                ) {
                    Text(
                        stringResource(R.string.warm_tip),
                        modifier = Modifier.padding(top = 28.dp).align(Alignment.CenterHorizontally),
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF333333)
                    )
                    Text(
                        stringResource(R.string.balance_low_tip),
                        modifier = Modifier.padding(
                            start = 16.dp,
                            end = 16.dp,
                            top = 16.dp
                        ).align(Alignment.CenterHorizontally),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF999999)
                    )
                    // Each button takes weight 1f, so they split the row equally after the 8 dp
                    // gap. With 48 dp outer padding and 16 dp inner padding, each button gets
                    // (screen width − 96 − 32 − 8) / 2 dp.
                    Row(
                        modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Button(
                            onClick = { continueClick() },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFFE4E4E4)
                            ),
                        ) {
                            // maxLines = 2 lets a long localized label wrap inside the half-width
                            // button instead of widening it.
                            Text(
                                stringResource(R.string.continue_unlimited),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF24A7CB),
                                textAlign = TextAlign.Center,
                                maxLines = 2
                            )
                        }
                        Button(
                            onClick = { rechargeClick() },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(8.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = Color(0xFF2278F0)
                            ),
                        ) {
                            Text(
                                stringResource(R.string.go_deposit),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFFFFFFFF),
                                textAlign = TextAlign.Center,
                                maxLines = 2
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shown when the balance is exhausted. Recharging or the close icon below the card are the only
 * ways out, since tapping the backdrop does nothing.
 */
@Composable
fun BalanceZeroDialog(
    rechargeClick: () -> Unit,
    closeClick: () -> Unit
) {
    Box(
        modifier = Modifier.fillMaxSize()
            .background(Color.Black.copy(alpha = 0.3f))
            // Swallow taps on the backdrop without dismissing
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) {
            },
        contentAlignment = Alignment.Center
    ) {
        Column {
            Image(
                painter = painterResource(R.drawable.bg_balance_dialog_top),
                modifier = Modifier.fillMaxWidth().padding(horizontal = 48.dp),
                contentDescription = null
            )
            // Padding, offset, height and background are chained in one modifier here, so the
            // white card itself is drawn 20 dp higher over the header image. It keeps its 200 dp
            // layout slot.
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 48.dp).offset(y = -20.dp)
                    .height(200.dp)
                    .background(Color.White, RoundedCornerShape(20.dp))
            ) {
                Text(
                    stringResource(R.string.balance_deficiency),
                    modifier = Modifier.padding(top = 28.dp).align(Alignment.CenterHorizontally),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF333333)
                )
                // Both texts use a top padding of 28 dp. Together with the title and the
                // full-width button, they must fit in the fixed 200 dp card.
                Text(
                    stringResource(R.string.balance_deficiency_tip),
                    modifier = Modifier.padding(top = 28.dp).align(Alignment.CenterHorizontally),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF999999)
                )
                // The button fills the card width minus 16 dp padding on every side. maxLines = 1
                // keeps the label on one line.
                Button(
                    onClick = { rechargeClick() },
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color(0xFF2278F0)
                    ),
                ) {
                    Text(
                        stringResource(R.string.go_deposit),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFFFFFFFF),
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                }
            }
            // The close icon sits below the card's unshifted layout slot. Because the card is
            // drawn 20 dp higher, the visible gap is about 28 + 20 = 48 dp. Its own clickable
            // calls closeClick, and it shows the default ripple, unlike the backdrop.
            Image(
                painter = painterResource(R.drawable.ic_dialog_close),
                modifier = Modifier.padding(top = 28.dp).align(Alignment.CenterHorizontally)
                    .clickable {
                        closeClick()
                    },
                contentDescription = null
            )
        }
    }
}

/**
 * Passes no-op lambdas for rechargeClick, continueClick and closeClick in that positional order,
 * so the dialog renders with no real handlers.
 */
@Composable
private fun BalanceDeficientDialogPreview() {
    BalanceDeficientDialog(
        {},
        {},
        {},
    )
}

/**
 * Passes no-op lambdas for rechargeClick and closeClick, so the zero-balance layout renders with
 * no real handlers.
 */
@Composable
private fun BalanceZeroDialogPreview() {
    BalanceZeroDialog(
        {},
        {},
    )
}
