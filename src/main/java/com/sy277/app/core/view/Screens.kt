/*
 * Builds the screens in code. FragmentHolderActivity hosts any fragment by class name, the game
 * list opens detail screens through it, and the detail screen passes login, certification and
 * server checks before cloud play. OkGoApiBuilder callbacks run on the main thread and only on
 * success, so views are filled in after they are created. The column, button and userForm helpers
 * build plain view trees, and the tests reach into them by child index.
 */
package com.sy277.app.core.view

import android.content.*
import android.os.Bundle
import android.util.AttributeSet
import android.view.*
import android.widget.*
import androidx.fragment.app.*
import androidx.recyclerview.widget.*
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.core.data.model.version.VersionVo
import com.sy277.app.core.dialog.VersionDialogHelper
import com.sy277.app.core.tool.ToastT
import com.sy277.app.model.UserInfoModel
import com.sy277.app.network.OkGoApiBuilder
import com.sy277.v27.JPSearchActivity
import com.sy277.v30.cloud.model.CloudGameHelper
import com.sy277.v30.cloud.vh.CloudGameItemHolder

class FragmentHolderActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extra, as on a plain launch, the game list is shown. The fragment is created by
        // class name, so it needs a public no-argument constructor.
        val name = intent.getStringExtra("fragment") ?: CloudGameListFragment::class.java.name
        val fragment = supportFragmentManager.fragmentFactory.instantiate(classLoader, name)
        fragment.arguments = intent.getBundleExtra("args")
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
    }

    companion object {
        /**
         * Only the class name and the arguments cross over; any other state set on the given
         * fragment is lost.
         */
        fun startFragmentInActivity(context: Context, fragment: Fragment) = context.startActivity(Intent(context, FragmentHolderActivity::class.java)
            .putExtra("fragment", fragment.javaClass.name).putExtra("args", fragment.arguments))
    }
}

open class BaseFragment : Fragment() {
    fun goGameDetail(gameid: Int, game_type: Int) = FragmentHolderActivity.startFragmentInActivity(requireContext(),
        GameDetailFragment().apply { arguments = Bundle().apply { putInt("gameid", gameid) } })
}

class CloudGameListFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = with(requireContext()) {
        val versionHelper = VersionDialogHelper(this)
        // The automatic check acts only on a newer version, while the button below passes every
        // answer to showVersion.
        checkVersion { if (it.isNeedUpdate) versionHelper.downloadAndShowDialog(it) }
        val games = CloudGameItemHolder(this)
        games._mFragment = this@CloudGameListFragment
        OkGoApiBuilder().post(mapOf("api" to "cloud_game_list"), Array<GameInfoVo>::class.java) {
            games.items = it.toList()
            games.notifyDataSetChanged()
        }
        // The children are, in order, the search button, the update button and the list; AppTest
        // reaches them as indexes 0 to 2.
        column(button("搜索") { startActivity(Intent(this, JPSearchActivity::class.java)) },
            button("检查更新") { checkVersion(versionHelper::showVersion) },
            RecyclerView(this).also { it.layoutManager = LinearLayoutManager(this); it.adapter = games })
    }

    private fun checkVersion(cb: (VersionVo.DataBean) -> Unit) = OkGoApiBuilder().post(mapOf("api" to "version"), VersionVo.DataBean::class.java, cb)
}

class GameDetailFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = requireContext().column().apply {
        OkGoApiBuilder().post(mapOf("api" to "game_info", "gameid" to "${requireArguments().getInt("gameid")}"), GameInfoVo::class.java) { vo ->
            addView(TextView(context).also { it.text = vo.gamename })
            // The name is added first and the play button only for cloud games, so a second child
            // means the game can be played in the cloud.
            if (vo.isCloudGame) addView(context.button("云玩") { playCloud(vo) })
        }
    }

    private fun playCloud(vo: GameInfoVo) = with(CloudGameHelper()) {
        // Each check calls the next only when it passes, so the orientation lookup, the history
        // entry and the toast run last.
        checkLogin(requireActivity()) { checkRealCertification(requireActivity()) { checkCloudCanPlay { isCan ->
            if (!isCan) return@checkCloudCanPlay ToastT.error("暂时不能进入云玩")
            checkOrientation("${vo.gameid}") { isLandscape ->
                add2history(vo, isLandscape)
                ToastT.warning("开始云玩（${if (isLandscape) "横屏" else "竖屏"}）")
            }
        } } }
    }
}

class GameInfoLayout(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    fun setData(vo: GameInfoVo) = setText(vo.gamename)
}

fun Context.column(vararg views: View) = LinearLayout(this).apply {
    orientation = LinearLayout.VERTICAL
    views.forEach(::addView)
}

fun Context.button(text: String, onClick: () -> Unit) = Button(this).apply {
    this.text = text
    setOnClickListener { onClick() }
}

fun Context.userForm(api: String, action: String, vararg fields: Pair<String, String>, done: () -> Unit): LinearLayout {
    // Each pair is a hint followed by a request key. associate keeps the field order, and a
    // repeated key keeps only its last field.
    val edits = fields.associate { (hint, name) -> name to EditText(this).also { it.hint = hint } }
    return column(*edits.values.toTypedArray(), button(action) {
        OkGoApiBuilder().post(mapOf("api" to api) + edits.mapValues { "${it.value.text}" }, UserInfoModel::class.java) {
            UserInfoModel.model = it
            done()
        }
    })
}
