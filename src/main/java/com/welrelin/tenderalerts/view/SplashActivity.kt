/*
 * Shows a splash screen, then routes after a delay. A signed-out user goes to AuthActivity for a
 * result; a signed-in user goes straight to HomeActivity. onResume posts the delayed routing and
 * onPause/onDestroy remove it, so routing happens only after the full delay passes uninterrupted
 * while the screen is in the foreground. The result from AuthActivity then decides whether
 * HomeActivity opens or the splash just closes.
 */
package com.welrelin.tenderalerts.view

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.repositories.data.PrefrenceManager
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils
import com.welrelin.tenderalerts.view.ui.auth.AuthViewModel

class SplashActivity : AppCompatActivity() {


    private var mDelayHandler: Handler? = null

    /**
     * Value in milliseconds.
     */
    private val SPLASH_DELAY: Long = 3000 //3 seconds


    private lateinit var viewModel: AuthViewModel
    /**
     * The isFinishing guard skips routing if the activity is already closing.
     */
    private val mRunnable: Runnable = Runnable {
        if (!isFinishing) {
            if (isNotLoggedIn()) {
                // onActivityResult does not check request code 12; every result is handled the
                // same way.
                startActivityForResult(AuthActivity.getLoginIntent(this), 12)
            } else {

                startActivity(Intent(this.applicationContext, HomeActivity::class.java))
                finish()
            }
        }
    }

    /**
     * Counts as logged in only when all of these hold: login status is not 0, the profile object
     * is non-null, its inner profile is non-null, and user_name is non-null. For example, status 1
     * with a null user_name still returns true and leads to AuthActivity.
     */
    private fun isNotLoggedIn(): Boolean {

        val prefrenceManager = PrefrenceManager(this)
        if (prefrenceManager.getLoginStatus() == 0) {
            return true
        } else {
            if (viewModel.getProfile() == null) {
                return true
            } else {
                if (viewModel.getProfile().profile == null) {
                    return true
                } else {
                    if (viewModel.getProfile().profile?.user_name == null) {
                        return true
                    }
                }
            }
        }

        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        ViewUtils().makeFullScreen(this)

        // Assigned here, before onResume posts the runnable, so isNotLoggedIn can always read it.
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
    }

    override fun onDestroy() {
        mDelayHandler?.removeCallbacks(mRunnable);
        super.onDestroy()
    }

    override fun onPause() {
        // onResume posts the routing again, so a return within the delay does not route twice.
        mDelayHandler?.removeCallbacks(mRunnable)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        ViewUtils().makeFullScreen(this)
        // A new Handler is created on each resume, bound to the main thread's looper.
        mDelayHandler = Handler()
        mDelayHandler?.postDelayed(mRunnable, SPLASH_DELAY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any other result, such as a cancel, closes the splash as well.
        if (resultCode == RESULT_OK) {
            startActivity(Intent(this.applicationContext, HomeActivity::class.java))
            finish()
        } else {
            finish()
        }
    }
}
