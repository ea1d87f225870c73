/*
 * Base ViewModel for paged lists with pull-to-refresh and load-more, exposing refresh, loading,
 * more-pages, dialog and last-response state as read-only StateFlows. A refresh begins with
 * startRefreshing, which resets pageNum to 1, while load-more goes through startLoading, which
 * advances pageNum only while more pages exist. requestRefreshData runs the caller's request
 * against Http.apiService, passes the data to the subclass's onRefreshData, then clears both busy
 * flags and publishes the response.
 */
package com.dalvatia.ui.widget

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvatia.net.ApiResponse
import com.dalvatia.net.ApiService
import com.dalvatia.net.Http
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**自定义上拉加载、下拉刷新ViewModel基类*/
abstract class RefreshLoadingViewModel:ViewModel() {
    open var pageNum = 1 //当前页数字
    open var pageSize = 20 //每次请求数据要求的页面数据量
    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing = _isRefreshing.asStateFlow()
    private val _manualRefresh = MutableStateFlow(false)
    val manualRefresh = _manualRefresh.asStateFlow()
    private val _isLoading = MutableStateFlow(false)
    val isLoading = _isLoading.asStateFlow()
    private val _hasMoreLoading = MutableStateFlow(true)
    val hasMoreLoading = _hasMoreLoading.asStateFlow()
    private val _showLoadDialog = MutableStateFlow(false)
    val showLoadDialog = _showLoadDialog.asStateFlow()
    private val _apiResponse = MutableStateFlow<ApiResponse<List<*>>?>(null)
    val apiResponse = _apiResponse.asStateFlow()
    /** 定义请求发送的方法 */
    suspend fun <T> requestRefreshData(onRefresh:suspend (ApiService)->ApiResponse<List<T>>){
        var apiResponse:ApiResponse<List<T>>? = null
        try {
            apiResponse = onRefresh(Http.apiService)
            onRefreshData(apiResponse.data)
            if(isRefreshing.value) finishRefreshing()
            else if(isLoading.value) {
                finishLoading(true)
                setHasMoreLoading(apiResponse.data)
            }
        }catch (e:Exception){
            Log.e("RetrofitLog",e.stackTraceToString())
            // On failure during load-more, finishLoading(false) steps pageNum back so the same
            // page is requested on the next attempt.
            if(isRefreshing.value) finishRefreshing()
            else if(isLoading.value) finishLoading(false)
        }finally {
            // Runs on success and failure alike; after a failure the list is null, so
            // hasMoreLoading keeps its previous value.
            finishRefreshAndLoading(apiResponse?.data)
            _apiResponse.value = apiResponse as? ApiResponse<List<*>>
        }
    }
    /** 定义请求刷新成功时的响应方法 */
    abstract fun onRefreshData(datas:List<*>?)
    /** 请求手动刷新 */
    fun manualRefresh(){
        _manualRefresh.value = true
    }
    /** 开始刷新数据 */
    fun startRefreshing(){
        _isRefreshing.value = true
        _hasMoreLoading.value = true
        _manualRefresh.value = false
        pageNum = 1
    }
    /** 结束刷新数据 */
    fun finishRefreshing(){
        _isRefreshing.value = false
    }
    /** 开始加载并向服务器请求数据 */
    fun <T> startLoadingRequestRefresh(loading:suspend (ApiService)->ApiResponse<List<T>>){
        // The lambda runs at once inside startLoading, launching the request in viewModelScope so
        // it is cancelled when the ViewModel is cleared.
        startLoading {
            viewModelScope.launch {
                requestRefreshData(loading)
            }
        }
    }
    /** 开始加载数据 */
    fun startLoading(loading:()->Unit){
        // With no more pages nothing happens: pageNum stays put and the loading lambda is not
        // called.
        if(!_hasMoreLoading.value) return
        pageNum++
        _isLoading.value = true
        loading()
    }
    /** 结束加载数据，失败时回退页数 */
    fun finishLoading(success:Boolean = true){
        _isLoading.value = false
        //页数回退
        if(!success) pageNum--
    }
    /** 结束刷新数据和加载数据 */
    fun finishRefreshAndLoading(datas:List<*>?){
        finishRefreshing()
        finishLoading()
        setHasMoreLoading(datas)
    }

    /** 页面是否能加载更多 */
    fun setHasMoreLoading(datas:List<*>?){
        // With pageSize 20, a page of 20 items leaves more loading enabled, while 13 items turns
        // it off.
        datas?.let { _hasMoreLoading.value = it.size >= pageSize }
    }
    /** 页面是否能加载更多 */
    fun setHasMoreLoading(hasMore:Boolean){
        _hasMoreLoading.value = hasMore
    }
    /** 是否显示加载对话框 */
    fun setShowLoadDialog(show:Boolean){
        _showLoadDialog.value = show
    }
}
