/*
 * Wraps the search-screen content from lambda_1 in AdaptTheme, so SearchPage renders with that
 * theme applied.
 */
package com.sy277.v27

import androidx.compose.runtime.Composable
import com.sy277.v28.ui.AdaptTheme

internal object ComposableSingletonsJPSearchActivityKt2 {
    internal val lambda_2: @Composable () -> Unit = {
        AdaptTheme(content = ComposableSingletonsJPSearchActivityKt.lambda_1)
    }
}
