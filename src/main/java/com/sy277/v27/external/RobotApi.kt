/*
 * Sends the five values as one form field joined with " | " and ignores the reply.
 */
package com.sy277.v27.external

import com.mvvm.http.HttpHelper
import com.sy277.app.config.URL

object RobotApi {
    fun uploadCloudError(source: String, code: String, gameid: String, uid: String, msg: String) = HttpHelper.getInstance()
        .doPost(URL.RobotUrl, mapOf("report" to listOf(source, code, gameid, uid, msg).joinToString(" | "))) {}
}
