/*
 * isNeedUpdate is true only when the server's vercode exceeds the installed version code, for
 * example 2 against 1.
 */
package com.sy277.app.core.data.model.version

import com.sy277.app.BaseApp

class VersionVo {
    class DataBean {
        var vercode = 0
        var isforce = 0
        var updateContent: String? = null
        var appdir = ""
        val isNeedUpdate get() = BaseApp.instance().run { vercode > packageManager.getPackageInfo(packageName, 0).longVersionCode }
    }
}
