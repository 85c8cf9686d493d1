/*
 * Turns a Retrofit response into an AppException by first obtaining an ErrorBody, then choosing
 * the AppException form by whether its errors field is a list.
 */
package com.welrelin.tenderalerts.utils

import com.welrelin.tenderalerts.models.oauth.Oauth
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Response

class ErrorUtils {
    /**
     * Reified, so the cast is checked at runtime and a wrong type throws.
     */
    private inline fun <reified T > cast(value: Any?) = value as T
    fun <T> parseError(response: Response<T>): AppException{
        return try {
            val gson = Gson()

            val type = object : TypeToken<ErrorBody>() {}.type
            val errorResponse: ErrorBody? = try {
                // On success, an Oauth body is copied field by field into an ErrorBody, and any
                // other body is cast directly.
                if(response.isSuccessful && response.body() != null){
                    if (response.body() is Oauth){
                        val res = response.body() as? Oauth
                        cast<ErrorBody>(
                            ErrorBody(
                                res?.statusCode,
                                res?.statusMessage,
                                res?.success,
                                res?.message,
                                res?.errors
                        ))
                    }else{
                        cast<ErrorBody?>(response.body())
                    }
                }else {
                     gson.fromJson(response.errorBody()!!.charStream(), type)
                }
            }catch (e: Exception){
                // A failed cast lands here and retries with the raw error body; if there is none,
                // the throw reaches the outer catch.
                gson.fromJson(response.errorBody()!!.charStream(), type)
            }
            // Without errors, only the status message and message are passed on.
            if (errorResponse?.errors != null){
                if (errorResponse.errors is List<*>){
                    AppException(errorResponse.status_message, errorResponse.message, errorResponse.errors as List<String>)
                }else{
                    AppException(errorResponse.status_message, errorResponse.message)
                }
            }else{
                AppException(errorResponse?.status_message, errorResponse?.message)
            }

        } catch (exc: Exception) {
            // return `unknown error`
            AppException("Encountered an error while loading data")
        }
    }
}
