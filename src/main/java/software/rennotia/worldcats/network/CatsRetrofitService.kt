/*
 * Declares the three GET calls the app makes to the cat service. Each call suspends and returns
 * the raw Retrofit Response, so callers check the status and body themselves.
 */
package software.rennotia.worldcats.network

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query
import software.rennotia.worldcats.data.network.Breed
import software.rennotia.worldcats.data.network.Cat

interface CatsRetrofitService {
    @GET("breeds")
    suspend fun getBreeds(): Response<List<Breed>>

    /**
     * The service answers with a list holding one random image.
     */
    @GET("images/search")
    suspend fun getRandomCat(): Response<List<Cat>>

    /**
     * Same path as getRandomCat; only the breed_ids and limit query values differ.
     */
    @GET("images/search")
    suspend fun getCatsByBreedId(
        @Query("breed_ids") breedId: String,
        @Query("limit") limit: Int = 20
    ): Response<List<Cat>>
}
