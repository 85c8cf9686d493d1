/*
 * Fills name, email, phone and picture from the locally stored profile when the view is created,
 * and again after a successful account edit. The buttons open AuthActivity or CommonViewActivity
 * intents. Only the account edit waits for a result, which is matched by EDIT_ACCOUNT.
 */
package com.welrelin.tenderalerts.view.ui.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.utils.CircleImageView
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.view.AuthActivity
import com.welrelin.tenderalerts.view.ui.auth.AuthViewModel
import com.welrelin.tenderalerts.view.ui.common.CommonViewActivity

import unnamed.BaseUrls

/**
 * Home's third tab: the stored profile, and the way to the account, password, policy pages and log out.
 */
class ProfileFragment : Fragment() {
    /**
     * Request code shared by startActivityForResult and onActivityResult; any other code or result
     * is ignored there.
     */
    private val EDIT_ACCOUNT = 105
    private lateinit var viewModel: AuthViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        // No stored profile leaves the layout's defaults in place.
        viewModel.getProfile().profile?.let { showProfile(it) }
        view.findViewById<View>(R.id.btn_edit_account).setOnClickListener {
            startActivityForResult(Intent(requireContext(), AuthActivity::class.java).putExtra("resource", "Account"), EDIT_ACCOUNT)
        }
        view.findViewById<View>(R.id.btn_change_password).setOnClickListener {
            startActivity(AuthActivity.getUpdatePassword(requireContext()))
        }
        view.findViewById<View>(R.id.btn_privacy).setOnClickListener {
            startActivity(CommonViewActivity().getPrivacyPolicy(requireContext()))
        }
        view.findViewById<View>(R.id.btn_terms).setOnClickListener {
            startActivity(CommonViewActivity().getTermsOfServiceIntent(requireContext()))
        }
        view.findViewById<View>(R.id.btn_logout).setOnClickListener {
            // Logs out before opening login, then finishes this activity so back does not return
            // to it.
            viewModel.logout()
            startActivity(AuthActivity.getLoginIntent(requireContext()))
            activity?.finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Re-reads storage rather than the returned Intent, so the edit must have saved the
        // profile before returning RESULT_OK. A cancel leaves the shown values.
        if (requestCode == EDIT_ACCOUNT && resultCode == Activity.RESULT_OK) viewModel.getProfile().profile?.let { showProfile(it) }
    }

    private fun showProfile(profile: Profile) {
        // requireView throws if this runs after the view is gone.
        requireView().findViewById<TextView>(R.id.txt_name).text = profile.user_name
        requireView().findViewById<TextView>(R.id.txt_email).text = profile.email
        requireView().findViewById<TextView>(R.id.txt_phone).text = profile.mobile
        // A null path skips loading. For imagePath "me.png" the URL is BaseUrls().LIVE followed by
        // "aouth/profiles/me.png".
        if (profile.imagePath != null) {
            CommonUtils().loadImage(requireContext(), BaseUrls().LIVE + "aouth/profiles/" + profile.imagePath,
                requireView().findViewById<CircleImageView>(R.id.imgProfile))
        }
    }
}
