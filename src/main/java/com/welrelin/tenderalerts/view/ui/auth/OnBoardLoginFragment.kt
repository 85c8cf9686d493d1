/*
 * Shows a sign-in form where the user enters a mobile number through a country code picker and a
 * password, then signs in through AuthViewModel or hands navigation to the host activity. Each
 * click reads the form again into a new Oauth, so sign-in, registration and password recovery all
 * get whatever is typed at that moment. The host activity must implement ReplaceFragmentListener,
 * because onAttach casts it before any click can happen. The sign-in result is observed on the
 * view lifecycle, and only a successful result moves on to another activity.
 */
package com.welrelin.tenderalerts.view.ui.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.listeners.FragmentNavKeys
import com.welrelin.tenderalerts.listeners.ReplaceFragmentListener
import com.welrelin.tenderalerts.models.oauth.Oauth
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.Validator
import com.welrelin.tenderalerts.utils.custom.Resource
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.utils.textWatchers.PasswordTextWatcher
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker

class OnBoardLoginFragment : Fragment(), View.OnClickListener {

    companion object {
        fun newInstance() = OnBoardLoginFragment()
    }

    private lateinit var replaceFragmentListener: ReplaceFragmentListener
    private lateinit var viewModel: AuthViewModel

    /**
     * Buttons are looked up again on every click and compared by identity. Only the sign-in path
     * checks the password first; the register and forgot-password paths pass on the form even when
     * it is empty.
     */
    override fun onClick(view: View?) {
        if (view == requireView().findViewById<MaterialButton>(R.id.btn_sign_in)) {
            if (Validator.isValidPassword(requireView().findViewById(R.id.edt_password)))
                signIn(view)
        }
        if (view == requireView().findViewById<TextView>(R.id.btn_sign_up))
            replaceFragmentListener.replace(
                FragmentNavKeys.ONBOARD_LOGIN,
                FragmentNavKeys.ONBOARD_REGISTER,
                getOauth()
            )
        if (view == requireView().findViewById<TextView>(R.id.txt_forgot_password))
            replaceFragmentListener.replace(FragmentNavKeys.ONBOARD_LOGIN, FragmentNavKeys.ONBOARD_REQUEST_OTP, getOauth())
    }

    private fun signIn(view: View?) {
        // This repeats the sign-in button check, so calling signIn with any other view does
        // nothing.
        if (view == requireView().findViewById<MaterialButton>(R.id.btn_sign_in)){
            viewModel.signIn(getOauth())
        }
    }

    /**
     * Each call builds a fresh Profile. The mobile value comes from the picker, which joins its
     * selected country code with the edit text registered in initWidgets.
     */
    private fun getOauth() = Oauth(Profile()).apply {
        profile?.password = Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_password))
        profile?.mobile = requireView().findViewById<CountryCodePicker>(R.id.ccp).fullNumber
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host activity does not implement ReplaceFragmentListener, this cast throws a
        // ClassCastException when the fragment attaches.
        replaceFragmentListener = activity as ReplaceFragmentListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.on_board_login_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The ViewModel is scoped to this fragment, so other screens in the flow do not share its
        // sign-in state.
        viewModel = ViewModelProvider(this).get(AuthViewModel::class.java)
        initWidgets()
        // Binding to viewLifecycleOwner removes the observer when the view is destroyed. This
        // keeps a recreated view from stacking duplicate observers.
        viewModel.observeSignIn().observe(viewLifecycleOwner, object : Observer<Resource<Oauth>> {
            override fun onChanged(resource: Resource<Oauth>) {
                // Every state goes to ViewUtils.setStatus before the checks below run, with errors
                // shown as a toast.
                ViewUtils.setStatus(
                    activity,
                    view,
                    resource.status,
                    resource.message,
                    false,
                    ViewUtils.ErrorViewTypes.TOAST,
                    resource.exception
                )
                if (resource.status == Status.SUCCESS)
                    replaceFragmentListener.toActivity(FragmentNavKeys.ONBOARD_LOGIN, resource.data, true)
                if (resource.status == Status.LOADING) {
                    CommonUtils.toast(
                        context,
                        "We are signing you in, please wait..."
                    )
                }
                if (resource.status == Status.ERROR){

                }
            }
        })
    }

    private fun initWidgets() {
        requireView().findViewById<MaterialButton>(R.id.btn_sign_in).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.btn_sign_up).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.txt_forgot_password).setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.edt_password).addTextChangedListener(
            PasswordTextWatcher(requireView().findViewById(R.id.edt_password))
        )
        // Registering the mobile field here is what makes fullNumber in getOauth reflect the
        // number the user typed.
        requireView().findViewById<CountryCodePicker>(R.id.ccp).registerCarrierNumberEditText(
            requireView().findViewById(R.id.edt_mobile)
        )
        requireView().findViewById<CountryCodePicker>(R.id.ccp)
            .setPhoneNumberValidityChangeListener(object :
                CountryCodePicker.PhoneNumberValidityChangeListener {
                override fun onValidityChanged(isValidNumber: Boolean) {

                }
            })

    }

}
