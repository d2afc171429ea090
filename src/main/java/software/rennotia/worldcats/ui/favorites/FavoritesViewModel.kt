/*
 * Connects the favorites screen to CatsRepository. The list is the repository's own LiveData,
 * exposed as it is. Each write runs in viewModelScope, so it is cancelled if the ViewModel is
 * cleared first.
 */
package software.rennotia.worldcats.ui.favorites

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

import software.rennotia.worldcats.data.CatsRepository
import software.rennotia.worldcats.data.FavoriteCat
import software.rennotia.worldcats.util.singleArgViewModelFactory

class FavoritesViewModel(private val repository: CatsRepository) : ViewModel() {

    val favoritesLiveData: LiveData<List<FavoriteCat>> = repository.favoritesLiveDataRep


    fun deleteFromFavorites(cat: FavoriteCat) {
        viewModelScope.launch {
            repository.deleteFromFavorites(cat)
        }
    }

    fun addCatToFavorites(cat: FavoriteCat) {
        viewModelScope.launch {
            repository.addCatToFavorites(cat)
        }
    }

    companion object {
        /**
         * The fragment calls this with a repository to get a factory that ViewModelProvider uses
         * to call this constructor.
         */
        val FACTORY = singleArgViewModelFactory(::FavoritesViewModel)
    }
}
