/*
 * Re-checks the whole password field after every edit, ignoring which characters changed.
 */
package com.welrelin.tenderalerts.utils.textWatchers

import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputEditText
import com.welrelin.tenderalerts.utils.Validator

/**
 * Marks the field while the typed password fails Validator.isValidPassword.
 */
class PasswordTextWatcher(private val editText: TextInputEditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Runs after the Editable is updated, so the validator reads the final text; its result is
     * discarded.
     */
    override fun afterTextChanged(s: Editable?) {
        Validator.isValidPassword(editText)
    }
}
