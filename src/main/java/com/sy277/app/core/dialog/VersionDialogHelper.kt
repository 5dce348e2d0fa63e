/*
 * Shows app update prompts and drives APK download and install, keeping the downloaded APK path
 * and the time of the last prompt in the default MMKV store. showVersion checks the server answer
 * and opens the update dialog. Pressing update there either installs a cached APK whose file name
 * matches the version or opens the progress dialog, which starts a download thread.
 * downloadAndShowDialog instead downloads in the background and then opens a simpler install
 * prompt, at most once per day. The "NEW_VERSION_UPDATE" key holds the APK path shared by all
 * these flows, and TIME_VERSION holds when a prompt was last shown.
 */
package com.sy277.app.core.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import com.mvvm.http.HttpHelper
import com.sy277.app.BaseApp
import com.sy277.app.R
import com.sy277.app.core.data.model.version.VersionVo
import com.sy277.app.core.tool.AppUtil
import com.sy277.app.core.tool.ToastT
import com.sy277.app.core.tool.utilcode.ScreenUtils
import com.sy277.app.core.tool.utilcode.SizeUtils
import com.sy277.app.core.ui.dialog.CustomDialog
import com.sy277.app.databinding.LayoutDialogDownloadBinding
import com.sy277.app.databinding.LayoutDialogUpdateBinding
import com.sy277.app.databinding.VersionApkDialogBinding
import com.tencent.mmkv.MMKV
import java.io.File

class VersionDialogHelper(private var mContext: Context) {
    // 一天提醒一次
    private val TIME_VERSION = "TIME_VERSION"
    private var mmkv = MMKV.defaultMMKV()
    /**
     * 24*60*60*1000 = 86,400,000 ms, one day; only downloadAndShowDialog compares the elapsed time
     * since TIME_VERSION against it.
     */
    private val versionLimitTime: Long = 24 * 60 * 60 * 1000

    private var onVersionListener: OnVersionListener? = null
    /**
     * The download dialog and its binding are built once and then reused, so the listeners and
     * cancelability set at creation keep the values from the first call.
     */
    private var downloadDialog: CustomDialog? = null
    private var mDownloadVb:LayoutDialogDownloadBinding?=null
    /**
     * The thread of the current download; callbacks from any other thread are ignored, and cancel
     * interrupts and clears it.
     */
    private var download: Thread? = null

    /**
     * The listener is only told about cancellation of the download dialog.
     */
    constructor(mContext: Context, onVersionListener: OnVersionListener?):this(mContext) {
        this.onVersionListener = onVersionListener

    }

