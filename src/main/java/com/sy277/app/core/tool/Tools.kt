/*
 * Toasts on the application context, where error looks the same as warning. installUpdate opens an
 * APK with the package installer through a FileProvider URI and grants read permission on it.
 */
package com.sy277.app.core.tool

import android.content.*
import android.widget.Toast
import androidx.core.content.FileProvider
import com.sy277.app.BaseApp
import java.io.File

object ToastT {
    fun warning(text: String) = Toast.makeText(BaseApp.instance(), text, Toast.LENGTH_SHORT).show()
    fun error(text: String) = warning(text)
}

object AppUtil {
    fun installUpdate(context: Context, file: File) = context.startActivity(Intent(Intent.ACTION_VIEW)
        .setDataAndType(FileProvider.getUriForFile(context, "com.sy277.app.fileprovider", file), "application/vnd.android.package-archive")
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION))
}
