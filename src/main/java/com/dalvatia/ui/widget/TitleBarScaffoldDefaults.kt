package com.dalvatia.ui.widget

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

/**
 * Shared empty slot lambdas, built once instead of per call site.
 */
internal object TitleBarScaffoldDefaults {
	// Empty slot content for the title bar row
	val emptyActions: @Composable RowScope.() -> Unit = {
	}

	// Empty slot content for the scaffold body
	val emptyContent: @Composable BoxScope.() -> Unit = {
	}
}
