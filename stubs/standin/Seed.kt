// Stand-in of the operator's API server, not the real one: default seed data and the small
// files (pictures, an APK-shaped zip) that standin.ApiServer serves under /files/.
package standin

import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.util.Random
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

internal object Seed {

    fun fill(s: ApiServer) {
        val base = s.baseUrl
        fun f(name: String) = "$base/files/$name"

        s.files["avatar.png"] = FileRec("image/png", png(96, 96) { g -> avatar(g, 96) })
        s.files["place-car.png"] = FileRec("image/png", png(320, 180) { g -> scene(g, 320, 180, Color(0x2B90F6)) })
        s.files["place-tank.png"] = FileRec("image/png", png(320, 180) { g -> scene(g, 320, 180, Color(0x5A6B3A)) })
        s.files["device-car.png"] = FileRec("image/png", png(160, 120) { g -> vehicle(g, Color(0xE53935), false) })
        s.files["device-tank.png"] = FileRec("image/png", png(160, 120) { g -> vehicle(g, Color(0x556B2F), true) })
        s.files["qr.png"] = FileRec("image/png", png(164, 164) { g -> qrStyle(g, "group:${base}") })
        s.files["app.apk"] = FileRec("application/vnd.android.package-archive", apkBytes())

        s.users["13800000000"] = UserRec(
            number = "13800000000", type = "mobile", memberId = "100001", nickname = "Driver0000",
            headimg = f("avatar.png"), balance = 50.0, countyCode = "zh_CN", regCounty = "CN",
            likeGoodsId = "1", point = 100.0,
        )
        s.users["player@example.com"] = UserRec(
            number = "player@example.com", type = "email", memberId = "100002", nickname = "user_100002",
            headimg = f("avatar.png"), balance = 0.0, countyCode = "en_US", regCounty = "US",
        )

        s.goods[1] = "Car Live Room"
        s.goods[2] = "Tank Live Room"

        s.places += PlaceRec(
            id = 1, code = "zy", placeName = "Free Drive Field", categoryCode = "car", categoryName = "Car",
            goodsId = 1, showImage = f("place-car.png"), sketch = "Drive a rally car on the outdoor track",
            isRecommend = true, anchorName = "Anchor Car", anchorAccount = "anchor_car",
            anchorHead = f("avatar.png"), anchorLink = "https://live.example/room/1", clubName = "Free Drive Club",
        )
        s.places += PlaceRec(
            id = 2, code = "zytk", placeName = "Tank Battle Field", categoryCode = "tank", categoryName = "Tank",
            goodsId = 2, showImage = f("place-tank.png"), sketch = "Drive a tank and aim its turret",
            isRecommend = false, anchorName = "Anchor Tank", anchorAccount = "anchor_tank",
            anchorHead = f("avatar.png"), anchorLink = "https://live.example/room/2", clubName = "Tank Battle Club",
        )

        for (i in 1..3) s.devices += DeviceRec(
            deviceId = 1000L + i, placeId = 1, number = "CAR00$i", name = "Rally Car $i", categoryCode = "car",
            goodsId = 1, pricePerMinute = 1.0, skuId = "SKU-CAR", showImage = f("device-car.png"), maxSpeed = 100,
        )
        for (i in 1..2) s.devices += DeviceRec(
            deviceId = 2000L + i, placeId = 2, number = "TANK00$i", name = "Tank $i", categoryCode = "tank",
            goodsId = 2, pricePerMinute = 2.0, skuId = "SKU-TANK", showImage = f("device-tank.png"), maxSpeed = 80,
        )

        s.costs += CostRec(1, "r10", "10 credits", 10.0, 10.0, 10, 10)
        s.costs += CostRec(2, "r30", "32 credits", 32.0, 30.0, 30, 30, isDefault = true)
        s.costs += CostRec(3, "r50", "55 credits", 55.0, 50.0, 50, 50)
        s.costs += CostRec(4, "r100", "115 credits", 115.0, 100.0, 100, 100)

        s.exchangeRates["wechatpay"] = "CNY" to 1.0
        s.exchangeRates["alipay"] = "CNY" to 1.0
        s.exchangeRates["paypal"] = "USD" to 7.2
        s.exchangeRates["payUni"] = "TWD" to 0.22
        s.exchangeRates["stripe"] = "USD" to 7.2

        s.appConfig += ConfigRec("1", "is_audit", "audit", "0")
        s.appConfig += ConfigRec("2", "group_link", "Driver Fan Group", f("qr.png"))
        s.appConfig += ConfigRec("3", "wx_service", "service", "https://service.example/chat")
        // "0" would turn WebRTC on in MainActivity; "1" keeps the WebView video path.
        s.appConfig += ConfigRec("4", "webrtc_android", "webrtc", "1")

        s.apkUpdate = ApkUpdateRec(f("app.apk"), "Stand-in build", 0, "2.2.1", 27)

        s.adTypes += "穿山甲" to "900000001"
        s.adTypes += "优量汇" to "900000002"
        s.adTypes += "百度" to "900000003"
        s.adTypes += "快手" to "900000004"
    }

