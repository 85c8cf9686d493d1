/*
 * Sets the home layout and puts the first fragment into its container, only on a fresh start.
 */
package com.welrelin.tenderalerts.view

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.view.ui.home.HomeViewFragment

/**
 * Hosts HomeViewFragment in R.id.container; the create form and other pages replace it there.
 */
class HomeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // After recreation the fragment manager restores the container's fragment itself.
        // commitNow puts the first one in place before onCreate returns.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, HomeViewFragment.newInstance()).commitNow()
        }
    }
}
