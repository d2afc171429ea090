/*
 * Room access to four tables: one cached cat row, breeds, cat lists per breed, and favorites.
 * LiveData queries let observers see changes, the NoLiveData variants return plain lists for
 * direct reads, and suspend methods perform the favorites writes from coroutines.
 */
package software.rennotia.worldcats.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CatsDao {
    /**
     * Reads only the row whose id is '-'; insertOneCat with REPLACE overwrites that row when the
     * id matches.
     */
    @Query(value = "SELECT * FROM one_cat WHERE id='-'")
    fun loadOneCat(): LiveData<OneCat>

    @Query(value = "SELECT * FROM one_cat WHERE id='-'")
    fun loadOneCatNoLiveData(): List<OneCat>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOneCat(oneCat: OneCat)

    @Query(value = "SELECT * FROM breeds ORDER BY name ASC")
    fun getBreeds(): LiveData<List<BreedFromDb>>

    /**
     * IGNORE keeps any breed already stored under the same id, so a repeated insert leaves its
     * name unchanged.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertIntoBreeds(list: List<BreedFromDb>)

    @Query("SELECT * FROM cats_per_breed WHERE breedId = :id")
    fun getCatsPerBreed(id: String): LiveData<CatsPerBreed>

    /**
     * REPLACE stores the fresh list over the breed's old row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCatsPerBreed(catsPerBreed: CatsPerBreed)

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIntoFavorites(favorite: FavoriteCat)

    @Delete
    suspend fun deleteFromFavorites(cat: FavoriteCat)

    @Query(value = "SELECT * FROM favorite_cats ORDER BY adding_timestamp DESC")
    fun getFavorites(): LiveData<List<FavoriteCat>>

    @Query(value = "SELECT * FROM favorite_cats ORDER BY adding_timestamp DESC")
    fun getFavoritesNoLiveData(): List<FavoriteCat>

    /**
     * Without an onConflict setting, a duplicate key makes the insert fail, so calling deleteAll
     * first clears the table before a full list is written.
     */
    @Insert
    suspend fun insertAll(favorites: List<FavoriteCat>)

    @Query("DELETE FROM favorite_cats")
    suspend fun deleteAll()
}
