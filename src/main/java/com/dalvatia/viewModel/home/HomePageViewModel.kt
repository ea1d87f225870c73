/*
 * Keeps the home screen's state in two read-only StateFlows: a place list filled by the refresh
 * base class through onRefreshData, and a live-room list fetched from the API by getLiveRooms. The
 * request runs on the IO dispatcher inside viewModelScope, so it is cancelled along with the view
 * model. The reply code then decides what happens: the rooms are stored, the user is sent to
 * login, an update dialog opens, or a message is shown as a toast.
 */
package com.dalvatia.viewModel.home

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.bean.PlaceBean
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.widget.RefreshLoadingViewModel
import com.dalvatia.util.SPUtil
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class HomePageViewModel : RefreshLoadingViewModel() {

    /**
     * Starts as an empty list so that collectors get a value before any refresh arrives.
     */
    private val _placeBeans: MutableStateFlow<List<PlaceBean>> = MutableStateFlow(arrayListOf())
    val placeBeans: StateFlow<List<PlaceBean>> = _placeBeans.asStateFlow()

    private val _liveRooms: MutableStateFlow<List<Map<String, Any>>> = MutableStateFlow(emptyList())
    val liveRooms: StateFlow<List<Map<String, Any>>> = _liveRooms.asStateFlow()



    /**
     * 获取直播房间数据
     */
    fun getLiveRooms(context: Context) {
        viewModelScope.launch {
            try {
                // Only the request runs off the main thread; the code checks and flow writes after
                // it resume on viewModelScope's dispatcher.
                val baseBean = withContext(Dispatchers.IO) { Http.apiService.getLiveRooms() }
                if (baseBean.code == 200) {
                    // A 200 reply with null data leaves the earlier room list unchanged.
                    baseBean.data?.let { rooms ->
                        _liveRooms.value = rooms
                    }
                } else if (baseBean.code == 401) {
                    // Code 401 blanks the stored login token before opening the login screen, so
                    // later reads find no token.
                    SPUtil.putString("loginToken", "")
                    LoginActivity.start(context)
                    ToastUtils.showShort(R.string.please_login_first)
                } else if (baseBean.code == 5001) {
                    // Code 5001 shows the update check only if a top activity exists; otherwise
                    // the reply is dropped silently.
                    ActivityStackManager.getTopActivity()?.let {
                        AppUpdateDialog.checkAppUpdate(it) {}
                    }
                } else if (baseBean.code == -10086) {
                    ToastUtils.showShort(baseBean.message)
                } else {
                    ToastUtils.showShort(baseBean.message)
                }
            } catch (e: Exception) {
                // Any thrown failure is only logged, and the room list keeps its last value.
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                if (e is UnknownHostException) {
                } else if (e is ConnectException) {
                }
            }
        }
    }

    override fun onRefreshData(datas: List<*>?) {
        // Replaces the whole place list with the data handed in by the refresh base class, and
        // collectors receive the new list at once.
        _placeBeans.value = datas as MutableList<PlaceBean>
    }
}
