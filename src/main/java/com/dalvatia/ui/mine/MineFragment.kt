/*
 * Hosts MineScreen in a fragment. On each resume it calls setStatusBarColor(false) on a
 * MainActivity host, if there is one.
 */
package com.dalvatia.ui.mine

import androidx.compose.runtime.Composable
import com.dalvatia.base.BaseComposeFragment
import com.dalvatia.ui.main.MainActivity

class MineFragment : BaseComposeFragment() {

    override fun onResume() {
        super.onResume()
        (context as? MainActivity)?.setStatusBarColor(false)
    }

    @Composable
    override fun ProvideContent() {
        MineScreen()
    }
}
