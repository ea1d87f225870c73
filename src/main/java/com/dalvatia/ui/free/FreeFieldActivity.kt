/*
 * Shows the free-field screen for the intent's "placeBean" extra and, on each resume, sets light
 * status-bar text.
 */
package com.dalvatia.ui.free

import androidx.compose.runtime.Composable
import com.dalvatia.base.BaseComposeActivity
import com.dalvatia.bean.PlaceBean
import com.gyf.immersionbar.ImmersionBar

class FreeFieldActivity : BaseComposeActivity() {

    override fun onResume() {
        super.onResume()
        ImmersionBar.with(this)
            .statusBarDarkFont(false)
            .init()
    }

    @Composable
    override fun ProvideContent() {
        val bean: PlaceBean? = intent?.getSerializableExtra("placeBean") as? PlaceBean
        // A missing or wrongly typed extra leaves the content empty.
        bean ?: return
        FreeFieldScreen(placeBean = bean)
    }
}
