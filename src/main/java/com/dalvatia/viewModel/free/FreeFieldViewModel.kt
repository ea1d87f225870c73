/*
 * Backs a screen that lists the devices at one place, shows the place's device and queue counts,
 * and turns a tapped device into a game session. setRequestData must run first, because code and
 * placeId are sent by getInfo and getEquipments, and they stay empty until then. loadData pages
 * devices through the base class's requestRefreshData, and the onRefreshData override fills the
 * equipment flow. onItemClick stores the tapped device in selectedEquipment, which keepDriving and
 * getZycdDrive then read. Every request handles codes the same way: 200 is success, 401 clears the
 * token and opens login, 5001 runs the update check, and anything else shows the server message.
 */
package com.dalvatia.viewModel.free

import android.app.Activity
import android.content.Context
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.common.AppData
import com.dalvatia.model.FreeField
import com.dalvatia.model.FreeFieldEquipment
import com.dalvatia.model.ZyDrive
import com.dalvatia.net.ApiResponse
import com.dalvatia.net.ApiService
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.game.GameActivity
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.widget.RefreshLoadingViewModel
import com.dalvatia.util.SPUtil
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FreeFieldViewModel : RefreshLoadingViewModel() {
    //场地的数据
    private val _equipment: MutableStateFlow<MutableList<FreeFieldEquipment>> =
        MutableStateFlow(mutableListOf())
    /**
     * The list is never changed in place; a new list is assigned instead. StateFlow skips emitting
     * when the new value equals the old one, so assigning an equal list will not notify
     * collectors.
     */
    val equipment: StateFlow<MutableList<FreeFieldEquipment>> = _equipment.asStateFlow()


    /**
     * Written only by onItemClick and null until the first tap. The getters below fall back to
     * defaults while it is null.
     */
    private var selectedEquipment: FreeFieldEquipment? = null

    /**
     * Returns a fresh default FreeFieldEquipment when nothing is selected, so callers never
     * receive null.
     */
    val freeFieldEquipment: FreeFieldEquipment
        get() = selectedEquipment ?: FreeFieldEquipment()

    val vurl: String
        get() = selectedEquipment?.vurl ?: ""

    //当前设备数量
    private val _totalDeviceCount = MutableStateFlow(0)
    val totalDeviceCount = _totalDeviceCount.asStateFlow()

    private val _idleDeviceCount = MutableStateFlow(0)
    val idleDeviceCount = _idleDeviceCount.asStateFlow()

    private val _linePersonCount = MutableStateFlow(0)
    val linePersonCount = _linePersonCount.asStateFlow()

    private var code: String = ""
    private var placeId: String = ""

    /**
     * Is 0 when no device is selected. keepDriving and getZycdDrive both send this id.
     */
    val deviceIdOrDefault: Long
        get() = selectedEquipment?.getDeviceIdOrDefault() ?: 0

    private val skuId: String
        get() = selectedEquipment?.skuId ?: ""

    private val _freeFieldData = MutableStateFlow(FreeField())
    val freeFieldData: StateFlow<FreeField> = _freeFieldData.asStateFlow()

    // 当前显示的弹框类型 -1：默认；0: 开启免费游戏的弹框；2：余额不足的
    private val _showDialog = MutableStateFlow<Int>(-1)
    /**
     * getZycdDrive also sets type 2 when it receives code -10086, not only onItemClick.
     */
    val showDialog: StateFlow<Int> = _showDialog.asStateFlow()

    private fun showDialog(type: Int) {
        _showDialog.value = type
    }

    // 关闭弹窗
    fun closeDialog() {
        _showDialog.value = -1
    }

    /**
     * Must run before getInfo or loadData, or both requests go out with empty id and placeCode.
     */
    fun setRequestData(code: String, placeId: String) {
        this.code = code
        this.placeId = placeId
    }

    /**
     * Runs in viewModelScope and makes the network call on Dispatchers.IO. On 200 with non-null
     * data, it copies the place and its three counts into their flows; null data leaves the
     * previous values in place.
     */
    fun getInfo(context: Context) {
        viewModelScope.launch {
            try {
                val map = HashMap<String, Any>()
                map["id"] = placeId
                map["placeCode"] = code

                val response = withContext(Dispatchers.IO) {
                    Http.apiService.getZycdInfo(map)
                }
                if (response.code == 200) {
                    val freeField = response.data
                    freeField?.let {
                        _freeFieldData.value = it
                        _totalDeviceCount.value = it.num
                        _idleDeviceCount.value = it.idleNum
                        _linePersonCount.value = it.linePersonNum
                    }
                } else if (response.code == 401) {
                    // Clearing the stored token before opening login keeps the next request from
                    // reusing the rejected token.
                    SPUtil.putString("loginToken", "")
                    LoginActivity.start(context)
                    ToastUtils.showShort(R.string.please_login_first)
                } else if (response.code == 5001) {
                    ActivityStackManager.topActivity?.let { currentActivity ->
                        AppUpdateDialog.checkAppUpdate(currentActivity, {})
                    }
                } else if (response.code == -10086) {
                    ToastUtils.showShort(response.message)
                } else {
                    ToastUtils.showShort(response.message)
                }

            } catch (e: Exception) {
                // Every exception is logged, but only UnknownHostException and ConnectException
                // show the network toast; other failures stay silent to the user.
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                if (e is UnknownHostException || e is ConnectException) {
                    ToastUtils.showShort(R.string.network_error)
                }
            }
        }
    }

    /**
     * Suspends only on getZycdPage. getInfo starts its own coroutine, so the place info reloads
     * alongside the page request and is not awaited.
     */
    suspend fun getEquipments(
        context: Context, apiService: ApiService
    ): ApiResponse<List<FreeFieldEquipment>> {
        // On a refresh, the list and place data are reset first so stale devices and counts are
        // not shown while the new data arrives.
        if (isRefreshing.value) {
            _equipment.value = mutableListOf()
            _freeFieldData.value = FreeField()
            getInfo(context)
        }
        val map = HashMap<String, Any>()
        map["id"] = placeId
        map["pageNum"] = pageNum
        // Asks for up to 1000 devices in one page, with payment=false, on the current pageNum.
        map["pageSize"] = 1000
        map["payment"] = false
        map["placeCode"] = code
        return apiService.getZycdPage(
            map
        )
    }

    /**
     * During a refresh the incoming page replaces the list; otherwise it is appended into a new
     * list, so 3 existing items plus 2 incoming give a 5-item list.
     */
    override fun onRefreshData(datas: List<*>?) {
        if (isRefreshing.value) {
            // Unchecked cast: a non-null datas list is used as FreeFieldEquipment items without
            // checking its elements.
            _equipment.value = datas as MutableList<FreeFieldEquipment>
        } else {
            _equipment.value =
                (_equipment.value + (datas as MutableList<FreeFieldEquipment>)).toMutableList()
        }
        // Turns off load-more after every page, since one page of up to 1000 is expected to hold
        // all devices.
        setHasMoreLoading(false)
    }

    /**
     * Hands getEquipments to requestRefreshData as the request body, with the ApiService passed in
     * as it.
     */
    fun loadData(context: Context) {
        viewModelScope.launch {
            requestRefreshData {
                getEquipments(context, it)
            }
        }
    }

    /**
     * Sends the given number with actionStatus 2. On 200 it first enters the refreshing state, so
     * that the getEquipments call inside loadData clears the list and reloads the place info.
     */
    fun endGame(context: Context, number: String) {
        viewModelScope.launch {
            try {
                val map = HashMap<String, Any>()
                map["number"] = number
                map["actionStatus"] = 2

                val response = withContext(Dispatchers.IO) {
                    Http.apiService.endGame(map)
                }
                if (response.code == 200) {
                    startRefreshing()
                    loadData(context)
                } else if (response.code == 401) {
                    SPUtil.putString("loginToken", "")
                    LoginActivity.start(context)
                    ToastUtils.showShort(R.string.please_login_first)
                } else if (response.code == 5001) {
                    ActivityStackManager.topActivity?.let { currentActivity ->
                        AppUpdateDialog.checkAppUpdate(currentActivity, {})
                    }
                } else if (response.code == -10086) {
                    ToastUtils.showShort(response.message)
                } else {
                    ToastUtils.showShort(response.message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                if (e is UnknownHostException || e is ConnectException) {

                }
            }
        }
    }

    /**
     * Wraps loadData in startLoading, so the base class is in its loading state while the next
     * page is fetched.
     */
    fun loadMoreData(context: Context) {
        startLoading {
            loadData(context)
        }
    }

    /**
     * The selection is stored before branching so that keepDriving, the dialogs and a later
     * getZycdDrive call all act on this device.
     */
    fun onItemClick(context: Context, freeFieldEquipment: FreeFieldEquipment) {
        selectedEquipment = freeFieldEquipment

        // Status 0 opens a dialog: type 2 when the balance is 0 or below, otherwise type 0. Status
        // 1 resumes the session through keepDriving. Any other status, -1 included, shows the
        // snoozing toast.
        when (freeFieldEquipment.getParticipationStatus()) {
            0 -> {
                if (AppData.user.balance <= 0) {
                    showDialog(2)
                } else {
                    showDialog(0)
                }
            }

            1 -> {
                keepDriving(context)
            }

            -1 -> {
                ToastUtils.showShort(context.getString(R.string.device_snoozing))
            }

            else -> {
                ToastUtils.showShort(context.getString(R.string.device_snoozing))
            }

        }
    }

    /**
     * Shows the load dialog before launching, and every branch and the catch hide it again. A 200
     * with null data hides the dialog and does nothing more.
     */
    fun keepDriving(context: Context) {
        setShowLoadDialog(true)
        viewModelScope.launch {
            try {

                val response = withContext(Dispatchers.IO) {
                    Http.apiService.keepDriving(deviceIdOrDefault)
                }
                if (response.code == 200) {
                    setShowLoadDialog(false)
                    val zyDrive = response.data
                    zyDrive?.let {
                        // Opens the game with the server's ZyDrive, the place code and the
                        // selected device's vurl. The as? cast gives null for a non-Activity
                        // Context, so nothing is finished in that case.
                        GameActivity.openGameActivity(context, it, code, vurl)
                        (context as? Activity)?.finish()
                    }
                } else if (response.code == 401) {
                    setShowLoadDialog(false)
                    SPUtil.putString("loginToken", "")
                    LoginActivity.start(context)
                    ToastUtils.showShort(R.string.please_login_first)
                } else if (response.code == 5001) {
                    ActivityStackManager.topActivity?.let { currentActivity ->
                        AppUpdateDialog.checkAppUpdate(currentActivity, {})
                    }
                    setShowLoadDialog(false)
                } else if (response.code == -10086) {
                    setShowLoadDialog(false)
                    ToastUtils.showShort(response.message)
                } else {
                    setShowLoadDialog(false)
                    ToastUtils.showShort(response.message)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                if (e is UnknownHostException || e is ConnectException) {

                }
                setShowLoadDialog(false)
            }
        }
    }

    /**
     * Pays with the selected device's skuId and id, and passes the returned order on to
     * checkZycdOrder. outTradeNo defaults to empty.
     */
    fun getZycdDrive(context: Context, outTradeNo: String = "") {
        getZycdDrive(context, skuId, deviceIdOrDefault, outTradeNo) {
            checkZycdOrder(context, it)
        }
    }

    /**
     * Builds a BALANCE payment request and shows the load dialog before launching. On 200 with
     * non-null data it passes the ZyDrive to result; null data only hides the dialog.
     */
    private fun getZycdDrive(context: Context, skuId: String, deviceId: Long, outTradeNo: String ="",  result: (ZyDrive) -> Unit) {
        val map = HashMap<String, Any>()
        map["appType"] = "app"
        map["returnUrl"] = ""
        map["payType"] = "BALANCE"
        map["payment"] = false
        map["deviceId"] = deviceId
        map["skuId"] = skuId
        map["rechargeOutTradeNo"] = outTradeNo
        setShowLoadDialog(true)
        viewModelScope.launch {
            try {
                // The 500 ms wait happens inside the coroutine, with the load dialog already
                // showing.
                delay(500)
                val response = withContext(Dispatchers.IO) {
                    Http.apiService.getZycdDrive(map)
                }
                if (response.code == 200) {
                    setShowLoadDialog(false)
                    val zyDrive = response.data
                    zyDrive?.let {
                        result.invoke(it)
                    }
                } else if (response.code == 401) {
                    setShowLoadDialog(false)
                    SPUtil.putString("loginToken", "")
                    LoginActivity.start(context)
                    ToastUtils.showShort(R.string.please_login_first)
                } else if (response.code == 5001) {
                    ActivityStackManager.topActivity?.let { currentActivity ->
                        AppUpdateDialog.checkAppUpdate(currentActivity, {})
                    }
                    setShowLoadDialog(false)
                } else if (response.code == -10086) {
                    setShowLoadDialog(false)
                    // Code -10086 opens dialog type 2 and also shows the server message.
                    showDialog(2)
                    ToastUtils.showShort(response.message)
                } else {
                    setShowLoadDialog(false)
                    ToastUtils.showShort(response.message)
                }

            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                if (e is UnknownHostException || e is ConnectException) {

                }
                setShowLoadDialog(false)
            }
        }
    }

    /**
     * Confirms the order using orderNo and placeCode from the ZyDrive that getZycdDrive returned.
     * There is no separate -10086 branch here, so that code falls through to the message toast.
     */
    private fun checkZycdOrder(context: Context, zyDrive: ZyDrive) {
        val map = HashMap<String, Any>()
        map["orderNo"] = zyDrive.orderNo
        map["placeCode"] = zyDrive.placeCode
        setShowLoadDialog(true)
        viewModelScope.launch {
            try {
                val response = withContext(Dispatchers.IO) {
                    Http.apiService.checkZycdOrder(map)
                }
                if (response.code == 200) {
                    setShowLoadDialog(false)
                    // This local zyDrive hides the parameter, so the game opens with the ZyDrive
                    // from the check response, not the one passed in.
                    val zyDrive = response.data
                    zyDrive?.let {
                        GameActivity.openGameActivity(context, it, code, vurl)
                        (context as? Activity)?.finish()
                    }
                } else if (response.code == 401) {
                    setShowLoadDialog(false)
                    SPUtil.putString("loginToken", "")
                    LoginActivity.start(context)
                    ToastUtils.showShort(R.string.please_login_first)
                } else if (response.code == 5001) {
                    ActivityStackManager.topActivity?.let { currentActivity ->
                        AppUpdateDialog.checkAppUpdate(currentActivity, {})
                    }
                    setShowLoadDialog(false)
                } else {
                    setShowLoadDialog(false)
                    ToastUtils.showShort(response.message)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtils.eTag("RetrofitLog", e)
                if (e is UnknownHostException || e is ConnectException) {

                }
                setShowLoadDialog(false)
            }
        }
    }
}
