/*
 * Robolectric tests that drive the real screens against the in-process server, which answers from
 * shared JSON that the tests may edit. Replies arrive on background threads and are posted to the
 * paused main looper, so each check polls through waitFor instead of asserting at once. Views are
 * found by child index, so the tests depend on the layouts built in Screens.kt.
 */
package com.sy277

import android.app.Activity
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.*
import android.widget.*
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.sy277.app.R
import com.sy277.app.config.URL
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.view.FragmentHolderActivity
import com.sy277.app.core.view.login.LoginActivity
import com.sy277.app.model.UserInfoModel
import com.sy277.v27.JPSearchActivity
import com.sy277.v27.search.SearchVM
import com.sy277.v30.cloud.model.CloudGameHelper
import com.tencent.mmkv.MMKV
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import server.*
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * Started lazily so that a test can change server data, such as the version, before the game
     * list first loads.
     */
    private val launcher by lazy { start(FragmentHolderActivity::class.java) }

    @Before
    fun setUp() {
        // Points every endpoint at the server's port, and clears the token so each test starts
        // logged out.
        URL.HOST = "http://localhost:" + server.address.port
        UserInfoModel.getInstance().token = ""
        version(1)
    }

    private fun version(vercode: Int) = data["version"].asJsonObject.addProperty("vercode", vercode)

    /**
     * Runs up to 500 rounds of 20 ms looper time and 10 ms real sleep, returning as soon as done
     * holds and failing after the last round. waitFor { true } only flushes the looper once.
     */
    private fun waitFor(done: () -> Boolean) = repeat(500) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return
        Thread.sleep(10)
    }.also { fail() }

    private fun <T : Activity> start(type: Class<T>, intent: Intent? = null) = Robolectric.buildActivity(type, intent).setup().get()

    private fun Activity.screen() = requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup

    private fun toast(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Fills the two fields just before the last child, the button: indexes 0 and 1 in the login
     * form, or 1 and 2 when a tip sits on top. The form closes only after the server accepts it.
     */
    private fun submit(form: Activity, vararg values: String) = form.screen().run {
        values.forEachIndexed { i, value -> (getChildAt(childCount - 3 + i) as EditText).setText(value) }
        getChildAt(childCount - 1).performClick()
        waitFor { form.isFinishing }
    }

    private fun login(username: String) = submit(start(LoginActivity::class.java), username, "123456")

    private fun row(i: Int) = (launcher.screen().getChildAt(2) as RecyclerView).run {
        waitFor { childCount == 3 }
        getChildAt(i)
    }

    /**
     * Robolectric only records the intent that a click starts, so this starts that activity
     * itself.
     */
    private fun open(view: View) = view.performClick().let { start(FragmentHolderActivity::class.java, shadowOf(launcher).nextStartedActivity) }

    @Test
    fun updateCheckSaysUpToDateOrDownloadsThenInstalls() {
        val check = launcher.screen().getChildAt(1)
        check.performClick()
        toast("已是最新版本")
        version(2)
        check.performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.GONE, dialog.requireViewById<View>(R.id.btnCancel).visibility)
        val update = dialog.requireViewById<View>(R.id.btnUpdate)
        // Records an older downloaded file. After the first download is cancelled, nothing may be
        // installed, and the second click must install the newly named file.
        MMKV.defaultMMKV().putString("NEW_VERSION_UPDATE", File(launcher.externalCacheDir, "游戏盒_v1_1.apk").apply { createNewFile() }.path)
        update.performClick()
        ShadowDialog.getLatestDialog().requireViewById<View>(R.id.cancel).performClick()
        Thread.sleep(500)
        waitFor { true }
        assertNull(shadowOf(launcher).peekNextStartedActivity())
        update.performClick()
        waitFor { shadowOf(launcher).peekNextStartedActivity()?.data?.lastPathSegment == "游戏盒_v2_1.apk" }
    }

    @Test
    fun backgroundUpdateDownloadsOnceAndShowsOncePerDay() {
        version(2)
        launcher
        waitFor { ShadowDialog.getShownDialogs().size == 1 }
        // A second launch with the same newer version must not show another dialog.
        start(FragmentHolderActivity::class.java)
        waitFor { true }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun launcherListsGamesThatOpenTheirDetail() {
        assertEquals("下载", row(1).requireViewById<TextView>(R.id.tvDownload).text)
        assertEquals("云玩", row(2).requireViewById<TextView>(R.id.tvDownload).text)
        val detail = open(row(2).requireViewById(R.id.tvDownload))
        waitFor { (detail.screen().getChildAt(0) as? TextView)?.text == "仙侠云游" }
    }

    @Test
    fun cloudPlayNeedsLoginCertificationAndAnAdult() {
        val detail = open(row(0))
        // Waits for the play button, clicks it and returns the intent for the screen it asked for.
        val play = {
            waitFor { detail.screen().childCount == 2 }
            detail.screen().getChildAt(1).performClick()
            shadowOf(detail).nextStartedActivity
        }
        assertEquals(LoginActivity::class.java.name, play().component!!.className)
        login("new")
        // The ID's birth date makes this user a minor, so the next play must show the
        // ChildCertificationDialog message.
        submit(start(FragmentHolderActivity::class.java, play()), "小明", "110101201501011234")
        play()
        assertEquals("未成年人不能云玩", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        login("adult")
        play()
        toast("开始云玩（横屏）")
    }

    @Test
    fun cloudChecksUseTheCacheFallBackOnFailuresAndRefuseBadTokens() {
        val got = mutableListOf<Boolean>()
        with(CloudGameHelper()) {
            add2history(GameInfoVo().apply { gameid = 3 }, true)
            checkOrientation("3") { got += it }
            checkOrientation("99") { got += it }
            // Both orientations must come back landscape: the unknown game 99 through the
            // fallback, which must also file a report naming it.
            waitFor { got.size == 2 && reports.any { "99" in it } }
            // The server never issued this token, so the play check must answer false.
            UserInfoModel.getInstance().token = "bad"
            checkCloudCanPlay { got += it }
        }
        waitFor { got == listOf(true, true, false) }
    }

    @Test
    fun searchListsTheGamesWhoseNameHoldsTheKeyword() {
        val activity = start(JPSearchActivity::class.java)
        assertEquals(0xFFF3F3F3.toInt(), activity.window.statusBarColor)
        val vm = ViewModelProvider(activity)[SearchVM::class.java]
        vm.keyword = "三国"
        vm.search()
        waitFor { vm.games.size == 2 }
    }

    companion object {
        /**
         * Port 0 lets the system pick a free port, which setUp reads back.
         */
        val server by lazy { start(0) }
    }
}
