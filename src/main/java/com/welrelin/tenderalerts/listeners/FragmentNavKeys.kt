/*
 * Keys naming onboarding screens, passed to ReplaceFragmentListener as current and next fragment.
 */
package com.welrelin.tenderalerts.listeners

enum class FragmentNavKeys {
    ONBOARD_LOGIN,
    ONBOARD_REGISTER,
    ONBOARD_REQUEST_OTP,
    ONBOARD_CONFIRM_OTP,
    ONBOARD_CONFIRM_OTP_LOGIN,
    ONBOARD_NEW_PASSWORD
}
