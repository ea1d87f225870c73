/*
 * Fragment base whose view is a ComposeView built in onCreateView and filled with the subclass's
 * ProvideContent.
 */
package com.dalvatia.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment

abstract class BaseComposeFragment: Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // requireContext() throws if the fragment is not attached, and unlike BaseComposeActivity
        // no MaterialTheme wraps the content here.
        return ComposeView(requireContext()).apply {
            setContent {
                ProvideContent()
            }
        }
    }

    @Composable
    protected abstract fun ProvideContent()
}
