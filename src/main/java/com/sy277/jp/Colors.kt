/*
 * AppTest expects this colour as the search screen's status bar colour.
 */
package com.sy277.jp

import androidx.compose.ui.graphics.Color

val CF3 = Color(0xFFF3F3F3)
