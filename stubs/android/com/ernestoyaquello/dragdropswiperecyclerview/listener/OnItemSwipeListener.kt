// Stand-in for the DragDropSwipeRecyclerView library, which no registry here serves.
package com.ernestoyaquello.dragdropswiperecyclerview.listener

interface OnItemSwipeListener<T> {
    enum class SwipeDirection {
        RIGHT_TO_LEFT,
        LEFT_TO_RIGHT
    }

    /**
     * Returns true when the swipe is handled here; with false the item leaves the list.
     */
    fun onItemSwiped(position: Int, direction: SwipeDirection, item: T): Boolean
}
