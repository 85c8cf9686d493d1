/*
 * Runs the app's account operations against the server: sign-in, account creation with or without
 * an image, profile and picture updates, OTP requests, password changes, the town list, the app
 * status check and the FCM token upload. Each public entry point posts a loading state, checks
 * connectivity, and then either posts a network error or calls a private excute method. That
 * method launches a coroutine on Main and enqueues a Retrofit call. The callbacks feed shared
 * handlers that turn the outcome into success or error Resources, routed by the Observable enum to
 * one MutableLiveData per operation. The signed-in profile is mirrored in the Room DAO and in
 * PrefrenceManager, and stored-token calls read their token back from preferences.
 */
package com.welrelin.tenderalerts.repositories

import android.app.Application
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.models.oauth.Oauth
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.models.town.TownsResponse
import com.welrelin.tenderalerts.models.versionCheck.AppVersionResponse
import com.welrelin.tenderalerts.repositories.data.AppDatabase
import com.welrelin.tenderalerts.repositories.data.PrefrenceManager
import com.welrelin.tenderalerts.repositories.data.daos.ProfileDao
import com.welrelin.tenderalerts.utils.AppException
import com.welrelin.tenderalerts.utils.ErrorUtils
import com.welrelin.tenderalerts.utils.FailureUtils
import com.welrelin.tenderalerts.utils.Logs
import com.welrelin.tenderalerts.utils.custom.Resource
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import unnamed.NetworkUtils
import unnamed.RequestService

/**
 * Takes the Application so it can open the database, read string resources and build services
 * through the application context. Callers get results by observing the public LiveData fields,
 * not from return values.
 */
class OauthRepository(application: Application) {

    /**
     * Key that picks which LiveData a state is posted to. UPDATE_FIREBASETOKEN has no field of its
     * own, so the set helpers drop its loading, success and error states in their else branches.
     */
    enum class Observable
    {
        SIGNIN, REQUEST_OTP, UPDATE_PASSWORD, UPDATE_PROFILE, CREATE_PROFILE, TOWNS, APP_STATUS, UPDATE_FIREBASETOKEN
    }

    private val db: AppDatabase = AppDatabase.getDatabase(application)
    /**
     * Assigned in init from the database opened above, so db must be initialised first, which
     * declaration order guarantees.
     */
    private val profileDao : ProfileDao
    /**
     * Each of these fields moves through loading, then success or error, as Resource values.
     * createProfileObservable is shared by account creation and picture upload.
     */
    val createProfileObservable = MutableLiveData<Resource<Oauth>>()
    val townsObservable = MutableLiveData<Resource<TownsResponse>>()
    val updateProfileObservable = MutableLiveData<Resource<Oauth>>()
    val requestOtpObservable = MutableLiveData<Resource<Oauth>>()
    val signInObserver = MutableLiveData<Resource<Oauth>>()
    val updatePasswordObservable = MutableLiveData<Resource<Oauth>>()
    val appStatusObserver = MutableLiveData<Resource<AppVersionResponse>>()
    /**
     * The application context is used for connectivity checks, localized messages and building the
     * request service, and it lives as long as the app.
     */
    private val context: Context = application.applicationContext
    private val prefrenceManager = PrefrenceManager(application)

    init {
        profileDao = db.profileDao()
    }

    /**
     * Loading is posted before the connectivity check. Both that value and an offline error go
     * through postValue, so when the error follows at once an observer may receive only the error.
     */
    fun signIn(parameters: Oauth){
        setIsLoading(Observable.SIGNIN)
        if(NetworkUtils.isConnected(context))
        {
            excuteSignIn(parameters)
        }
        else{
            setNetworkError(Observable.SIGNIN)
        }
    }

    fun updateProfile(oauth: Oauth){
        setIsLoading(Observable.UPDATE_PROFILE)
        if(NetworkUtils.isConnected(context))
        {
            excuteUpdateProfile(oauth)
        }
        else{
            setNetworkError(Observable.UPDATE_PROFILE)
        }
    }


    /**
     * Sends both its states on CREATE_PROFILE, the same observable that uploadProf uses.
     */
    fun createAccount(parameters: Oauth){
        setIsLoading(Observable.CREATE_PROFILE)
        if(NetworkUtils.isConnected(context))
        {
            excuteCreateAccount(parameters)
        }
        else{
            setNetworkError(Observable.CREATE_PROFILE)
        }
    }

