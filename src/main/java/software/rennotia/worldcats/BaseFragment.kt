/*
 * Gives subclass fragments a MainCommonViewModel tied to the host activity and a CatsRepository
 * built from a Retrofit service and the database's catsDao, both set in onActivityCreated.
 */
package software.rennotia.worldcats

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import software.rennotia.worldcats.data.CatsRepository
import software.rennotia.worldcats.data.getDatabase
import software.rennotia.worldcats.network.RetrofitFactory
import software.rennotia.worldcats.ui.main.MainCommonViewModel

open class BaseFragment: Fragment() {

    /**
     * Both lateinit fields throw UninitializedPropertyAccessException if read before
     * onActivityCreated runs.
     */
    lateinit var catRepository: CatsRepository
    lateinit var mainCommonViewModel: MainCommonViewModel

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Fragments of the same activity get one shared view model; with no activity attached it
        // stays unset.
        this.activity?.let {
            // Get a reference to the ViewModelProvider for Activity scope
            mainCommonViewModel = ViewModelProvider(it).get(MainCommonViewModel::class.java)
        }

        val database = getDatabase(this.context)
        catRepository = CatsRepository(RetrofitFactory.makeRetrofitService(), database.catsDao)
    }
}
