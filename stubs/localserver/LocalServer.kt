// Local stand-in for the app server and the ad server (which can't be reached here), for tests and the
// start command: the same paths and JSON envelope, with users, visitors, coins, draws and withdrawals
// kept in memory.
package localserver

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlin.math.roundToInt
import kotlin.random.Random

class Account(val id: Int, val deviceId: String, var weixinId: String = "") {
    val token = UUID.randomUUID().toString()
    var nickname = "用户$id"
    var avatar = ""
    val invitationCode = "WD${100000 + id}"
    val createdAt: String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
    var coins = 0
    var fragments = 0
    var draws = 3
    var videoDrawAt = 0L
    val inviterIds = mutableSetOf<Int>()
    val claims = mutableListOf<Claim>()
    val usedCash = mutableSetOf<String>()
}

class Claim(val taskType: Int, val taskId: Int, val key: String, val coins: Int, val fragment: Int, var doubled: Boolean = false) {
    val doubleable get() = taskType != 7 && coins > 0
}

class CashOption(val name: String, val isOnce: Boolean)
class WithdrawRecord(val userId: Int, val payment: String, val coins: Int, val createdAt: Long, var status: Int = 2)
class PushToken(val accountId: Int, val brandType: Int, val token: String)

private class Reply(val code: Int, val msg: String, val data: Any)

class LocalServer private constructor(private val http: HttpServer) {
    val url = "http://127.0.0.1:${http.address.port}/"
    val adUrl = url + "api/"
    val users = mutableListOf<Account>()
    val visitors = mutableMapOf<String, Account>()
    val feedbacks = mutableListOf<String>()
    val pushTokens = mutableListOf<PushToken>()
    val adViews = mutableListOf<Map<String, String>>()
    val adClicks = mutableListOf<Map<String, String>>()
    val withdrawRecords = mutableListOf<WithdrawRecord>()
    val winners = mutableListOf<String>()
    val notices = mutableListOf("提现申请提交后1-3个工作日内到账")
    val cashOptions = mutableListOf(
        CashOption("0.3", true), CashOption("1", true), CashOption("5", false),
        CashOption("20", false), CashOption("50", false)
    )
    val adRates = mutableMapOf("bottom_navigation_switch" to 30, "close_interstitial" to 50, "back_to_launcher" to 20)
    var coinRate = 10000
    var stepToCoinsRate = 10.0
    var limitedRandomCoins = 5000
    var videoNumForCash = 0
    var videoWaitSeconds = 60
    var latestVersion = "2.10.0"
    var apkBytes = ByteArray(64 * 1024) { it.toByte() }
    var adsEnabled = true
    private var nextId = 1000
    private val gson = Gson()

    fun stop() = http.stop(0)

    /** A logged-in user, bound to WeChat when weixinCode is given; use its token as the app's login token. */
    fun addUser(weixinCode: String? = null) = synchronized(this) {
        Account(nextId++, "", weixinCode?.let { wx(it) } ?: "").also { users.add(it) }
    }

    private fun handle(ex: HttpExchange) {
        synchronized(this) {
            try {
                val path = ex.requestURI.path
                if (path == "/files/app.apk" && apkBytes.isNotEmpty()) {
                    ex.responseHeaders.add("Content-Type", "application/vnd.android.package-archive")
                    ex.sendResponseHeaders(200, apkBytes.size.toLong())
                    ex.responseBody.use { it.write(apkBytes) }
                    return
                }
                val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
                val reply = route(path, params(ex), token)
                if (reply == null) {
                    ex.sendResponseHeaders(404, -1)
                    ex.close()
                    return
                }
                val body = gson.toJson(mapOf("code" to reply.code, "msg" to reply.msg, "data" to reply.data)).toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.use { it.write(body) }
            } catch (e: Exception) {
                runCatching { ex.sendResponseHeaders(500, -1) }
                ex.close()
            }
        }
    }

    private fun params(ex: HttpExchange): Map<String, String> {
        val out = mutableMapOf<String, String>()
        fun parse(s: String?) {
            s?.split('&')?.filter { it.isNotEmpty() }?.forEach {
                val kv = it.split('=', limit = 2)
                out.putIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8"))
            }
        }
        parse(ex.requestURI.rawQuery)
        if (ex.requestHeaders.getFirst("Content-Type")?.contains("x-www-form-urlencoded") == true) {
            parse(String(ex.requestBody.readBytes()))
        }
        return out
    }

