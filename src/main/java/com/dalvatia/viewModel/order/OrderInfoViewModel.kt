/*
 * Fetches order details for one game and exposes them, with a loading flag, as read-only state
 * flows. loadData builds the request map, raises the flag, then passes the call to
 * Http.launchRequest, whose callbacks lower the flag and store any result.
 */
package com.dalvatia.viewModel.order

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvatia.model.GameInfo
import com.dalvatia.model.OrderInfoData
import com.dalvatia.net.Http
import com.dalvatia.util.LogUtil
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class OrderInfoViewModel : ViewModel() {
    /**
     * Starts from a default OrderInfoData, so collectors see empty data before the first response.
     */
    private val _orderInfoData = MutableStateFlow(OrderInfoData())
    val orderInfoData = _orderInfoData.asStateFlow()
    val _showLoadDialog= MutableStateFlow(false)
    val showLoadDialog = _showLoadDialog.asStateFlow()
    fun loadData(context: Context,gameInfo:GameInfo, actionStatus:Int){
        val map = HashMap<String, Any?>()
        map["actionStatus"] =actionStatus
        //预计的时间戳
        map["endTime"] = gameInfo.endTime
        //预计时间
        map["number"] =  gameInfo.number
        map["id"] = gameInfo.id
         // Each call starts its own coroutine, so overlapping calls can finish in any order and
         // the last stored response wins.
         viewModelScope.launch {
             _showLoadDialog.value=true
             // The dialog stays shown through this one-second pause before the request is sent.
             delay(1000)
             // The success callback clears the loading flag and keeps a non-null result. The
             // failure callback clears it too.
             Http.launchRequest(context, { Http.apiService.getOrderInfo(map) }, {
                 LogUtil.i("data====" + it)
                 _showLoadDialog.value=false
                 it?.apply {
                     _orderInfoData.value=it
                 }
             }, { code, message ->
                 _showLoadDialog.value=false
             })
        }
    }
}
