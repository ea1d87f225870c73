/*
 * Adds the customer-service tile to the Mine grid. Tapping it passes the context to
 * WXPayEntryActivity.pullService, which runs only on click.
 */
package com.dalvatia.ui.mine

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalvatia.R
import com.dalvatia.wxapi.WXPayEntryActivity

@Composable
fun LazyGridItemScope.MineServiceItem(context: Context) {
    MineCardItem(R.drawable.ic_mine_service, stringResource(R.string.contact_service)) {
        WXPayEntryActivity.pullService(context)
    }
}
