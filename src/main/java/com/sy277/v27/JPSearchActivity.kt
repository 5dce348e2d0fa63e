/*
 * Hosts Compose content supplied as a single prebuilt composable lambda, with no state of its own.
 */
package com.sy277.v27

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class JPSearchActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent(content = ComposableSingletonsJPSearchActivityKt2.lambda_2)
    }
}
