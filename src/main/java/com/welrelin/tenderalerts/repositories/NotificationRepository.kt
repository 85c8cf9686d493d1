/*
 * Fetches a user's notifications and their count from a remote service and publishes each
 * request's loading, success or error state through two LiveData holders. A public method first
 * posts loading, then checks connectivity and either posts a network error or starts a coroutine.
 * That coroutine reads the stored profile, builds the call with the stored token, and enqueues it.
 * The Retrofit callbacks pass the result to onFailure, onResponse or onResponseCount, which pick
 * the matching holder by the Observable tag. The same class also keeps the signed-in profile in a
 * Room table and in preferences, and clears both on logout.
 */
package com.welrelin.tenderalerts.repositories

import android.app.Application
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.models.notification.Notification
import com.welrelin.tenderalerts.models.notification.NotificationsCountResponse
import com.welrelin.tenderalerts.models.notification.NotificationsResponse
import com.welrelin.tenderalerts.models.notification.ReadNotificationResponse
import com.welrelin.tenderalerts.models.oauth.Oauth
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.repositories.data.AppDatabase
import com.welrelin.tenderalerts.repositories.data.PrefrenceManager
import com.welrelin.tenderalerts.repositories.data.daos.ProfileDao
import com.welrelin.tenderalerts.utils.AppException
import com.welrelin.tenderalerts.utils.ErrorUtils
import com.welrelin.tenderalerts.utils.FailureUtils
import com.welrelin.tenderalerts.utils.custom.Resource

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.NetworkUtils
import unnamed.RequestService

class NotificationRepository(application: Application) {


    /**
     * Receives states for the notification list. It is written only through postValue, because the
     * error branch for a missing profile id runs on the IO coroutine.
     */
    val notificationsObservable = MutableLiveData<Resource<NotificationsResponse>>()



    /**
     * Receives states for the count request in the same way as the list.
     */
    val notificationsCountObservable = MutableLiveData<Resource<NotificationsCountResponse>>()

    private val db: AppDatabase
    private val context: Context

    private val prefrenceManager: PrefrenceManager

    private val profileDao: ProfileDao


    /**
     * Selects which holder a state update goes to. The setters have no branch for
     * READNOTIFICATION, so updates tagged with it fall to else and post nothing.
     */
    enum class Observable {


        NOTIFICATIONS,

        READNOTIFICATION,

        NOTIFICATIONSCOUNT
    }

    /**
     * The stored context is the application context, so the repository holds no reference to an
     * Activity.
     */
    init {
        db = AppDatabase.getDatabase(application)
        prefrenceManager = PrefrenceManager(application)
        profileDao = db.profileDao()
        context = application.applicationContext

    }


    /**
     * Loading is posted before the connectivity check, so observers always see loading followed by
     * either the network error or the request's outcome.
     */
    fun getNotifications() {
        setIsLoading(Observable.NOTIFICATIONS)
        if (NetworkUtils.isConnected(context)) {
            excuteNotifications(Observable.NOTIFICATIONS)
        } else {
            setNetworkError(Observable.NOTIFICATIONS)
        }
    }


    /**
     * Sends the read request for the given notification; because of its tag, none of the states
     * from this path reach either holder.
     */
    fun readNotification(notification: Notification) {
        setIsLoading(Observable.READNOTIFICATION)
        if (NetworkUtils.isConnected(context)) {
            excuteReadNotifications(Observable.READNOTIFICATION,notification)
        } else {
            setNetworkError(Observable.READNOTIFICATION)
        }
    }


    fun getNotificationsCount() {
        setIsLoading(Observable.NOTIFICATIONSCOUNT)
        if (NetworkUtils.isConnected(context)) {
            excuteNotificationsCount(Observable.NOTIFICATIONSCOUNT)
        } else {
            setNetworkError(Observable.NOTIFICATIONSCOUNT)
        }
    }


    /**
     * When the stored profile has no id, the call is null and an error follows the loading value
     * already posted. The stored profile is read off the main thread.
     */
    private fun excuteNotifications(observable: Observable) = GlobalScope.launch(Dispatchers.IO) {
        // Only request notifications when a stored profile has an id
        val call = fetchProfile().id?.toInt()?.let {
            RequestService.getService(getToken(), context)
                .notifications()
        }

        call?.enqueue(object : Callback<NotificationsResponse> {
            override fun onFailure(call: Call<NotificationsResponse>, t: Throwable) {
                onFailure(observable, t, FailureUtils().parseError(call, t))
            }

            override fun onResponse(
                call: Call<NotificationsResponse>,
                response: Response<NotificationsResponse>
            ) {
                onResponse(response, observable)
            }
        }) ?: setIsError(observable, "", AppException("Error Loading Data"))

    }

    /**
     * Enqueue returns at once, so this Main coroutine finishes before the request completes; the
     * callbacks leave both holders untouched.
     */
    private fun excuteReadNotifications(
        observable: Observable, notification: Notification
    ) = GlobalScope.launch(Dispatchers.Main) {

        RequestService.getService(getToken(), context)
            .readNotification(notification).enqueue(object : Callback<ReadNotificationResponse> {
                override fun onResponse(
                    call: Call<ReadNotificationResponse>,
                    response: Response<ReadNotificationResponse>
                ) {

                }

                override fun onFailure(call: Call<ReadNotificationResponse>, t: Throwable) {

                }
            })


    }


