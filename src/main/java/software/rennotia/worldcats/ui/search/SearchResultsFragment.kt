/*
 * Shows the photos of one breed, which is passed in through the fragment arguments. newInstance
 * stores the breed and onCreate reads it back. onViewCreated builds a two-column grid whose clicks
 * go to mainCommonViewModel. onActivityCreated then starts the fetch-and-store for the breed and
 * observes two streams: errors, which show a toast and hide the spinner, and the stored cats,
 * which fill the adapter or keep the spinner showing. The order matters because onViewCreated must
 * set rvCats before the cats observer casts its adapter.
 */
package software.rennotia.worldcats.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import software.rennotia.worldcats.BaseFragment
import software.rennotia.worldcats.R
import software.rennotia.worldcats.data.BreedFromDb
import software.rennotia.worldcats.data.network.Cat

class SearchResultsFragment : BaseFragment() {

    private lateinit var viewModel: SearchResultsViewModel
    private lateinit var breed: BreedFromDb
    private lateinit var rvCats: RecyclerView


    companion object {
        /**
         * Key under which newInstance stores the breed and onCreate reads it back.
         */
        private const val ARG_BREED = "param1"

        fun newInstance(breedFromDb: BreedFromDb) =
            SearchResultsFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_BREED, breedFromDb)
                }
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // breed is set only here, so the fragment must be created with newInstance; an
            // arguments bundle without the breed makes the !! throw.
            breed = it.getParcelable(ARG_BREED)!!
        }
        setHasOptionsMenu(true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to this fragment and built by the factory with the repository.
        viewModel = ViewModelProvider(
            this,
            SearchResultsViewModel.FACTORY(catRepository)
        )[SearchResultsViewModel::class.java]
        // The value is cleared once shown, so a recreated view that gets the last value again sees
        // null and shows no second toast.
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { resourceId ->
            resourceId?.let {
                Toast.makeText(context, it, Toast.LENGTH_LONG).show()
                viewModel.onErrorToastShown()
                // The spinner is hidden here because the cats observer keeps it visible until a
                // stored row appears, and after a failed fetch that row may never come.
                showProgress(false)
            }
        })
        // This runs on every onActivityCreated, so each new view asks the repository to fetch and
        // store the breed again.
        viewModel.insertCatsByBreedToDb(breed.id)
        // The spinner stays visible while the breed has no stored row. This covers the time
        // before the insert fills the database; a stored empty list shows an empty grid.
        viewModel.catsPerBreedLiveData(breed.id).observe(
            viewLifecycleOwner,
            Observer { value ->
                if (value != null && value.cats != null
                ) {
                    (rvCats.adapter as SearchResultsAdapter).submitList(value.cats)
                    showProgress(false)
                } else {
                    showProgress(true)
                }


            })


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.search_results_fragment,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rv = view.findViewById<RecyclerView>(R.id.rvCats)
        rv.setHasFixedSize(true)
        rv.layoutManager = GridLayoutManager(rv.context, 2)
        // Glide.with(rv) ties photo loads to this view, so they stop when it is gone.
        rv.adapter = SearchResultsAdapter(
            Glide.with(rv), object :
                SearchResultsAdapter.OnItemClickListener {
                override fun onItemClicked(cat: Cat) {
                    mainCommonViewModel.doClickOnBreedCat(cat)
                }
            }
        )

        // Kept so the cats observer can reach the adapter.
        rvCats = rv

    }

    /**
     * Called only from observers bound to viewLifecycleOwner, so requireView has a view to return.
     */
    private fun showProgress(show: Boolean) {
        if (show) {
            requireView().findViewById<ProgressBar>(R.id.progress_breedcats)!!.visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<ProgressBar>(R.id.progress_breedcats)!!.visibility =
                View.GONE
        }
    }


}
