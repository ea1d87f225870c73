/*
 * Gives subclasses a ViewModel with BaseWebViewInterface's default methods; its refresh flag is
 * one companion flow that every implementer shares.
 */
package com.dalvatia.ui.widget

import androidx.lifecycle.ViewModel

open class BaseWebViewModel: ViewModel(), BaseWebViewInterface {
}
