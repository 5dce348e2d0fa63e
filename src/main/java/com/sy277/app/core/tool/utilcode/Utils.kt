/*
 * dp2px rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5, which becomes 5.
 */
package com.sy277.app.core.tool.utilcode

import android.content.Context

object ScreenUtils {
    fun getScreenWidth(context: Context) = context.resources.displayMetrics.widthPixels
}

object SizeUtils {
    fun dp2px(context: Context, dp: Float) = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
