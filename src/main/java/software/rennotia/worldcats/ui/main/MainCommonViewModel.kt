/*
 * Carries one-shot UI signals: an image download finished, taps on a breed, a favorite, a breed's
 * cat or a picture, and a saved image Uri. Each method wraps its argument in a new Event and sets
 * it on a private MutableLiveData. That value is exposed to observers only as read-only LiveData.
 */
package software.rennotia.worldcats.ui.main

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import software.rennotia.worldcats.data.BreedFromDb
import software.rennotia.worldcats.data.FavoriteCat
import software.rennotia.worldcats.data.network.Cat
import software.rennotia.worldcats.util.Event

class MainCommonViewModel : ViewModel() {

    private val _doneImageDownloading = MutableLiveData<Event<String>>()
    private val _clickedBreed = MutableLiveData<Event<BreedFromDb>>()
    /**
     * _clickedFav and _clickedPic carry the same type but are separate streams, so a tap on a
     * favorite and a tap on a picture reach different observers.
     */
    private val _clickedFav = MutableLiveData<Event<FavoriteCat>>()
    private val _clickedBreedCat = MutableLiveData<Event<Cat>>()
    private val _clickedPic = MutableLiveData<Event<FavoriteCat>>()
    private val _doneImageSave = MutableLiveData<Event<Uri>>()

    val doneImageDownloading: LiveData<Event<String>>
        get() = _doneImageDownloading

    /**
     * Uses setValue, so this method and every other setter here must be called on the main thread.
     */
    fun onDone(itemId: String) {
        _doneImageDownloading.value = Event(itemId)
    }


    // breeds
    val clickedOnBreedFromEvent: LiveData<Event<BreedFromDb>>
        get() = _clickedBreed

    fun doClickOnBreed(breedFromDb: BreedFromDb) {
        _clickedBreed.value = Event(breedFromDb)
    }


    // favs
    val clickedOnFavEvent: LiveData<Event<FavoriteCat>>
        get() = _clickedFav

    fun doClickOnFav(favoriteCat: FavoriteCat) {
        _clickedFav.value = Event(favoriteCat)
    }


    // cats of breed
    val clickedOnBreedCatEvent: LiveData<Event<Cat>>
        get() = _clickedBreedCat

    fun doClickOnBreedCat(cat: Cat) {
        _clickedBreedCat.value = Event(cat)
    }


    // clicked on a pic
    val clickedOnPicEvent: LiveData<Event<FavoriteCat>>
        get() = _clickedPic

    fun doClickOnPic(favoriteCat: FavoriteCat) {
        _clickedPic.value = Event(favoriteCat)
    }


    // done image save
    val savedImageEvent: LiveData<Event<Uri>>
        get() = _doneImageSave

    fun propagateImageSaved(uri: Uri) {
        _doneImageSave.value = Event(uri)
    }
}
