/*
 * Declares the suspend HTTP calls that Retrofit turns into requests, each returning the
 * ApiResponse wrapper of code, data and message. GET calls take their arguments as a HashMap that
 * Retrofit spreads into query parameters, or as a single path segment, while most POST calls send
 * a HashMap as a serialized body. Each method carries an ApiDesc label, which is retained at
 * runtime and so can be read by reflection. Because every method is a suspend function, callers
 * must invoke it from a coroutine.
 */
package com.dalvatia.net

import com.dalvatia.bean.AdConfigBean
import com.dalvatia.bean.ApkUpdateBean
import com.dalvatia.bean.AppConfigBean
import com.dalvatia.bean.BalanceRecordBean
import com.dalvatia.bean.CosCredentialBean
import com.dalvatia.bean.ExchangeRateBean
import com.dalvatia.bean.PlaceBean
import com.dalvatia.bean.UpdateFileBean
import com.dalvatia.model.Cost
import com.dalvatia.model.FreeField
import com.dalvatia.model.FreeFieldEquipment
import com.dalvatia.model.GameInfo
import com.dalvatia.model.Login
import com.dalvatia.model.LoginCode
import com.dalvatia.model.OrderInfoData
import com.dalvatia.model.User
import com.dalvatia.model.ZyDrive

import java.util.HashMap

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
 * drops any path segment the base URL carries.
 */
interface ApiService {
    /**
     * Each entry of maps becomes one query parameter, with the value converted to its string form.
     */
    @ApiDesc("场地列表")
    @GET("/api/home/v2/place")
    suspend fun getHomePlace(@QueryMap maps:HashMap<String, Any>): ApiResponse<List<PlaceBean>>

    @ApiDesc("自由场地列表")
    @GET("/api/zycd/zy/page")
    suspend fun getZycdPage(@QueryMap maps:HashMap<String, Any>): ApiResponse<List<FreeFieldEquipment>>

    @ApiDesc("场地基础信息")
    @GET("/api/zycd/info")
    suspend fun getZycdInfo(@QueryMap maps: HashMap<String, Any>): ApiResponse<FreeField>

    @ApiDesc("遥控费用列表")
    @GET("/api/zycd/cost")
    suspend fun getZycdCost(@QueryMap maps: HashMap<String, Any>): ApiResponse<List<Cost>>

    /**
     * encoded = true inserts deviceId into the path as given; a Long has no characters that would
     * need escaping anyway.
     */
    @ApiDesc("继续驾驶")
    @GET("/api/zycd/keep/driving/{deviceId}")
    suspend fun keepDriving(
        @Path("deviceId",encoded = true) deviceId: Long
    ): ApiResponse<GameInfo>

    /**
     * The whole map becomes the request body through the configured converter; the reply is a
     * ZyDrive, the same type that balanceRecharge returns.
     */
    @ApiDesc("充值驾驶")
    @POST("/api/zycd/v2/drive")
    suspend fun getZycdDrive(@Body map: HashMap<String, Any>): ApiResponse<ZyDrive>

    @ApiDesc("开始驾驶")
    @POST("/api/zycd/v2/start/driving")
    suspend fun startGame(@Body body: HashMap<String, Any>): ApiResponse<GameInfo>

    @ApiDesc("按照状态结束赛事")
    @POST("/api/zycd/v2/status/final")
    suspend fun endGame(@Body body: HashMap<String, Any>): ApiResponse<OrderInfoData>

    /**
     * Posts to the same path as endGame and gets the same OrderInfoData back; only this map's
     * value type allows null.
     */
    @ApiDesc("订单信息")
    @POST("/api/zycd/v2/status/final")
    suspend fun getOrderInfo(@Body body: HashMap<String, Any?>): ApiResponse<OrderInfoData>

    @ApiDesc("完成游戏")
    @POST("/api/zycd/final")
    suspend fun completeGame(@Body body: HashMap<String, Any>): ApiResponse<Any>

    @ApiDesc("退出游戏")
    @POST("/api/zycd/logout")
    suspend fun exitGame(@Body body: HashMap<String, Any>): ApiResponse<Any>

    @ApiDesc("获取进行中的赛事")
    @GET("/api/common/underway/competition")
    suspend fun getGameStatus(): ApiResponse<GameInfo>

    @ApiDesc("检查订单")
    @POST("/api/zycd/check/order")
    suspend fun checkZycdOrder(@Body map: HashMap<String, Any>): ApiResponse<GameInfo>

    /**
     * The data is a list of untyped maps, so callers must look up and cast each key themselves.
     */
    @ApiDesc("直播间列表")
    @GET("/api/common/shop/goods/1")
    suspend fun getLiveRooms(): ApiResponse<List<Map<String, Any>>>

