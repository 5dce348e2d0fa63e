/*
 * Each endpoint is rebuilt from HOST on every read, so reassigning HOST redirects all of them.
 */
package com.sy277.app.config

object URL {
    var HOST = "http://localhost:8277"
    val CloudGameInfoUrl get() = "$HOST/cloud?id="
    val RobotUrl get() = "$HOST/robot"

    fun getHttpUrl() = "$HOST/api"
}
