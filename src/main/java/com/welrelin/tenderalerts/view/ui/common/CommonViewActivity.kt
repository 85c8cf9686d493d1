/*
 * Hosts a single CommonViewFragment that shows the web page whose address arrives in the
 * "resource" extra. The two builder methods each produce an intent carrying one of two fixed help
 * page addresses in that extra, so starting either intent opens this screen on that page.
 */
package com.welrelin.tenderalerts.view.ui.common

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils

class CommonViewActivity : AppCompatActivity() {
    var resourceType: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_view)
        ViewUtils().makeFullScreen(this)

        resourceType = intent.getStringExtra("resource")

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores it itself. The extra must be present, or the non-null assertion throws.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, CommonViewFragment.newInstance(resourceType!!))
                .commitNow()
        }
    }

    /**
     * Builds the intent but does not start it, and uses only the passed context.
     */
    fun getPrivacyPolicy(context:Context): Intent {
        val intent = Intent(context, CommonViewActivity::class.java)
            .putExtra("resource",
                "https://company.example/TenderAlerts/api/v1/help/ppolicy.html")
        return intent
    }

    fun getTermsOfServiceIntent(context: Context): Intent {
        val intent =
            Intent(context, CommonViewActivity::class.java).putExtra("resource",
                "https://company.example/TenderAlerts/api/v1/help/termsofserv.html")
        return intent
    }
}