    fun showVersion(dataBean: VersionVo.DataBean?) {

        // A null answer returns silently, with no toast.
        dataBean?: return

        if (dataBean.isNeedUpdate) {
            try {
                // 是否需要强制更新
                if (dataBean.isforce == 1) {
                    showVersionDialog(true, dataBean)
                } else {
                    showVersionDialog(false, dataBean)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            ToastT.warning(BaseApp.getS(R.string.yishizuixinbanben))
        }
    }

    /**
     * 弹出版本更新的弹窗
     * @param isForce
     * @param dataBean
     */
    private fun showVersionDialog(isForce: Boolean, dataBean: VersionVo.DataBean) {
        val vb = LayoutDialogUpdateBinding.inflate(LayoutInflater.from(mContext))
        val dialog = CustomDialog(
            mContext,
            vb.root,
            ScreenUtils.getScreenWidth(mContext),
            LinearLayout.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        vb.btnCancel.setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        // A forced update hides cancel, and the two calls below also block back and outside taps,
        // so the user can only press update.
        vb.btnCancel.setVisibility(if (dataBean.isforce == 1) View.GONE else View.VISIBLE)
        vb.btnUpdate.setOnClickListener {
            // With no stored path this becomes File(""), which does not exist, so the download
            // branch is taken.
            val apkFile = File(mmkv.decodeString("NEW_VERSION_UPDATE", "")!!)
            // The cache is reused only when the name is <app_name>_v<vercode>_<isforce>.apk,
            // matching what downloadApk writes. For example, vercode 12 and isforce 0 need
            // "<app_name>_v12_0.apk", so a leftover APK from another version is downloaded again.
            if (apkFile.exists() && apkFile.name == "${mContext.getString(R.string.app_name)}_v${dataBean.vercode}_${dataBean.isforce}.apk") {
                AppUtil.installUpdate(mContext, apkFile)
            } else {
                showDownloadDialog(dataBean)
            }
        }

        vb.tvUpdateMessage.setText(dataBean.updateContent)
        dialog.setCanceledOnTouchOutside(!isForce)
        dialog.setCancelable(!isForce)
        dialog.show()
        // This timestamp feeds the once-a-day check in downloadAndShowDialog.
        mmkv.putLong(TIME_VERSION, System.currentTimeMillis())
    }

    /**
     * 弹出下载apk的dialog
     *
     * @param dataBean
     */
    private fun showDownloadDialog(dataBean: VersionVo.DataBean) {
      mDownloadVb=mDownloadVb?:LayoutDialogDownloadBinding.inflate(LayoutInflater.from(mContext))
        if (downloadDialog == null) {
            downloadDialog = CustomDialog(
                mContext,
                mDownloadVb?.root,
                ScreenUtils.getScreenWidth(mContext) - SizeUtils.dp2px(mContext, 40f),
                WindowManager.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            downloadDialog?.setCanceledOnTouchOutside(false)
            // Cancelability is only turned off here, when the dialog is first created for a forced
            // update.
            if (dataBean.isforce == 1) {
                downloadDialog?.setCancelable(false)
            }
            mDownloadVb?.cancel?.setOnClickListener {
                // Interrupting and clearing download makes any later callback from the old thread
                // return early. Deleting the file and removing the key then forces a fresh
                // download on the next attempt.
                download?.interrupt()
                download = null
                val apkFilePath = mmkv.decodeString("NEW_VERSION_UPDATE", "")
                if (!apkFilePath.isNullOrEmpty()) {
                    val apkFile = File(apkFilePath)
                    if (apkFile.exists()) {
                        apkFile.delete()
                    }
                }
                mmkv.remove("NEW_VERSION_UPDATE")
                downloadDialog?.dismiss()
                onVersionListener?.onCancel()
            }
            mDownloadVb?.textSize?.setText(BaseApp.getS(R.string.yiwancheng0m))
        }
        downloadDialog?.show()
        // Every call starts a new download and replaces download, so only the newest thread
        // updates the UI.
        downloadApk(dataBean)
    }

    /**
     * 下载APK
     */
    @SuppressLint("DefaultLocale")
    private fun downloadApk(versionBean: VersionVo.DataBean) {
        val startTime = System.currentTimeMillis()
        val appName = mContext.resources.getString(R.string.app_name)
        val apkFileName = "${appName}_v${versionBean.vercode}_${versionBean.isforce}"
        val externalCacheDir = BaseApp.instance().externalCacheDir
        val downloadFile = File(
            externalCacheDir?.absoluteFile,
            "$apkFileName.apk"
        )
        // lateinit lets the callback compare download against its own thread, which is only
        // assigned once downloadWithProgress returns.
        lateinit var thread: Thread
        thread = HttpHelper.getInstance()
            .downloadWithProgress(versionBean.appdir, downloadFile) { done, progress, total, file ->
                if (download != thread) return@downloadWithProgress
                if (done) {
                    ToastT.warning(BaseApp.getS(R.string.yiwancheng0m))
                    if (downloadDialog != null && downloadDialog!!.isShowing) {
                        downloadDialog?.dismiss()
                    }
                } else if (file != null) {
                    if (downloadDialog != null && downloadDialog!!.isShowing) downloadDialog?.dismiss()
                    if (file.exists()) {
                        mmkv.putString("NEW_VERSION_UPDATE", file.absolutePath)
                        mmkv.putLong("NEW_VERSION_UPDATE_TIME", System.currentTimeMillis())
                        AppUtil.installUpdate(mContext, file)
                    }
                } else {
                    if (mDownloadVb != null) {
                        mDownloadVb?.count?.setText(BaseApp.getS(R.string.zhengzaixiazai))
                        // This is a percentage, with a total of 0 treated as 1 to avoid division
                        // by zero; 5,242,880 of 10,485,760 bytes gives 50.
                        val value = progress * 100 / if (total == 0L) 1L else total
                        mDownloadVb!!.textSize.text = "$value%"
                        // This is the average bytes per second since startTime; 2,097,152 bytes
                        // after 1000 ms gives 2,097,152.0.
                        val speed =
                            progress * 1000.0 / (System.currentTimeMillis() - startTime)
                        // Speeds up to 1024 are shown in B/s, up to 1024*1024 in KB/s, and faster
                        // ones in MB/s; 2,097,152.0 shows as "2.00MB/s".
                        val netSpeed = if (speed in 0.0..1024.0) {
                            String.format("%.2fB/s", speed)
                        } else if (speed >= 1024 && speed <= 1024 * 1024) {
                            String.format("%.2fKB/s", speed / 1024)
                        } else {
                            String.format("%.2fMB/s", speed / 1024 / 1024)
                        }
                        mDownloadVb?.tvNetSpeed?.text = netSpeed
                        mDownloadVb?.progress?.max = 100
                        mDownloadVb?.progress?.progress = value.toInt()
                    }
                }
            }
        download = thread
    }

    /**
     * This is a background flow with no progress UI. It downloads only when the stored path is
     * empty, missing or named for another version; otherwise it reuses the cached APK.
     */
    fun downloadAndShowDialog(versionBean: VersionVo.DataBean) {
        val appName = mContext.resources.getString(R.string.app_name)
        val apkName = "${appName}_v${versionBean.vercode}_${versionBean.isforce}.apk"
        val apkPath = mmkv.decodeString("NEW_VERSION_UPDATE", "")
        // An empty stored path gives File(""), which fails exists(), so the download branch runs.
        val apkFile = File(apkPath!!)
        if (TextUtils.isEmpty(apkPath) || !apkFile.exists() || apkFile.name != apkName) {
            val externalCacheDir = BaseApp.instance().externalCacheDir
            val update = File(externalCacheDir?.absoluteFile, apkName)
            // On success the path and time are stored, and the prompt opens only if the last
            // prompt was over a day ago.
            HttpHelper.getInstance().download(versionBean.appdir, update) { file ->
                if (file != null && file.exists()) {
                    mmkv.putString("NEW_VERSION_UPDATE", file.absolutePath)
                    mmkv.putLong("NEW_VERSION_UPDATE_TIME", System.currentTimeMillis())
                    val lastTime = mmkv.getLong(TIME_VERSION, 0)
                    val newTime = System.currentTimeMillis()
                    // For example, a last prompt at T and now T+90,000,000 ms exceeds 86,400,000,
                    // so the dialog shows; at T+3,600,000 it stays hidden.
                    if (newTime - lastTime > versionLimitTime) {
                        showUpdateDialog(versionBean, file.absolutePath)
                    }
                }
            }
        } else {
            val lastTime = mmkv.getLong(TIME_VERSION, 0)
            val newTime = System.currentTimeMillis()
            if (newTime - lastTime > versionLimitTime) {
                showUpdateDialog(versionBean, apkFile.absolutePath)
            }
        }
    }

    /**
     * This is the install prompt for an APK already on disk. It has no download fallback, so
     * update does nothing if the file has since disappeared.
     */
    private fun showUpdateDialog(dataBean: VersionVo.DataBean, path: String) {
        val vb = VersionApkDialogBinding.inflate(LayoutInflater.from(mContext))
        val dialog = CustomDialog(
            mContext,
            vb.root,
            ScreenUtils.getScreenWidth(mContext) - SizeUtils.dp2px(mContext, 40f),
            WindowManager.LayoutParams.WRAP_CONTENT,
            Gravity.CENTER
        )
        vb.btnCancel.setOnClickListener {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
        vb.btnCancel.setVisibility(if (dataBean.isforce == 1) View.GONE else View.VISIBLE)
        vb.btnUpdate.setOnClickListener {
            val apkFile = File(path)
            if (apkFile.exists()) {
                AppUtil.installUpdate(mContext, apkFile)
            }
        }

        vb.tvUpdateMessage.setText(dataBean.updateContent)
        // A forced update (isforce 1) makes the dialog impossible to dismiss by back or outside
        // taps.
        dialog.setCancelable(dataBean.isforce != 1)
        dialog.setCanceledOnTouchOutside(dataBean.isforce != 1)
        dialog.show()
        // This resets the one-day window so the next background check stays quiet for 24 hours.
        mmkv.putLong(TIME_VERSION, System.currentTimeMillis())
    }
}
