/*
 * Carries a list of per-type entries, reward and finished counts, two balances and an id; every
 * field is nullable and defaults to zero or empty.
 */
package com.dalvatia.bean

/**
 * Only finishedNum, balance and awardBalance are var; the other fields cannot be reassigned after
 * construction.
 */
data class AdConfigBean(
    val advTypeConfigs: List<AdvTypeConfigBean>? = emptyList(),
    val dailyRewards: Int? = 0,
    var finishedNum: Int? = 0,
    var balance: Double? = 0.0,
    var awardBalance: Double? = 0.0,
    val id: Int? = 0
) {
    data class AdvTypeConfigBean(
        val createBy: String? = "",
        val createTime: String? = "",
        val cssClass: String? = "",
        val default: Boolean? = false,
        val dictCode: Int? = 0,
        val dictLabel: String? = "",
        val dictSort: Int? = 0,
        val dictType: String? = "",
        val dictValue: String? = "",
        val isDefault: String? = "",
        val listClass: String? = "",
        val remark: String? = "",
        val status: Int? = 0,
        val updateBy: String? = "",
        val updateTime: String? = ""
    )
}
