// Stand-in of the operator's API server, not the real one: a plain HTTP server on 127.0.0.1 that
// answers the app's endpoints (net/ApiService.kt) from in-memory state (State.kt), so each call
// changes what the next call returns. No real cars, payments, SMS or ads are involved: login codes
// are printed to stdout and kept in issuedCodes, recharges stay unpaid until markPaid is called.
package standin

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.MqttMessage
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.UUID
import kotlin.math.floor
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Binds 127.0.0.1 on a free port when constructed (so [baseUrl] is known for the seed data);
 * [start] begins serving and returns the base URL. Every request is handled while holding this
 * object's lock. Barrages are relayed over MQTT to [brokerUrl] when it is not null.
 */
class ApiServer(val brokerUrl: String? = null) {
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
    val port: Int get() = http.address.port
    val baseUrl: String = "http://127.0.0.1:${http.address.port}"

    // ---- public in-memory state ----
    val users = LinkedHashMap<String, UserRec>()            // by phone number or e-mail address
    val tokens = LinkedHashMap<String, UserRec>()           // issued login tokens
    val issuedCodes = LinkedHashMap<String, LoginCodeRec>() // by phone number or e-mail address
    val goods = LinkedHashMap<Int, String>()                // live-room goods id -> name
    val places = ArrayList<PlaceRec>()
    val devices = ArrayList<DeviceRec>()
    val driveOrders = LinkedHashMap<String, DriveOrderRec>() // by orderNo
    val drives = ArrayList<DriveRec>()
    val recharges = LinkedHashMap<String, RechargeRec>()    // by outTradeNo
    val balanceRecords = ArrayList<BalanceRec>()
    val costs = ArrayList<CostRec>()
    val exchangeRates = LinkedHashMap<String, Pair<String, Double>>() // payType -> (currency, CNY per unit)
    val appConfig = ArrayList<ConfigRec>()
    var apkUpdate = ApkUpdateRec(null, "", 0, "", 27)
    val files = LinkedHashMap<String, FileRec>()             // served at GET /files/<name>
    val adTypes = ArrayList<Pair<String, String>>()          // (dictLabel, dictValue)
    val adRewards = LinkedHashMap<String, AdRewardRec>()     // by transId
    val barrages = ArrayList<Pair<String, String>>()         // (topic, payload) relayed
    var adDailyRewards = 3
    var adAward = 0.5
    var bufferSeconds = 60
    var maxDriveSeconds = 600
    var audioSecond = 15
    /** Apps older than this (header "app-version", e.g. "2.3.0") get code 5001 except on the version endpoint; "" = none. */
    var minAppVersion = ""

    private var nextMemberId = 100003
    private var nextDriveId = 1
    private var nextRecordId = 1
    private var nextNo = 1
    private var mqtt: MqttClient? = null
    private val random = SecureRandom()
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

    init {
        Seed.fill(this)
        http.createContext("/") { ex -> handle(ex) }
    }

    fun start(): String {
        http.start()
        println("[standin] API server on $baseUrl")
        return baseUrl
    }

    fun stop() {
        http.stop(0)
        synchronized(this) {
            mqtt?.let { runCatching { if (it.isConnected) it.disconnect(); it.close() } }
            mqtt = null
        }
    }

    /** Marks a recharge as paid: credits its amount and points and adds a balance record. */
    @Synchronized
    fun markPaid(outTradeNo: String): Boolean {
        val r = recharges[outTradeNo] ?: return false
        if (r.status == 2) return false
        val u = users.values.find { it.memberId == r.memberId } ?: return false
        r.status = 2
        r.paidAt = System.currentTimeMillis()
        u.balance = round2(u.balance + r.giveAmount)
        u.point += r.point
        balanceRecords += BalanceRec(nextRecordId++, u.memberId, "recharge", r.giveAmount, r.paidAt, r.outTradeNo, "", r.rechargeName)
        return true
    }

    /** Issues a token for an existing account, as a successful login would. */
    @Synchronized
    fun issueToken(user: UserRec): String {
        val t = UUID.randomUUID().toString().replace("-", "")
        tokens[t] = user
        return t
    }

    // ---- HTTP plumbing ----

    private class Reply(val code: Int, val message: String, val data: Any?)

    private class Req(val ex: HttpExchange, val method: String, val path: String, val query: Map<String, String>, val body: ByteArray) {
        val token: String = ex.requestHeaders.getFirst("token") ?: ""
        val zh: Boolean = (ex.requestHeaders.getFirst("language") ?: "zh_CN").startsWith("zh")
        fun t(zhText: String, enText: String) = if (zh) zhText else enText
        val json: JsonObject by lazy {
            val s = String(body, Charsets.UTF_8).trim()
            if (s.startsWith("{")) JsonParser.parseString(s).asJsonObject else JsonObject()
        }
        fun s(k: String): String? = query[k] ?: json.get(k)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
        fun num(k: String): Double? = s(k)?.toDoubleOrNull()
    }

    private fun ok(data: Any?) = Reply(200, "ok", data)
    private fun err(code: Int, message: String) = Reply(code, message, null)

