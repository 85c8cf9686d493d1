/*
 * Shows the confirmation-code step of onboarding. It displays the stored mobile number and, once
 * the code entry field is filled, compares the entered code with the one held in the stored
 * profile. A match asks the host activity to move from the request-code step to the new-password
 * step, passing the profile along. A mismatch does nothing.
 */
package com.welrelin.tenderalerts.view.ui.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.listeners.FragmentNavKeys
import com.welrelin.tenderalerts.listeners.ReplaceFragmentListener
import com.welrelin.tenderalerts.models.oauth.Oauth
import com.welrelin.tenderalerts.repositories.data.PrefrenceManager
import com.dev.otpview.OnOtpCompletionListener
import com.dev.otpview.OtpView
import com.google.android.material.button.MaterialButton

class OnBoardConfirmOtpFragment : Fragment(), View.OnClickListener,
    OnOtpCompletionListener {
    private var otp: String? = null
    private lateinit var prefrenceManager: PrefrenceManager

    private lateinit var replaceFragmentListener: ReplaceFragmentListener
    private lateinit var viewModel:AuthViewModel

    companion object {
        fun newInstance() = OnBoardConfirmOtpFragment()
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This view model is scoped to this fragment, so it is a separate instance from any the
        // activity holds. It must be set before initWidgets reads the profile.
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        prefrenceManager = PrefrenceManager(requireContext())
        initWidgets()
    }

    /**
     * The cast throws if the host activity does not implement ReplaceFragmentListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity handles navigation between fragments.
        replaceFragmentListener = activity as ReplaceFragmentListener
    }

    private fun initWidgets() {
        val txt_phone = requireView().findViewById<TextView>(R.id.txt_phone)
        val oauth = viewModel.getProfile()

        // A null profile or mobile leaves the text empty.
        txt_phone.text = oauth.profile?.mobile

        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener(this)
        requireView().findViewById<OtpView>(R.id.otp_view).setOtpCompletionListener(this)
        //btn_resend
        requireView().findViewById<MaterialButton>(R.id.btn_resend).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btn_validate_otp).setOnClickListener(this)
    }

    private fun verifyOtp(otp: String) {
        val oauth = getOauth(otp)
        // Navigation happens only on an exact string match. A null profile or code never matches,
        // because otp is non-null.
        if (oauth.profile?.otpCode == otp) {
            replaceFragmentListener.replace(
                FragmentNavKeys.ONBOARD_REQUEST_OTP,
                FragmentNavKeys.ONBOARD_NEW_PASSWORD,
                getOauth(otp)
            )
        }
    }

    /**
     * Returns the profile currently stored, read through the view model.
     */
    private fun getOauth(otp: String): Oauth {
        return viewModel.getProfile()
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_on_board_confirm_otp, container, false)
    }


    override fun onOtpCompleted(otp: String) {
        verifyOtp(otp)
    }

    override fun onClick(v: View?) {
    }


}
