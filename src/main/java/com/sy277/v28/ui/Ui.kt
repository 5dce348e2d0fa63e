/*
 * AdaptTheme applies the default MaterialTheme. The dialog calls cb whenever it is dismissed,
 * however that happens.
 */
package com.sy277.v28.ui

import android.app.AlertDialog
import android.content.Context
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun AdaptTheme(content: @Composable () -> Unit) = MaterialTheme(content = content)

class ChildCertificationDialog {
    fun showDialog(context: Context, cb: () -> Unit) {
        AlertDialog.Builder(context).setMessage("未成年人不能云玩").setOnDismissListener { cb() }.show()
    }
}
