/*
 * Tells a ListAdapter of Cat that two images are the same row when their ids match, and that no
 * rebind is needed when the whole Cat is equal.
 */
package software.rennotia.worldcats.ui.search

import androidx.recyclerview.widget.DiffUtil
import software.rennotia.worldcats.data.network.Cat

class CatDiffCallback : DiffUtil.ItemCallback<Cat>() {
    override fun areItemsTheSame(oldItem: Cat, newItem: Cat): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Cat, newItem: Cat): Boolean = oldItem == newItem
}