    /**
     * Because encoded is true, outTradeNo is placed in the path without escaping, so any reserved
     * characters in it alter the URL.
     */
    @ApiDesc("校验Paypal支付状态")
    @GET("/api/memberrecharge/checkPayStatus/{outTradeNo}")
    suspend fun checkPaypalStatus(@Path("outTradeNo",encoded = true) outTradeNo: String):ApiResponse<Int>

    @ApiDesc("获取应用配置")
    @GET("/api/common/dict/data/all")
    suspend fun getAppConfig(): ApiResponse<List<AppConfigBean>>

    @ApiDesc("发送弹幕")
    @POST("/barrage/send")
    suspend fun sendBarrage(@Body params: HashMap<String, Any>): ApiResponse<Any>

    @ApiDesc("腾讯云上传拿临时授权")
    @GET("/file/getCredential")
    suspend fun getCosCredential():ApiResponse<CosCredentialBean>

    @ApiDesc("获取直播跳转链接")
    @GET("/api/common/live/link/{id}")
    suspend fun getLiveSkipLink(@Path("id",encoded = true) id: String): ApiResponse<String>

    // region 用户相关
    @ApiDesc("获取用户信息")
    @GET("/api/my/info")
    suspend fun getUserInfo(@QueryMap map: HashMap<String, Any>): ApiResponse<User>

    @ApiDesc("余额明细")
    @GET("/api/my/page/account/detail")
    suspend fun getBalanceRecords(@QueryMap map: HashMap<String, Any>): ApiResponse<List<BalanceRecordBean>>

    @ApiDesc("充值记录")
    @GET("/api/memberrecharge/page")
    suspend fun getRechargeRecords(@QueryMap map: HashMap<String, Any>): ApiResponse<List<BalanceRecordBean>>

    /**
     * Although this is a POST, the map is sent as query parameters rather than a body;
     * changeNickname does the same.
     */
    @ApiDesc("修改头像")
    @POST("/api/my/modifyheadimg")
    suspend fun changeAvatar(@QueryMap map: HashMap<String, Any>): ApiResponse<Any>

    @ApiDesc("修改昵称")
    @POST("/api/my/modifynickname")
    suspend fun changeNickname(@QueryMap map: HashMap<String, Any>): ApiResponse<Any>

    @ApiDesc("退出登录")
    @GET("/api/login/logout")
    suspend fun logout(): ApiResponse<Any>
    // endregion


    @ApiDesc("V2登录")
    @GET("/api/login/v2/login")
    suspend fun login(@QueryMap map: HashMap<String, Any>):ApiResponse<Login>

    @ApiDesc("V2获取验证码")
    @GET("/api/login/v2/code")
    suspend fun getLoginCode(@QueryMap map: HashMap<String, Any>):ApiResponse<LoginCode>

    @ApiDesc("阿里云头像上传")
    @Multipart
    @POST("/api/common/uploadAliyuOSS")
    suspend fun uploadAvatar(@Part file: MultipartBody.Part): ApiResponse<UpdateFileBean>

    @GET("/api/app/version/type/android")
    @ApiDesc("获取版本更新信息")
    suspend fun getApkUpdateInfo(): ApiResponse<ApkUpdateBean>

    @GET("/api/common/check/nickname/false")
    @ApiDesc("检查昵称是否提醒")
    suspend fun checkNickname(): ApiResponse<Boolean>

    @GET("/api/memberrecharge/currency/exchange")
    @ApiDesc("汇率计算查询")
    suspend fun conversionOfExchangeRate(@QueryMap map: HashMap<String, Any>):ApiResponse<ExchangeRateBean>

    @POST("/api/memberrecharge/pay")
    @ApiDesc("余额充值")
    suspend fun balanceRecharge(@Body body: HashMap<String, Any>):ApiResponse<ZyDrive>

    @GET("/api/memberrecharge/cost")
    @ApiDesc("余额充值费用列表")
    suspend fun getPayCostList():ApiResponse<List<Cost>>


    @GET("/api/adv/config/android")
    @ApiDesc("广告配置")
    suspend fun getAdConfig():ApiResponse<AdConfigBean>

    /**
     * transId is placed unescaped in the path, and the reply is parsed as AdConfigBean, the same
     * type that getAdConfig returns.
     */
    @GET("/api/adv/check/award/{transId}")
    @ApiDesc("检查奖励是否到账")
    suspend fun checkAdReward(@Path("transId",encoded = true) transId: String):ApiResponse<AdConfigBean>

}