    /**
     * Uploads only a picture, yet it reports on CREATE_PROFILE, so account creation and picture
     * upload can't be told apart by the observer.
     */
    fun uploadProf(parameters: Oauth){
        setIsLoading(Observable.CREATE_PROFILE)
        if(NetworkUtils.isConnected(context))
        {
            excuteCreateProfile(parameters)
        }
        else{
            setNetworkError(Observable.CREATE_PROFILE)
        }
    }

    /**
     * The TOWNS key is passed through, and the call and both handlers post with whatever key they
     * receive.
     */
    fun gettowns(){
        setIsLoading(Observable.TOWNS)
        if(NetworkUtils.isConnected(context))
        {
            excuteItemTowns(Observable.TOWNS)
        }
        else{
            setNetworkError(Observable.TOWNS)
        }
    }

    fun requestOtp(parameters: Oauth){
        setIsLoading(Observable.REQUEST_OTP)
        if(NetworkUtils.isConnected(context))
        {
            excuteRequestOtp(parameters)
        }
        else{
            setNetworkError(Observable.REQUEST_OTP)
        }
    }

    fun updatePassword(oauth: Oauth){
        setIsLoading(Observable.UPDATE_PASSWORD)
        if(NetworkUtils.isConnected(context))
        {
            excuteUpdatePassword(oauth)
        }
        else{
            setNetworkError(Observable.UPDATE_PASSWORD)
        }
    }

    fun getAppStatus(){
        setIsLoading(Observable.APP_STATUS)
        if(NetworkUtils.isConnected(context))
        {
            excuteGetAppStatus(Observable.APP_STATUS)
        }
        else{
            setNetworkError(Observable.APP_STATUS)
        }
    }

