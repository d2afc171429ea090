package software.rennotia.worldcats.ui.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import software.rennotia.worldcats.data.CatsRepository
import software.rennotia.worldcats.data.network.Cat
import software.rennotia.worldcats.util.Event
import software.rennotia.worldcats.util.singleArgViewModelFactory

/**
 * ViewModel that adds a [Cat] to the favorites.
 */
class DetailsBreedViewModel(
    private val repository: CatsRepository
) : ViewModel() {
    companion object {
        /** Factory suitable for injecting [DetailsBreedViewModel] with a [CatsRepository] */
        val FACTORY: (repository: CatsRepository) -> ViewModelProvider.NewInstanceFactory =
            singleArgViewModelFactory(::DetailsBreedViewModel)
    }

    // region UI

    // region savedToFavsMessage
    // Save to favorites
    private val _doneSavingToFavorites = MutableLiveData<Event<String>>()

    /** Announce that the cat has been saved to the favorites */
    val doneSavingToFavorites: LiveData<Event<String>>
        get() = _doneSavingToFavorites

    /** Post savedToFavsMessage */
    fun savedToFavsMessage(itemId: String) = _doneSavingToFavorites.postValue(Event(itemId))
    // endregion


    // endregion UI

    fun addCatToFavorites(cat: Cat) {
        // Runs in viewModelScope, so the save is cancelled if the ViewModel is cleared before it
        // finishes.
        viewModelScope.launch {
            repository.addCatToFavoritesFromCat(cat)
            // Posted only after addCatToFavoritesFromCat returns; if that call throws, no event is
            // posted. The payload is the fixed string "myID", not a value taken from the cat.
            savedToFavsMessage("myID")
        }
    }
}
