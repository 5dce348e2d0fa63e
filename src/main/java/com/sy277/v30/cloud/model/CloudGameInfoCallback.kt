/*
 * When the body parses and holds a data object, the result is landscape unless is_landscape is set
 * to something other than 1. A null or unparsable body falls back to the helper's cached
 * orientation and reports the failure with the request URL.
 */
package com.sy277.v30.cloud.model

import com.sy277.app.config.URL
import com.sy277.v27.external.RobotApi
import org.json.JSONObject

class CloudGameInfoCallback(val id: String, val cb: (Boolean) -> Unit, val helper: CloudGameHelper) : (String?) -> Unit {
    override fun invoke(body: String?) {
        val data = try { JSONObject(body!!).getJSONObject("data") } catch (e: Exception) { null }
        if (data != null) return cb(data.optInt("is_landscape", 1) == 1)
        helper.onCacheOrientation(id, cb)
        RobotApi.uploadCloudError("服务器", "0", id, "0", "云游戏数据请求失败:${URL.CloudGameInfoUrl}$id")
    }
}
