// Stand-in for the OtpView library's listener (com.dev.otpview), which no registry serves here.
package com.dev.otpview

interface OnOtpCompletionListener {
    fun onOtpCompleted(otp: String)
}
