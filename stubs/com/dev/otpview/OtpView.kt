// Stand-in for the OtpView library (com.dev.otpview), which no registry serves here.
package com.dev.otpview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * A plain edit text for a one-time code. It holds android:maxLength characters (4 when the
 * layout sets none) and tells its listener the code each time that many have been typed.
 */
class OtpView(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {
    private var listener: OnOtpCompletionListener? = null
    private val itemCount: Int

    init {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.maxLength))
        val maxLength = a.getInt(0, -1)
        a.recycle()
        if (maxLength > 0) {
            itemCount = maxLength
        } else {
            itemCount = 4
            filters = filters + InputFilter.LengthFilter(itemCount)
        }
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s != null && s.length == itemCount) listener?.onOtpCompleted(s.toString())
            }
        })
    }

    fun setOtpCompletionListener(otpCompletionListener: OnOtpCompletionListener?) {
        listener = otpCompletionListener
    }
}
