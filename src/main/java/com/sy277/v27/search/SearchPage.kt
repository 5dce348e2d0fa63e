/*
 * SearchVM keeps the keyword and the results as Compose state, so setting either recomposes
 * SearchPage. search() replaces games with the server's array on the main thread. A game with a
 * null name shows as a blank row.
 */
package com.sy277.v27.search

import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.*
import androidx.compose.material.*
import androidx.compose.runtime.*
import androidx.lifecycle.ViewModel
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.network.OkGoApiBuilder

class SearchVM : ViewModel() {
    var keyword by mutableStateOf("")
    var games by mutableStateOf(listOf<GameInfoVo>())

    fun search() = OkGoApiBuilder().post(mapOf("api" to "search", "keyword" to keyword), Array<GameInfoVo>::class.java) { games = it.toList() }
}

@Composable
fun SearchPage(viewModel: SearchVM) = Column {
    Row {
        TextField(viewModel.keyword, { viewModel.keyword = it })
        Button(viewModel::search) { Text("搜索") }
    }
    LazyColumn {
        items(viewModel.games) { Text(it.gamename ?: "") }
    }
}
