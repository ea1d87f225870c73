/*
 * Holds the addresses of hash-routed web pages under one base URL and appends the session token,
 * user id and language from AppData when a page address is passed through addUrlParams.
 */
package com.dalvatia.net

import com.dalvatia.common.AppData

object WebUrl {
    private const val BASE_URL = "http://web.example/demo/#/"
    const val PRIVACY_POLICY_URL = "${BASE_URL}pages/text/policy" //隐私政策
    const val USER_AGREEMENT_URL = "${BASE_URL}pages/text/agreement" //用户协议
    const val PROBLEM_URL = "${BASE_URL}pages/text/problem" //常见问题
    const val REMOVE_ACCOUNT = "${BASE_URL}pages/text/remove/remove" //删除账户
    const val MALL_URL = "${BASE_URL}pages/buy/mall" //商城
    const val MEMBER_URL = "${BASE_URL}pages/buy/member" //开通会员
    const val MY_ORDER_URL = "${BASE_URL}pages/buy/order" //我的订单
    const val MY_MOTORCADE_URL = "${BASE_URL}pages/buy/motorcade" //我的车队
    const val MY_RECHARGE_URL = "${BASE_URL}pages/buy/mine" //我的充值
    const val VEHICLE_URL = "${BASE_URL}pages/buy/vehicle" //车辆充值
    const val MORE_URL = "${BASE_URL}pages/list/more" //更多功能
    const val CONTACT_URL = "${BASE_URL}pages/list/contact" //联系人
    const val RECORD_URL = "${BASE_URL}pages/list/record" //记录
    const val RANKING_URL = "${BASE_URL}pages/list/ranking" //关注排名
    const val MESSAGE_URL = "${BASE_URL}pages/list/message" //消息列表

    /**
     * With an existing query, each of token, uid and language is added after & only if its name=
     * is not already present; "…mall?token=a" gains just &uid and &language. Without a query, all
     * three are appended after ?.
     */
    fun addUrlParams(url :String): String {
        return when(url.contains("?")){
            true->{
                "$url${if (url.contains("token=")) "" else "&token=" + AppData.token}" +
                        "${if (url.contains("uid=")) "" else "&uid=" + AppData.user.memberId}" +
                        "${if (url.contains("language=")) "" else "&language=" + AppData.language}"
            }
            false->{
                "${url}?token=${AppData.token}&uid=${AppData.user.memberId}&language=${AppData.language}"
            }
        }
    }
}
/**
 * Lets any URL string, such as MALL_URL, call addUrlParams directly.
 */
fun String.addUrlParams(): String {
    return WebUrl.addUrlParams(this)
}