    /**
     * The upload runs only while the preference flag reports the token as not yet sent. The
     * loading and network-error calls here post nothing, because UPDATE_FIREBASETOKEN has no
     * LiveData.
     */
    fun updateFirebaseToken(){
        if(!prefrenceManager.getFirebaseFcmStatus()) {
            setIsLoading(Observable.UPDATE_FIREBASETOKEN)

            fetchProfile()

            if (NetworkUtils.isConnected(context)) {
                val instanceID = FirebaseInstanceId.getInstance()
                instanceID.instanceId
                    .addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                        override fun onSuccess(instanceIdResult: InstanceIdResult) {
                            val token = instanceIdResult.token
                            // The token is written to preferences through a fresh PrefrenceManager
                            // right after the upload is started, without waiting for the server's
                            // reply.
                            excuteUpdateFirebaseToken(token)
                            PrefrenceManager(context).setFirebaseFcm(token)
                        }
                    })
            } else {
                setNetworkError(Observable.UPDATE_FIREBASETOKEN)
            }
        }else
        {
            // Already sent: only the stored token is logged.
            Logs.d("FirebaseFcmHasBeenUpdated", prefrenceManager.getFirebaseFCM())
        }
    }

    /**
     * Builds text parts with toString, so a null profile field is sent as the literal text "null"
     * instead of being left out.
     */
    private fun excuteCreateAccount(parameters: Oauth) {
        //create a map of data to pass along

        val map = HashMap<String, RequestBody>()
        map["user_name"] = toRequestBody(parameters.profile?.user_name.toString())
        map["location"] = toRequestBody(parameters.profile?.location.toString())
        map["email"] = toRequestBody(parameters.profile?.email.toString())
        map["password"] = toRequestBody(parameters.profile?.password.toString())
        map["mobile"] = toRequestBody(parameters.profile?.mobile.toString())


        // A null imagePath makes the !! throw, which moves control to the catch branch and a
        // request without a file.
        try {
            //create a file to pass along with data to server
            val file = File(getPath(parameters.profile?.imagePath!!))
            val fileBody = RequestBody.create(MediaType.parse("*/*"), file)
            // The server receives the image under the form field name "file", with the file's own
            // name.
            val fileToUpload = MultipartBody.Part.createFormData("file", file.name,fileBody)

            GlobalScope.launch(Dispatchers.Main) {
                // Uses the token carried in the caller's profile, not the stored one from
                // getToken, because no account exists yet.
                val call =
                    RequestService.getService(parameters.profile?.token, context)
                        .createAccountWithProfile(fileToUpload, map)

                call.enqueue(object : Callback<Oauth> {
                    override fun onFailure(call: Call<Oauth>, t: Throwable) {
                        // FailureUtils turns the transport failure into an AppException that goes
                        // out with the error state.
                        val e = FailureUtils().parseError(call, t)
                        this@OauthRepository.onFailure(Observable.CREATE_PROFILE, t, e)
                    }

                    override fun onResponse(call: Call<Oauth>, response: Response<Oauth>) {
                        this@OauthRepository.onResponse(response, Observable.CREATE_PROFILE)
                    }

                })
            }
        }catch (e: Exception){
            // without a usable image the account is created from the form fields only
            GlobalScope.launch(Dispatchers.Main) {
                val call = RequestService.getService(parameters.profile?.token, context).createAccount(map)
                call.enqueue(object : Callback<Oauth> {
                    override fun onFailure(call: Call<Oauth>, t: Throwable) {
                        val e = FailureUtils().parseError(call, t)
                        this@OauthRepository.onFailure(Observable.CREATE_PROFILE, t, e)
                    }

                    override fun onResponse(call: Call<Oauth>, response: Response<Oauth>) {
                        this@OauthRepository.onResponse(response, Observable.CREATE_PROFILE)
                    }

                })
            }
        }
    }

    /**
     * The image path is saved locally before the upload, and the save also sets login status to 1.
     * A successful reply is saved again by onResponse, so the server's profile then replaces this
     * local copy.
     */
    private fun excuteCreateProfile(parameters: Oauth) {
        val profile = fetchProfile() ?: Profile()
        profile.imagePath = parameters.profile?.imagePath
        saveProfile(Oauth(profile))
        // This runs outside any try, so a null imagePath throws straight back to the caller of
        // uploadProf.
        val file = File(getPath(parameters.profile?.imagePath!!))
        val fileBody = RequestBody.create(MediaType.parse("*/*"), file)
        val fileToUpload = MultipartBody.Part.createFormData("file", file.name,fileBody)

        GlobalScope.launch(Dispatchers.Main) {
            val call = RequestService.getService(parameters.profile?.token, context).updateProfilePic(fileToUpload)
            call.enqueue(object : Callback<Oauth> {
                override fun onFailure(call: Call<Oauth>, t: Throwable) {
                    val e = FailureUtils().parseError(call,t)
                    this@OauthRepository.onFailure(Observable.CREATE_PROFILE, t, e)
                }

                override fun onResponse(call: Call<Oauth>, response: Response<Oauth>) {
                    this@OauthRepository.onResponse(response, Observable.CREATE_PROFILE)
                }

            })
        }
    }

    /**
     * Sends a fresh Profile holding only the password and mobile, so no other stored fields go to
     * the server.
     */
    private fun excuteUpdatePassword(parameters: Oauth) {
        val profile = Profile()
        profile.password = parameters.profile?.password
        profile.mobile = parameters.profile?.mobile
        GlobalScope.launch(Dispatchers.Main) {
            val call = RequestService.getService(getToken(), context).updatePassword(profile)
            call.enqueue(object : Callback<Oauth> {
                override fun onFailure(call: Call<Oauth>, t: Throwable) {
                    val e = FailureUtils().parseError(call,t)
                    this@OauthRepository.onFailure(Observable.UPDATE_PASSWORD, t, e)
                }

                override fun onResponse(call: Call<Oauth>, response: Response<Oauth>) {
                    this@OauthRepository.onResponse(response, Observable.UPDATE_PASSWORD)
                }

            })
        }
    }

    /**
     * Replies go to onResponseAppUpdate, which never saves anything and posts nothing when the
     * response is null.
     */
    private fun excuteGetAppStatus(observable: Observable){
        GlobalScope.launch(Dispatchers.Main) {
            val call = RequestService.getService(getToken(), context).appStatus()
            call.enqueue(object : Callback<AppVersionResponse> {
                override fun onFailure(call: Call<AppVersionResponse>, t: Throwable) {
                    val e = FailureUtils().parseError(call,t)
                    this@OauthRepository.onFailure(observable, t, e)
                }

                override fun onResponse(call: Call<AppVersionResponse>, response: Response<AppVersionResponse>) {
                    this@OauthRepository.onResponseAppUpdate(response, observable)
                }

            })
        }
    }

    private fun excuteUpdateProfile(parameters: Oauth) {
        // The local profile is merged before the request is sent and saved once the server accepts
        // it. The success handler used below never saves the server reply, so the stored copy
        // holds the values that were submitted.
        val profile = fetchProfile() ?: Profile()
        profile.location = parameters.profile?.location
        profile.user_name = parameters.profile?.user_name
        profile.email = parameters.profile?.email
        profile.mobile = parameters.profile?.mobile

        GlobalScope.launch(Dispatchers.Main) {
            // The request body is the caller's profile. The merged copy built above is used only
            // for the local save.
            val call = RequestService.getService(getToken(), context).updateProfile(parameters.profile!!)
            call.enqueue(object : Callback<Oauth> {
                override fun onFailure(call: Call<Oauth>, t: Throwable) {
                    val e = FailureUtils().parseError(call,t)
                    this@OauthRepository.onFailure(Observable.UPDATE_PROFILE, t, e)
                }

                override fun onResponse(call: Call<Oauth>, response: Response<Oauth>) {
                    if (response.isSuccessful && response.body()?.success == true) saveProfile(Oauth(profile))
                    this@OauthRepository.onResponseUpdateProfile(response, Observable.UPDATE_PROFILE)
                }

            })
        }
    }


    /**
     * Like account creation, this authorises with the caller's own profile token, since OTPs are
     * requested before sign-in.
     */
    private fun excuteRequestOtp(parameters: Oauth) {
        GlobalScope.launch(Dispatchers.Main) {
            val call = RequestService.getService(parameters.profile?.token, context).requestOtp(parameters.profile!!)
            call.enqueue(object : Callback<Oauth> {
                override fun onFailure(call: Call<Oauth>, t: Throwable) {
                    val e = FailureUtils().parseError(call,t)
                    this@OauthRepository.onFailure(Observable.REQUEST_OTP, t, e)
                }

                override fun onResponse(call: Call<Oauth>, response: Response<Oauth>) {
                    this@OauthRepository.onResponse(response, Observable.REQUEST_OTP)
                }

            })
        }
    }



    /**
     * Wraps a plain value as a text/plain multipart part, used to build the field map for account
     * creation.
     */
    fun toRequestBody(value: String): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain"), value)
    }

    /**
     * Sends the caller's profile as the sign-in body. onResponse posts the reply on signInObserver
     * but saves it only for profile observables, so sign-in stores nothing here.
     */
    private fun excuteSignIn(parameters: Oauth) {
        GlobalScope.launch(Dispatchers.Main) {
            val call = RequestService.getService("", context).signIn(parameters.profile!!)
            call.enqueue(object : Callback<Oauth> {
                override fun onFailure(call: Call<Oauth>, t: Throwable) {
                    val e = FailureUtils().parseError(call,t)
                    this@OauthRepository.onFailure(Observable.SIGNIN, t, e)
                }

                override fun onResponse(call: Call<Oauth>, response: Response<Oauth>) {
                    this@OauthRepository.onResponse(response, Observable.SIGNIN)
                }

            })
        }
    }

    private fun excuteItemTowns(observable: Observable) {
        GlobalScope.launch(Dispatchers.Main) {
            val call = RequestService.getService("", context).itemTowns()
            call.enqueue(object : Callback<TownsResponse> {
                override fun onFailure(call: Call<TownsResponse>, t: Throwable) {
                    val e = FailureUtils().parseError(call,t)
                    this@OauthRepository.onFailure(observable, t, e)
                }

                override fun onResponse(call: Call<TownsResponse>, response: Response<TownsResponse>) {
                    this@OauthRepository.onResponseItemTowns(response, observable)
                }

            })
        }
    }

    /**
     * Stores the token in the local profile, then sends that whole merged profile, with the stored
     * auth token, as the request body.
     */
    private fun excuteUpdateFirebaseToken(firebaseToken: String) {
        val profile = fetchProfile() ?: Profile()
        profile.firebaseToken = firebaseToken
        saveProfile(Oauth(profile))
        GlobalScope.launch(Dispatchers.Main) {
            val call = RequestService.getService(getToken(), context).updateFirebaseToken(profile)
            call.enqueue(object : Callback<Oauth> {
                override fun onFailure(call: Call<Oauth>, t: Throwable) {
                    Logs.d("FirebaseFcmHasBeenUpdated", t)
                    val e = FailureUtils().parseError(call,t)
                    this@OauthRepository.onFailure(Observable.UPDATE_FIREBASETOKEN, t, e)
                }

                // The reply is logged and routed, but the outcome is dropped because
                // UPDATE_FIREBASETOKEN maps to no LiveData.
                override fun onResponse(call: Call<Oauth>, response: Response<Oauth>) {
                    Logs.d("FirebaseFcmHasBeenUpdated", response)
                    this@OauthRepository.onResponse(response, Observable.UPDATE_FIREBASETOKEN)
                }

            })
        }

    }


    /**
     * A reply with success false and a message is reported as an error carrying that message. One
     * without a message, or a failed HTTP status, is reported as "Failed".
     */
    internal fun onResponseAppUpdate(response: Response<AppVersionResponse>?, observable: Observable) {
        // A null response posts nothing here, while onResponse and the other handlers post an
        // error for it.
        if (response != null) {
            if (response.isSuccessful) {
                if (response.body()?.success!!) {
                    setIsSuccesful(observable, response.body()!!)
                } else {
                    val s = response.body()?.message
                    if (s != null) {
                        ErrorUtils().parseError(response).let {
                            setIsError(
                                observable, s,
                                it
                            )
                        }
                    } else {
                        setIsError(observable, "Failed", ErrorUtils().parseError(response))
                    }
                }
            } else {
                ErrorUtils().parseError(response).let {
                    setIsError(
                        observable, "Failed", it
                    )
                }
            }
        }
    }

    /**
     * The message is the throwable's toString, so a SocketTimeoutException with message "timeout"
     * yields "java.net.SocketTimeoutException: timeout", and a null t yields "null".
     */
    internal fun onFailure(observable: Observable, t: Throwable?, exception: AppException?) {
        Logs.d("CallOnFailure", observable.name, t)
        setIsError(observable, t.toString(), exception)
    }

    /**
     * Four outcomes: HTTP 2xx with success true posts success, success false posts an error
     * carrying the body's message, any other status posts "Failed" with the parsed error body, and
     * a null response posts a fixed "Error Loading Data" exception.
     */
    internal fun onResponse(response: Response<Oauth>?, observable: Observable) {
        if (response != null) {
            if (response.isSuccessful) {
                if (response.body()?.success!!) {
                    if (observable == Observable.UPDATE_PASSWORD) {
                        // a password update only counts as done when the profile comes back
                        if (response.body() == null || response.body()?.profile == null) {
                            val s = AppException(response.body()!!.message)
                            setIsError(observable, "Failed", s)
                        } else {
                            setIsSuccesful(observable, response.body()!!)
                        }
                    } else {
                        setIsSuccesful(observable, response.body()!!)
                    }
                    // Runs after success is posted. It replaces the DAO and preference copies with
                    // the server's reply and marks the user as logged in.
                    if (observable == Observable.CREATE_PROFILE || observable == Observable.UPDATE_PROFILE)
                        saveProfile(response.body()!!)
                } else {
                    // The body's message is passed as it is, so a reply without one posts an error
                    // whose message is null.
                    response.body()?.message.let {
                        setIsError(
                            observable, it,
                            ErrorUtils().parseError(response)
                        )
                    }
                }
            } else {
                ErrorUtils().parseError(response).let {
                    setIsError(
                        observable, "Failed", it
                    )
                }
            }
        } else {
            val s = AppException("Error Loading Data")
            setIsError(observable, "DD", s)
        }
    }

    /**
     * Same branches as onResponse, without the password check or the save, because
     * excuteUpdateProfile saves its merged copy itself. When the HTTP status fails, the detail is
     * in the parsed AppException.
     */
    internal fun onResponseUpdateProfile(response: Response<Oauth>?, observable: Observable) {
        if (response != null) {
            if (response.isSuccessful) {
                if (response.body()?.success!!) {
                    setIsSuccesful(observable, response.body()!!)
                } else {
                    setIsError(observable, response.body()?.message, ErrorUtils().parseError(response))
                }
            } else {
                setIsError(observable, "", ErrorUtils().parseError(response))
            }
        } else {
            val s = AppException("Error Loading Data")
            setIsError(observable, "", s)
        }
    }


    /**
     * Town replies follow the same success, message and HTTP-failure branches, and no town data is
     * stored locally.
     */
    internal fun onResponseItemTowns(response: Response<TownsResponse>?, observable: Observable) {
        if (response != null) {
            if (response.isSuccessful) {
                if (response.body()?.success!!) {
                    setIsSuccesful(observable, response.body()!!)
                } else {
                    setIsError(observable, response.body()?.message, ErrorUtils().parseError(response))
                }
            } else {
                setIsError(observable, "", ErrorUtils().parseError(response))
            }
        } else {
            val s = AppException("Error Loading Data")
            setIsError(observable, "", s)
        }
    }

    /**
     * The same localized string is used both as the message and inside the exception, so an
     * observer reading either one gets the same text.
     */
    private fun setNetworkError(observable: Observable) {
        setIsError(
            observable,
            context.getString(R.string.network_issue_message), AppException(
                context.getString(
                    R.string.network_issue_message
                )
            )
        )
    }

    /**
     * postValue lets this run from any thread. The loading Resource carries null data.
     */
    private fun setIsLoading(observable: Observable) {
        when(observable){
            Observable.SIGNIN -> signInObserver.postValue(Resource.loading(null))
            Observable.CREATE_PROFILE -> createProfileObservable.postValue(Resource.loading(null))
            Observable.TOWNS -> townsObservable.postValue(Resource.loading(null))
            Observable.UPDATE_PROFILE -> updateProfileObservable.postValue(Resource.loading(null))
            Observable.REQUEST_OTP -> requestOtpObservable.postValue(Resource.loading(null))
            Observable.UPDATE_PASSWORD -> updatePasswordObservable.postValue(Resource.loading(null))
            Observable.APP_STATUS -> appStatusObserver.postValue(Resource.loading(null))
            else -> {}
        }

    }


    /**
     * The cast is chosen by the key, so passing data whose type doesn't match the key, for example
     * a TownsResponse with SIGNIN, throws ClassCastException when it is posted.
     */
    private fun <T> setIsSuccesful(observable: Observable, data: T) {
        when(observable){
            Observable.SIGNIN -> signInObserver.postValue(Resource.success(data as Oauth))
            Observable.CREATE_PROFILE -> createProfileObservable.postValue(Resource.success(data as Oauth))
            Observable.TOWNS -> townsObservable.postValue(Resource.success(data as TownsResponse))
            Observable.UPDATE_PROFILE -> updateProfileObservable.postValue(Resource.success(data as Oauth))
            Observable.REQUEST_OTP -> requestOtpObservable.postValue(Resource.success(data as Oauth))
            Observable.UPDATE_PASSWORD -> updatePasswordObservable.postValue(Resource.success(data as Oauth))
            Observable.APP_STATUS -> appStatusObserver.postValue(Resource.success(data as AppVersionResponse))
            else -> {}
        }

    }

    /**
     * Error Resources always carry null data, so a screen keeps no earlier result through this
     * value.
     */
    private fun setIsError(observable: Observable, message: String?, exception: AppException?) {
        when(observable){
            Observable.SIGNIN -> signInObserver.postValue(Resource.error(message, null, exception))
            Observable.CREATE_PROFILE -> createProfileObservable.postValue(Resource.error(message, null, exception))
            Observable.TOWNS -> townsObservable.postValue(Resource.error(message, null, exception))
            Observable.UPDATE_PROFILE -> updateProfileObservable.postValue(Resource.error(message, null, exception))
            Observable.REQUEST_OTP -> requestOtpObservable.postValue(Resource.error(message, null, exception))
            Observable.UPDATE_PASSWORD -> updatePasswordObservable.postValue(Resource.error(message, null, exception))
            Observable.APP_STATUS -> appStatusObserver.postValue(Resource.error(message, null, exception))
            else -> {}
        }
    }

    /**
     * Returns its input unchanged, so imagePath is used directly as a file-system path by File.
     */
    private fun getPath(uri: String):String {
        return uri
    }


    /**
     * Calls the DAO's delete() before inserting, and a null profile leaves only the delete done.
     * Preferences get the whole Oauth and login status 1 in either case.
     */
    fun saveProfile(data: Oauth) {
        profileDao.delete()
        data.profile?.let { profileDao.insertProfile(it) }
        prefrenceManager.saveProfile(data)
        prefrenceManager.setLoginStatus(1)
    }

    /**
     * Observable DAO query for screens that must follow profile changes. fetchProfile below is the
     * direct read used when merging.
     */
    fun getProfile():LiveData<Profile> {
        return profileDao.getProfile()
    }

    /**
     * Direct read of the DAO profile, null when none is stored. The excute methods fall back to an
     * empty Profile in that case.
     */
    fun fetchProfile():Profile?
    {
        return profileDao.fetch()
    }

    /**
     * Undoes saveProfile: login status 0, the preference user cleared and the DAO profile deleted.
     */
    fun logOut()
    {
        prefrenceManager.setLoginStatus(0)
        prefrenceManager.clearUser()
        profileDao.delete()
    }

    /**
     * The token comes from the preference copy, not the DAO. The string concatenation turns a
     * missing token into the text "null" rather than a Kotlin null.
     */
    fun getToken():String{
        return ""+prefrenceManager.getProfile().profile?.token
    }

}
