/*
 * Shared Android UI helpers: a dialog with up to three buttons kept in one static slot, keyboard
 * show and hide, a status renderer that switches the main, empty, error, shimmer and
 * loading-indicator views by Status, and a full-screen switch. The dialog slot cdialog is shared
 * across calls. Each new dialog first dismisses the one before it, and the button handlers dismiss
 * the dialog and clear the slot after calling the listener. setStatus looks up views by fixed ids
 * under the given root, so any id that is missing just skips its step.
 */
package com.welrelin.tenderalerts.utils.viewUtils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.utils.AppException
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.OnReloadClick
import com.welrelin.tenderalerts.utils.OnViewItemClick
import com.welrelin.tenderalerts.utils.custom.Status
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import com.wang.avi.AVLoadingIndicatorView

class ViewUtils {
    val checkIn = 1001
    val checkOut = 1002

    companion object {
        /**
         * Holds the dialog most recently built by simpleYesNoDialog, so a later call can dismiss
         * it before showing a new one.
         */
        var cdialog: AlertDialog? = null

        fun simpleYesNoDialog(
            context: Context?, title: String,
            message: String?,
            simpleDialogModel: SimpleDialogModel,
            onclick: OnViewItemClick
        ) {
            // The dismiss runs before the null-context check, so a null context still closes the
            // earlier dialog but returns without clearing cdialog.
            if (cdialog != null) {
                cdialog!!.dismiss()
            }

            if (context == null) return

            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(message)

            // A button is added only when its label in the model is non-null, so a model with all
            // three labels null gives a dialog with no buttons.
            simpleDialogModel.positive?.let {
                builder.setPositiveButton(
                    it
                ) { dialogInterface, i ->
                    if (cdialog != null) {
                        cdialog!!.dismiss()
                    }
                    // Exceptions from onPositiveClick are swallowed, and in that case cdialog is
                    // not cleared. The negative and neutral handlers below have no try, so their
                    // exceptions propagate.
                    try {
                        onclick.onPositiveClick()
                        cdialog = null
                    } catch (e: Exception) {
                    }
                }
            }
            simpleDialogModel.negative?.let {
                builder.setNegativeButton(it) { dialogInterface, i ->
                    if (cdialog != null) {
                        cdialog!!.dismiss()
                    }
                    onclick.onNegativeClick()
                    cdialog = null
                }
            }
            simpleDialogModel.neutral?.let {
                builder.setNeutralButton(it) { dialogInterface, i ->
                    if (cdialog != null) {
                        cdialog!!.dismiss()
                    }

                    onclick.onNeutral()
                    cdialog = null
                }
            }

            // cdialog is assigned before show so that the button handlers, which run later, can
            // reach and dismiss this instance.
            cdialog = builder.create()
            cdialog!!.show()
        }

        fun hideSoftKeyBoard(context: Context, view: View) {
            try {
                // A failed cast or service lookup is caught and printed, so callers never see an
                // exception from this helper.
                val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                // The window token comes from the given view. With HIDE_NOT_ALWAYS, a keyboard the
                // user opened explicitly stays up.
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun showKeyboard(context: Context, view: View) {
            try {
                val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                // SHOW_IMPLICIT marks the request as not coming directly from the user.
                imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        fun setStatus(
            activity: FragmentActivity?,
            view: View?,
            status: Status,
            message: String?,
            fullPage: Boolean,
            errorView: ErrorViewTypes,
            exception: AppException?
        ) {
            // dataFound is fixed at 1, so this overload never reaches the "No data found" branch,
            // and no reload listener is attached.
            setStatus(activity, view, status, message, fullPage, 1, errorView, exception, null)
        }
        fun setStatus(
            activity: FragmentActivity?,
            view: View?,
            status: Status,
            message: String?,
            fullPage: Boolean,
            dataFound: Int?,
            errorView: ErrorViewTypes,
            exception: AppException?,
            onReloadClick: OnReloadClick?
        ) {

            // All lookups are null-safe, so a layout that lacks any of these ids simply skips the
            // steps that use it.
            val mainView = view?.findViewById<View>(R.id.main)
            val emptyLayout = view?.findViewById<View>(R.id.empty_view)
            val shimmerLayout =  view?.findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container)
            val title = emptyLayout?.findViewById<TextView>(R.id.empty_title)
            val text = emptyLayout?.findViewById<TextView>(R.id.empty_text)
            val button = emptyLayout?.findViewById<MaterialButton>(R.id.empty_button)

            // The main and empty views are toggled here only when both exist. The later steps
            // touch each view on its own.
            if (mainView != null && emptyLayout != null) {
                if (status === Status.LOADING || status === Status.SUCCESS) {
                    mainView.visibility = View.VISIBLE
                    emptyLayout.visibility = View.GONE
                }
                if (status === Status.ERROR) {
                    mainView.visibility = View.GONE
                    emptyLayout.visibility = View.VISIBLE
                    shimmerLayout?.apply{
                        stopShimmer()
                        visibility = View.GONE
                    }
                    if (title != null && text != null) {
                        title.text = exception?.errorMessage
                        // For errors ["a", "b"], joinToString's default separator gives "'a',
                        // 'b'". A null list leaves the text null.
                        text.text = exception?.errors?.joinToString(transform = { "'$it'" })
                    }
                }
            }

            val avi = view?.findViewById<AVLoadingIndicatorView>(R.id.avi)
            // Loading hides both the error and the empty layouts, then shows the indicator and the
            // shimmer.
            if (status === Status.LOADING) {
                val errorLayout = view?.findViewById<View>(R.id.error_view)
                errorLayout?.visibility = View.GONE
                emptyLayout?.visibility = View.GONE
                avi?.visibility = View.VISIBLE
                avi?.smoothToShow()
                shimmerLayout?.startShimmer()
                shimmerLayout?.visibility = View.VISIBLE
            } else if (status === Status.ERROR || status === Status.SUCCESS) {
                avi?.smoothToHide()
                avi?.visibility = View.GONE
                // A null or zero dataFound shows the empty layout even on ERROR, and replaces the
                // exception text set above. For example, ERROR with dataFound 0 shows a blank
                // title and "No data found", while dataFound 1 keeps the exception's message.
                if(dataFound == null || dataFound == 0){
                    mainView?.visibility = View.GONE
                    emptyLayout?.visibility = View.VISIBLE
                    title?.text = ""
                    text?.text = "No data found"
                }
            }


            if (status === Status.ERROR) {
                shimmerLayout?.apply{
                    stopShimmer()
                    visibility = View.GONE
                }
                // The message only decides whether a toast or snackbar appears; the text shown is
                // built from exception, or is the message when there is none.
                if (message != null) {
                    // Only TOAST and SNACK produce a popup. BOTH, NON and ERROR_VIEW show nothing
                    // here.
                    if (errorView == ErrorViewTypes.TOAST) {
                        CommonUtils.toast(
                            activity,
                            exception?.let { "${it.errorMessage}\n${
                                it.errors?.joinToString(
                                    transform = { "'$it'" })
                            }" } ?: message
                        )
                    } else if (errorView == ErrorViewTypes.SNACK && view != null) {
                        // The snackbar is anchored to the root view passed in and stays up for
                        // LENGTH_LONG.
                        Snackbar.make(
                            view, exception?.let { "${it.errorMessage}\n${
                                it.errors?.joinToString(
                                    transform = { "'$it'" })
                            }" } ?: message, Snackbar.LENGTH_LONG
                        ).show()
                    }
                }
                if (fullPage) {
                    // The full-page error swaps main_view, which is a different id from the main
                    // view used above, for error_view.
                    val mainVieww = view?.findViewById<View>(R.id.main_view)
                    val errorLayout = view?.findViewById<View>(R.id.error_view)
                    val errorText = view?.findViewById<TextView>(R.id.error_text)
                    val errorBtn = view?.findViewById<Button>(R.id.error_btn)
                    if (status === Status.ERROR) {
                        if (mainVieww != null && errorLayout != null) {
                            mainVieww.visibility = View.GONE
                            errorLayout.visibility = View.VISIBLE
                            errorBtn?.text = activity?.getString(R.string.retry)
                            // With a null message the error text is hidden. Nothing in this method
                            // makes it visible again, so a later ERROR call with a message still
                            // leaves it hidden.
                            if (message != null) {
                                if (errorText != null) {
                                    errorText.text =
                                        exception?.let { "${it.errorMessage}\n${
                                            it.errors?.joinToString(
                                                transform = { "'$it'" })
                                        }" } ?: message
                                }
                            } else {
                                if (errorText != null) errorText.visibility = View.GONE
                            }
                        }

                        shimmerLayout?.apply{
                            stopShimmer()
                            visibility = View.GONE
                        }

                    } else {
                        if (mainVieww != null && errorLayout != null) {
                            mainVieww.visibility = View.VISIBLE
                            errorLayout.visibility = View.GONE
                        }
                    }
                }
            }

            // The listener is set on the empty layout's button whatever the status, replacing any
            // listener set before. Only the nine-argument overload can supply one.
            if (onReloadClick != null && button != null) {
                button.setOnClickListener {
                    onReloadClick.onClickListener()
                }
            }
        }
    }

    /**
     * Only TOAST and SNACK are acted on by setStatus. The other values suppress the popup.
     */
    enum class ErrorViewTypes {
        TOAST,
        SNACK,
        BOTH,
        NON,
        ERROR_VIEW
    }

    /**
     * Unlike the companion helpers, this needs a ViewUtils instance. Any exception is printed
     * rather than thrown.
     */
    fun makeFullScreen(activity: Activity){
        try{
            val decorView: View = activity.window.decorView
            // Hide the status bar.
            val uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN

            // The assignment replaces all earlier system UI flags with the fullscreen flag alone,
            // so any other flags set before are cleared.
            decorView.systemUiVisibility = uiOptions

            // activity.actionBar is the platform ActionBar. When it is null, only the status bar
            // is hidden.
            if(activity.actionBar != null) {
                activity.actionBar?.hide()
            }
        }catch(e: Exception){
            e.printStackTrace()
        }
    }

}
