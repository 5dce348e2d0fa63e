/*
 * Holds the current user, and userForm replaces model on each successful reply. isLogined only
 * checks that token is non-empty.
 */
package com.sy277.app.model

class UserInfoModel {
    var uid = ""
    var token = ""
    var isChild = false
    private var certified = false
    val isLogined get() = token.isNotEmpty()

    fun hasRealNameCertificate() = certified

    companion object {
        var model = UserInfoModel()
        fun getInstance() = model
    }
}
