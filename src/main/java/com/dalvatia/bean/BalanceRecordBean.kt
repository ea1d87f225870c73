package com.dalvatia.bean

/**
 * 余额明细列表
 */
data class BalanceRecordBean(
    val buyPrice: Double? = 0.0,  // 买入金额
    val coverImg: String? = "",  // 封面图片
    val createTime: String? = "",  // 充值时间/订单创建时间
    val faceValue: Int? = 0,  // 面值
    val growth: Int? = 0,  // 成长值
    val orderNo: String? = "",  // 订单编号
    val payTime: String? = "",  // 发码时间/支付审核时间
    val payType: String? = "",  // 支付类型
    val payTypeName: String? = "",  // 支付方式/任务说明
    val point: Int? = 0,  // 积分
    val price: Int? = 0,  // 售价
    val rechargeName: String? = "",  // 充值名称
    val status: String? = "",  // 订单状态
    val statusStr: String? = "",  // 状态描述
    val accountData: Double? = 0.0,  // 交易金额
    val typeTag: String? = "",  // 标签,0余额,1积分,2代币
    val remark: String? = "",
    val useTime: String? = "",
    val id: Int? = 0,
)
