/*
 * Binds a GameInfoVo to the item_game_normal row. The action area and the download button both
 * open the game detail through the owning fragment, passing gameid and game_type. The button label
 * switches on isCloudGame.
 */
package com.sy277.v30.cloud.vh

import android.content.Context
import android.view.View
import com.sy277.app.R
import com.sy277.app.base.holder.AbsHolder
import com.sy277.app.base.holder.AbsItemHolder
import com.sy277.app.core.data.model.game.GameInfoVo
import com.sy277.app.databinding.ItemGameNormalBinding

class CloudGameItemHolder(context: Context) :
    AbsItemHolder<GameInfoVo, CloudGameItemHolder.ViewHolder>(context) {

    override val layoutResId: Int
        get() = R.layout.item_game_normal

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        vo: GameInfoVo
    ) {
        viewHolder.vb.gil.setData(vo)
        viewHolder.vb.vAction.setOnClickListener {
            // If no fragment is attached, the tap does nothing.
            if(_mFragment!=null){
                _mFragment.goGameDetail(vo.gameid, vo.game_type)
            }
        }

        if (vo.isCloudGame) {
            // The button label is only text; both labels lead to the same detail screen below.
            viewHolder.vb.tvDownload.text = getS(R.string.yunwan)
        }else{
            viewHolder.vb.tvDownload.text = getS(R.string.xiazai)
        }

        viewHolder.vb.tvDownload.setOnClickListener {
            if(_mFragment!=null){
                _mFragment.goGameDetail(vo.gameid, vo.game_type)
            }
        }
    }

    class ViewHolder(view: View) : AbsHolder(view) {
        /**
         * The binding is created once per holder and reused on every rebind.
         */
        var vb = ItemGameNormalBinding.bind(view)
    }
}
