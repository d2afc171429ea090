/*
 * Shows the favorite cats in a two-column grid whose cells can be dragged and swiped sideways. The
 * views are built in onViewCreated, but the ViewModel is only created in onActivityCreated. There
 * its LiveData is observed, so each new list goes into the adapter and the empty-state image is
 * hidden or shown. A swipe removes the cat through the ViewModel and offers an undo Snackbar, and
 * a tap goes to mainCommonViewModel.
 */
package software.rennotia.worldcats.ui.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.ernestoyaquello.dragdropswiperecyclerview.DragDropSwipeRecyclerView
import com.ernestoyaquello.dragdropswiperecyclerview.listener.OnItemSwipeListener
import com.google.android.material.snackbar.Snackbar

import software.rennotia.worldcats.BaseFragment
import software.rennotia.worldcats.R
import software.rennotia.worldcats.data.FavoriteCat
import software.rennotia.worldcats.logd

class FavoritesFragment : BaseFragment() {

    private lateinit var viewModel: FavoritesViewModel
    private lateinit var recyclerView: DragDropSwipeRecyclerView
    private lateinit var emptyView: ImageView
    private val numberOfColumns = 2
    /**
     * Saved in onCreateView so deleteFromFavorites has a parent view for its Snackbar.
     */
    private lateinit var rootView: ViewGroup

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return (inflater.inflate(R.layout.favorites_fragment, container, false) as RelativeLayout)
            .also { rootView = it }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<DragDropSwipeRecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)
            // Both the layout manager's span and setNumOfColumnsPerRowInGridList use
            // numberOfColumns, so the library's column count matches the grid.
            layoutManager = GridLayoutManager(context, numberOfColumns)
            orientation = DragDropSwipeRecyclerView.ListOrientation.GRID_LIST_WITH_HORIZONTAL_SWIPING
            setNumOfColumnsPerRowInGridList(numberOfColumns)
            adapter = FavoritesAdapter(Glide.with(this),
                itemClickListener = object : FavoritesAdapter.OnItemClickListener {
                    override fun onItemClicked(favoriteCat: FavoriteCat) {
                        mainCommonViewModel.doClickOnFav(favoriteCat)
                    }
                })
            swipeListener = onItemSwipeListener
            recyclerView = this
        }

        emptyView = view.findViewById(R.id.emptyView)
    }

    /**
     * This is initialized when the fragment is constructed, so it already exists when
     * onViewCreated assigns it above.
     */
    private val onItemSwipeListener = object : OnItemSwipeListener<FavoriteCat> {
        override fun onItemSwiped(
            position: Int,
            direction: OnItemSwipeListener.SwipeDirection,
            item: FavoriteCat
        ): Boolean {
            // The data is removed by deleteFromFavorites; the adapter's list is replaced again
            // when favoritesLiveData next delivers a list to the observer.
            deleteFromFavorites(item)
            return false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this, FavoritesViewModel.FACTORY(catRepository)).get(FavoritesViewModel::class.java)

        // Observing with viewLifecycleOwner ties the subscription to the view's lifetime, so a
        // recreated view does not leave old observers writing to destroyed views.
        viewModel.favoritesLiveData.observe(viewLifecycleOwner, Observer {
            logd("FavoritesFragment observe $it")

            // For example, three cats set the image to INVISIBLE, which keeps its layout space,
            // and an empty list makes it VISIBLE again.
            if (it.isNotEmpty()) {
                emptyView.visibility = View.INVISIBLE
            } else {
                emptyView.visibility = View.VISIBLE
            }

            (recyclerView.adapter as FavoritesAdapter).dataSet = it
        })
    }


    /**
     * viewModel is lateinit, so this needs onActivityCreated to have run; otherwise reading it
     * throws UninitializedPropertyAccessException.
     */
    fun deleteFromFavorites(cat: FavoriteCat) {
        viewModel.deleteFromFavorites(cat)
        val snackbar = Snackbar.make(rootView, getString(R.string.item_deleted), Snackbar.LENGTH_LONG)
        // The undo action adds back the same object the lambda captured, with all of its fields
        // unchanged.
        snackbar.setAction(getString(R.string.undoCaps)) { viewModel.addCatToFavorites(cat) }
        snackbar.show()
    }
}
