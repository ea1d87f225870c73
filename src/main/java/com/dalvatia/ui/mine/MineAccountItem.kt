/*
 * Adds the account-management tile to the Mine page's function grid. Tapping the tile opens
 * UserInfoActivity with the caller's context.
 */
package com.dalvatia.ui.mine

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalvatia.R

@Composable
fun LazyGridItemScope.MineAccountItem(context: Context) {
    MineCardItem(
        R.drawable.ic_mine_account,
        stringResource(R.string.account_manage)
    ) {
        UserInfoActivity.start(context)
    }
}
