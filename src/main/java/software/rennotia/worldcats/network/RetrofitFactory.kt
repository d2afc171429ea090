package software.rennotia.worldcats.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitFactory {
    private const val BASE_URL = "https://api.thecatapi.com/v1/"

    /**
     * The JVM system property worldcats.baseUrl, when set, points the app at another server.
     */
    fun makeRetrofitService(): CatsRetrofitService {
        return Retrofit.Builder()
            .baseUrl(System.getProperty("worldcats.baseUrl") ?: BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(CatsRetrofitService::class.java)
    }
}