    private fun Map<String, String>.int(key: String) = this[key]?.toIntOrNull()
    private fun ok(data: Any = mapOf<String, Any>(), msg: String = "ok") = Reply(0, msg, data)
    private fun err(code: Int, msg: String) = Reply(code, msg, mapOf<String, Any>())
    private fun wx(code: String) = "wx_$code"
    private fun visitor(p: Map<String, String>) =
        visitors.getOrPut(p["device_id"] ?: "") { Account(nextId++, p["device_id"] ?: "") }

    private fun route(path: String, p: Map<String, String>, token: String?): Reply? {
        val user = users.find { !token.isNullOrEmpty() && it.token == token }
        fun auth(block: (Account) -> Reply) = user?.let(block) ?: err(1001, "登录已失效，请重新登录")
        fun either(block: (Account) -> Reply) = if (token.isNullOrEmpty()) block(visitor(p)) else auth(block)
        return when (path) {
            "/api/auth/weixin" -> login(p)
            "/api/userinfo" -> auth { ok(userInfo(it, p)) }
            "/api/taskVisitor/userinfo" -> ok(userInfo(visitor(p), p))
            "/api/user/bound-weixin" -> auth { bind(it, p["code"]) }
            "/api/user/force-bound-weixin" -> auth { forceBind(it, p["weixin_id"]) }
            "/api/user/destroy" -> auth { users.remove(it); ok() }
            "/api/feedback/create" -> either {
                p["content"]?.takeIf { c -> c.isNotBlank() }?.let { c -> feedbacks.add(c); ok() } ?: err(1, "请填写反馈内容")
            }
            "/api/send-inviter-code" -> either { invite(it, p["invitation_code"]) }
            "/api/reportPushToken" -> either {
                pushTokens.add(PushToken(it.id, p.int("brandType") ?: 0, p["pushToken"] ?: ""))
                ok()
            }
            "/api/user/coins" -> auth { ok(coinsInfo(it)) }
            "/api/taskVisitor/userCoins" -> ok(coinsInfo(visitor(p)))
            "/api/isRedPackageFetched" -> either { a -> ok(mapOf("isFetched" to if (a.claims.any { it.taskId == 15 }) 1 else 0)) }
            "/api/task/fetch-coin" -> auth { fetchCoin(it, p) }
            "/api/taskVisitor/fetchCoin" -> fetchCoin(visitor(p), p)
            "/api/ads/walkAdsConfig" -> ok(adRates)
            "/api/ads/walkAdsConfigByAuth" -> auth { ok(adRates) }
            "/api/task/prizeList" -> ok(prizeInfo(visitor(p)))
            "/api/task/prizeListByAuth" -> auth { ok(prizeInfo(it)) }
            "/api/task/fetchPrize" -> draw(visitor(p))
            "/api/task/fetchPrizeByAuth" -> auth { draw(it) }
            "/api/task/prizeWatchVideo" -> either { watchVideo(it) }
            "/api/task/prizeLamp" -> ok(winners.takeLast(20))
            "/api/cash-config" -> auth { ok(cashConfig(it)) }
            "/api/taskVisitor/cashConfig" -> ok(cashConfig(visitor(p)))
            "/api/pay" -> auth { pay(it, p["payment"]) }
            "/api/pay/history" -> auth { a ->
                ok(withdrawRecords.filter { it.userId == a.id }.reversed()
                    .map { mapOf("created_at" to it.createdAt, "payment" to it.payment, "status" to it.status) })
            }
            "/api/upgrade" -> ok(
                mapOf(
                    "is_need_upgrade" to if (newer(latestVersion, p["version"] ?: "0")) 1 else 0,
                    "version" to latestVersion, "description" to "发现新版本 $latestVersion", "apk_url" to url + "files/app.apk"
                )
            )
            "/api/ads/config/v1" -> ok(adConfig())
            "/api/ads/reportView" -> { adViews.add(p); ok() }
            "/api/ads/reportClick" -> { adClicks.add(p); ok() }
            else -> null
        }
    }

    private fun login(p: Map<String, String>): Reply {
        val code = p["code"]?.takeIf { it.isNotBlank() } ?: return err(1, "缺少授权码")
        val user = users.find { it.weixinId == wx(code) }
            ?: Account(nextId++, p["device_id"] ?: "", wx(code)).also { users.add(it) }
        return ok(mapOf("token" to user.token))
    }

