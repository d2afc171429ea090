/*
 * Shows favorite cats in a list that supports dragging and swiping. The library base class holds
 * the list and calls this adapter for view holders, binding and the drag handle. Each holder loads
 * its cat's image with the shared Glide RequestManager and passes taps to the supplied listener.
 */
package software.rennotia.worldcats.ui.favorites

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeAdapter

import software.rennotia.worldcats.R
import software.rennotia.worldcats.data.FavoriteCat

class FavoritesAdapter(val glide: RequestManager,
                       dataSet: List<FavoriteCat> = emptyList(),
                       private val itemClickListener: OnItemClickListener
) : DragDropSwipeAdapter<FavoriteCat, FavoritesAdapter.MyViewHolder>(dataSet) {

    override fun getViewHolder(itemView: View) = MyViewHolder(itemView)

    override fun onBindViewHolder(
        item: FavoriteCat,
        myViewHolder: MyViewHolder,
        position: Int
    ) {
        myViewHolder.bind(item, itemClickListener)
    }

    override fun getViewToTouchToStartDraggingItem(
        item: FavoriteCat,
        myViewHolder: MyViewHolder,
        position: Int
    ): View? {
        // The returned icon is the view the library watches for the touch that starts a drag.
        return myViewHolder.dragIcon
    }

    inner class MyViewHolder(itemView: View) : DragDropSwipeAdapter.ViewHolder(itemView) {

        val dragIcon: ImageView = itemView.findViewById(R.id.drag_icon)
        private val catPhoto: ImageView = itemView.findViewById(R.id.cat_photo)

        fun bind(cat: FavoriteCat, clickListener: OnItemClickListener) {
            // The listener is set again on every bind because holders are reused; capturing the
            // current cat here stops a recycled cell from reporting the item it showed before.
            itemView.setOnClickListener { clickListener.onItemClicked(cat) }

            // Glide fades the image in over 1000 ms, and loading into a reused ImageView replaces
            // any earlier request on that view.
            glide
                .load(cat.url)
                .transition(DrawableTransitionOptions.withCrossFade(1000))
                .into(catPhoto)
        }
    }

    interface OnItemClickListener {
        fun onItemClicked(favoriteCat: FavoriteCat)
    }
}
