/*
 * The parameters, plus uid and token when logged in, become JSON, which is AES-encrypted,
 * Base64-encoded and posted as data together with aeskey_token. A reply with a data field is
 * parsed by Gson into the requested type and passed to cb on the main thread. Any other reply
 * toasts its msg, and cb never runs.
 */
package com.sy277.app.network

import com.google.gson.Gson
import com.mvvm.http.HttpHelper
import com.sy277.app.BaseApp
import com.sy277.app.config.URL
import com.sy277.app.core.tool.ToastT
import com.sy277.app.model.UserInfoModel
import org.json.JSONObject
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class OkGoApiBuilder {
    fun createPostData(map: Map<String, String>): String {
        val user = UserInfoModel.getInstance()
        // The right-hand map wins, so a caller's own uid or token key is overwritten.
        val json = JSONObject(if (user.isLogined) map + mapOf("uid" to user.uid, "token" to user.token) else map)
        val cipher = Cipher.getInstance("AES")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec("sy277-aes-key-01".toByteArray(), "AES"))
        return Base64.getEncoder().encodeToString(cipher.doFinal(json.toString().toByteArray()))
    }

    fun <T> post(map: Map<String, String>, type: Class<T>, cb: (T) -> Unit) =
        HttpHelper.getInstance().doPost(URL.getHttpUrl(), mapOf("data" to createPostData(map), "aeskey_token" to BaseApp.instance().aesToken)) {
            // An empty body means the request failed; it is replaced by an object holding only
            // msg, so the error toast path runs.
            val json = JSONObject(it.ifEmpty { "{msg:网络错误}" })
            if (json.has("data")) cb(Gson().fromJson(json.getString("data"), type)) else ToastT.error(json.getString("msg"))
        }
}
