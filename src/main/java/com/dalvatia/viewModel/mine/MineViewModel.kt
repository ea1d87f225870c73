/*
 * Holds the state behind a user profile screen: it refreshes user info while driving the inherited
 * refresh and loading flags, maps the stored member level to an icon and a label, and manages
 * rewarded ads. Ad config fetched from the server is kept in a StateFlow, its ad ids are
 * registered with AdvertManager, and a reward check replaces that config with the counts the
 * server returns. isFinishTodayAdTask reads only the cached config, so getAdConfig must succeed
 * once before the daily limit can stop further fetches. Both network calls handle responses the
 * same way: 401 clears the login token and opens login, 5001 shows the update check, other codes
 * toast the message, and exceptions are only logged.
 */
package com.dalvatia.viewModel.mine

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.dalvatia.R
import com.dalvatia.advert.AdvertManager
import com.dalvatia.bean.AdConfigBean
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.common.AppData
import com.dalvatia.model.User
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.widget.RefreshLoadingViewModel
import com.dalvatia.util.SPUtil
import com.dalvatia.util.showPrice
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MineViewModel: RefreshLoadingViewModel() {
     /**
      * Starts as a default bean, which isFinishTodayAdTask treats as "nothing loaded yet" rather
      * than as a finished task.
      */
     private val _adConfigBean = MutableStateFlow(AdConfigBean())
    val adConfigBean: StateFlow<AdConfigBean> = _adConfigBean.asStateFlow()

     /**
      * The current rewarded ad id; it begins at the fixed constant and only moves through
      * setNextAdCodeId.
      */
     private val _adCodeId = MutableStateFlow(AdvertManager.CSJ_REWARD_CODE_ID)
     val adCodeId: StateFlow<String> = _adCodeId.asStateFlow()

      var lastShowAdTime = 0L

    /**
     * Whichever callback updateUserInfo invokes, refreshing is finished; only the second one also
     * turns the loading dialog off.
     */
    fun getUserInfo(context: Context){
        startRefreshing ()
        viewModelScope.launch {
            User.updateUserInfo(context, {
                finishRefreshing ()
            }) {
                finishRefreshing ()
                setShowLoadDialog (false)
            }
        }
    }

    /**
     * Levels 2 and 3 get their own icons; any other value, such as 0, 1 or an unexpected number,
     * falls back to the level 1 icon.
     */
    fun getLevelDrawable(context: Context): Drawable? {
        return when(AppData.user.memberLevel){
            2 ->  ContextCompat.getDrawable(context, R.drawable.ic_mine_level_2)
            3 ->  ContextCompat.getDrawable(context, R.drawable.ic_mine_level_3)
            else ->  ContextCompat.getDrawable(context, R.drawable.ic_mine_level_1)
        }
    }


    /**
     * Uses the same level mapping as getLevelDrawable, so the icon and the label always agree.
     */
    fun getLevelName(context: Context): String {
        return when(AppData.user.memberLevel){
            2 ->  context.getString(R.string.drive_level_2)
            3 ->  context.getString(R.string.drive_level_3)
            else ->  context.getString(R.string.drive_level_1)
        }
    }

    fun getAdConfig (context: Context, run: () -> Unit) {
        // Skips the request when the cached config already shows the daily count reached; the
        // default bean (nothing loaded yet) does not count as done, so the first call fetches.
        if (isFinishTodayAdTask()) return
        viewModelScope.launch {
            try {
                // The request runs on the IO dispatcher; the result is handled back in
                // viewModelScope, where the flow and toasts are updated.
                val repo = withContext (Dispatchers.IO) {
                    Http.apiService.getAdConfig ()
                }
                if (repo.code==200) {//成功
                    repo.data?.let {
                        // Replaces the whole cached config, so later isFinishTodayAdTask calls
                        // compare the fresh finishedNum and dailyRewards.
                        _adConfigBean.value = it

                        // A null advTypeConfigs skips registration, but run() is still called;
                        // with three entries the indexes are 0, 1 and 2, and only index 2 logs.
                        it.advTypeConfigs?.forEachIndexed { index, bean ->
                            val type = "${bean?.dictLabel}"
                            val data = "${bean?.dictValue}"
                            // True only for the last entry; AdvertManager saves every id either way.
                            val log = index == it.advTypeConfigs.size-1
                            AdvertManager.addServiceCodeId (context, type, data, log)
                        }
                        // run is reached only on code 200 with non-null data, after every id has
                        // been registered.
                        run()
                    }
                } else if (repo.code == 401) { // token失效
                    // Clearing the stored token before opening login means the user will not be
                    // treated as logged in on return.
                    SPUtil.putString ("loginToken", "")
                    LoginActivity.start (context)
                    ToastUtils.showShort (R.string.please_login_first)
                } else if (repo.code == 5001) { // 需要检查app版本更新
                    // If no activity is on top, nothing is shown for this code.
                    ActivityStackManager.topActivity?.let {
                        AppUpdateDialog.checkAppUpdate (it) {}
                    }
                } else if (repo.code==-10086) { // 请求失败
                    ToastUtils.showShort (repo.message)
                } else { // 其它错误
                    ToastUtils.showShort (repo.message)
                }
            } catch (e: Exception) { // 网络异常
                e.printStackTrace ()
                LogUtils.eTag ("RetrofitLog", e)
                if (e is UnknownHostException || e is ConnectException) {
                }
            }
        }
    }

     fun checkAdReward (context: Context, transId: String) {
        viewModelScope.launch {
            try {
                val repo = withContext (Dispatchers.IO) {
                    Http.apiService.checkAdReward (transId)
                }
                if (repo.code==200) {//成功
                    repo.data?.let {
                        // The previous value is ignored: the returned bean replaces it, with a
                        // missing finishedNum set to 0.
                        _adConfigBean.update { _ ->
                            it.copy(finishedNum = it.finishedNum ?: 0)
                        }
                        AppData.user.updateBalance (it.balance)
                        // The reward amount is formatted with showPrice; a null awardBalance
                        // passes null into the string format.
                        Toast.makeText (context,context.getString (R.string.get_ad_reward, it.awardBalance?.showPrice()), Toast.LENGTH_SHORT).show ()
                    }
                } else if (repo.code == 401) { // token失效
                    SPUtil.putString ("loginToken", "")
                    LoginActivity.start (context)
                    ToastUtils.showShort (R.string.please_login_first)
                } else if (repo.code == 5001) { // 需要检查app版本更新
                    ActivityStackManager.topActivity?.let {
                        AppUpdateDialog.checkAppUpdate (it) {}
                    }
                } else if (repo.code==-10086) { // 请求失败
                    ToastUtils.showShort (repo.message)
                } else { // 其它错误
                    ToastUtils.showShort (repo.message)
                }
            } catch (e: Exception) { // 网络异常
                e.printStackTrace ()
                LogUtils.eTag ("RetrofitLog", e)
                if (e is UnknownHostException || e is ConnectException) {
                }
            }
        }
    }

    // 是否已完成今日任务
    fun isFinishTodayAdTask():Boolean{
        // The default bean (no config loaded yet) is not done; a loaded config with both counts
        // absent or zero is.
        return adConfigBean.value != AdConfigBean() && (adConfigBean.value.finishedNum?:0) >= (adConfigBean.value.dailyRewards ?: 0)
    }

    /**
     * Anything collecting adCodeId receives the id that AdvertManager picks after the current one.
     */
    fun setNextAdCodeId(){
        _adCodeId.value = AdvertManager.getNextRewardCodeId(_adCodeId.value)
    }

    /**
     * Left empty, so the inherited refresh hook loads nothing here; getUserInfo drives the refresh
     * state itself.
     */
    override fun onRefreshData(datas: List<*>?) {

    }

}
