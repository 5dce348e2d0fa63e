/*
 * Gson fills these fields by name from the server's game JSON.
 */
package com.sy277.app.core.data.model.game

class GameInfoVo {
    var gameid = 0
    var game_type = 0
    var gamename: String? = null
    var isCloudGame = false
}
