/*
 * Supplies the search screen's content: it colours the status bar with CF3 and renders SearchPage
 * bound to a SearchVM.
 */
package com.sy277.v27

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.accompanist.systemuicontroller.rememberSystemUiController
import com.sy277.jp.CF3
import com.sy277.v27.search.SearchPage
import com.sy277.v27.search.SearchVM

internal object ComposableSingletonsJPSearchActivityKt {
    /**
     * viewModel() keeps the same SearchVM across recompositions for the enclosing
     * ViewModelStoreOwner, so search state survives redraws.
     */
    internal val lambda_1: @Composable () -> Unit = {
        // Status bar in CF3 with dark icons
        rememberSystemUiController().setStatusBarColor(CF3, true)
        val viewModel = viewModel<SearchVM>()
        SearchPage(viewModel = viewModel)
    }
}
