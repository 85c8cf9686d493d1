/*
 * Collects a phone number, asks AuthViewModel for an OTP and, on success, has the host activity
 * swap to the confirm-OTP screen. A btn_next click passes the ccp validity check, then verifyPhone
 * builds an Oauth from the view model's profile and the entered number and sends it once the
 * Firebase instance-id fetch completes. The observer set in onViewCreated shows each request
 * status, keeps the returned otpCode and navigates. viewModel is only assigned in onViewCreated,
 * so clicks and getOauth rely on that having run.
 */
package com.welrelin.tenderalerts.view.ui.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.listeners.FragmentNavKeys
import com.welrelin.tenderalerts.listeners.ReplaceFragmentListener
import com.welrelin.tenderalerts.models.oauth.Oauth
import com.welrelin.tenderalerts.utils.custom.Resource
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.hbb20.CountryCodePicker

class OnBoardRequestOtpFragment : Fragment(), View.OnClickListener {
    private lateinit var viewModel: AuthViewModel
    private lateinit var replaceFragmentListener: ReplaceFragmentListener

    /**
     * Null until a request succeeds; getOauth then copies it into the profile, so a later request
     * carries the previously returned code.
     */
    private var otpCode: String? = null

    override fun onClick(view: View?) {
        // Both checks run on every click, comparing the clicked view by identity with a fresh
        // lookup of each widget.
        if (view == requireView().findViewById<LinearLayout>(R.id.linear_back)) activity?.onBackPressed()
        if (view == requireView().findViewById<MaterialButton>(R.id.btn_next)) {
            val ccp: CountryCodePicker = requireView().findViewById(R.id.ccp)
            // An invalid number does nothing here, with no message.
            if (ccp.isValidFullNumber) verifyPhone()
        }
    }

    private fun verifyPhone() {
        val oauth = getOauth()
        // Sent once the token fetch completes, so the request carries the token when there is one.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (task.isSuccessful) oauth.profile?.firebaseToken = task.result?.token
            // Runs whether or not the token fetch succeeded; on failure firebaseToken keeps
            // whatever value the profile already held.
            viewModel.requestOtp(oauth)
        }
    }

    /**
     * Fills the profile object returned by the view model rather than building a new Oauth.
     */
    private fun getOauth(): Oauth {
        val oauth = viewModel.getProfile()
        oauth.profile?.otpCode = otpCode
        oauth.profile?.mobile = requireView().findViewById<CountryCodePicker>(R.id.ccp).fullNumber

        // This listener fires asynchronously, so the token may not be set when getOauth returns;
        // verifyPhone's own completion listener covers that.
        FirebaseInstanceId.getInstance().instanceId
            .addOnSuccessListener(object : OnSuccessListener<InstanceIdResult> {
                override fun onSuccess(instanceIdResult: InstanceIdResult) {
                    oauth.profile?.firebaseToken = instanceIdResult.token
                }
            })

        return oauth
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host activity must implement ReplaceFragmentListener, otherwise this cast throws
        // during attach.
        replaceFragmentListener = (activity as ReplaceFragmentListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_on_board_request_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the view model lives as long as the fragment instance.
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)

        initWidgets()

        // Bound to viewLifecycleOwner so updates stop when the view is destroyed and do not touch
        // a dead view.
        viewModel.observeRequestOtp().observe(viewLifecycleOwner, object : Observer<Resource<Oauth>> {
            override fun onChanged(resource: Resource<Oauth>) {
                // Called for every status, so loading and error states are shown as well as
                // success.
                ViewUtils.setStatus(activity, view, resource.status, resource.message, false, ViewUtils.ErrorViewTypes.TOAST, resource.exception)

                if (resource.status === Status.SUCCESS) {
                    // Stored before navigating so the next getOauth call sends it back.
                    otpCode = resource.data?.profile?.otpCode

                    replaceFragmentListener.replace(
                        FragmentNavKeys.ONBOARD_REQUEST_OTP, FragmentNavKeys.ONBOARD_CONFIRM_OTP,
                        resource.data
                    )
                }
            }
        })
    }

    private fun initWidgets() {
        requireView().findViewById<TextInputEditText>(R.id.edt_phone).requestFocus()
        requireView().findViewById<MaterialButton>(R.id.btn_next).setOnClickListener(this@OnBoardRequestOtpFragment)
        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener(this@OnBoardRequestOtpFragment)

        // Pre-fills the field with any mobile number already in the stored profile.
        val phoneNo = viewModel.getProfile().profile?.mobile
        requireView().findViewById<TextInputEditText>(R.id.edt_phone).setText(phoneNo)

        // Linking the edit text lets the picker read and validate what is typed there, which
        // isValidFullNumber and fullNumber depend on.
        requireView().findViewById<CountryCodePicker>(R.id.ccp)
            .registerCarrierNumberEditText(requireView().findViewById(R.id.edt_phone))
        requireView().findViewById<CountryCodePicker>(R.id.ccp)
            .setPhoneNumberValidityChangeListener(object : CountryCodePicker.PhoneNumberValidityChangeListener {
                override fun onValidityChanged(isValidNumber: Boolean) {

                }
            })

        // Runs after the edit text is registered, so the picker has a field to put the stored
        // number into.
        requireView().findViewById<CountryCodePicker>(R.id.ccp)
            .setFullNumber(viewModel.getProfile().profile?.mobile)
    }

    companion object {
        /**
         * Takes no arguments; all input comes from the view model's profile.
         */
        fun newInstance(): OnBoardRequestOtpFragment {
            return OnBoardRequestOtpFragment()
        }
    }
}
