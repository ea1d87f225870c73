/*
 * Holds a paged list of balance or recharge records and the month used to filter them, exposing
 * both as read-only state flows. setCalendar stores a month and starts a refresh whose request
 * goes through getRecords. getRecords builds the page query and, during a refresh, empties the
 * list first. The onRefreshData override replaces the list while refreshing and appends to it
 * otherwise.
 */
package com.dalvatia.viewModel.balance

import androidx.lifecycle.viewModelScope
import com.dalvatia.bean.BalanceRecordBean
import com.dalvatia.net.ApiResponse
import com.dalvatia.net.ApiService
import com.dalvatia.ui.widget.RefreshLoadingViewModel
import java.util.Calendar
import java.util.HashMap
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class BalanceRecordViewModel : RefreshLoadingViewModel() {

    private val _records = MutableStateFlow<MutableList<BalanceRecordBean>>(mutableListOf())
    val records = _records.asStateFlow()

    private val _calendar =
        MutableStateFlow(Calendar.getInstance())
    val calendar = _calendar.asStateFlow()

    fun setCalendar(calendar: Calendar) {
        _calendar.value=calendar
        // Changing the month always reloads from the balance history (type 0), starting from a
        // refresh: page 1, and the new month's rows replace the old list.
        startRefreshing()
        viewModelScope.launch {
            requestRefreshData {
                getRecords(it, 0)
            }
        }
    }

    override fun onRefreshData(datas: List<*>?) {
        if (isRefreshing.value) {
            // During a refresh the incoming page becomes the whole list. The cast assumes the data
            // is a mutable list of records.
            _records.update { datas as MutableList<BalanceRecordBean> }
        } else {
            _records.update {
                // Copying before appending gives the flow a new list value, so collectors see the
                // change.
                val newRecords = it.toMutableList()
                newRecords.addAll(datas as MutableList<BalanceRecordBean>)
                newRecords
            }
        }
    }

    suspend fun getRecords(
        apiService: ApiService,
        recordType: Int
    ) : ApiResponse<List<BalanceRecordBean>> {
        if (isRefreshing.value) {
            _records.update { mutableListOf() }
        }
        val map = HashMap<String, Any>()
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        // Type 0 is the monthly balance history; anything else lists recharges
        return if (recordType == 0) {
            map["year"] = calendar.value.get(Calendar.YEAR)
            // Calendar months are zero-based, so March (2) is sent as 3.
            map["month"] = calendar.value.get(Calendar.MONTH) + 1
            apiService.getBalanceRecords(map)
        } else {
            apiService.getRechargeRecords(map)
        }
    }

}
