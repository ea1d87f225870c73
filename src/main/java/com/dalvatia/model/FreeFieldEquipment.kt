/*
 * Holds one piece of field equipment as a data class whose nineteen properties are all nullable
 * and default to null, so an instance can be built from partial data. The OrDefault-style
 * accessors turn twelve of those properties into non-null values by substituting a fallback the
 * caller can override, and createWithDefaults stores those same fallbacks directly. name, msg,
 * useStateStr, enduranceTime and participationStatus are var, so what their accessors return can
 * change after construction.
 */
package com.dalvatia.model

/**
 * 野外装备数据模型
 */
data class FreeFieldEquipment(
    // 野外装备ID
    val deviceId: Long? = null,

    // 商品ID
    val goodsId: Int? = null,

    // 展示图
    val showImage: String? = null,

    // 名称
    var name: String? = null,

    // 状态
    val status: Int? = null,

    // 状态说明
    var msg: String? = null,

    // 硬件编号
    val number: String? = null,

    // 是否在线
    val online: Int? = null,

    // 是否被使用
    val isUse: Int? = null,

    // 文字使用状态
    var useStateStr: String? = null,

    // 续航时间
    var enduranceTime: String? = null,

    // 参与状态
    var participationStatus: Int? = null,

    // 视频地址
    val vurl: String? = null,

    // 当前活动SKU_ID
    val skuId: String? = null,

    // 购买须知
    val buyNotice: String? = null,

    // 价格描述
    val priceDescribe: String? = null,

    // 用户昵称
    val userNickname: String? = null,

    // 用户头像
    val userHeadimg: String? = null,

    // SKU定价文字
    val skuPriceStr: String? = null
) {
    // 获取有效的deviceId，如果为null则返回默认值0
    fun getDeviceIdOrDefault(defaultValue: Long = 0): Long {
        // Only null triggers the fallback: a stored 0 is returned unchanged, so with the default
        // argument a missing ID and an ID of 0 look the same.
        return deviceId ?: defaultValue
    }

    // 获取有效的participation_status，如果为null则返回默认值-1
    fun getParticipationStatus(defaultValue: Int = -1): Int {
        // Unlike the other numeric accessors, the fallback here is negative, so a null
        // participationStatus yields -1 unless another value is passed.
        return participationStatus ?: defaultValue
    }

    // 获取有效的goodsId，如果为null则返回默认值0
    fun getGoodsIdOrDefault(defaultValue: Int = 0): Int {
        return goodsId ?: defaultValue
    }

    // 获取有效的showImage，如果为null则返回默认值
    fun getShowImageOrDefault(defaultValue: String = ""): String {
        // An empty string is returned unchanged rather than replaced, since only null uses the
        // fallback.
        return showImage ?: defaultValue
    }

    // 获取有效的name，如果为null则返回默认值
    fun getNameOrDefault(defaultValue: String = ""): String {
        return name ?: defaultValue
    }

    // 获取有效的status，如果为null则返回默认值1
    fun getStatusOrDefault(defaultValue: Int = 1): Int {
        // status and online fall back to 1 rather than 0; for example, a null status gives 1,
        // while a stored 0 stays 0.
        return status ?: defaultValue
    }

    // 获取有效的msg，如果为null则返回默认值
    fun getMsgOrDefault(defaultValue: String = ""): String {
        return msg ?: defaultValue
    }

    // 获取有效的number，如果为null则返回默认值
    fun getNumberOrDefault(defaultValue: String = ""): String {
        return number ?: defaultValue
    }

    // 获取有效的online，如果为null则返回默认值1
    fun getOnlineOrDefault(defaultValue: Int = 1): Int {
        return online ?: defaultValue
    }

    // 获取有效的isUse，如果为null则返回默认值0
    fun getIsUseOrDefault(defaultValue: Int = 0): Int {
        return isUse ?: defaultValue
    }

    // 获取有效的useStateStr，如果为null则返回默认值
    fun getUseStateStrOrDefault(defaultValue: String = ""): String {
        // This reads the var at call time, so a later assignment to useStateStr changes the
        // result.
        return useStateStr ?: defaultValue
    }

    // 获取有效的enduranceTime，如果为null则返回默认值
    fun getEnduranceTimeOrDefault(defaultValue: String = ""): String {
        return enduranceTime ?: defaultValue
    }

    companion object {
        /**
         * 创建一个带有默认值的FreeFieldEquipment实例
         */
        fun createWithDefaults(): FreeFieldEquipment {
            // Each accessor returns the same value whether its field is null or set here, because
            // these are the accessors' default fallbacks. The seven fields without accessors, such
            // as vurl and skuId, stay null.
            return FreeFieldEquipment(
                deviceId = 0,
                goodsId = 0,
                showImage = "",
                name = "",
                status = 1,
                msg = "",
                number = "",
                online = 1,
                isUse = 0,
                useStateStr = "",
                enduranceTime = "",
                participationStatus = -1
            )
        }
    }
}
