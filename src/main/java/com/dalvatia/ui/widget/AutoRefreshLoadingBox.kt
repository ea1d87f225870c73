/*
 * Composables that wrap content in a pull-to-refresh container driven by a
 * RefreshLoadingViewModel. AutoRefreshLoadingBox can start a first refresh itself and runs the
 * suspend request in the view model's scope. It draws the loading and empty widgets over the
 * content, based on the view model's flows. RefreshLoadingBox collects the loading, refreshing and
 * manual-refresh flows. On a pull gesture or a manual refresh it calls startRefreshing before
 * onRefresh, so the refreshing state is set before the request begins.
 */
package com.dalvatia.ui.widget

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.material3.pulltorefresh.PullToRefreshDefaults
import androidx.compose.material3.pulltorefresh.rememberPullToRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import com.dalvatia.R
import com.dalvatia.net.ApiResponse
import com.dalvatia.net.ApiService
import kotlinx.coroutines.launch

/**
 * 可以自动刷新数据的LoadingBox
 * */
@Composable
fun <T> AutoRefreshLoadingBox(
    viewModel: RefreshLoadingViewModel,
    onRefresh: suspend ApiService.() -> ApiResponse<List<T>>, //刷新数据的回调，返回ApiResponse<List<T>>
    modifier: Modifier = Modifier,
    autoInitRefresh: Boolean = true, //是否初始化时自动刷新数据
    autoShowLoadDialog: Boolean = false, //是否自动显示加载对话框
    customLoadingWidget: @Composable () -> Unit = AutoRefreshLoadingBoxDefaults.loadingWidget, //加载对话框
    customEmptyWidget: @Composable () -> Unit = AutoRefreshLoadingBoxDefaults.emptyWidget, //列表为空时显示的widget
    preview: Boolean = false, //是否为预览模式
    content: @Composable BoxScope.() -> Unit,
) {

    //ApiResponse的数据
    val apiResponse by viewModel.apiResponse.collectAsState()
    //加载对话框的显示状态
    val showLoadDialog by viewModel.showLoadDialog.collectAsState()
    //首次加载数据
    LaunchedEffect(autoInitRefresh) {
        // The effect is keyed on autoInitRefresh, so it runs once on entry and again only when the
        // flag changes. A false value does nothing.
        if (autoInitRefresh) {
            viewModel.startRefreshing()
            // The request runs in viewModelScope, not in the effect's scope, so it lives as long
            // as the view model rather than this composition.
            viewModel.viewModelScope.launch {
                viewModel.requestRefreshData(onRefresh)
            }
        }
    }
    //RefreshLoadingBox
    RefreshLoadingBox(viewModel, onRefresh = {
        viewModel.viewModelScope.launch {
            viewModel.requestRefreshData(onRefresh)
        }
    }, modifier = modifier, content = {
        //内容
        content()
        //是否显示加载对话框
        if (!preview && autoShowLoadDialog) {
            // The loading widget is drawn after content inside the same Box, so it is layered on
            // top of the content.
            if (showLoadDialog) {
                customLoadingWidget()
            }
        }
        //分页管理是否有数据
        if (!preview && viewModel.pageNum == 1) { //初始加载
            // A null response and a response whose data is null or empty both show the same empty
            // widget.
            if (apiResponse == null) {
                customEmptyWidget()
            } else if ((apiResponse!!.data as List<T>?).isNullOrEmpty()) {
                customEmptyWidget()
            }
        }

    })

}

/**
 * 封装了加载、刷新的Box容器
 * [viewModel]可以通知UI更新加载、刷新状态
 * [onRefresh]刷新数据回调
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RefreshLoadingBox(
    viewModel: RefreshLoadingViewModel,
    onRefresh: () -> Unit,
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    // The state is remembered so the pull distance survives recomposition, and the indicator below
    // shares it with the box.
    val pullToRefreshState = rememberPullToRefreshState()
    //是否显示加载
    val isLoading by viewModel.isLoading.collectAsState()
    //是否显示刷新
    val isRefreshing by viewModel.isRefreshing.collectAsState()
    //手动刷新
    val manualRefresh by viewModel.manualRefresh.collectAsState()

    // Keyed on manualRefresh, this fires when the flag turns true. If the flag stays true it won't
    // fire again until it turns false and back to true.
    LaunchedEffect(manualRefresh, block = {
        if (manualRefresh) {
            viewModel.startRefreshing()
            onRefresh()
        }
    })
    //刷新容器
    PullToRefreshBox(isRefreshing, onRefresh = {
        //刷新回调
        viewModel.startRefreshing()
        onRefresh()
    }, modifier = modifier, state = pullToRefreshState, indicator = {
        PullToRefreshDefaults.Indicator(
            state = pullToRefreshState,
            isRefreshing = isRefreshing,
            modifier = Modifier.align(alignment = Alignment.TopCenter),
            containerColor = Color.White,
            color = Color(0xFF2278F0)
        )
    }) {
        Column {
            // weight(1f) gives the content all the height left after the loading row, which keeps
            // that row at the bottom.
            Box(modifier = Modifier.fillMaxWidth().weight(1.0f)) {
                //内容
                content()
            }
            //加载提示
            if (true == isLoading) {
                // The loading row appears below the content, not over it, while isLoading is true.
                LoadingWidget()
            }
        }
    }
}

/**
 * Centered row with a spinner and the refreshing text.
 */
@Composable
private fun RefreshWidget() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.Center
    ) {
        // size comes before padding, so the 28dp box includes the 8dp end gap. That leaves the
        // spinner about 20dp wide.
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp).padding(end = 8.dp), color = Color(0xFF2278F0)
        )
        Text(
            text = stringResource(R.string.refreshing),
            color = Color(0xFF333333),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}

/**
 * Same layout as RefreshWidget, but with the loading text and vertical centering. This is what
 * RefreshLoadingBox shows while isLoading is true.
 */
@Composable
private fun LoadingWidget() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        CircularProgressIndicator(
            modifier = Modifier.size(28.dp).padding(end = 8.dp), color = Color(0xFF2278F0)
        )
        Text(
            text = stringResource(R.string.loading),
            color = Color(0xFF333333),
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
    }
}
