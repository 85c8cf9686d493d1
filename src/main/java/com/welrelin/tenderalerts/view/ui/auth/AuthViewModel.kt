/*
 * Backs the sign-in and onboarding screens with an account repository built from the application.
 * Request methods such as signIn, createProfile, requestOtp and updatePassword only start work.
 * Each result is relayed through its own MediatorLiveData, filled in init from the matching
 * repository stream, so a screen observes first and then triggers the request. A few calls skip
 * that pattern: getProfile reads the profile at once, liveProfile returns the repository's own
 * stream, and saveProfile, logout and updateFirebaseToken publish nothing here.
 */
package com.welrelin.tenderalerts.view.ui.auth

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import com.welrelin.tenderalerts.models.oauth.Oauth
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.models.town.TownsResponse
import com.welrelin.tenderalerts.models.versionCheck.AppVersionResponse
import com.welrelin.tenderalerts.repositories.OauthRepository
import com.welrelin.tenderalerts.utils.custom.Resource

class AuthViewModel(application: Application):
AndroidViewModel(application) {

    private var oauthRepository = OauthRepository(application)

    /**
     * signIn, createProfile, updateProfile, requestOtp and updatePassword all carry Oauth results,
     * but each has a separate stream, so a screen watching one never receives another's result.
     */
    private val signInObservable = MediatorLiveData<Resource<Oauth>>()

    private val createProfileObservable = MediatorLiveData<Resource<Oauth>>()

    private val townsObservable = MediatorLiveData<Resource<TownsResponse>>()

    private val updateProfileObservable = MediatorLiveData<Resource<Oauth>>()

    private val requestOtpObservable = MediatorLiveData<Resource<Oauth>>()

    private val updatePasswordObservable = MediatorLiveData<Resource<Oauth>>()

    private val appStatusObserver = MediatorLiveData<Resource<AppVersionResponse>>()


    /**
     * Seven identical relays: whatever the repository posts, including null, is set on the mirror
     * unchanged. LiveData observers run on the main thread, so setting value inside these
     * callbacks is allowed.
     */
    init {
        signInObservable.addSource(oauthRepository.signInObserver, object : Observer<Resource<Oauth>> {
            override fun onChanged(httpResponseBodyResource: Resource<Oauth>?) {
                signInObservable.value = httpResponseBodyResource
            }
        })
        updatePasswordObservable.addSource(oauthRepository.updatePasswordObservable, object : Observer<Resource<Oauth>> {
            override fun onChanged(authResponseBodyResource: Resource<Oauth>?) {
                updatePasswordObservable.value = authResponseBodyResource
            }
        })

        requestOtpObservable.addSource(oauthRepository.requestOtpObservable, object : Observer<Resource<Oauth>> {
            override fun onChanged(authResponseBodyResource: Resource<Oauth>?) {
                requestOtpObservable.value = authResponseBodyResource
            }
        })


        createProfileObservable.addSource(oauthRepository.createProfileObservable, object : Observer<Resource<Oauth>> {
            override fun onChanged(httpResponseBodyResource: Resource<Oauth>?) {
                createProfileObservable.value = httpResponseBodyResource
            }
        })


        updateProfileObservable.addSource(oauthRepository.updateProfileObservable, object : Observer<Resource<Oauth>> {
            override fun onChanged(httpResponseBodyResource: Resource<Oauth>?) {
                updateProfileObservable.value = httpResponseBodyResource
            }
        })


        townsObservable.addSource(oauthRepository.townsObservable, object : Observer<Resource<TownsResponse>> {
            override fun onChanged(townResponseBodyResource: Resource<TownsResponse>?) {
                townsObservable.value = townResponseBodyResource
            }
        })


        appStatusObserver.addSource(oauthRepository.appStatusObserver, object : Observer<Resource<AppVersionResponse>> {
            override fun onChanged(versionResponseBodyResource: Resource<AppVersionResponse>?) {
                appStatusObserver.value = versionResponseBodyResource
            }
        })
    }

    fun signIn(parameters: Oauth){
        oauthRepository.signIn(parameters)
    }
    fun observeSignIn(): LiveData<Resource<Oauth>> {
        return signInObservable
    }



    fun updateProfile(parameters: Oauth){
        oauthRepository.updateProfile(parameters)
    }
    fun observeUpdateProfile(): LiveData<Resource<Oauth>> {
        return updateProfileObservable
    }

    /**
     * Forwards to the repository's account creation; the result shows up on observeCreateProfile.
     */
    fun createProfile(parameters: Oauth){
        oauthRepository.createAccount(parameters)
    }

    /**
     * No stream in this class is tied to this call, so a screen gets no result for it from this
     * view model.
     */
    fun uploadPic(parameters: Oauth){
        oauthRepository.uploadProf(parameters)
    }

    fun observeCreateProfile(): LiveData<Resource<Oauth>> {
        return createProfileObservable
    }


    fun getTowns(){
         oauthRepository.gettowns()
    }

    fun observeTowns(): MediatorLiveData<Resource<TownsResponse>> {
        return townsObservable
    }

    /**
     * This call is synchronous, unlike the request methods. It builds a new Oauth around whatever
     * the repository returns right now, so callers get a snapshot rather than updates; liveProfile
     * is the way to follow changes.
     */
    fun getProfile(): Oauth{
        return Oauth(oauthRepository.fetchProfile())
    }
    fun logout(){
        oauthRepository.logOut()
    }

    /**
     * Returns the repository's stream directly instead of a mirror, so it does not depend on the
     * sources wired in init.
     */
    fun liveProfile(): LiveData<Profile>{
        return oauthRepository.getProfile()
    }


    fun saveProfile(oauth: Oauth){

        oauthRepository.saveProfile(oauth)

    }
    fun updateFirebaseToken(){
        oauthRepository.updateFirebaseToken()
    }

    fun requestOtp(parameters: Oauth){
        oauthRepository.requestOtp(parameters)
    }
    fun observeRequestOtp(): LiveData<Resource<Oauth>> {
        return requestOtpObservable
    }


    fun observeUpdatePassword(): LiveData<Resource<Oauth>> {
        return updatePasswordObservable
    }

    /**
     * The outcome arrives on observeUpdatePassword.
     */
    fun updatePassword(oauth: Oauth){
        oauthRepository.updatePassword(oauth)
    }


    /**
     * The result lands on observeAppStatus as an AppVersionResponse resource.
     */
    fun getAppStatus(){
        oauthRepository.getAppStatus()
    }

    fun observeAppStatus(): LiveData<Resource<AppVersionResponse>> {
        return appStatusObserver
    }

}
