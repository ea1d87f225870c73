/*
 * Builds a deferred equipment-list request; nothing runs until the returned suspend lambda is
 * invoked on an ApiService.
 */
package com.dalvatia.ui.free

import android.content.Context
import com.dalvatia.model.FreeFieldEquipment
import com.dalvatia.net.ApiResponse
import com.dalvatia.net.ApiService
import com.dalvatia.viewModel.free.FreeFieldViewModel

/**
 * The receiving ApiService is handed to getEquipments as its second argument.
 */
fun refreshFreeField(
    viewModel: FreeFieldViewModel,
    context: Context
): suspend ApiService.() -> ApiResponse<List<FreeFieldEquipment>> = {
    viewModel.getEquipments(context, this)
}
