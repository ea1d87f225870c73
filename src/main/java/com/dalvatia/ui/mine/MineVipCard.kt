/*
 * Renders a card that sits in a lazy list and shows three figures from the user state: points,
 * account balance and driving age. They appear side by side on a horizontal gradient background.
 * With preview set, each figure shows "0" without reading the user state. Only the balance figure
 * opens another screen when tapped.
 */
package com.dalvatia.ui.mine

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.dalvatia.R
import com.dalvatia.model.User
import com.dalvatia.ui.balance.MyBalanceActivity
import com.dalvatia.util.showPrice

@Composable
fun LazyItemScope.MineVipCard(
    preview: Boolean,
    context: Context,
    userState: State<User>
) {
    // The shadow is applied before the background so it is drawn behind the gradient. Its ambient
    // and spot colours match the gradient's two colours, and both use the same 10dp rounded shape.
    Box(
        Modifier
            .padding(start = 16.dp, top = 28.dp, end = 16.dp)
            .fillMaxWidth()
            .shadow(
                1.dp,
                RoundedCornerShape(10.dp),
                false,
                Color(4279403508L),
                Color(4283475450L)
            )
            .background(
                Brush.horizontalGradient(
                        listOf<Color>(
                                Color(4279403508L),
                                Color(4283475450L)
                        )
                    ),
                RoundedCornerShape(10.dp)
            ),
        Alignment.TopStart
    ) {
        // SpaceEvenly puts equal gaps before, between and after the three figures across the full
        // card width.
        Row(
            Modifier.fillMaxWidth().padding(vertical = 16.dp),
            Arrangement.SpaceEvenly,
            Alignment.CenterVertically
        ) {
            // When preview is true, userState.value is never read, so the card can be composed
            // without real user data.
            val pointText = if (preview) "0" else userState.value.point.showPrice(false)
            NumItem(pointText, stringResource(R.string.points)) {}
            val balanceText = if (preview) "0" else userState.value.balance.showPrice(false)
            val balanceLabel = stringResource(R.string.account_balance)
            // The balance figure is the only one with a tap action, which starts MyBalanceActivity
            // with the given context. The points and driving age figures pass empty lambdas.
            NumItem(balanceText, balanceLabel) { MyBalanceActivity.start(context) }
            // Driving age is shown with plain toString, unlike the two money figures, which go
            // through showPrice(false).
            val drivingAgeText = if (preview) "0" else userState.value.drAge.toString()
            NumItem(drivingAgeText, stringResource(R.string.driving_age)) {}
        }
    }
}