    private fun handle(ex: HttpExchange) {
        try {
            val path = URLDecoder.decode(ex.requestURI.rawPath, "UTF-8")
            if (ex.requestMethod == "GET" && path.startsWith("/files/")) {
                val f = synchronized(this) { files[path.removePrefix("/files/")] }
                if (f == null) {
                    ex.sendResponseHeaders(404, -1)
                } else {
                    ex.responseHeaders.set("Content-Type", f.contentType)
                    ex.sendResponseHeaders(200, f.bytes.size.toLong())
                    ex.responseBody.write(f.bytes)
                }
                return
            }
            val query = LinkedHashMap<String, String>()
            ex.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach {
                val k = URLDecoder.decode(it.substringBefore('='), "UTF-8")
                query[k] = URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
            val req = Req(ex, ex.requestMethod, path, query, ex.requestBody.readBytes())
            val reply = try {
                synchronized(this) { route(req) }
            } catch (e: Exception) {
                e.printStackTrace()
                err(500, "server error: $e")
            }
            val bytes = gson.toJson(linkedMapOf("code" to reply.code, "message" to reply.message, "data" to reply.data)).toByteArray()
            ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.write(bytes)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            ex.close()
        }
    }

    private fun route(r: Req): Reply {
        val p = r.path
        val get = r.method == "GET"
        val post = r.method == "POST"
        if (p != "/api/app/version/type/android" && older(r.ex.requestHeaders.getFirst("app-version").orEmpty(), minAppVersion))
            return err(5001, r.t("请更新到最新版本", "Please update to the latest version"))
        when {
            get && p == "/api/login/v2/code" -> return loginCode(r)
            get && p == "/api/login/v2/login" -> return login(r)
            get && p == "/api/app/version/type/android" -> return ok(apkUpdate.let {
                linkedMapOf("url" to it.url, "content" to it.content, "isForceUpdate" to it.isForceUpdate,
                    "versionNumber" to it.versionNumber, "versionCode" to it.versionCode)
            })
            get && p == "/api/common/dict/data/all" -> return ok(appConfig.map {
                linkedMapOf("child" to it.child, "code" to it.code, "id" to it.id, "name" to it.name, "parent" to it.parent)
            })
        }
        val u = tokens[r.token] ?: return err(401, r.t("请先登录", "Please log in first"))
        return when {
            get && p == "/api/login/logout" -> { tokens.remove(r.token); ok(null) }
            get && p == "/api/my/info" -> ok(userJson(u))
            post && p == "/api/my/modifynickname" -> {
                val n = r.s("nickname")?.trim().orEmpty()
                if (n.isEmpty() || n.length > 20) err(400, r.t("昵称需为1-20个字符", "Nickname must be 1-20 characters"))
                else { u.nickname = n; ok(null) }
            }
            post && p == "/api/my/modifyheadimg" -> {
                val h = r.s("headimg")?.trim().orEmpty()
                if (h.isEmpty()) err(400, r.t("头像地址为空", "Avatar URL is empty")) else { u.headimg = h; ok(null) }
            }
            post && p == "/api/common/uploadAliyuOSS" -> upload(r)
            get && p == "/api/common/check/nickname/false" -> ok(u.nickname == u.defaultNickname)
            get && p == "/api/home/v2/place" -> homePlaces(r, u)
            get && p == "/api/common/shop/goods/1" -> ok(goods.map { (id, name) -> linkedMapOf("id" to id, "name" to name) })
            get && p.startsWith("/api/common/live/link/") -> {
                val id = p.removePrefix("/api/common/live/link/")
                val place = places.find { it.id.toString() == id } ?: places.find { it.goodsId.toString() == id }
                if (place == null) err(404, r.t("直播间不存在", "No such live room")) else ok(place.anchorLink)
            }
            get && p == "/api/common/underway/competition" -> ok(drives.find { it.memberId == u.memberId && it.endedAt == 0L }?.let { gameInfo(it) })
            get && p == "/api/zycd/info" -> zycdInfo(r)
            get && p == "/api/zycd/zy/page" -> zycdPage(r, u)
            post && p == "/api/zycd/v2/drive" -> drive(r, u)
            post && p == "/api/zycd/check/order" -> checkOrder(r, u)
            get && p.startsWith("/api/zycd/keep/driving/") -> {
                val id = p.removePrefix("/api/zycd/keep/driving/").toLongOrNull()
                val d = drives.find { it.memberId == u.memberId && it.endedAt == 0L && it.deviceId == id }
                if (d == null) err(404, r.t("没有进行中的驾驶", "No running drive on this device")) else ok(gameInfo(d))
            }
            post && p == "/api/zycd/v2/start/driving" -> {
                val id = r.num("id")?.toInt()
                val d = drives.find { it.memberId == u.memberId && it.endedAt == 0L && it.id == id }
                if (d == null) err(404, r.t("没有进行中的驾驶", "No running drive"))
                else { autoStart(d, System.currentTimeMillis()); if (d.startedAt == 0L) d.startedAt = System.currentTimeMillis(); ok(gameInfo(d)) }
            }
            post && p == "/api/zycd/v2/status/final" -> endDrive(r, u, r.num("actionStatus")?.toInt() ?: 2)
            post && p == "/barrage/send" -> barrage(r)
            get && p == "/file/getCredential" -> ok(linkedMapOf(
                "sessionToken" to "standin-session-" + UUID.randomUUID(), "tmpSecretId" to "STANDINSECRETID",
                "tmpSecretKey" to "standin-secret-key", "region" to "ap-standin", "bucket" to "standin-bucket"))
            get && p == "/api/memberrecharge/cost" -> ok(costs.map { costJson(it.id, it.rechargeId, it.rechargeName, it.faceValue, it.buyPrice, it.isDefault, it.coverImg, it.point, it.growth) })
            get && p == "/api/memberrecharge/currency/exchange" -> {
                val a = amounts(r)
                if (a.error != null) err(400, a.error)
                else ok(linkedMapOf("buyAmount" to a.payAmount, "buyCurrency" to a.currency, "exchangeRate" to a.rate,
                    "giveAmount" to a.give, "orderAmount" to a.orderAmount, "orderAmountCurrency" to "CNY"))
            }
            post && p == "/api/memberrecharge/pay" -> pay(r, u)
            get && p.startsWith("/api/memberrecharge/checkPayStatus/") -> {
                val rc = recharges[p.removePrefix("/api/memberrecharge/checkPayStatus/")]
                if (rc == null || rc.memberId != u.memberId) err(404, r.t("订单不存在", "No such order")) else ok(rc.status)
            }
            get && p == "/api/my/page/account/detail" -> balanceDetail(r, u)
            get && p == "/api/memberrecharge/page" -> page(r, recharges.values.filter { it.memberId == u.memberId }.sortedByDescending { it.createdAt }).let { list ->
                ok(list.map { rc ->
                    linkedMapOf("id" to rc.id, "buyPrice" to rc.buyPrice, "coverImg" to "", "createTime" to fmt(rc.createdAt),
                        "faceValue" to rc.giveAmount.roundToInt(), "growth" to rc.growth, "orderNo" to rc.outTradeNo,
                        "payTime" to (if (rc.paidAt > 0) fmt(rc.paidAt) else ""), "payType" to rc.payType, "payTypeName" to rc.payType,
                        "point" to rc.point, "price" to rc.buyPrice.roundToInt(), "rechargeName" to rc.rechargeName,
                        "status" to rc.status.toString(), "statusStr" to (if (rc.status == 2) r.t("已支付", "Paid") else r.t("未支付", "Unpaid")),
                        "accountData" to rc.giveAmount, "typeTag" to r.t("余额充值", "Recharge"), "remark" to "", "useTime" to "")
                })
            }
            get && p == "/api/adv/config/android" -> ok(adConfig(u, 0.0))
            get && p.startsWith("/api/adv/check/award/") -> adAward(r, u, p.removePrefix("/api/adv/check/award/"))
            else -> err(404, "No such endpoint: ${r.method} $p")
        }
    }

    // ---- login and account ----

    private fun loginCode(r: Req): Reply {
        val type = r.s("type").orEmpty()
        val number = r.s("number")?.trim().orEmpty()
        when (type) {
            "mobile" -> if (!number.matches(Regex("\\+?\\d{6,15}"))) return err(400, r.t("手机号格式错误", "Invalid phone number"))
            "email" -> if (!number.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) return err(400, r.t("邮箱格式错误", "Invalid e-mail address"))
            else -> return err(400, r.t("不支持的登录方式", "Unsupported login type: $type"))
        }
        val code = String.format("%06d", random.nextInt(1_000_000))
        val key = UUID.randomUUID().toString()
        issuedCodes[number] = LoginCodeRec(type, code, key)
        println("[standin] login code for $number: $code")
        return ok(linkedMapOf("key" to key))
    }

    private fun login(r: Req): Reply {
        val type = r.s("type").orEmpty()
        if (type == "mobileAuth") return err(500, r.t("本机号码一键登录不可用", "One-key login is not available"))
        val number = r.s("number")?.trim().orEmpty()
        val issued = issuedCodes[number]
        if (issued == null || issued.type != type || issued.key != r.s("key") || issued.code != r.s("code"))
            return err(400, r.t("验证码错误", "Wrong verification code"))
        issuedCodes.remove(number)
        val user = users.getOrPut(number) {
            val id = (nextMemberId++).toString()
            val phone = type == "mobile"
            UserRec(number, type, id, "user_$id", "$baseUrl/files/avatar.png", 0.0,
                if (phone) "zh_CN" else "en_US", if (phone) "CN" else "US")
        }
        return ok(linkedMapOf("token" to issueToken(user)))
    }

    private fun userJson(u: UserRec): Map<String, Any?> {
        val level = when { u.totalUseBalance < 100 -> 1; u.totalUseBalance < 500 -> 2; else -> 3 }
        val s = u.totalUseSeconds
        return linkedMapOf(
            "memberId" to u.memberId,
            "drAge" to ((System.currentTimeMillis() - u.registeredAt) / 86_400_000L).toInt(),
            "point" to u.point, "balance" to round2(u.balance), "isAdmin" to u.isAdmin, "headimg" to u.headimg,
            "nickname" to u.nickname, "memberLevel" to level, "likeGoodsId" to u.likeGoodsId,
            "memberLevelName" to "Lv$level",
            "totalUseTime" to String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60),
            "totalUseBalance" to String.format("%.2f", u.totalUseBalance),
            "regCounty" to u.regCounty, "countyCode" to u.countyCode,
        )
    }

