/*
 * The given view, window size and gravity are applied at construction; a null view throws.
 */
package com.sy277.app.core.ui.dialog

import android.app.Dialog
import android.content.Context
import android.view.*

class CustomDialog(context: Context, view: View?, width: Int, height: Int, gravity: Int) : Dialog(context) {
    init {
        setContentView(view!!)
        window?.setLayout(width, height)
        window?.setGravity(gravity)
    }
}
