// Stand-in of the operator's API server, not the real one: the in-memory records that
// standin.ApiServer reads and changes. Tests may seed or read them directly (hold the server's
// lock, synchronized(server) { ... }, while the server is running).
package standin

/** One account, found in ApiServer.users by its phone number or e-mail address. */
class UserRec(
    val number: String,
    /** "mobile" or "email": how the account logs in. */
    val type: String,
    val memberId: String,
    var nickname: String,
    var headimg: String,
    var balance: Double,
    /** "zh_CN" for phone accounts, "en_US" for e-mail accounts. */
    val countyCode: String,
    val regCounty: String,
    var isAdmin: Boolean = false,
    var likeGoodsId: String = "",
    var point: Double = 0.0,
    val registeredAt: Long = System.currentTimeMillis(),
    var totalUseSeconds: Long = 0,
    var totalUseBalance: Double = 0.0,
) {
    /** The nickname the account got at creation; check/nickname answers true while unchanged. */
    val defaultNickname: String = "user_$memberId"
}

/** A 6-digit login code issued for one phone number or e-mail address, with its key. */
class LoginCodeRec(val type: String, val code: String, val key: String)

class PlaceRec(
    val id: Int,
    val code: String,
    var placeName: String,
    val categoryCode: String,
    var categoryName: String,
    val goodsId: Int,
    var showImage: String,
    var sketch: String,
    var isRecommend: Boolean,
    var anchorName: String,
    var anchorAccount: String,
    var anchorHead: String,
    var anchorLink: String,
    var liveType: Int = 1,
    var isLive: Boolean = false,
    var wxNumber: String = "",
    var workStartTime: String = "10:00",
    var workEndTime: String = "22:00",
    var clubName: String = "",
)

class DeviceRec(
    val deviceId: Long,
    val placeId: Int,
    val number: String,
    var name: String,
    /** "car" or "tank". */
    val categoryCode: String,
    val goodsId: Int,
    /** Balance units charged per minute of driving. */
    var pricePerMinute: Double,
    var skuId: String,
    var showImage: String,
    var online: Int = 1,
    var maxSpeed: Int = 100,
    var vurl: String = "",
    var enduranceTime: String = "30min",
    var txtBarrage: Boolean = true,
    var audioBarrage: Boolean = true,
    /** The running drive (DriveRec.id) on this device, null when free. */
    var driveId: Int? = null,
)

/** An order made by POST /api/zycd/v2/drive; check/order turns it into a DriveRec. */
class DriveOrderRec(
    val orderNo: String,
    val outTradeNo: String,
    val memberId: String,
    val deviceId: Long,
    val placeCode: String,
    val skuId: String,
    val createdAt: Long,
    var driveId: Int? = null,
)

/** One drive. Before startedAt is set the pre-start buffer runs; endedAt != 0 means finished. */
class DriveRec(
    val id: Int,
    val orderNo: String,
    val memberId: String,
    val deviceId: Long,
    val placeCode: String,
    val checkedAt: Long,
    /** Seconds the balance covers (capped by ApiServer.maxDriveSeconds). */
    val useSecond: Int,
    var startedAt: Long = 0,
    var endedAt: Long = 0,
    var actionStatus: Int = 0,
    var usedSecond: Int = 0,
    var charge: Double = 0.0,
)

/** A recharge order from POST /api/memberrecharge/pay. status 0 = unpaid, 2 = paid. */
class RechargeRec(
    val id: Int,
    val outTradeNo: String,
    val memberId: String,
    val payType: String,
    val rechargeId: String,
    val rechargeName: String,
    /** Price in balance currency (CNY). */
    val buyPrice: Double,
    /** Amount the payer pays, in payCurrency. */
    val payAmount: Double,
    val payCurrency: String,
    /** Balance credited once paid. */
    val giveAmount: Double,
    val point: Int,
    val growth: Int,
    val createdAt: Long,
    var status: Int = 0,
    var paidAt: Long = 0,
)

/** A balance change. kind is "drive", "recharge" or "ad". */
class BalanceRec(
    val id: Int,
    val memberId: String,
    val kind: String,
    val amount: Double,
    val createdAt: Long,
    val orderNo: String = "",
    val useTime: String = "",
    val remark: String = "",
)

/** A recharge package offered by GET /api/memberrecharge/cost (prices in CNY). */
class CostRec(
    val id: Int,
    val rechargeId: String,
    val rechargeName: String,
    val faceValue: Double,
    val buyPrice: Double,
    val point: Int,
    val growth: Int,
    val isDefault: Boolean = false,
    val coverImg: String = "",
)

/** One GET /api/common/dict/data/all entry (AppConfigBean). */
class ConfigRec(val id: String, val parent: String, val name: String, val code: String, val child: String = "")

class ApkUpdateRec(
    var url: String?,
    var content: String,
    var isForceUpdate: Int,
    var versionNumber: String,
    var versionCode: Int,
)

class FileRec(val contentType: String, val bytes: ByteArray)

class AdRewardRec(val transId: String, val memberId: String, val amount: Double, val at: Long)
