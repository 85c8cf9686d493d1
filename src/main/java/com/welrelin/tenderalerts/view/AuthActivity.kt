/*
 * Runs the sign-in flow. It picks a first screen from the "resource" extra, then swaps fragments
 * in R.id.container whenever a fragment calls replace through ReplaceFragmentListener. Each step
 * saves the passed Oauth both to preferences and to the AuthViewModel. toActivity finishes the
 * flow: it sets login status 1, greets the user, opens HomeActivity and closes this activity. Back
 * pops a screen when one is stacked, otherwise it closes the whole task.
 */
package com.welrelin.tenderalerts.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.listeners.BackPressHandler
import com.welrelin.tenderalerts.listeners.FragmentNavKeys
import com.welrelin.tenderalerts.listeners.ReplaceFragmentListener
import com.welrelin.tenderalerts.models.oauth.Oauth
import com.welrelin.tenderalerts.repositories.data.PrefrenceManager
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils
import com.welrelin.tenderalerts.view.ui.auth.AuthViewModel
import com.welrelin.tenderalerts.view.ui.auth.OnBoardConfirmOtpFragment
import com.welrelin.tenderalerts.view.ui.auth.OnBoardConfirmOtpLoginFragment
import com.welrelin.tenderalerts.view.ui.auth.OnBoardLoginFragment
import com.welrelin.tenderalerts.view.ui.auth.OnBoardNewPasswordFragment
import com.welrelin.tenderalerts.view.ui.auth.OnBoardRegistrationFragment
import com.welrelin.tenderalerts.view.ui.auth.OnBoardRequestOtpFragment
import com.welrelin.tenderalerts.view.ui.auth.account.AccountFragment

class AuthActivity : AppCompatActivity(), ReplaceFragmentListener {


    /**
     * data must be an Oauth, or the cast on the next lines throws ClassCastException. Each known
     * key chooses a fragment, a back-stack name and whether Back can undo the step. An unknown key
     * leaves fragment null, so no transaction runs, but the Oauth is still saved.
     */
    override fun <T> replace(currentFragment: FragmentNavKeys, nextFragment: FragmentNavKeys, data: T) {
        var fragment: Fragment? = null
        val oauth: Oauth = data as Oauth
        var fragName = ""
        var addToBackStack = true

        when (nextFragment) {
            FragmentNavKeys.ONBOARD_LOGIN -> {
                fragName = "OnBoardConfirmOtpFragment"
                fragment = OnBoardLoginFragment.newInstance()
                addToBackStack = true

            }

            FragmentNavKeys.ONBOARD_REGISTER -> {

                fragName = "OnBoardRequestOtpFragment"
                fragment = OnBoardRegistrationFragment.newInstance()
                // The register, request-OTP and both confirm-OTP steps replace without a
                // back-stack entry, so Back from them cannot return to the step before.
                addToBackStack = false

            }

            FragmentNavKeys.ONBOARD_REQUEST_OTP -> {

                fragName = "OnBoardRequestOtpFragment"
                fragment = OnBoardRequestOtpFragment.newInstance()
                addToBackStack = false

            }

            FragmentNavKeys.ONBOARD_CONFIRM_OTP -> {

                fragName = "OnBoardConfirmOtpFragment"
                fragment = OnBoardConfirmOtpFragment.newInstance()
                addToBackStack = false
            }

            FragmentNavKeys.ONBOARD_CONFIRM_OTP_LOGIN -> {
                fragName = "OnBoardConfirmOtpFragmentLogin"
                fragment = OnBoardConfirmOtpLoginFragment.newInstance()
                addToBackStack = false
            }

            FragmentNavKeys.ONBOARD_NEW_PASSWORD -> {
                fragName = "OnBoardNewPasswordFragment"
                fragment = OnBoardNewPasswordFragment.newInstance()
                addToBackStack = true
            }

            else -> addToBackStack = true
        }
        // The Oauth is stored before the transaction, so it is already in place when the new
        // fragment is created.
        setOauthObject(oauth)

        // When addToBackStack is true, the transaction joins the back stack under fragName, so Back
        // returns to the previous screen. Otherwise the previous fragment is not kept.
        if (addToBackStack) {
            fragment?.apply {

                supportFragmentManager.beginTransaction().replace(R.id.container, this).addToBackStack(fragName).commit()
            }
        } else {
            fragment?.apply {

                supportFragmentManager.beginTransaction().replace(R.id.container, this).commit()
            }
        }

    }

