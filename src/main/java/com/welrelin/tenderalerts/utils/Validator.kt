/*
 * Validates form input passed as an EditText, a String or another value, returning a Boolean and
 * optionally showing an error message on the field. Most checks first pull text through getText,
 * then apply a length rule, an Android Patterns matcher or a regex, and pass either the message or
 * null to setError. setError only acts on a TextInputEditText and puts the message on an enclosing
 * TextInputLayout when it finds one. Other input types get the Boolean result but no visible
 * error. Everything lives in the companion object, so callers use Validator.isValidEmail(...) and
 * the other checks without creating an instance.
 */
package com.welrelin.tenderalerts.utils

import android.text.TextUtils
import android.util.Patterns
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import java.util.regex.Pattern

class Validator {

    companion object {
        private const val PASSWORD_POLICY = "Password should be minimum 6 characters long,\nshould contain at least one capital letter and\nat least one small letter. "
        private var NAME_VALIDATION_MSG = "Enter a valid name"
        private var EMAIL_VALIDATION_MSG = "Enter a valid email address"
        private var PHONE_VALIDATION_MSG = "Enter a valid phone number"

        /**
         * A TextInputEditText also matches here because it extends EditText. Any other type yields
         * an empty string, which fails the checks below.
         */
        fun getText(data: Any): String {
            return if (data is EditText) data.text.toString() else if (data is String) data else ""
        }

        /**
         * Works like getText but accepts null and reads any TextView, which includes EditText.
         */
        fun getTextView(data: Any?): String {
            return if (data is TextView) data.text.toString() else if (data is String) data else ""
        }

        /**
         * Only the index overload of isValidPhone uses this. It strips every space from EditText
         * text, so "050 123 4567" becomes "0501234567", and returns String input unchanged.
         */
        private fun getText(index: Int, data: Any): String {
            return if (data is EditText) {
                val text = data.text.toString()
                text.replace(" ", "").trim()
            } else if (data is String) data
            else ""
        }

        fun isValidName(data: Any, updateUI: Boolean = true): Boolean {
            val text = getText(data)
            // The trimmed length must exceed two, so "Al" fails and " Ali " passes.
            val valid = text.trim().length > 2
            if (updateUI) setError(data, if (valid) null else NAME_VALIDATION_MSG)
            return valid
        }

        fun isValidEmail(data: Any, updateUI: Boolean = true): Boolean {
            val text = getText(data)
            val valid = Patterns.EMAIL_ADDRESS.matcher(text).matches()
            if (updateUI) setError(data, if (valid) null else EMAIL_VALIDATION_MSG)
            return valid
        }

        /**
         * Returns true for a missing field or empty text and marks the field "Required". A null
         * field has nowhere to show the message.
         */
        fun isNull(s: TextInputEditText?): Boolean {
            if (s == null) return true
            if (TextUtils.isEmpty(s.text)) {
                setError(s,"Required")
                return true
            }
            if (s.text == null) {
                setError(s, "Required")
                return true
            }
            if (isNull(s.text.toString())) {
                setError(s,"Required")
                return true
            }
            return false
        }

        /**
         * Only null and the empty string count as null, so "  " returns false.
         */
        fun isNull(s: String?): Boolean {
            if (s == null) return true
            if (s == "") return true
            return false
        }

        fun isValidPhone(data: Any, updateUI: Boolean = true): Boolean {
            val text = getText(data)
            val valid = Patterns.PHONE.matcher(text).matches()
            if (updateUI) setError(data, if (valid) null else PHONE_VALIDATION_MSG)
            return valid
        }

        fun passwordsMatch(edt_password: TextInputEditText, edt_confirm_password: TextInputEditText): Boolean {
            val text1 = getText(edt_password)
            val text2 = getText(edt_confirm_password)
            val valid = text1 == text2

            // Both errors are cleared first, so an old mismatch message disappears once the fields
            // agree.
            setError(edt_password, null)
            setError(edt_confirm_password, null)

            if (!valid) {
                setError(edt_password, "Passwords do not match")
                setError(edt_confirm_password, "Passwords do not match")
            }
            return valid
        }

        fun isValidPhone(a: Int, data: Any, updateUI: Boolean = true): Boolean {
            val text = getText(a, data)
            val valid = Patterns.PHONE.matcher(text).matches()
            if (updateUI) setError(data, if (valid) null else PHONE_VALIDATION_MSG)
            return valid
        }

        fun isValidPhoneNumber(mobile: String): Boolean {
            Logs.d("enteredPhone", mobile)
            // The input must be exactly nine digits: "501234567" passes, while "0501234567" or
            // anything with a space or a leading + fails.
            val pattern = "^[0-9]{9}$".toRegex()
            return mobile.matches(pattern)
        }

        fun isValidPhone(data: String, updateUI: Boolean = true): Boolean {
            val valid: Boolean
            // Strings of nine characters or fewer are rejected without running the pattern, so
            // "123456789" returns false.
            if (data.length > 9) {
                valid = Patterns.PHONE.matcher(data).matches()
                if (updateUI) setError(data, if (valid) null else PHONE_VALIDATION_MSG)
            } else {
                valid = false
            }
            return valid
        }

        fun isValidPassword(data: Any, updateUI: Boolean = true): Boolean {
            val text = getText(data)
            // The password needs at least six characters and at least one lowercase letter:
            // "ABCDEF" fails and "abc123" passes.
            val valid =
                ((text.length >= 6) and
                        Pattern.compile(".*[a-z].*").matcher(text).matches()
                        )
            if (updateUI) setError(data, if (valid) null else PASSWORD_POLICY)
            return valid
        }

        /**
         * The code looks two levels up for a TextInputLayout; if there is none, the error goes on
         * the field itself. A null message clears it.
         */
        private fun setError(data: Any?, error: String?) {
            if (data is TextInputEditText) {
                val param = data.parent
                if (param.parent is TextInputLayout) (param.parent as TextInputLayout).error = error else data.error =error
            }
        }
    }
}