    /**
     * The profile id only decides whether a call is built; its value is not passed to
     * notificationsCount.
     */
    private fun excuteNotificationsCount(observable: Observable) = GlobalScope.launch(Dispatchers.IO) {
        // Only request the count when a stored profile has an id
        val call = fetchProfile().id?.toInt()?.let {
            RequestService.getService(getToken(), context)
                .notificationsCount(
                )
        }

        call?.enqueue(object : Callback<NotificationsCountResponse> {
            override fun onFailure(call: Call<NotificationsCountResponse>, t: Throwable) {
                onFailure(observable, t, FailureUtils().parseError(call, t))
            }

            override fun onResponse(
                call: Call<NotificationsCountResponse>,
                response: Response<NotificationsCountResponse>
            ) {
                onResponseCount(response, observable)
            }
        }) ?: setIsError(observable, "", AppException("Error Loading Data"))

    }

    /**
     * The same localized string serves as both the message and the exception text.
     */
    private fun setNetworkError(observable: Observable) {
        setIsError(
            observable, context.getString(R.string.network_issue_message),
            AppException(context.getString(R.string.network_issue_message))
        )
    }

    /**
     * The message is the throwable's toString, so a null throwable gives the text "null"; the
     * exception carries the parsed failure.
     */
    internal fun onFailure(observable: Observable?, throwable: Throwable?, exception: AppException) {
        setIsError(observable, throwable.toString(), exception)
    }

    /**
     * Decides between success and error. A null response gives a generic error. A non-2xx status
     * gives an error with an empty message and ErrorUtils' parsed exception. A 2xx body with
     * success true is posted as success. For example, an HTTP 200 body with success false and
     * message "x" becomes an error whose message is "x".
     */
    internal fun onResponse(response: Response<NotificationsResponse>?, observable: Observable?) {
        if (response != null) {
            if (response.isSuccessful) {
                if (response.body()?.success!!) {
                    setIsSuccesful(
                        observable,
                        response.body()!!
                    )
                } else {
                    setIsError(
                        observable,
                        response.body()?.message,
                        ErrorUtils().parseError(response)
                    )
                }
            } else {
                setIsError(observable, "", ErrorUtils().parseError(response))

            }
        } else {
            setIsError(
                observable, "", AppException("Error Loading Data")
            )
        }
    }




    /**
     * Follows the same decision as onResponse, but for the count body, and posts to the count
     * holder.
     */
    internal fun onResponseCount(
        response: Response<NotificationsCountResponse>?,
        observable: Observable?
    ) {
        if (response != null) {
            if (response.isSuccessful) {
                if (response.body()?.success!!) {
                    setIsSuccesful(
                        observable,
                        response.body()!!
                    )
                } else {
                    setIsError(
                        observable,
                        response.body()?.message,
                        ErrorUtils().parseError(response)
                    )
                }
            } else {
                setIsError(observable, "", ErrorUtils().parseError(response))

            }
        } else {
            setIsError(
                observable, "", AppException("Error Loading Data")
            )
        }
    }


    /**
     * Loading carries no data, so observers keep any previous list only if they hold it
     * themselves.
     */
    private fun setIsLoading(observable: Observable?) {
        when (observable) {

            Observable.NOTIFICATIONS -> notificationsObservable.postValue(
                Resource.loading(
                    null
                )
            )

            Observable.NOTIFICATIONSCOUNT -> notificationsCountObservable.postValue(
                Resource.loading(
                    null
                )
            )
            else -> {}
        }
    }

    /**
     * The unchecked cast means the caller must pass a body whose type matches the tag; a mismatch
     * throws ClassCastException when the branch runs.
     */
    private fun <T> setIsSuccesful(observable: Observable?, t: T) {
        when (observable) {

            Observable.NOTIFICATIONS -> notificationsObservable.postValue(
                Resource.success(
                    t as NotificationsResponse
                )
            )

            Observable.NOTIFICATIONSCOUNT -> notificationsCountObservable.postValue(
                Resource.success(
                    t as NotificationsCountResponse
                )
            )

            else -> {}
        }
    }

    /**
     * Error states carry null data plus the message and exception; an unmatched tag posts nothing.
     */
    private fun setIsError(
        observable: Observable?,
        message: String?,
        exception: AppException?
    ) {
        when (observable) {


            Observable.NOTIFICATIONS -> notificationsObservable.postValue(
                Resource.error(
                    message,
                    null,
                    exception
                )
            )

            Observable.NOTIFICATIONSCOUNT -> notificationsCountObservable.postValue(
                Resource.error(
                    message,
                    null,
                    exception
                )
            )
            else -> {}
        }
    }

    /**
     * Deleting before inserting leaves at most the new profile in the table. The full Oauth goes
     * to preferences, where getToken later reads the token.
     */
    fun saveProfile(data: Oauth) {
        profileDao.delete()
        data.profile?.let { profileDao.insertProfile(it) }
        prefrenceManager.saveProfile(data)
    }

    /**
     * Returns the DAO's observable profile for the UI. fetchProfile below is the synchronous read
     * used by the request coroutines.
     */
    fun getProfile(): LiveData<Profile> {
        return profileDao.getProfile()
    }

    /**
     * Falls back to a default Profile when none is stored, so the request coroutines see its id
     * rather than a null profile.
     */
    fun fetchProfile(): Profile {
        return profileDao.fetch() ?: Profile()
    }


    /**
     * Clears the login status, the preference user and the profile row. Afterwards fetchProfile
     * returns the default Profile.
     */
    fun logOut() {
        prefrenceManager.setLoginStatus(0)
        prefrenceManager.clearUser()
        profileDao.delete()
    }

    /**
     * The token comes from the preferences copy written by saveProfile, not from the Room table.
     */
    fun getToken(): String {
        return prefrenceManager.getProfile().profile?.token!!
    }
}
