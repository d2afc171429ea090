/*
 * Checks repository and dao rules against an in-memory Room database and a service whose every
 * call fails. A failing answer must leave breeds, the one-cat row and cats_per_breed empty, and
 * the first favourite gets order 1. Inserting rows whose ids clash keeps the old breed and the old
 * favourite but replaces the one-cat row.
 */
package software.rennotia.worldcats

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import software.rennotia.worldcats.data.BreedFromDb
import software.rennotia.worldcats.data.CatsDatabase
import software.rennotia.worldcats.data.CatsRepository
import software.rennotia.worldcats.data.FavoriteCat
import software.rennotia.worldcats.data.OneCat
import software.rennotia.worldcats.data.network.Breed
import software.rennotia.worldcats.data.network.Cat
import software.rennotia.worldcats.network.CatsRetrofitService
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class RepositoryRulesTest {
    /**
     * JUnit makes a new test class instance for each test, so each test gets its own empty
     * in-memory database, closed in tearDown; main-thread queries are allowed because runBlocking
     * bodies and raw queries run on the test thread.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), CatsDatabase::class.java)
        .allowMainThreadQueries().build()
    private val dao = db.catsDao

    /** A service whose every answer is an HTTP 500. */
    private val failing = object : CatsRetrofitService {
        // Retrofit's Response.error accepts only codes of 400 and above, so 500 passes; the body
        // is empty and has no media type.
        private fun <T> error(): Response<T> = Response.error(500, ResponseBody.create(null, ""))
        override suspend fun getBreeds(): Response<List<Breed>> = error()
        override suspend fun getRandomCat(): Response<List<Cat>> = error()
        override suspend fun getCatsByBreedId(breedId: String, limit: Int): Response<List<Cat>> = error()
    }

    @After
    fun tearDown() = db.close()

    @Test
    fun unsuccessfulResponsesStoreNothing() = runBlocking {
        val repository = CatsRepository(failing, dao)
        // On a failed response getBreeds hands back an empty list rather than throwing.
        assertEquals(emptyList<Breed>(), repository.getBreeds())
        repository.loadOneRandomCat()
        assertEquals(emptyList<OneCat>(), dao.loadOneCatNoLiveData())
        repository.insertCatsPerBreed("abys")
        // Rows in cats_per_breed are counted with raw SQL through the open helper; zero means the
        // failed fetch inserted nothing.
        assertEquals(0, db.openHelper.readableDatabase.query("SELECT * FROM cats_per_breed").use { it.count })
    }

    @Test
    fun theFirstFavouriteGetsOrderOne() = runBlocking {
        // The cat id is "c1"; with no favourite stored yet, the new favourite's order is 1.
        CatsRepository(failing, dao).addCatToFavoritesFromCat(Cat(emptyList(), "c1", "u", 1, 1))
        assertEquals(1, dao.getFavoritesNoLiveData().single().order)
    }

    @Test
    fun conflictsKeepBreedsAndFavouritesButReplaceTheOneCat() = runBlocking {
        dao.insertIntoBreeds(listOf(BreedFromDb("abys", "Abyssinian")))
        // The second insert repeats the id "abys" under another name: the old name survives while
        // "beng" is still added, so a clash skips only that row.
        dao.insertIntoBreeds(listOf(BreedFromDb("abys", "Renamed"), BreedFromDb("beng", "Bengal")))
        assertEquals(listOf("Abyssinian", "Bengal"),
            db.openHelper.readableDatabase.query("SELECT name FROM breeds ORDER BY id").use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() })

        dao.insertOneCat(OneCat("-", emptyList(), "u1", 1, 1, "c1"))
        // Both rows use the id "-"; only the second, with realId "c2", remains, so this table
        // replaces on conflict.
        dao.insertOneCat(OneCat("-", emptyList(), "u2", 2, 2, "c2"))
        assertEquals(listOf("c2"), dao.loadOneCatNoLiveData().map { it.realId })

        val favourite = FavoriteCat("c1", Calendar.getInstance(), emptyList(), "u1", 1, 1, 1)
        dao.insertIntoFavorites(favourite)
        // The same favourite again with order 2 leaves order 1 stored, so a clashing favourite is
        // ignored.
        dao.insertIntoFavorites(favourite.copy(order = 2))
        assertEquals(listOf(1), dao.getFavoritesNoLiveData().map { it.order })
    }
}