    private fun userInfo(a: Account, p: Map<String, String>) = mapOf(
        "id" to a.id, "weixin_id" to a.weixinId, "avatar" to a.avatar, "sex" to 0, "nickname" to a.nickname,
        "invitation_code" to a.invitationCode, "created_at" to a.createdAt, "updated_at" to a.createdAt, "status" to 1,
        "last_active_time" to SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()),
        "device_id" to a.deviceId.ifEmpty { p["device_id"] ?: "" }, "app_id" to (p.int("app_id") ?: 1), "phone" to "",
        "is_member" to 0, "doubleCoinsModeEnable" to 0, "doubleCoinsModeSeconds" to 0, "is_admin" to 0
    )

    private fun bind(a: Account, code: String?): Reply {
        if (code.isNullOrBlank()) return err(1, "缺少授权码")
        val owner = users.find { it.weixinId == wx(code) }
        if (owner != null && owner !== a) return Reply(8090, "该微信号已被其他账号绑定", mapOf("weixin_id" to wx(code)))
        a.weixinId = wx(code)
        return ok()
    }

    private fun forceBind(a: Account, weixinId: String?): Reply {
        if (weixinId.isNullOrBlank()) return err(1, "缺少微信标识")
        users.filter { it.weixinId == weixinId }.forEach { it.weixinId = "" }
        a.weixinId = weixinId
        return ok()
    }

    private fun invite(a: Account, code: String?): Reply {
        val inviter = users.find { it.invitationCode.equals(code?.trim(), true) } ?: return err(8020, "邀请码不存在")
        if (inviter === a) return err(8020, "不能填写自己的邀请码")
        if (!a.inviterIds.add(inviter.id)) return err(8021, "已经填写过该邀请码")
        return ok()
    }

    private fun coinsInfo(a: Account) = mapOf(
        "rate" to coinRate.coerceAtLeast(1), "coins" to a.coins,
        "stepToCoinsRate" to stepToCoinsRate.toString(), "limitedRandomCoins" to limitedRandomCoins
    )

    private fun fetchCoin(a: Account, p: Map<String, String>): Reply {
        val type = p.int("task_type") ?: return err(1, "缺少任务类型")
        val id = p.int("task_id") ?: return err(1, "缺少任务")
        val key = listOf("task_type", "task_id", "position", "sign_day", "steps").joinToString("|") { p[it] ?: "" }
        if (p["is_double"] == "1") {
            val claim = a.claims.lastOrNull { it.key == key && it.doubleable && !it.doubled } ?: return err(8002, "没有可翻倍的奖励")
            claim.doubled = true
            val extra = claim.coins * (COINS_MULTIPLE - 1)
            a.coins += extra
            return ok(coinReply(a, extra, 0, 0, 0))
        }
        // Life-cycle, newcomer red packet and breakthrough rewards once per account; check-in once per day.
        if (type in listOf(1, 5, 7, 11) && a.claims.any { it.taskType == type && it.taskId == id && (type != 5 || it.key == key) }) {
            return err(8001, "该奖励已经领取过了")
        }
        val steps = p.int("steps")
        val fragment = if (type == 11 && id == 107) 1 else 0
        val incr = when {
            fragment > 0 -> 0
            id == 15 -> 3000
            steps != null -> (steps / stepToCoinsRate).toInt()
            type == 3 || type == 8 -> Random.nextInt(20, 201)
            type == 11 -> 200 * (id - 100)
            else -> 300
        }
        val claim = Claim(type, id, key, incr, fragment).also { a.claims.add(it) }
        a.coins += incr
        a.fragments += fragment
        return ok(coinReply(a, incr, fragment, if (claim.doubleable) 1 else 0, if (a.claims.size % 3 == 0) 1 else 0))
    }

    private fun coinReply(a: Account, incr: Int, fragment: Int, isDouble: Int, showVideo: Int) = mapOf(
        "coins" to a.coins, "incr_coins" to incr, "fragment" to fragment.toString(), "is_double" to isDouble,
        "isShowVideo" to showVideo, "coinsMultiple" to COINS_MULTIPLE.toString()
    )

    // Positions 4 and 8 hold a phone fragment, the others 100 coins times the position.
    private fun isFragment(position: Int) = position % 4 == 0

    private fun prizeInfo(a: Account) = mapOf(
        "list" to (1..8).map {
            mapOf(
                "position" to it, "coins" to if (isFragment(it)) 0 else 100 * it, "fragment" to if (isFragment(it)) "1" else "0",
                "taskId" to 108, "taskType" to 2, "type" to if (isFragment(it)) 2 else 1
            )
        },
        "lotteryCount" to a.draws, "seconds" to waitSeconds(a), "fragment" to a.fragments.toString()
    )

    private fun waitSeconds(a: Account) = ((a.videoDrawAt - System.currentTimeMillis() + 999) / 1000).coerceAtLeast(0).toInt()

    private fun draw(a: Account): Reply {
        if (a.draws <= 0) return err(8010, "抽奖次数已用完")
        a.draws--
        val position = Random.nextInt(1, 9)
        if (isFragment(position)) {
            a.fragments++
            winners.add("恭喜${a.nickname}抽中华为碎片X1")
            return ok(mapOf("type" to 2, "position" to position, "incrFragment" to "1", "fragment" to a.fragments.toString(), "coins" to a.coins, "lotteryCount" to a.draws))
        }
        a.coins += 100 * position
        winners.add("恭喜${a.nickname}抽中金币${100 * position}")
        return ok(mapOf("type" to 1, "position" to position, "coins" to a.coins, "incrCoins" to 100 * position, "lotteryCount" to a.draws))
    }

    private fun watchVideo(a: Account): Reply {
        if (waitSeconds(a) > 0) return err(8011, "抽奖倒计时中，过会再来吧")
        a.draws++
        a.videoDrawAt = System.currentTimeMillis() + videoWaitSeconds * 1000L
        return ok(mapOf("lotteryCount" to a.draws, "seconds" to waitSeconds(a)))
    }

    private fun need(o: CashOption) = (o.name.toFloat() * coinRate).roundToInt()
    private fun canCash(a: Account, o: CashOption) = a.coins >= need(o) && !(o.isOnce && o.name in a.usedCash)

    private fun cashConfig(a: Account) = mapOf(
        "money" to mapOf("rate" to coinRate.coerceAtLeast(1), "coins" to a.coins),
        "cash_list" to cashOptions.map {
            mapOf("name" to it.name, "is_once" to if (it.isOnce) 1 else 0, "is_can_cash" to if (canCash(a, it)) 1 else 0, "coins" to need(it))
        },
        "notice" to notices + withdrawRecords.takeLast(10).map { "用户${it.userId}申请提现${it.payment}元" },
        "videoNumForCash" to videoNumForCash
    )

    private fun pay(a: Account, payment: String?): Reply {
        if (a.weixinId.isBlank()) return err(8003, "为了您的资金安全，提现需要绑定微信")
        val option = cashOptions.find { it.name == payment } ?: return err(8008, "没有该提现金额")
        if (option.isOnce && option.name in a.usedCash) return err(8008, "该金额只能提现一次")
        if (a.coins < need(option)) return err(8008, "金币不足")
        a.coins -= need(option)
        a.usedCash.add(option.name)
        withdrawRecords.add(WithdrawRecord(a.id, option.name, need(option), System.currentTimeMillis() / 1000))
        return ok(msg = "提现申请已提交，请等待审核")
    }

    private fun newer(a: String, b: String): Boolean {
        val x = a.split('.').map { it.toIntOrNull() ?: 0 }
        val y = b.split('.').map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(x.size, y.size)) {
            val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
            if (d != 0) return d > 0
        }
        return false
    }

    private fun adConfig(): Map<String, Any> {
        val types = linkedMapOf(
            "splash" to 1, "reward_video" to 3, "red_package_reward_video" to 3, "frequency_reward_video" to 3,
            "interstitial" to 4, "red_package_interstitial" to 4, "alert_express" to 5,
            "walk_me_bottom_express" to 5, "luck_draw_bottom_express" to 5
        )
        var placementId = 0
        val placements = types.mapValues { (name, type) ->
            mapOf(
                "ad_placement_id" to ++placementId, "ad_placement_type" to type, "ad_parallel_enable" to 0,
                "ad_list" to (when (type) { 3 -> listOf(1, 2, 3); 5 -> listOf(2, 1); else -> listOf(1, 2) }).map { vendor ->
                    mapOf(
                        "ad_id" to "${VENDORS[vendor - 1]}_$name", "ad_weight" to 4 - vendor, "ad_vendor_type" to vendor,
                        "ad_expire_time" to 1800, "ad_request_interval" to 0, "status" to 0
                    )
                }
            )
        }
        return mapOf(
            "enable" to if (adsEnabled) 1 else 0, "ltvDay" to 0, "ad_placement_map" to placements,
            "ad_vendor" to mapOf(
                "toutiao" to mapOf("app_id" to "5000001"), "tengxun" to mapOf("app_id" to "1100000001"),
                "oneway" to mapOf("app_id" to "ow000001")
            )
        )
    }

    companion object {
        private const val COINS_MULTIPLE = 2
        private val VENDORS = listOf("tt", "qq", "oneway")

        @JvmStatic
        fun start(): LocalServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
            val server = LocalServer(http)
            http.createContext("/") { server.handle(it) }
            http.start()
            return server
        }
    }
}
