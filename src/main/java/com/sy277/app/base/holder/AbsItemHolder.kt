/*
 * A generic RecyclerView adapter. A subclass gives the layout, builds its holder from the inflated
 * row and binds one item, and the adapter binds items[position] to it. Replacing items does not
 * refresh the list, so callers must notify the adapter themselves.
 */
package com.sy277.app.base.holder

import android.content.Context
import android.view.*
import androidx.recyclerview.widget.RecyclerView
import com.sy277.app.core.view.BaseFragment

abstract class AbsItemHolder<T, VH : AbsHolder>(private val context: Context) : RecyclerView.Adapter<VH>() {
    /**
     * This is lateinit, so reading it before a caller assigns it throws.
     */
    lateinit var _mFragment: BaseFragment
    var items = listOf<T>()
    abstract val layoutResId: Int
    abstract fun createViewHolder(view: View): VH
    abstract fun onBindViewHolder(viewHolder: VH, vo: T)
    fun getS(id: Int): String = context.getString(id)
    override fun getItemCount() = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false))
    override fun onBindViewHolder(viewHolder: VH, position: Int) = onBindViewHolder(viewHolder, items[position])
}

open class AbsHolder(view: View) : RecyclerView.ViewHolder(view)
