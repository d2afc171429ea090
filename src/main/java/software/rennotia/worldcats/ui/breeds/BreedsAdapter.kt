/*
 * Renders breeds read from the database as a list of clickable names and hands each tap to the
 * listener given at construction. ListAdapter diffs every list passed to submitList with
 * BreedDiffCallback off the main thread, so only changed rows rebind.
 */
package software.rennotia.worldcats.ui.breeds

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import software.rennotia.worldcats.R
import software.rennotia.worldcats.data.BreedFromDb

/**
 * Shows breeds by name.
 */
class BreedsAdapter(
    private val itemClickListener: OnItemClickListener
) : ListAdapter<BreedFromDb, RecyclerView.ViewHolder>(BreedDiffCallback()) {

    interface OnItemClickListener {
        fun onItemClicked(breed: BreedFromDb)
    }

    class BreedDiffCallback : DiffUtil.ItemCallback<BreedFromDb>() {
        /**
         * Rows are matched by id, so a breed whose name changes keeps its row and is rebound
         * rather than removed and inserted again.
         */
        override fun areItemsTheSame(oldItem: BreedFromDb, newItem: BreedFromDb) = oldItem.id == newItem.id

        /**
         * BreedFromDb's equals decides whether a matched row must be rebound.
         */
        override fun areContentsTheSame(oldItem: BreedFromDb, newItem: BreedFromDb) = oldItem == newItem
    }

    inner class MyViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        private val breedName: TextView = itemView.findViewById(R.id.breed_name)
        fun bind(breed: BreedFromDb, clickListener: OnItemClickListener) {
            // The listener is set again on each bind because a recycled holder may now show
            // another breed; the lambda captures this bind's breed.
            itemView.setOnClickListener { clickListener.onItemClicked(breed) }
            breedName.text = breed.name
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.breed_item, parent, false
            )
        )
    }

    /**
     * The cast holds because onCreateViewHolder makes nothing but MyViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).bind(
            currentList[position], itemClickListener
        )
    }
}
