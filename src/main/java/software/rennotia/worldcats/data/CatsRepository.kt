/*
 * Fetches cat data from a remote service and stores it through a DAO, whose LiveData queries
 * expose breeds, the current random cat, cats per breed and favorites. Favorites are built either
 * from the stored random cat or from a given Cat. Each new favorite gets an order one above the
 * highest existing order. Several DAO writes are moved onto the IO dispatcher.
 */
package software.rennotia.worldcats.data

import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import software.rennotia.worldcats.data.network.Breed
import software.rennotia.worldcats.data.network.Cat
import software.rennotia.worldcats.loge
import software.rennotia.worldcats.network.CatsRetrofitService
import java.util.Calendar

class CatsRepository(
    private val catsRetrofitService: CatsRetrofitService,
    private val catsDao: CatsDao
) {
    /**
     * The DAO query is created on first read; NONE mode does no locking around that first read.
     */
    val breedsLiveData by lazy(LazyThreadSafetyMode.NONE) { catsDao.getBreeds() }

    val oneRandomCatLiveDataRep by lazy(LazyThreadSafetyMode.NONE) { catsDao.loadOneCat() }

    /**
     * Returns the body on a successful response and an empty list on any unsuccessful one; the !!
     * throws if a successful response has no body.
     */
    suspend fun getBreeds(): List<Breed> {
        val breedsResponse = catsRetrofitService.getBreeds()

        if (breedsResponse.isSuccessful) {
            return breedsResponse.body()!!
        } else {
            return emptyList()
        }
    }

    suspend fun insertIntoBreeds(breeds: List<BreedFromDb>) {
        catsDao.insertIntoBreeds(breeds)
    }


    suspend fun loadOneRandomCat() {
        val randomCatResponse = catsRetrofitService.getRandomCat()

        if (randomCatResponse.isSuccessful) {

            // Only the first element of the response is stored. catId is the fixed "-", and the
            // service id goes into realId.
            randomCatResponse.body()?.let {
                withContext(Dispatchers.IO) {
                    val oneCat = OneCat(
                        catId = "-",
                        breeds = it[0].breeds,
                        url = it[0].url,
                        width = it[0].width,
                        height = it[0].height,
                        realId = it[0].id
                    )

                    catsDao.insertOneCat(oneCat)
                }
            }

        } else {
            loge("response is not succesfull")
        }
    }

    suspend fun insertCatsPerBreed(breedId: String) {
        val catsResponse = catsRetrofitService.getCatsByBreedId(breedId)

        if (catsResponse.isSuccessful) {

            // An unsuccessful response writes nothing and reports nothing.
            val cats = catsResponse.body()!!
            val catsPerBreed = CatsPerBreed(breedId = breedId, cats = cats)

            withContext(Dispatchers.IO) {
                catsDao.insertCatsPerBreed(catsPerBreed)
            }
        }
    }

    fun catsPerBreedLiveData(breedId: String): LiveData<CatsPerBreed> {
        return catsDao.getCatsPerBreed(breedId)
    }


    /**
     * Unlike the lazy properties above, this query is obtained when the repository is constructed.
     */
    val favoritesLiveDataRep = catsDao.getFavorites()

    suspend fun addCatToFavorites() {

        withContext(Dispatchers.IO) {

            // Takes the first stored random cat, so a cat must have been stored by
            // loadOneRandomCat first; with no rows, [0] throws.
            val catAdded = catsDao.loadOneCatNoLiveData()[0]

            // Existing orders 1 and 3 give 4; no favorites gives 0 + 1 = 1.
            val order = findMaxOrder(catsDao.getFavoritesNoLiveData()) + 1

            val favoriteCat = FavoriteCat(
                catId = catAdded.realId,
                createdOn = Calendar.getInstance(),
                breeds = catAdded.breeds,
                url = catAdded.url,
                width = catAdded.width,
                height = catAdded.height,
                order = order
            )

            catsDao.insertIntoFavorites(favoriteCat)
        }

    }

    /**
     * Inserts the favorite unchanged, with no new order, on the caller's dispatcher.
     */
    suspend fun addCatToFavorites(favoriteCat: FavoriteCat) {

        catsDao.insertIntoFavorites(favoriteCat)
    }

    suspend fun addCatToFavoritesFromCat(catAdded: Cat) {

        withContext(Dispatchers.IO) {

            val order = findMaxOrder(catsDao.getFavoritesNoLiveData()) + 1

            val favoriteCat = FavoriteCat(
                catId = catAdded.id,
                createdOn = Calendar.getInstance(),
                breeds = catAdded.breeds,
                url = catAdded.url,
                width = catAdded.width,
                height = catAdded.height,
                order = order
            )

            catsDao.insertIntoFavorites(favoriteCat)
        }

    }

    suspend fun deleteFromFavorites(favoriteCat: FavoriteCat) {
        withContext(Dispatchers.IO) {
            catsDao.deleteFromFavorites(favoriteCat)
        }

    }

    /**
     * Returns the highest order, or 0 when the list is empty.
     */
    private fun findMaxOrder(favorites: List<FavoriteCat>): Int {

        return favorites.maxByOrNull {
            it.order
        }?.order ?: 0
    }

}