    private fun upload(r: Req): Reply {
        val ct = r.ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val boundary = ct.substringAfter("boundary=", "").trim('"')
        if (boundary.isEmpty()) return err(400, "multipart body expected")
        val body = r.body
        // Parts are separated by CRLF + "--boundary"; the first one has no leading CRLF.
        val delim = "\r\n--$boundary".toByteArray(Charsets.ISO_8859_1)
        var pos = indexOf(body, "--$boundary".toByteArray(Charsets.ISO_8859_1), 0)
        while (pos >= 0) {
            val headStart = pos + delim.size
            val headEnd = indexOf(body, "\r\n\r\n".toByteArray(), headStart)
            if (headEnd < 0) break
            val next = indexOf(body, delim, headEnd + 4)
            if (next < 0) break
            val headers = String(body, headStart, headEnd - headStart, Charsets.UTF_8)
            val filename = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
            if (filename != null) {
                val safe = filename.substringAfterLast('/').replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "file" }
                // The app sends every part as multipart/form-data, so the name's extension decides.
                val type = URLConnection.guessContentTypeFromName(safe)
                    ?: Regex("(?i)content-type:\\s*([^\\r\\n;]+)").find(headers)?.groupValues?.get(1)?.trim()
                    ?: "application/octet-stream"
                val name = "u${nextNo++}-$safe"
                files[name] = FileRec(type, body.copyOfRange(headEnd + 4, next))
                return ok(linkedMapOf("url" to "$baseUrl/files/$name"))
            }
            pos = next + 2
        }
        return err(400, "no file part in the upload")
    }

    // ---- home and free field ----

    private class Counts(val num: Int, val idle: Int, val busy: Int, val notStarted: Int, val applied: Int)

    private fun counts(place: PlaceRec): Counts {
        val now = System.currentTimeMillis()
        val devs = devices.filter { it.placeId == place.id }
        val running = devs.mapNotNull { d -> d.driveId?.let { id -> drives.find { it.id == id } } }
        running.forEach { autoStart(it, now) }
        val today = startOfDay(now)
        return Counts(
            num = devs.size,
            idle = devs.count { it.online == 1 && it.driveId == null },
            busy = running.count { it.startedAt != 0L },
            notStarted = running.count { it.startedAt == 0L },
            applied = drives.count { it.placeCode == place.code && it.checkedAt >= today },
        )
    }

    private fun homePlaces(r: Req, u: UserRec): Reply {
        val goodsId = r.s("goodsId")?.substringBefore('.')?.takeIf { it.isNotEmpty() }
        if (goodsId != null) u.likeGoodsId = goodsId
        return ok(places.filter { goodsId == null || it.goodsId.toString() == goodsId }.map { p ->
            val c = counts(p)
            linkedMapOf(
                "code" to p.code, "deviceCategoryCode" to p.categoryCode, "id" to p.id, "isRecommend" to p.isRecommend,
                "placeName" to p.placeName, "showImage" to p.showImage, "sketch" to p.sketch,
                "info" to linkedMapOf(
                    "anchorAccount" to p.anchorAccount, "anchorHead" to p.anchorHead, "anchorName" to p.anchorName,
                    "anchorLink" to p.anchorLink, "applyNum" to c.applied.toString(), "businessTime" to "${p.workStartTime}-${p.workEndTime}",
                    "categoryCode" to p.categoryCode, "categoryName" to p.categoryName, "anchorPortrait" to p.anchorHead,
                    "gameNum" to c.busy.toString(), "goodsId" to p.goodsId.toString(), "idleNum" to c.idle,
                    "isRecommend" to (if (p.isRecommend) "1" else "0"), "linePersonNum" to 0, "isLive" to p.isLive,
                    "liveType" to p.liveType, "notStart" to c.notStarted.toString(), "num" to c.num, "wxNumber" to p.wxNumber,
                    "placeName" to p.placeName, "showImage" to p.showImage, "workEndTime" to p.workEndTime, "workStartTime" to p.workStartTime,
                ),
            )
        })
    }

    private fun findPlace(r: Req): PlaceRec? =
        r.s("id")?.toIntOrNull()?.let { id -> places.find { it.id == id } } ?: places.find { it.code == r.s("placeCode") }

    private fun zycdInfo(r: Req): Reply {
        val p = findPlace(r) ?: return err(404, r.t("场地不存在", "No such place"))
        val c = counts(p)
        return ok(linkedMapOf(
            "showImage" to p.showImage, "placeName" to p.placeName, "businessTime" to "${p.workStartTime}-${p.workEndTime}",
            "status" to 1, "isRecommend" to p.isRecommend, "categoryCode" to p.categoryCode, "categoryName" to p.categoryName,
            "num" to c.num, "idleNum" to c.idle, "linePersonNum" to 0, "gameNum" to c.busy, "notStart" to c.notStarted, "applyNum" to c.applied,
        ))
    }

    private fun zycdPage(r: Req, u: UserRec): Reply {
        val p = findPlace(r) ?: return err(404, r.t("场地不存在", "No such place"))
        return ok(page(r, devices.filter { it.placeId == p.id }).map { d ->
            val drive = d.driveId?.let { id -> drives.find { it.id == id } }
            val driver = drive?.let { dr -> users.values.find { it.memberId == dr.memberId } }
            val ps = when {
                drive != null && drive.memberId == u.memberId -> 1
                drive != null || d.online != 1 -> -1
                else -> 0
            }
            val state = when {
                d.online != 1 -> r.t("离线", "Offline")
                ps == 1 -> r.t("驾驶中", "Driving")
                ps == -1 -> r.t("使用中", "In use")
                else -> r.t("空闲", "Idle")
            }
            linkedMapOf(
                "deviceId" to d.deviceId, "goodsId" to d.goodsId, "showImage" to d.showImage, "name" to d.name,
                "status" to (if (d.online != 1) 2 else if (drive != null) 1 else 0), "msg" to r.t("自由驾驶", "Free drive"),
                "number" to d.number, "online" to d.online, "isUse" to (if (drive != null) 1 else 0), "useStateStr" to state,
                "enduranceTime" to d.enduranceTime, "participationStatus" to ps, "vurl" to d.vurl, "skuId" to d.skuId,
                "buyNotice" to r.t("按分钟计费，结束后从余额扣除", "Charged per minute from your balance when the drive ends"),
                "priceDescribe" to r.t("每分钟 %.2f".format(d.pricePerMinute), "%.2f per minute".format(d.pricePerMinute)),
                "userNickname" to driver?.nickname, "userHeadimg" to driver?.headimg,
                "skuPriceStr" to "%.2f/min".format(d.pricePerMinute),
            )
        })
    }

    // ---- drive ----

    private fun drive(r: Req, u: UserRec): Reply {
        val id = r.num("deviceId")?.toLong() ?: return err(400, "deviceId missing")
        val d = devices.find { it.deviceId == id } ?: return err(404, r.t("设备不存在", "No such device"))
        if (u.balance <= 0) return err(-10086, r.t("余额不足，请先充值", "Your balance is empty, please recharge first"))
        if (d.online != 1) return err(500, r.t("设备离线", "The device is offline"))
        if (d.driveId != null) return err(500, r.t("设备使用中", "The device is in use"))
        drives.find { it.memberId == u.memberId && it.endedAt == 0L }?.let { dr ->
            val other = devices.find { it.deviceId == dr.deviceId }?.name.orEmpty()
            return err(500, r.t("你正在驾驶$other", "You are already driving $other"))
        }
        val place = places.find { it.id == d.placeId }
        val orderNo = newNo("ZY")
        val outTradeNo = r.s("rechargeOutTradeNo")?.takeIf { it.isNotEmpty() } ?: newNo("BT")
        driveOrders[orderNo] = DriveOrderRec(orderNo, outTradeNo, u.memberId, d.deviceId, place?.code.orEmpty(),
            r.s("skuId") ?: d.skuId, System.currentTimeMillis())
        return ok(zyDrive(orderNo, place?.code.orEmpty(), outTradeNo))
    }

    private fun checkOrder(r: Req, u: UserRec): Reply {
        val o = driveOrders[r.s("orderNo")] ?: return err(404, r.t("订单不存在", "No such order"))
        if (o.memberId != u.memberId) return err(404, r.t("订单不存在", "No such order"))
        o.driveId?.let { did ->
            val dr = drives.first { it.id == did }
            return if (dr.endedAt == 0L) ok(gameInfo(dr)) else err(500, r.t("订单已结束", "This order has ended"))
        }
        val d = devices.find { it.deviceId == o.deviceId } ?: return err(404, r.t("设备不存在", "No such device"))
        if (d.driveId != null) return err(500, r.t("设备使用中", "The device is in use"))
        if (u.balance <= 0) return err(-10086, r.t("余额不足，请先充值", "Your balance is empty, please recharge first"))
        val useSecond = min(maxDriveSeconds.toDouble(), floor(u.balance / d.pricePerMinute * 60)).toInt()
        val dr = DriveRec(nextDriveId++, o.orderNo, u.memberId, d.deviceId, o.placeCode, System.currentTimeMillis(), useSecond)
        drives += dr
        d.driveId = dr.id
        o.driveId = dr.id
        return ok(gameInfo(dr))
    }

    /** Seconds a running drive has been driven by [now], at most what the balance covers. */
    private fun drivenSeconds(dr: DriveRec, now: Long) =
        if (dr.startedAt != 0L) min(((now - dr.startedAt) / 1000).toInt(), dr.useSecond) else 0

    private fun minSec(secs: Int) = String.format("%02d:%02d", secs / 60, secs % 60)

    /** A drive whose pre-start buffer ran out counts as started when the buffer ended. */
    private fun autoStart(d: DriveRec, now: Long) {
        val bufferEnd = d.checkedAt + bufferSeconds * 1000L
        if (d.startedAt == 0L && d.endedAt == 0L && now >= bufferEnd) d.startedAt = bufferEnd
    }

    /**
     * GameInfo. startTimestamp/endTimestamp are epoch milliseconds (the app adds elapsed ms to
     * startTimestamp); currentTimestamp and the two buffer stamps are epoch seconds, because
     * GameScreen counts bufferUsableEndTimestamp - currentTimestamp down by one per second.
     * bufferEndTimestamp stays 0 until the drive starts, so the countdown shows before that.
     */
    private fun gameInfo(dr: DriveRec): Map<String, Any?> {
        val now = System.currentTimeMillis()
        autoStart(dr, now)
        val d = devices.first { it.deviceId == dr.deviceId }
        val started = dr.startedAt != 0L
        val startMs = if (started) dr.startedAt else dr.checkedAt
        val used = drivenSeconds(dr, now)
        return linkedMapOf(
            "code" to dr.placeCode, "businessId" to "1", "placeCode" to dr.placeCode,
            "startTime" to fmt(startMs), "endTime" to fmt(startMs + dr.useSecond * 1000L),
            "useSecond" to dr.useSecond, "consumeSecond" to used,
            "startTimestamp" to startMs, "endTimestamp" to startMs + dr.useSecond * 1000L,
            "orderNo" to dr.orderNo, "number" to d.number, "usedUpSecond" to used, "deviceName" to d.name,
            "deviceId" to d.deviceId, "id" to dr.id, "maxSpeed" to d.maxSpeed,
            "currentTimestamp" to now / 1000,
            "bufferEndTimestamp" to (if (started) dr.startedAt / 1000 else 0L),
            "bufferUsableEndTimestamp" to dr.checkedAt / 1000 + bufferSeconds,
            "categoryCode" to d.categoryCode, "isLive" to false, "txtBarrage" to d.txtBarrage,
            "audioBarrage" to d.audioBarrage, "goodsId" to d.goodsId.toString(), "audioSecond" to audioSecond,
        )
    }

    private fun endDrive(r: Req, u: UserRec, actionStatus: Int): Reply {
        val id = r.num("id")?.toInt()?.takeIf { it != 0 }
        val number = r.s("number").orEmpty()
        val dr = drives.find { dr ->
            dr.memberId == u.memberId && dr.endedAt == 0L &&
                (dr.id == id || (id == null && devices.find { it.deviceId == dr.deviceId }?.number == number))
        } ?: return err(404, r.t("没有进行中的驾驶", "No running drive on this device"))
        val now = System.currentTimeMillis()
        autoStart(dr, now)
        val d = devices.first { it.deviceId == dr.deviceId }
        val used = drivenSeconds(dr, now)
        val charge = min(round2(used * d.pricePerMinute / 60), maxOf(u.balance, 0.0))
        u.balance = round2(u.balance - charge)
        u.totalUseSeconds += used
        u.totalUseBalance = round2(u.totalUseBalance + charge)
        dr.endedAt = now
        dr.actionStatus = actionStatus
        dr.usedSecond = used
        dr.charge = charge
        d.driveId = null
        balanceRecords += BalanceRec(nextRecordId++, u.memberId, "drive", -charge, now, dr.orderNo, minSec(used), d.name)
        val place = places.find { it.id == d.placeId }
        // The drives at this place that overlapped the ended one (at least that one), longest drive first.
        val start = if (dr.startedAt != 0L) dr.startedAt else now
        val rows = drives.filter { o -> devices.first { it.deviceId == o.deviceId }.placeId == d.placeId }
            .onEach { autoStart(it, now) }
            .filter { o -> o === dr || o.startedAt != 0L && (o.endedAt == 0L || o.endedAt > start) }
            .map { o -> o to if (o.endedAt != 0L) o.usedSecond else drivenSeconds(o, now) }
            .sortedByDescending { it.second }
        return ok(linkedMapOf(
            "clubName" to place?.clubName.orEmpty(), "placeName" to place?.placeName.orEmpty(),
            "settlementInfos" to rows.mapIndexed { i, (o, secs) ->
                val driver = users.values.first { it.memberId == o.memberId }
                linkedMapOf(
                    "deviceName" to devices.first { it.deviceId == o.deviceId }.name, "image" to driver.headimg,
                    "name" to driver.nickname, "ranking" to i + 1, "useBattery" to "${min(100, secs / 36)}%",
                    "useTime" to minSec(secs),
                )
            },
        ))
    }

    private fun barrage(r: Req): Reply {
        val content = r.s("content").orEmpty()
        if (content.isEmpty()) return err(400, r.t("弹幕内容为空", "Barrage is empty"))
        val id = r.num("deviceId")?.toLong()
        val d = devices.find { it.deviceId == id } ?: return err(404, r.t("设备不存在", "No such device"))
        val topic = "goods/barrage/${d.goodsId}"
        val payload = gson.toJson(linkedMapOf("type" to "barrage", "content" to content))
        barrages += topic to payload
        if (brokerUrl != null) {
            try {
                val c = mqtt ?: MqttClient(brokerUrl, "standin-api-" + UUID.randomUUID(), MemoryPersistence()).also { mqtt = it }
                if (!c.isConnected) c.connect(MqttConnectOptions().apply { isCleanSession = true; connectionTimeout = 5 })
                c.publish(topic, MqttMessage(payload.toByteArray()).apply { qos = 1 })
            } catch (e: Exception) {
                return err(500, "barrage relay failed: ${e.message}")
            }
        }
        return ok(null)
    }

    // ---- balance and pay ----

    private class Amounts(val currency: String, val rate: Double, val payAmount: Double, val orderAmount: Double,
                          val give: Double, val cost: CostRec?, val error: String?)

    /** Converts a package (rechargeId) or a custom amount (faceValue, in the pay currency) to CNY balance. */
    private fun amounts(r: Req): Amounts {
        val (cur, rate) = exchangeRates[r.s("payType")] ?: ("CNY" to 1.0)
        val rid = r.s("rechargeId").orEmpty()
        if (rid.isNotEmpty()) {
            val c = costs.find { it.rechargeId == rid } ?: return Amounts(cur, rate, 0.0, 0.0, 0.0, null, r.t("充值套餐不存在", "No such package"))
            return Amounts(cur, rate, round2(c.buyPrice / rate), c.buyPrice, c.faceValue, c, null)
        }
        val fv = r.num("faceValue") ?: 0.0
        if (fv <= 0) return Amounts(cur, rate, 0.0, 0.0, 0.0, null, r.t("请输入充值金额", "Enter an amount"))
        val order = round2(fv * rate)
        return Amounts(cur, rate, fv, order, order, null, null)
    }

    private fun pay(r: Req, u: UserRec): Reply {
        val payType = r.s("payType").orEmpty()
        if (payType !in listOf("wechatpay", "alipay", "paypal", "payUni", "stripe")) return err(400, r.t("不支持的支付方式", "Unsupported pay type"))
        val a = amounts(r)
        if (a.error != null) return err(400, a.error)
        val no = newNo("PAY")
        val name = a.cost?.rechargeName ?: r.t("自定义充值", "Custom recharge")
        recharges[no] = RechargeRec(nextRecordId++, no, u.memberId, payType, a.cost?.rechargeId.orEmpty(), name, a.orderAmount,
            a.payAmount, a.currency, a.give, a.cost?.point ?: a.orderAmount.toInt(), a.cost?.growth ?: a.orderAmount.toInt(),
            System.currentTimeMillis())
        val amount = String.format("%.2f", a.payAmount)
        // The alipay branch's orderStr differs from a real Alipay app-pay order string. A real one
        // carries sign, sign_type, timestamp and version. It also puts out_trade_no, total_amount
        // and subject inside a biz_content JSON value. This one has no signature fields and puts
        // those three fields at the top level, so only code that reads the string itself can use
        // it.
        return ok(when (payType) {
            "alipay" -> zyDrive(no, "", no, orderStr = "app_id=standin&method=alipay.trade.app.pay&charset=utf-8" +
                "&out_trade_no=$no&total_amount=$amount&subject=" + java.net.URLEncoder.encode(name, "UTF-8"))
            "paypal" -> zyDrive(no, "", no, payPalId = "PAYID-" + UUID.randomUUID().toString().replace("-", "").take(20).uppercase())
            "payUni" -> zyDrive(no, "", no, html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width\"></head><body>" +
                "<h3>PayUni (stand-in)</h3><p>Order $no: ${a.currency} $amount</p>" +
                "<p>No payment is made here.</p></body></html>")
            "wechatpay" -> {
                val nonce = UUID.randomUUID().toString().replace("-", "")
                val ts = (System.currentTimeMillis() / 1000).toString()
                val prepay = "wx" + UUID.randomUUID().toString().replace("-", "").take(28)
                val signed = "noncestr=$nonce&package=Sign=WXPay&partnerid=standin-mch&prepayid=$prepay&timestamp=$ts"
                // Real WeChat Pay signs app-pay parameters with a merchant secret (a keyed hash)
                // or a private key, and the signed fields include the appid. This paySign is a
                // plain SHA-256 over noncestr, package, partnerid, prepayid and timestamp, with no
                // key and no appid. Anyone can recompute it, so it only has the shape of a WeChat
                // Pay signature.
                val sign = MessageDigest.getInstance("SHA-256").digest(signed.toByteArray()).joinToString("") { "%02X".format(it) }
                zyDrive(no, "", no, partnerid = "standin-mch", prepayid = prepay, packageStr = "Sign=WXPay",
                    nonceStr = nonce, timeStamp = ts, paySign = sign)
            }
            else -> zyDrive(no, "", no)
        })
    }

    private fun zyDrive(
        orderNo: String, placeCode: String, outTradeNo: String, payPalId: String = "", orderStr: String = "",
        paySign: String = "", nonceStr: String = "", packageStr: String = "", prepayid: String = "",
        timeStamp: String = "", partnerid: String = "", html: String = "",
    ) = linkedMapOf(
        "orderNo" to orderNo, "placeCode" to placeCode, "outTradeNo" to outTradeNo, "payPalId" to payPalId,
        "orderStr" to orderStr, "paySign" to paySign, "nonceStr" to nonceStr, "packageStr" to packageStr,
        "prepayid" to prepayid, "timeStamp" to timeStamp, "partnerid" to partnerid, "html" to html,
    )

    private fun costJson(id: Int, rechargeId: String, name: String, faceValue: Double, buyPrice: Double, isDefault: Boolean,
                         coverImg: String, point: Int, growth: Int) = linkedMapOf(
        "id" to id, "name" to name, "price" to buyPrice, "isDefault" to isDefault, "rechargeId" to rechargeId,
        "rechargeName" to name, "faceValue" to faceValue, "buyPrice" to buyPrice, "coverImg" to coverImg,
        "point" to point, "growth" to growth,
    )

    private fun balanceDetail(r: Req, u: UserRec): Reply {
        val cal = Calendar.getInstance()
        val year = r.num("year")?.toInt() ?: cal.get(Calendar.YEAR)
        val month = r.num("month")?.toInt() ?: (cal.get(Calendar.MONTH) + 1)
        val list = balanceRecords.filter { b ->
            cal.timeInMillis = b.createdAt
            b.memberId == u.memberId && cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) + 1 == month
        }.sortedByDescending { it.createdAt }
        return ok(page(r, list).map { b ->
            val label = when (b.kind) {
                "drive" -> r.t("驾驶消费", "Drive")
                "recharge" -> r.t("余额充值", "Recharge")
                else -> r.t("广告奖励", "Ad reward")
            }
            linkedMapOf("id" to b.id, "accountData" to b.amount, "typeTag" to label, "createTime" to fmt(b.createdAt),
                "useTime" to b.useTime, "remark" to b.remark, "orderNo" to b.orderNo, "payTypeName" to label,
                "buyPrice" to 0.0, "coverImg" to "", "faceValue" to 0, "growth" to 0, "payTime" to "", "payType" to "",
                "point" to 0, "price" to 0, "rechargeName" to "", "status" to "", "statusStr" to "")
        })
    }

    // ---- ads ----

    private fun adConfig(u: UserRec, award: Double): Map<String, Any?> {
        val today = startOfDay(System.currentTimeMillis())
        return linkedMapOf(
            "advTypeConfigs" to adTypes.mapIndexed { i, (label, value) ->
                linkedMapOf("createBy" to "admin", "createTime" to "", "cssClass" to "", "default" to false,
                    "dictCode" to i + 1, "dictLabel" to label, "dictSort" to i, "dictType" to "adv_type",
                    "dictValue" to value, "isDefault" to "N", "listClass" to "", "remark" to "", "status" to 0,
                    "updateBy" to "", "updateTime" to "")
            },
            "dailyRewards" to adDailyRewards,
            "finishedNum" to adRewards.values.count { it.memberId == u.memberId && it.at >= today },
            "balance" to round2(u.balance), "awardBalance" to award, "id" to 1,
        )
    }

    private fun adAward(r: Req, u: UserRec, transId: String): Reply {
        if (transId.isEmpty()) return err(400, "transId missing")
        if (adRewards.containsKey(transId)) return err(500, r.t("奖励已发放", "This reward was already credited"))
        val now = System.currentTimeMillis()
        if (adRewards.values.count { it.memberId == u.memberId && it.at >= startOfDay(now) } >= adDailyRewards)
            return err(500, r.t("今日奖励次数已用完", "No more rewards today"))
        adRewards[transId] = AdRewardRec(transId, u.memberId, adAward, now)
        u.balance = round2(u.balance + adAward)
        balanceRecords += BalanceRec(nextRecordId++, u.memberId, "ad", adAward, now, transId)
        return ok(adConfig(u, adAward))
    }

    // ---- small helpers ----

    private fun <T> page(r: Req, list: List<T>): List<T> {
        val num = (r.num("pageNum")?.toInt() ?: 1).coerceAtLeast(1)
        val size = (r.num("pageSize")?.toInt() ?: 10).coerceAtLeast(1)
        return list.drop((num - 1) * size).take(size)
    }

    private fun newNo(prefix: String) = prefix + SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + String.format("%04d", nextNo++)

    private fun fmt(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))

    private fun startOfDay(ms: Long): Long = Calendar.getInstance().apply {
        timeInMillis = ms; set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /** True when dotted version [v] is below [min] ("" is below nothing). */
    private fun older(v: String, min: String): Boolean {
        if (min.isEmpty()) return false
        val a = v.split('.').map { it.toIntOrNull() ?: 0 }
        val b = min.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val d = a.getOrElse(i) { 0 } - b.getOrElse(i) { 0 }
            if (d != 0) return d < 0
        }
        return false
    }

    private fun round2(v: Double) = Math.round(v * 100) / 100.0

    private fun indexOf(a: ByteArray, b: ByteArray, from: Int): Int {
        outer@ for (i in from.coerceAtLeast(0)..a.size - b.size) {
            for (j in b.indices) if (a[i + j] != b[j]) continue@outer
            return i
        }
        return -1
    }
}