    companion object {

        /**
         * Builds an intent that opens this activity at the request-OTP screen, through the
         * "resource" extra read in onCreate.
         */
        fun getUpdatePassword(context: Context):Intent{
            val intent = Intent(context, AuthActivity::class.java)
            intent.putExtra("resource", "UpdatePassword")

            return intent
        }


        /**
         * "Login" matches neither named branch in onCreate, so it falls through to the login
         * screen, the same as having no extra.
         */
        fun getLoginIntent(context: Context):Intent{
            val intent = Intent(context, AuthActivity::class.java)
            intent.putExtra("resource", "Login")

            return intent
        }
    }

       /**
        * data must be a non-null Oauth, since casting null to the non-null Oauth type throws.
        * Login status 1 is what SplashActivity checks: 0 means not logged in.
        */
       override fun <T> toActivity(currentFragment: FragmentNavKeys, data: T?, finishPrevious: Boolean) {
        setOauthObject(data as Oauth)
           prefrenceManager.setLoginStatus(1)
        startApp()
    }


    /**
     * Both are lateinit and assigned in onCreate, so replace, toActivity and the helpers below
     * fail if called before onCreate.
     */
    private lateinit var viewModel: AuthViewModel
    private lateinit var prefrenceManager: PrefrenceManager


    private var registeredHandler: BackPressHandler? = null



    /**
     * Reads the profile from the view model, not from preferences.
     */
    private fun getOauthObject(): Oauth {
        return viewModel.getProfile()
    }


    /**
     * Writes to two stores: the preferences keep the profile across launches, and the view model
     * shares it with this activity's fragments.
     */
    private fun setOauthObject(obj: Oauth) {

        prefrenceManager.saveProfile(obj)
        viewModel.saveProfile(obj)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.auth_activity)
        prefrenceManager = PrefrenceManager(this)

        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        var resource:String? = null
        // A failure here leaves resource null, which falls through to the login
        // screen.
        try {
            resource = intent.getStringExtra("resource")

        } catch (e: Exception) {
            e.printStackTrace()

        }
        // Runs only on first creation; after recreation the FragmentManager restores the current
        // fragment, and replacing it would throw that state away. commitNow applies the change
        // synchronously.
        if (savedInstanceState == null) {
            // "UpdatePassword" opens request-OTP, "Account" opens AccountFragment, and anything
            // else, null included, opens login.
            if(resource != null && resource == "UpdatePassword"){
                supportFragmentManager.beginTransaction().replace(R.id.container, OnBoardRequestOtpFragment.newInstance())
                    .commitNow()
            }else if(resource == "Account"){
                supportFragmentManager.beginTransaction().replace(R.id.container, AccountFragment.newInstance()).commitNow()
            }else{
                supportFragmentManager.beginTransaction().replace(R.id.container, OnBoardLoginFragment.newInstance())
                    .commitNow()
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Full screen is applied again on every resume.
        ViewUtils().makeFullScreen(this)
    }


    private fun startApp() {

        // The name comes from the profile that setOauthObject stored just before. If profile is
        // null, the string template prints "null".
        CommonUtils.toast(this@AuthActivity,"Hello ${getOauthObject().profile?.user_name} ! \nWelcome to  ${getString(R.string.app_name)}",R.mipmap.ic_launcher)
        startActivity(Intent(this.applicationContext, HomeActivity::class.java))
        // Finishing keeps sign-in off the stack, so Back from HomeActivity does not return here.
        finish()

    }

    override fun onBackPressed() {
        // A screen on the back stack is popped and the previous one shown again.
        val popsScreen = supportFragmentManager.backStackEntryCount > 0
        // The count is taken before this call, because super pops the entry.
        super.onBackPressed()
        if (popsScreen) return
        // Otherwise it also finishes the activities below this one in the task, so Back leaves the
        // app instead of returning to the splash.
        finishAffinity()
        finish()

    }


}
