/*
 * Builds a fresh OkHttp client and Retrofit EndPoints on each call, reading the base URL at that
 * moment.
 */
package unnamed

import android.content.Context
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the API client. The JVM system property "tenderalerts.api" overrides BaseUrls().LIVE.
 */
object RequestService {
    fun getService(token: String?, context: Context): EndPoints {
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // A null or empty token sends no Authorization header; the tests pass "" for that.
            if (!token.isNullOrEmpty()) request.header("Authorization", "Bearer $token")
            chain.proceed(request.build())
        }.build()
        return Retrofit.Builder()
            .baseUrl(System.getProperty("tenderalerts.api") ?: BaseUrls().LIVE)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(EndPoints::class.java)
    }
}
