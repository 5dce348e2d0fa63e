// Stand-in for the game server: answers from data.json and the request.
package server

import com.google.gson.*
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.*
import java.time.*
import java.time.format.DateTimeFormatter
import java.util.*
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

val data = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject
val users = data["users"].asJsonObject
val games = data["games"].asJsonArray.map { it.asJsonObject }
val tokens = mutableMapOf<String, String>()
val reports = mutableListOf<String>()

fun main() {
    start(8277)
}

fun start(port: Int) = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
    createContext("/") { exchange ->
        val body = exchange.requestBody.reader().readText()
        val form = body.split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val answer = when (exchange.requestURI.path) {
            "/api" -> api(form, "http://" + exchange.requestHeaders.getFirst("Host"))
            "/cloud" -> game(exchange.requestURI.query.substringAfter("id="))
            "/robot" -> ok("{}").also { reports += body }
            else -> String(CharArray(256 * 1024))
        }.toByteArray()
        exchange.sendResponseHeaders(200, answer.size.toLong())
        exchange.responseBody.use { it.write(answer) }
    }
    start()
}

fun api(form: Map<String, String>, host: String): String {
    val cipher = Cipher.getInstance("AES")
    cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(data["keys"].asJsonObject[form["aeskey_token"]].asString.toByteArray(), "AES"))
    val request = JsonParser.parseString(String(cipher.doFinal(Base64.getDecoder().decode(form["data"])))).asJsonObject
    fun param(name: String) = request[name]?.asString ?: ""
    val uid = param("uid").takeIf { tokens[it] == param("token") }
    return when (param("api")) {
        "version" -> ok(data["version"].asJsonObject.apply { addProperty("appdir", "$host/app.apk") })
        "cloud_game_list", "search" -> ok(games.filter { it["gamename"].asString.contains(param("keyword")) })
        "game_info" -> game(param("gameid"))
        "login" -> if (users[param("username")]?.asJsonObject?.get("password")?.asString != param("password")) err("账号或密码错误")
            else state(param("username").also { tokens[it] = UUID.randomUUID().toString() })
        "certification" -> if (uid == null) err("请先登录") else if (age(param("idcard")) == null) err("身份证号无效")
            else state(uid.also { users[it].asJsonObject.addProperty("idcard", param("idcard")) })
        "check_able_enter_vegame" -> ok("""{"status":${if ((age(idcard(uid)) ?: 0) >= 18) 1 else 0}}""")
        else -> err("未知的 api")
    }
}

fun idcard(uid: String?) = users[uid ?: ""]?.asJsonObject?.get("idcard")?.asString

fun age(idcard: String?) = try {
    Period.between(LocalDate.parse(idcard!!.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE), LocalDate.now()).years
        .takeIf { idcard.matches(Regex("\\d{17}[\\dXx]")) }
} catch (e: Exception) { null }

fun state(uid: String) = age(idcard(uid)).let {
    ok("""{"uid":"$uid","token":"${tokens[uid]}","certified":${it != null},"isChild":${(it ?: 18) < 18}}""")
}

fun game(id: String) = games.find { it["gameid"].asString == id }?.let { ok(it) } ?: err("游戏不存在")

fun ok(data: Any) = """{"state":"ok","data":$data}"""

fun err(msg: String) = """{"state":"err","msg":"$msg"}"""
