/*
 * A login form whose two fields are sent as username and password. The activity finishes only
 * after a successful reply.
 */
package com.sy277.app.core.view.login

import android.app.Activity
import android.os.Bundle
import com.sy277.app.core.view.userForm

class LoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(userForm("login", "登录", "账号" to "username", "密码" to "password") { finish() })
    }
}
