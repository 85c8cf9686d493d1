/*
 * Shows one tender, chosen by the id in the "resource" extra. Both getIntent overloads put that id
 * under the same key; one takes it from TenderRequest.id. On first creation, onCreate puts a
 * TenderDetailsFragment for that id into R.id.container. resourceId can be read from outside but
 * is set only here.
 */
package com.welrelin.tenderalerts.view

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.models.tenders.TenderApplication
import com.welrelin.tenderalerts.models.tenders.TenderRequest
import com.welrelin.tenderalerts.view.ui.tenders.TenderDetailsFragment

class TenderDetailsActivity : AppCompatActivity() {
    var selectedApplication: TenderApplication? = null


    var resourceId: Int? = null
        private set


    companion object {
        fun getIntent(context: Context, tenderRequest: TenderRequest): Intent {
            val intent = Intent(context, TenderDetailsActivity::class.java)
            // Uses the same extra key as the Int overload, so onCreate handles both the same way.
            intent.putExtra("resource", tenderRequest.id)
            return intent
        }

        fun getIntent(context: Context, id: Int): Intent {
            val intent = Intent(context, TenderDetailsActivity::class.java)
            intent.putExtra("resource", id)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.add_tender_activity)
        // A missing extra yields 0, so resourceId is never null here, and the fragment is then
        // built with id 0.
        resourceId = intent.getIntExtra("resource", 0)
        // On recreation the FragmentManager restores the fragment, so it is added only once.
        if (savedInstanceState == null) {
            if (resourceId != null) {

                supportFragmentManager.beginTransaction().replace(R.id.container, TenderDetailsFragment.newInstance(resourceId!!)).commitNow()
            }

        }
    }



    override fun onBackPressed() {

        super.onBackPressed()
        // After super has handled Back, removes the fragment found under this id, if there is one.
        val tenderDetailsFragment = supportFragmentManager.findFragmentById(R.id.tenderDetailsFragment)
        if (tenderDetailsFragment != null) {
            supportFragmentManager.beginTransaction().remove(tenderDetailsFragment).commit()
        }

    }
}
