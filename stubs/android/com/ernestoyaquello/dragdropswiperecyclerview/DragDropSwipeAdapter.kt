// Stand-in for the DragDropSwipeRecyclerView library, which no registry here serves: an adapter
// over a list that a swipe shortens and a drag reorders.
package com.ernestoyaquello.dragdropswiperecyclerview

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemSwipeListener

/**
 * This stub adapter offers only these three abstract hooks; the library's DragDropSwipeAdapter
 * also has open callbacks for drag and swipe progress and their end, which are never called here.
 */
abstract class DragDropSwipeAdapter<T, VH : DragDropSwipeAdapter.ViewHolder>(
    dataSet: List<T> = emptyList()
) : RecyclerView.Adapter<VH>() {

    open class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private val items = dataSet.toMutableList()

    /** Set by the recycler view: starts dragging a holder. */
    internal var dragStarter: ((RecyclerView.ViewHolder) -> Unit)? = null

    var dataSet: List<T>
        get() = items.toList()
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            items.clear()
            items.addAll(value)
            notifyDataSetChanged()
        }

    abstract fun getViewHolder(itemView: View): VH

    abstract fun onBindViewHolder(item: T, viewHolder: VH, position: Int)

    abstract fun getViewToTouchToStartDraggingItem(item: T, viewHolder: VH, position: Int): View?

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val layout = (parent as DragDropSwipeRecyclerView).itemLayoutId
        return getViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        onBindViewHolder(item, holder, position)
        getViewToTouchToStartDraggingItem(item, holder, position)?.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) dragStarter?.invoke(holder)
            false
        }
    }

    internal fun moveItem(from: Int, to: Int) {
        items.add(to, items.removeAt(from))
        notifyItemMoved(from, to)
    }

    internal fun swipeItem(position: Int, direction: OnItemSwipeListener.SwipeDirection,
                           listener: OnItemSwipeListener<*>?) {
        @Suppress("UNCHECKED_CAST")
        val handled = (listener as OnItemSwipeListener<T>?)
            ?.onItemSwiped(position, direction, items[position]) ?: false
        if (handled) {
            notifyItemChanged(position)
        } else {
            items.removeAt(position)
            notifyItemRemoved(position)
        }
    }
}
