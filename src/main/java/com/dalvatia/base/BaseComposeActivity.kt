/*
 * Compose base activity that, after BaseActivity's setup, turns on edge-to-edge drawing and shows
 * the subclass's ProvideContent inside MaterialTheme.
 */
package com.dalvatia.base

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

abstract class BaseComposeActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdge()
        setContent {
            MaterialTheme {
                ProvideContent()
            }
        }
    }

    /**
     * Override this to change or skip edge-to-edge; it runs before setContent.
     */
    open fun enableEdge() {
        enableEdgeToEdge()
    }

    @Composable
    protected abstract fun ProvideContent()
}
