/*
 * Loads a random cat and adds it to favorites through CatsRepository, with each repository call
 * launched in viewModelScope. The cat itself is the repository's own LiveData, exposed unchanged.
 * This class adds an error channel that holds a string resource id, and a one-shot Event for a
 * finished favorites save.
 */
package software.rennotia.worldcats.ui.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import software.rennotia.worldcats.R
import software.rennotia.worldcats.data.CatsRepository
import software.rennotia.worldcats.data.OneCat
import software.rennotia.worldcats.util.Event
import software.rennotia.worldcats.util.singleArgViewModelFactory

class GetJsonForCatViewModel(private val repository: CatsRepository) : ViewModel() {

    private val _errorLiveData = MutableLiveData<Int?>()
    val oneRandomCatLiveData: LiveData<OneCat>

    private val _doneSavingToFavorites = MutableLiveData<Event<String>>()

    val errorLiveData: LiveData<Int?>
        get() = _errorLiveData



    init {
        oneRandomCatLiveData = repository.oneRandomCatLiveDataRep
    }

    /**
     * Clearing to null stops LiveData from replaying the same error to an observer that attaches
     * later.
     */
    fun onErrorToastShown() {
        _errorLiveData.value = null
    }

    fun refreshRandomCat() {
        viewModelScope.launch {
            try {
                repository.loadOneRandomCat()
            } catch (e: Throwable) {
                _errorLiveData.value = R.string.connection_problem
            }
        }
    }

    val doneSavingToFavorites: LiveData<Event<String>> get() = _doneSavingToFavorites
    fun savedToFavsMessage(itemId: String) {
        _doneSavingToFavorites.postValue(Event(itemId))
    }

    fun addCatToFavorites() {
        viewModelScope.launch {
            repository.addCatToFavorites()
            // Posted only after the repository call has returned without throwing.
            savedToFavsMessage("myID")
        }
    }

    companion object {
        val FACTORY = singleArgViewModelFactory(::GetJsonForCatViewModel)
    }
}