    fun png(w: Int, h: Int, draw: (Graphics2D) -> Unit): ByteArray {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
        g.color = Color.WHITE
        g.fillRect(0, 0, w, h)
        draw(g)
        g.dispose()
        val out = ByteArrayOutputStream()
        ImageIO.write(img, "png", out)
        return out.toByteArray()
    }

    private fun avatar(g: Graphics2D, size: Int) {
        g.color = Color(0xBBDEFB)
        g.fillRect(0, 0, size, size)
        g.color = Color(0x1E88E5)
        g.fillOval(size / 3, size / 6, size / 3, size / 3)
        g.fillOval(size / 6, size / 2 + 4, size * 2 / 3, size / 2)
    }

    private fun scene(g: Graphics2D, w: Int, h: Int, ground: Color) {
        g.color = Color(0x87CEEB)
        g.fillRect(0, 0, w, h / 2)
        g.color = ground
        g.fillRect(0, h / 2, w, h / 2)
        g.color = Color.WHITE
        g.stroke = BasicStroke(4f)
        g.drawArc(w / 8, h / 2 + 10, w * 3 / 4, h / 3, 0, 360)
    }

    private fun vehicle(g: Graphics2D, body: Color, tank: Boolean) {
        g.color = body
        g.fillRoundRect(20, 50, 120, 40, 12, 12)
        g.color = Color.DARK_GRAY
        if (tank) {
            g.fillRoundRect(14, 82, 132, 22, 20, 20)
            g.color = body.darker()
            g.fillOval(55, 30, 50, 34)
            g.fillRect(100, 40, 50, 8)
        } else {
            g.fillOval(30, 80, 28, 28)
            g.fillOval(102, 80, 28, 28)
            g.color = Color(0x90CAF9)
            g.fillRect(50, 56, 50, 14)
        }
    }

    /** A QR-style picture (finder squares plus modules from the text's hash); not a decodable code. */
    private fun qrStyle(g: Graphics2D, text: String) {
        val cell = 6
        val n = 25
        val off = 7
        val rnd = Random(text.hashCode().toLong())
        g.color = Color.BLACK
        for (y in 0 until n) for (x in 0 until n) {
            val inFinder = (x < 8 && y < 8) || (x >= n - 8 && y < 8) || (x < 8 && y >= n - 8)
            if (!inFinder && rnd.nextBoolean()) g.fillRect(off + x * cell, off + y * cell, cell, cell)
        }
        for ((fx, fy) in listOf(0 to 0, n - 7 to 0, 0 to n - 7)) {
            g.color = Color.BLACK
            g.fillRect(off + fx * cell, off + fy * cell, 7 * cell, 7 * cell)
            g.color = Color.WHITE
            g.fillRect(off + (fx + 1) * cell, off + (fy + 1) * cell, 5 * cell, 5 * cell)
            g.color = Color.BLACK
            g.fillRect(off + (fx + 2) * cell, off + (fy + 2) * cell, 3 * cell, 3 * cell)
        }
    }

    /** A zip (the container an APK uses) holding one text entry; not an installable app. */
    private fun apkBytes(): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { z ->
            z.putNextEntry(ZipEntry("standin.txt"))
            z.write("Stand-in download served by standin.ApiServer\n".toByteArray())
            z.closeEntry()
        }
        return out.toByteArray()
    }
}
