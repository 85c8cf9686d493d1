/*
 * Validates a new password and its confirmation, sends them through AuthViewModel on the profile
 * it holds, and reports progress from the LiveData the model exposes. The host activity must
 * implement ReplaceFragmentListener. On success the key ONBOARD_NEW_PASSWORD and the returned data
 * go to it.
 */
package com.welrelin.tenderalerts.view.ui.auth

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.listeners.FragmentNavKeys
import com.welrelin.tenderalerts.listeners.ReplaceFragmentListener
import com.welrelin.tenderalerts.utils.Validator
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils

/**
 * Last step of the password reset: sets the new password for the stored mobile, then signs in.
 */
class OnBoardNewPasswordFragment : Fragment() {
    private lateinit var replaceFragmentListener: ReplaceFragmentListener
    private lateinit var viewModel: AuthViewModel

    companion object {
        fun newInstance() = OnBoardNewPasswordFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Casts the host at attach time, so a host without ReplaceFragmentListener fails here with
        // ClassCastException.
        replaceFragmentListener = activity as ReplaceFragmentListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_on_board_new_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the model is not shared with the activity's other auth
        // screens.
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        view.findViewById<View>(R.id.linear_back).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<MaterialButton>(R.id.btn_update).setOnClickListener { updatePassword() }
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // re-created view does not get a second one.
        viewModel.observeUpdatePassword().observe(viewLifecycleOwner, Observer { resource ->
            ViewUtils.setStatus(activity, view, resource.status, resource.message, false, ViewUtils.ErrorViewTypes.TOAST, resource.exception)
            if (resource.status == Status.SUCCESS) {
                replaceFragmentListener.toActivity(FragmentNavKeys.ONBOARD_NEW_PASSWORD, resource.data, true)
            }
        })
    }

    private fun updatePassword() {
        val password = requireView().findViewById<TextInputEditText>(R.id.edt_password)
        val confirmPassword = requireView().findViewById<TextInputEditText>(R.id.edt_confirm_password)
        // Short-circuits: the match is checked only once the password itself passes, and either
        // failure sends nothing.
        if (!Validator.isValidPassword(password) || !Validator.passwordsMatch(password, confirmPassword)) return
        // Changes just the password on the profile getProfile returns; every other field is sent
        // as it stands.
        val oauth = viewModel.getProfile()
        oauth.profile?.password = Validator.getText(password)
        viewModel.updatePassword(oauth)
    }
}
