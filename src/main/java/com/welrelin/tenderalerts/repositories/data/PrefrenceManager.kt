/*
 * Stores app settings, Firebase tokens, login state, intro flags and the signed-in Oauth profile
 * in one SharedPreferences file, named PREF_NAME followed by the application package name. The
 * init block opens that file and keeps one shared editor. Most setters write through that editor
 * and commit synchronously, while savePrefs uses a fresh editor and applies asynchronously. The
 * profile is kept as Gson JSON and read back into an Oauth, with an empty Oauth as the fallback.
 */
package com.welrelin.tenderalerts.repositories.data

import android.content.Context
import android.content.SharedPreferences
import com.welrelin.tenderalerts.models.oauth.Oauth
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.utils.Logs
import com.google.gson.Gson

class PrefrenceManager(internal var _context: Context) {

    internal var pref: SharedPreferences
    var name:String = ""
    internal var editor: SharedPreferences.Editor
    internal var PRIVATE_MODE = 0
    /**
     * Clears every key in this preferences file, including the profile, tokens, theme and intro
     * flags; commit writes the change before returning.
     */
    fun clearUser() {
        editor.clear()
        editor.commit()
    }




    init {
        this.name = _context.getApplicationContext().getPackageName();
        // PRIVATE_MODE 0 matches Context.MODE_PRIVATE, so only this app can read the file.
        pref = _context.getSharedPreferences(PREF_NAME + name, PRIVATE_MODE);
        editor = pref.edit()
    }

    var bearerToken:String
    get() = ""
    set(value) {

    }

    fun saveThemePreference(mode: String) {
        savePrefs(PREFERENCE_THEME, mode)
    }

    fun themePreference(): String {
        return getStoredString(PREFERENCE_THEME, "")
    }




    /**
     * The fallback to an empty string keeps the return type non-null even when the stored value is
     * null.
     */
    fun getStoredString(key: String, defVal: String): String {
        return pref.getString(key, defVal) ?: ""
    }
    fun savePrefs(key: String, value: String) {
        val editor = pref.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * Saving a new FCM token also resets its status flag to false, so getFirebaseFcmStatus reports
     * false until setFirebaseFcmStatus(true) is called.
     */
    fun setFirebaseFcm(token: String) {
        Logs.d("devicetoken", "device token updated")
        editor.putString(FIREBASE_TOKEN_CMS, token)
        editor.commit()
        setFirebaseFcmStatus(false)
    }

    fun setFirebaseFcmStatus(status: Boolean) {
        editor.putBoolean(FIREBASE_TOKEN_FCM_STATUS, status)
        editor.commit()
    }

    fun getFirebaseFcmStatus(): Boolean {
        return pref.getBoolean(FIREBASE_TOKEN_FCM_STATUS, false)
    }

    fun getFirebaseFCM(): String {
        return pref.getString(FIREBASE_TOKEN_CMS, "")!!
    }

    fun setFirebase(token: String) {
        editor.putString(FIREBASE_TOKEN, token);
        editor.commit();
    }

    fun getFirebase(): String {
        return pref.getString(FIREBASE_TOKEN, "")!!
    }


    fun setLoginStatus(status:Int) {
        editor.putInt(LOGIN_STATUS,status)
        editor.commit();
    }
    fun getLoginStatus():Int {
        return pref.getInt(LOGIN_STATUS, 0);
    }



    /**
     * When the profile carries a Firebase token, it is first copied to FIREBASE_TOKEN; then the
     * whole Oauth is stored as JSON under PROFILE.
     */
    fun saveProfile(data: Oauth) {
        val firebaseToken = data.profile?.firebaseToken
        if ( firebaseToken != null ) {
            setFirebase(firebaseToken)
        }
        editor.putString(PROFILE, Gson().toJson(data))
        editor.commit()
    }

    fun getProfile(): Oauth {
        // Starts from an Oauth with an empty Profile; an absent key or an empty string skips
        // parsing and returns this default.
        var data = Oauth(profile = Profile())
        try {
            if (pref.getString(PROFILE, "") != "") {
                data = Gson().fromJson<Oauth>(
                    pref.getString(PROFILE, ""),
                    Oauth::class.java
                )
            }
        }catch (e:java.lang.Exception) {
            // An unreadable stored profile falls back to an empty one.
        }
        return data
    }


    fun setTenderAlertsFragmentIntroStatus(b: Boolean) {
        editor.putBoolean(TenderAlertsFragmentIntroStatus, b)
        editor.commit()
    }

    fun isTenderAlertsFragmentIntroStatus(): Boolean {
        return pref.getBoolean(TenderAlertsFragmentIntroStatus, false)
    }

    fun setTenderAlertsDetailsFragmentIntroStatus(b: Boolean) {
        editor.putBoolean(TenderAlertshDetailsFragmentIntroStatus, b)
        editor.commit()
    }
    fun isTenderAlertsDetailsFragmentIntroStatus(): Boolean {
        return pref.getBoolean(TenderAlertshDetailsFragmentIntroStatus, false)
    }


    companion object {
        private val PREF_NAME = "TenderAlerts_prefrences"
        private val LOGIN_STATUS = "TA_LOGIN_STATUS"
        private val PROFILE = "TenderAlerts_user_profile"
        private val TenderAlertsFragmentIntroStatus = "TenderAlertsFragmentIntroStatus"
        private val TenderAlertshDetailsFragmentIntroStatus = "TenderAlertsDetailsFragmentIntroStatus"
        private val FIREBASE_TOKEN_CMS = "firebasetokenCMCC"
        private val FIREBASE_TOKEN_FCM_STATUS = "firebasetokenTAStatus"
        private val FIREBASE_TOKEN = "firebasetoken"
        private const val PREFERENCE_THEME = "preference_ta_key_theme"
    }
}
