/*
 * Asks the repository to fetch and store a breed's cats, and passes on the stored rows as
 * LiveData. Any failure of the fetch is published once as a string resource id that the view
 * clears after showing it.
 */
package software.rennotia.worldcats.ui.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import software.rennotia.worldcats.R
import software.rennotia.worldcats.data.CatsPerBreed
import software.rennotia.worldcats.data.CatsRepository
import software.rennotia.worldcats.loge
import software.rennotia.worldcats.util.singleArgViewModelFactory

class SearchResultsViewModel(
    private val repository: CatsRepository
) : ViewModel() {

    /**
     * Holds the string resource id of the last error; null means there is nothing to show.
     */
    private val _errorLiveData = MutableLiveData<Int?>()
    val errorLiveData: LiveData<Int?>
        get() = _errorLiveData

    fun onErrorToastShown() {
        _errorLiveData.value = null
    }

    fun insertCatsByBreedToDb(id: String) {
        // Runs in viewModelScope, so the insert is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            try {
                repository.insertCatsPerBreed(id)
            } catch (error: Throwable) {
                loge(error.toString())
                // Any exception from the insert is logged and turned into the connection_problem
                // message for the view.
                _errorLiveData.value = R.string.connection_problem
            }
        }
    }


    fun catsPerBreedLiveData(breedId: String): LiveData<CatsPerBreed> =
        repository.catsPerBreedLiveData(breedId)


    companion object {
        // Builds the ViewModel with the repository as its single argument.
        val FACTORY = singleArgViewModelFactory(::SearchResultsViewModel)
    }
}
