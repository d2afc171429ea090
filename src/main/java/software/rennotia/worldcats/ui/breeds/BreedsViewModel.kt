/*
 * Exposes the repository's stored breeds and refreshes them on request. loadBreeds copies each
 * fetched breed's id and name into BreedFromDb rows and inserts them on the IO dispatcher. Any
 * failure sets a string resource id in errorLiveData, which stays set until onErrorToastShown
 * resets it to null.
 */
package software.rennotia.worldcats.ui.breeds

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import software.rennotia.worldcats.R
import software.rennotia.worldcats.data.BreedFromDb
import software.rennotia.worldcats.data.CatsRepository
import software.rennotia.worldcats.loge
import software.rennotia.worldcats.util.singleArgViewModelFactory

class BreedsViewModel(private val repository: CatsRepository) : ViewModel() {

    /**
     * Never set here, so any change comes from the repository.
     */
    val breedsLiveData = repository.breedsLiveData

    private val _errorLiveData = MutableLiveData<Int?>()
    val errorLiveData: LiveData<Int?> get() = _errorLiveData

    fun onErrorToastShown() {
        _errorLiveData.value = null
    }

    // Fetches breeds from the network and stores them locally; any failure is reported through errorLiveData.
    fun loadBreeds() {
        viewModelScope.launch {
            try {
                val breeds: MutableList<BreedFromDb> = mutableListOf()
                for (breed in repository.getBreeds()) {
                    breeds.add(BreedFromDb(breed.id, breed.name))
                }
                // Only the insert moves to IO; getBreeds runs in viewModelScope's main-thread
                // context.
                withContext(Dispatchers.IO) {
                    repository.insertIntoBreeds(breeds)
                }
            } catch (throwable: Throwable) {
                loge(throwable.toString())
                throwable.printStackTrace()
                // The catch runs on the main thread, so assigning value directly is allowed.
                _errorLiveData.value = R.string.connection_problem
            }
        }
    }

    companion object {
        val FACTORY = singleArgViewModelFactory(::BreedsViewModel)
    }
}
