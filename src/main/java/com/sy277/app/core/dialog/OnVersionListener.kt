/*
 * It has a single method, so a lambda can implement onCancel.
 */
package com.sy277.app.core.dialog

fun interface OnVersionListener {
    fun onCancel()
}
