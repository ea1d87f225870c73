/*
 * Adds the privacy-policy tile to the Mine grid. Tapping it opens WebActivity on a fixed policy
 * page, after the URL has been passed through addUrlParams.
 */
package com.dalvatia.ui.mine

import android.content.Context
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.dalvatia.R
import com.dalvatia.net.addUrlParams
import com.dalvatia.ui.web.WebActivity

@Composable
fun LazyGridItemScope.MinePrivacyItem(context: Context) {
    MineCardItem(R.drawable.ic_mine_privacy, stringResource(R.string.privacy_policy)) {
        val url = "http://app-web.example/demo/#/pages/text/policy"
        WebActivity.start(context, url.addUrlParams())
    }
}
