/*
 * Lets the user edit their account. Name, email, town and phone are filled from the view model's
 * live profile, checked on submit, copied into the stored Oauth and sent through
 * AuthViewModel.updateProfile. Tapping the photo area asks for storage permission where needed,
 * then opens an image picker. A picked image is shown at once and its path is sent through
 * uploadPic. Observers set up in onActivityCreated report the update status and, on success, show
 * a dialog whose Okay button finishes the activity with RESULT_OK. The viewModel field is assigned
 * there, and every click and picker result depends on it.
 */
package com.welrelin.tenderalerts.view.ui.auth.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.models.oauth.Oauth
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.utils.CircleImageView
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.FilePath
import com.welrelin.tenderalerts.utils.OnViewItemClick
import com.welrelin.tenderalerts.utils.Validator
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.utils.viewUtils.SimpleDialogModel
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils
import com.welrelin.tenderalerts.view.ui.auth.AuthViewModel
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker

class AccountFragment : Fragment(), View.OnClickListener {


    companion object {
        fun newInstance() = AccountFragment()
    }

    /**
     * Path of the last gallery image picked. It stays null until a pick succeeds, and getOauth
     * copies it into imagePath whatever its value.
     */
    internal var gallery_file_path: String? = null
    /**
     * Request codes. The permission code is matched in onRequestPermissionsResult and the gallery
     * code in onActivityResult, so the two must stay distinct.
     */
    private val PERMISSION_REQUEST_CODE = 1
    private val GALLERY_REQUEST = 104

    private lateinit var viewModel: AuthViewModel

