// Stand-in for the DragDropSwipeRecyclerView library, which no registry here serves: a
// RecyclerView whose cells come from the item_layout attribute, that hands a horizontal swipe to
// its swipe listener and moves a cell that is dragged from its handle.
package com.ernestoyaquello.dragdropswiperecyclerview

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemSwipeListener

class DragDropSwipeRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * The stub knows one orientation; the library's ListOrientation also has vertical, horizontal
     * and grid variants with other drag and swipe directions.
     */
    enum class ListOrientation {
        GRID_LIST_WITH_HORIZONTAL_SWIPING
    }

    internal val itemLayoutId: Int

    var orientation: ListOrientation? = null

    var swipeListener: OnItemSwipeListener<*>? = null

    private var numOfColumnsPerRowInGridList = 1

    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: ViewHolder): Int {
            val swipe = if (orientation == ListOrientation.GRID_LIST_WITH_HORIZONTAL_SWIPING)
                ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else 0
            val drag = if (numOfColumnsPerRowInGridList > 1)
                ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
            else ItemTouchHelper.UP or ItemTouchHelper.DOWN
            return makeMovementFlags(drag, swipe)
        }

        // A drag starts only from the view that the adapter names.
        override fun isLongPressDragEnabled() = false

        override fun onMove(recyclerView: RecyclerView, viewHolder: ViewHolder, target: ViewHolder): Boolean {
            dragDropSwipeAdapter()?.moveItem(viewHolder.adapterPosition, target.adapterPosition)
            return true
        }

        override fun onSwiped(viewHolder: ViewHolder, direction: Int) {
            val swipeDirection = if (direction == ItemTouchHelper.LEFT)
                OnItemSwipeListener.SwipeDirection.RIGHT_TO_LEFT
            else OnItemSwipeListener.SwipeDirection.LEFT_TO_RIGHT
            dragDropSwipeAdapter()?.swipeItem(viewHolder.adapterPosition, swipeDirection, swipeListener)
        }
    })

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.DragDropSwipeRecyclerView)
        itemLayoutId = attributes.getResourceId(R.styleable.DragDropSwipeRecyclerView_item_layout, 0)
        attributes.recycle()
        touchHelper.attachToRecyclerView(this)
    }

    fun setNumOfColumnsPerRowInGridList(numOfColumns: Int) {
        numOfColumnsPerRowInGridList = numOfColumns
    }

    override fun setAdapter(adapter: Adapter<*>?) {
        super.setAdapter(adapter)
        dragDropSwipeAdapter()?.dragStarter = { touchHelper.startDrag(it) }
    }

    private fun dragDropSwipeAdapter() = adapter as? DragDropSwipeAdapter<*, *>
}
