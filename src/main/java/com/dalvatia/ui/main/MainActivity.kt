/*
 * Hosts a four-tab main screen. On create it sends users with no stored login token to login and
 * stops; otherwise it binds the bottom bar views, wires each tab to selectFragment and sets up a
 * draggable floating service button. Startup work runs on a main-thread coroutine scope that is
 * cancelled in onDestroy: the app update check, whose callback loads remote config into shared
 * AppData values and then checks the nickname; a user info refresh; and display of the current
 * tab. selectFragment creates each tab fragment once, hides the previous one, shows the target and
 * recolors the bar.
 */
package com.dalvatia.ui.main

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.dalvatia.R
import com.dalvatia.base.BaseActivity
import com.dalvatia.bean.AppConfigBean
import com.dalvatia.common.ActivityStackManager
import com.dalvatia.common.AppConstants
import com.dalvatia.common.AppData
import com.dalvatia.common.SDKManager
import com.dalvatia.model.User
import com.dalvatia.net.Http
import com.dalvatia.ui.dialog.AppUpdateDialog
import com.dalvatia.ui.dialog.FirstNicknameDialog
import com.dalvatia.ui.home.HomeFragment
import com.dalvatia.ui.login.LoginActivity
import com.dalvatia.ui.mine.MineFragment
import com.dalvatia.ui.web.ContactFragment
import com.dalvatia.ui.web.RankingFragment
import com.dalvatia.util.SPUtil
import com.dalvatia.wxapi.WXPayEntryActivity
import com.gyf.immersionbar.ImmersionBar
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MainActivity: BaseActivity() {
    private var homeFragment: HomeFragment? = null
    private var contactFragment: ContactFragment? = null
    private var rankingFragment: RankingFragment? = null
    private var mineFragment: MineFragment? = null
    private lateinit var rootView: LinearLayout
    private lateinit var navHome: LinearLayout
    private lateinit var navContact: LinearLayout
    private lateinit var navRanking: LinearLayout
    private lateinit var navMine: LinearLayout
    private lateinit var textHome: TextView
    private lateinit var textContact: TextView
    private lateinit var textRanking: TextView
    private lateinit var textMine: TextView
    private lateinit var iconHome: ImageView
    private lateinit var iconClub: ImageView
    private lateinit var iconRanking: ImageView
    private lateinit var iconMine: ImageView
    private lateinit var ivFloatService: ImageView
    /**
     * lastY holds the raw Y of the previous touch event for step-by-step drag offsets; startY
     * keeps the press position so ACTION_UP can tell a tap from a drag.
     */
    private var lastY = 0f
    private var startY = 0f
    /**
     * Starts as Home, so the first selectFragment call from onCreate shows the home tab; every
     * later selection overwrites it.
     */
    private var currentScreen = Screen.Home
    /**
     * The fragment now shown, compared against the target so that reselecting the visible tab
     * skips the fragment transaction.
     */
    private var activeFragment: Fragment? = null
    /**
     * SupervisorJob keeps one failing child coroutine from cancelling the others or the scope; the
     * Main dispatcher lets every launched block touch views.
     */
    private val mainScope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    override fun onDestroy() {
        super.onDestroy()
        mainScope.cancel()
        // The entry is cleared only while it still points to this instance, so destroying an older
        // MainActivity does not clear a newer one that has registered itself.
        if (MainActivityManager.mainActivityWeakReference?.get() == this) {
            MainActivityManager.setMainActivity(null)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // No saved fragments are restored: the tabs below are made afresh, as on a first start.
        super.onCreate(null)
        setContentView(R.layout.activity_main)
        ActivityStackManager.addActivity(this)
        val loginToken = SPUtil.getString("loginToken", "")
        // Registration happens before the token check, so an instance that redirects to login is
        // registered too.
        MainActivityManager.setMainActivity(this@MainActivity)
        // With no token the views are never bound, so selectFragment must not be called on such an
        // instance; ivFloatService would still be uninitialized.
        if (loginToken.isEmpty()) {
            LoginActivity.start(this)
            return
        }
        SDKManager.init(this, false)
        rootView = findViewById(R.id.root_view)
        navHome = findViewById(R.id.nav_home)
        navContact = findViewById(R.id.nav_contact)
        navRanking = findViewById(R.id.nav_ranking)
        navMine = findViewById(R.id.nav_mine)
        textHome = findViewById(R.id.text_home)
        textContact = findViewById(R.id.text_contact)
        textRanking = findViewById(R.id.text_ranking)
        textMine = findViewById(R.id.text_mine)
        ivFloatService = findViewById(R.id.iv_float_service)
        iconHome = findViewById(R.id.icon_home)
        iconClub = findViewById(R.id.icon_club)
        iconRanking = findViewById(R.id.icon_ranking)
        iconMine = findViewById(R.id.icon_mine)
        navHome.setOnClickListener {
            selectFragment(Screen.Home)
        }
        navContact.setOnClickListener {
            selectFragment(Screen.Contact)
        }
        navRanking.setOnClickListener {
            selectFragment(Screen.Ranking)
        }
        navMine.setOnClickListener {
            selectFragment(Screen.Mine)
        }
        initFloatServiceEvent()
        // The config request and nickname check run only when checkAppUpdate invokes its callback.
        // The user info refresh and first tab display follow the checkAppUpdate call within this
        // coroutine.
        mainScope.launch {
            AppUpdateDialog.checkAppUpdate(this@MainActivity) {
                mainScope.launch {
                    // Apply remote app configuration entries by their key
                    Http.launchRequest(this@MainActivity, { Http.apiService.getAppConfig() }, onSuccess = { list: List<AppConfigBean>? ->
                        list?.forEach { config ->
                            if (config.parent == "is_audit") {
                                // Code "1" sets the flag true and any other code sets it false; if
                                // no is_audit entry arrives, the value is left unchanged.
                                AppData.isAuditStatus.value = config.code == "1"
                            }
                            if (config.parent == "group_link") {
                                AppData.addGroupQrName.value = config.name
                                AppData.addGroupQrUrl.value = config.code
                            }
                            if (config.parent == "wx_service") AppData.whatsappUrl.value = config.code
                            if (config.parent == "webrtc_android") {
                                // The flag is inverted relative to the code: "0" gives true, while
                                // "1" or any other value gives false.
                                AppConstants.GAME_RUN_WEBRTC = config.code == "0"
                            }
                        }
                    })
                    FirstNicknameDialog.checkChangeNickname(this@MainActivity)
                }
            }
            User.updateUserInfo(this@MainActivity)
            selectFragment(currentScreen)
        }
    }
    fun selectFragment(screen: MainActivity.Screen) {
        currentScreen = screen
        // Each branch builds its fragment on first use and keeps it in its field, so later
        // selections reuse the same instance. The !! only drops the nullable field type that the
        // branch has just filled. The floating button is hidden on Home and Contact and shown on
        // Ranking and Mine.
        val targetFragment = when (screen) {
            Screen.Home -> {
                ivFloatService.visibility = View.GONE
                if (homeFragment == null) homeFragment = HomeFragment()
                homeFragment
            }
            Screen.Contact -> {
                ivFloatService.visibility = View.GONE
                if (contactFragment == null) contactFragment = ContactFragment()
                contactFragment
            }
            Screen.Ranking -> {
                ivFloatService.visibility = View.VISIBLE
                if (rankingFragment == null) rankingFragment = RankingFragment()
                rankingFragment
            }
            Screen.Mine -> {
                ivFloatService.visibility = View.VISIBLE
                if (mineFragment == null) mineFragment = MineFragment()
                mineFragment
            }
        }!!
        // Hiding the old fragment, adding the target if needed, showing it and capping it at
        // RESUMED all go into one commit. commitAllowingStateLoss lets a switch after state saving
        // go through without throwing, though such a change can be lost on restore.
        mainScope.launch {
            if (activeFragment != targetFragment) {
                val transaction = supportFragmentManager.beginTransaction()
                activeFragment?.let { transaction.hide(it) }
                // The isAdded check keeps a cached fragment from being added a second time, which
                // the fragment manager rejects.
                if (!targetFragment.isAdded) transaction.add(R.id.frame_layout, targetFragment)
                transaction.show(targetFragment)
                transaction.setMaxLifecycle(targetFragment, Lifecycle.State.RESUMED)
                transaction.commitAllowingStateLoss()
                activeFragment = targetFragment
            }
            // Runs even when the transaction was skipped, so reselecting a tab still refreshes the
            // bar.
            updateBottomNavigationUI(screen)
        }
    }
    private fun updateBottomNavigationUI(screen: MainActivity.Screen) {
        // Every tab is reset to color_CCCCCC and its unselected icon first, so exactly one tab
        // ends up with color_2B90F6 and its selected icon.
        resetTextColorAndIcons()
        when (screen) {
            Screen.Home -> {
                textHome.setTextColor(resources.getColor(R.color.color_2B90F6))
                iconHome.setImageResource(R.drawable.home_selected)
            }
            Screen.Contact -> {
                textContact.setTextColor(resources.getColor(R.color.color_2B90F6))
                iconClub.setImageResource(R.drawable.club_selected)
            }
            Screen.Ranking -> {
                textRanking.setTextColor(resources.getColor(R.color.color_2B90F6))
                iconRanking.setImageResource(R.drawable.ranking_selected)
            }
            Screen.Mine -> {
                textMine.setTextColor(resources.getColor(R.color.color_2B90F6))
                iconMine.setImageResource(R.drawable.profile_selected)
            }
        }
    }
    private fun resetTextColorAndIcons() {
        textHome.setTextColor(resources.getColor(R.color.color_CCCCCC))
        textContact.setTextColor(resources.getColor(R.color.color_CCCCCC))
        textRanking.setTextColor(resources.getColor(R.color.color_CCCCCC))
        textMine.setTextColor(resources.getColor(R.color.color_CCCCCC))
        iconHome.setImageResource(R.drawable.home_unselected)
        iconClub.setImageResource(R.drawable.club_unselected)
        iconRanking.setImageResource(R.drawable.ranking_unselected)
        iconMine.setImageResource(R.drawable.profile_unselected)
    }
    fun setStatusBarColor(isDark: Boolean) {
        // reset() clears earlier ImmersionBar settings before a transparent status bar is applied,
        // with dark status text only when isDark is true and a white navigation bar.
        ImmersionBar.with(this).reset().transparentStatusBar().statusBarDarkFont(isDark).navigationBarColor(R.color.white).init()
    }
    // Vertical drag of the floating service button; a tap without movement opens the service
    @SuppressLint("ClickableViewAccessibility")
    private fun initFloatServiceEvent() {
        // Returning true consumes every touch, so no click listener would fire on this view; a tap
        // is detected at ACTION_UP instead.
        ivFloatService.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    lastY = event.rawY
                    startY = event.rawY
                }
                MotionEvent.ACTION_MOVE -> {
                    // The offset is the finger's movement since the previous event. For example,
                    // lastY 500 and rawY 520 move the button down by 20 px.
                    var offsetY = event.rawY - lastY
                    // Movement stops within 1.5 button heights of either edge. With a 100 px
                    // button, no offset applies while rawY is at most 150 or at least
                    // rootView.height minus 150.
                    if (event.rawY <= v.height * 1.5f) offsetY = 0f
                    if (event.rawY >= rootView.height - v.height * 1.5f) offsetY = 0f
                    v.offsetTopAndBottom((offsetY).toInt())
                    // lastY is updated even when the offset was zeroed, so the drag resumes from
                    // the current finger position without a jump.
                    lastY = event.rawY
                }
                MotionEvent.ACTION_UP -> {
                    // A press and release less than 3 px apart counts as a tap and opens the
                    // service. For example, 500 to 502 opens it, while 500 to 510 is treated as a
                    // drag.
                    if (abs(event.rawY - startY) < 3f) WXPayEntryActivity.pullService(this)
                }
            }
            true
        }
    }
    /**
     * These are the four tabs that selectFragment and updateBottomNavigationUI map to fragments
     * and bar items.
     */
    enum class Screen {
        Home, Contact, Ranking, Mine
    }
}
