/*
 * Shows search results as a grid of cat photos backed by a ListAdapter, which diffs each submitted
 * list against the previous one. The fragment builds this adapter with a shared Glide request
 * manager and a click listener. onCreateViewHolder inflates one item layout per holder.
 * onBindViewHolder then takes the Cat at that position from currentList and hands it to the
 * holder, which loads the photo and sends clicks back with that Cat.
 */
package software.rennotia.worldcats.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import software.rennotia.worldcats.R
import software.rennotia.worldcats.data.network.Cat

class SearchResultsAdapter(
    val glide: RequestManager,
    private val itemClickListener: OnItemClickListener
) : ListAdapter<Cat, RecyclerView.ViewHolder>(CatDiffCallback()) {

    interface OnItemClickListener {
        fun onItemClicked(cat: Cat)
    }

    /**
     * Inner class so each holder can use the adapter's glide request manager.
     */
    inner class MyViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val catPhoto: ImageView = itemView.findViewById(R.id.cat_photo)
        fun bind(cat: Cat, clickListener: OnItemClickListener) {
            // The listener is set again on every bind, so a recycled view reports the cat it now
            // shows, not the one it showed before.
            itemView.setOnClickListener { clickListener.onItemClicked(cat) }

            // The photo fades in over 1000 ms after loading.
            glide.load(cat.url)
                .transition(DrawableTransitionOptions.withCrossFade(1000))
                .into(catPhoto)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.cat_search_result_item, parent, false
            )
        )
    }

    /**
     * The cast holds because onCreateViewHolder only creates MyViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).bind(
            currentList[position], itemClickListener
        )
    }
}
