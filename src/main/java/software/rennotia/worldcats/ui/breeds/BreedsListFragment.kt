/*
 * Shows the breed list screen. It builds a BreedsViewModel from the catRepository inherited from
 * BaseFragment, observes the view model's error and breed LiveData, and asks it to load. Fragment
 * callbacks run onCreateView, then onViewCreated, then onActivityCreated. So the RecyclerView and
 * its BreedsAdapter exist before the observers cast rvBreeds.adapter. A tapped breed is not
 * handled here but goes to mainCommonViewModel from BaseFragment.
 */
package software.rennotia.worldcats.ui.breeds

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import software.rennotia.worldcats.BaseFragment
import software.rennotia.worldcats.R
import software.rennotia.worldcats.data.BreedFromDb

class BreedsListFragment : BaseFragment() {

    private lateinit var viewModel: BreedsViewModel
    private lateinit var rvBreeds: RecyclerView

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProvider scoped to this fragment gives back the same instance after a
        // configuration change; the factory only supplies catRepository.
        viewModel = ViewModelProvider(
            this,
            BreedsViewModel.FACTORY(catRepository)
        )[BreedsViewModel::class.java]
        // The error is cleared after the toast, so it is shown once.
        viewModel.errorLiveData.observe(viewLifecycleOwner, Observer { resourceId ->
            resourceId?.let {
                Toast.makeText(context, it, Toast.LENGTH_LONG).show()
                viewModel.onErrorToastShown()
            }
        })
        // The list is read back from the database, which loadBreeds fills.
        viewModel.breedsLiveData.observe(viewLifecycleOwner, Observer { breeds ->
            (rvBreeds.adapter as BreedsAdapter).submitList(breeds)
        })
        // Called after both observers are registered, so neither the result nor a failure can be
        // missed.
        viewModel.loadBreeds()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.breeds_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rv = view.findViewById<RecyclerView>(R.id.rvBreeds)
        rv.layoutManager = LinearLayoutManager(rv.context)
        rv.adapter = BreedsAdapter(object : BreedsAdapter.OnItemClickListener {
            override fun onItemClicked(breed: BreedFromDb) {
                mainCommonViewModel.doClickOnBreed(breed)
            }
        })
        // Assigned only once the adapter is set, so the breeds observer always finds a
        // BreedsAdapter here.
        rvBreeds = rv
    }
}
