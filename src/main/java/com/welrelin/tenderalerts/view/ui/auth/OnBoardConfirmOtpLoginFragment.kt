/*
 * Displays the login confirmation-code layout and nothing more. It holds no state, listeners or
 * view model, and newInstance simply builds a new instance.
 */
package com.welrelin.tenderalerts.view.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.welrelin.tenderalerts.R

class OnBoardConfirmOtpLoginFragment : Fragment() {

    companion object {
        fun newInstance() = OnBoardConfirmOtpLoginFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_on_board_confirm_otp_login, container, false)
    }

}