    /**
     * Each branch looks the view up again in the root view and compares it by identity. The three
     * checks are separate ifs, not else-ifs, so every click is tested against all of them.
     */
    override fun onClick(view: View?) {

        if (view == requireView().findViewById<LinearLayout>(R.id.linear_back)) {
            activity?.onBackPressed()
        }

        if (view == requireView().findViewById<MaterialButton>(R.id.btn_next)) {
            // The email is checked only if the name passes, and update runs only when both pass.
            if (Validator.isValidName(requireView().findViewById(R.id.edt_userName))) {
                if (Validator.isValidEmail(requireView().findViewById(R.id.edt_email))) {
                    update()
                }
            }
        }

        if (view == requireView().findViewById<LinearLayout>(R.id.ProfileSet) || view == requireView().findViewById<CircleImageView>(R.id.imgProfile) || view == requireView().findViewById<CircleImageView>(R.id.camera_icon)) {
            // Below API 23 permissions are granted at install time, so the picker opens straight
            // away.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    filePicker(2)
                } else {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            } else {
                filePicker(2)
            }
        }


    }

    /**
     * Starts from the view model's stored Oauth and overwrites its profile fields with the form
     * values. If that Oauth has no profile, every ?. assignment is skipped and it comes back
     * unchanged.
     */
    private fun getOauth(): Oauth {
        val oauth = viewModel.getProfile()
        oauth.profile?.user_name = Validator.getText(requireView().findViewById(R.id.edt_userName))
        oauth.profile?.location = Validator.getText(requireView().findViewById(R.id.edt_town))
        oauth.profile?.email = Validator.getText(requireView().findViewById(R.id.edt_email))
        // The picker's full number combines the selected country with the digits typed in
        // edt_phone, which is linked to it in onActivityCreated.
        oauth.profile?.mobile = requireView().findViewById<CountryCodePicker>(R.id.ccp).fullNumber
        oauth.profile?.stat = 0
        oauth.profile?.imagePath = gallery_file_path
        return oauth
    }

    fun update() {
        viewModel.updateProfile(getOauth())
    }


    /**
     * Only a successful gallery pick is handled. Cancelled picks and other request codes pass
     * through with no effect.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                GALLERY_REQUEST -> {
                    if (data == null) {
                        return
                    }
                    val uri = data.data
                    // A pick that cannot be resolved to a path or decoded as an image is ignored.
                    val filePath = FilePath.getFilePath(requireContext(), uri) ?: return
                    Log.d("File Path ", " ${filePath}")

                    val myBitmap: Bitmap = BitmapFactory.decodeFile(filePath) ?: return

                    requireView().findViewById<CircleImageView>(R.id.imgProfile).setImageBitmap(myBitmap)

                    // The path is kept so that a later form update carries it too. The picture is
                    // uploaded right away, separately from that update.
                    gallery_file_path = filePath
                    val oauth = viewModel.getProfile()
                    oauth.profile?.imagePath = gallery_file_path
                    viewModel.uploadPic(oauth)

                    CommonUtils.toast(context, "Profile picture set")
                }
            }
        }
    }


    /**
     * attachToRoot is false because the fragment manager adds the inflated view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.fragment_account, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the view model lives as long as the fragment does.
        viewModel = ViewModelProviders.of(this).get(AuthViewModel::class.java)
        var profile: Profile? = null
        // Leaving this way still reports RESULT_OK, with an empty intent, to the calling activity.
        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener {
            val returnIntent = Intent()
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()
        }

        // Without this link, fullNumber in getOauth would not reflect what the user typed in the
        // phone field.
        requireView().findViewById<CountryCodePicker>(R.id.ccp).registerCarrierNumberEditText(requireView().findViewById(R.id.edt_phone))
        requireView().findViewById<CountryCodePicker>(R.id.ccp).setPhoneNumberValidityChangeListener {
        }
        val departmentSpinner: Spinner = requireView().findViewById(R.id.spinner_departments)
        departmentSpinner.visibility = View.GONE


        requireView().findViewById<MaterialButton>(R.id.btn_next).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.ProfileSet).setOnClickListener(this)
        requireView().findViewById<CircleImageView>(R.id.camera_icon).setOnClickListener(this)
        requireView().findViewById<CircleImageView>(R.id.imgProfile).setOnClickListener(this)


        // Bound to viewLifecycleOwner, so delivery stops when the view is destroyed. Every status
        // goes to setStatus for a toast, but only SUCCESS opens the dialog.
        viewModel.observeUpdateProfile().observe(viewLifecycleOwner, Observer { resource ->
            ViewUtils.setStatus(activity, view, resource.status, resource.message, false, ViewUtils.ErrorViewTypes.TOAST, resource.exception)
            if (resource.status == Status.SUCCESS) {
                context?.let {
                    // Only the Okay button is configured, and the neutral and negative callbacks
                    // do nothing.
                    ViewUtils.simpleYesNoDialog(it, "Profile Update", "Your profile was updated succesfully", SimpleDialogModel("Okay", null, null), object : OnViewItemClick {
                        override fun onPositiveClick() {
                            val returnIntent = Intent()
                            activity?.setResult(Activity.RESULT_OK, returnIntent)
                            activity?.finish()
                        }

                        override fun onNeutral() {
                        }

                        override fun onNegativeClick() {
                        }

                    })
                }
            }
        })

        // Runs on every non-null emission and overwrites the form each time; null emissions are
        // ignored. For example, "+254700000000" is shown as "0700000000". Only the first match is
        // replaced, and numbers without that prefix are shown as stored.
        viewModel.liveProfile().observe(viewLifecycleOwner, Observer { if (it != null) {
            profile = it
            // Show the number with the local "0" prefix instead of the country code
            requireView().findViewById<TextInputEditText>(R.id.edt_phone).setText(it.mobile?.replaceFirst("+254", "0"))
            requireView().findViewById<TextInputEditText>(R.id.edt_userName).setText(it.user_name)
            requireView().findViewById<TextInputEditText>(R.id.edt_email).setText(it.email)
            requireView().findViewById<TextInputEditText>(R.id.edt_town).setText(it.location)
            // The server image is loaded only when the profile has an imagePath, which is appended
            // to a fixed base URL.
            if (profile?.imagePath != null) {
                val imageUrl = "https://api.example/TenderAlerts/api/v1/aouth/profiles/" + profile?.imagePath
                requireView().findViewById<CircleImageView>(R.id.imgProfile)?.let { imageView -> CommonUtils().loadImage(requireContext(), imageUrl, imageView) }
            }
        } })


    }


    /**
     * Checks the permission against the fragment's context. Only PERMISSION_GRANTED counts as
     * true.
     */
    private fun checkPermission(permission: String): Boolean {
        val result = ContextCompat.checkSelfPermission(requireContext(), permission)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission(permission: String) {
        // When a rationale is due, a toast asks for the permission before it is requested again.
        // The fragment's own request brings the result to onRequestPermissionsResult below.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
            CommonUtils.toast(context, "Pleas Allow Permissions...")
        }
        requestPermissions(arrayOf(permission), PERMISSION_REQUEST_CODE)
    }

    /**
     * Only the first result is read, since a single permission is requested. An empty array, as
     * when the dialog is dismissed, counts as denied, and a grant opens the picker immediately.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CommonUtils.toast(context, "Permission Sucessful, proceed...")
                filePicker(2)
            } else {
                // Permission Denied
                CommonUtils.toast(context, "Permission Denied")
            }
        }
    }

    private fun filePicker(pictureKey: Int) {
        when (pictureKey) {
            2 -> {
                val pickIntent = Intent()
                pickIntent.type = "image/*"
                pickIntent.action = Intent.ACTION_PICK
                startActivityForResult(pickIntent, GALLERY_REQUEST)
            }
        }
    }
}
