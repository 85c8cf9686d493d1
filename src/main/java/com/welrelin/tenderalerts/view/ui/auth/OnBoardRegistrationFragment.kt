/*
 * Collects the on-board registration details (name, email, password, a phone number from the
 * country-code picker and an optional gallery photo), validates them and asks AuthViewModel to
 * create a profile. Clicks go through onClick. The submit button runs the validators and then
 * verify. The photo views check the storage permission on API 23 and above before opening an image
 * pick, whose result onActivityResult decodes into the avatar. The view model's create-profile
 * stream then drives the screen: loading hides the submit button behind the blur, an error shows
 * it again, and success moves to login with a rebuilt Oauth. onAttach must cast the host to
 * ReplaceFragmentListener, and onViewCreated must set the view model before any click can reach
 * verify.
 */
package com.welrelin.tenderalerts.view.ui.auth

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.listeners.FragmentNavKeys
import com.welrelin.tenderalerts.listeners.ReplaceFragmentListener
import com.welrelin.tenderalerts.models.oauth.Oauth
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.models.town.Town
import com.welrelin.tenderalerts.utils.CircleImageView
import com.welrelin.tenderalerts.utils.CommonUtils.Companion.toast
import com.welrelin.tenderalerts.utils.FilePath
import com.welrelin.tenderalerts.utils.Validator
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.utils.textWatchers.NameTextWatcher
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils

import kotlinx.android.synthetic.main.fragment_on_board_registration.*

class OnBoardRegistrationFragment : Fragment(), View.OnClickListener {
    // Shared by requestPermission and onRequestPermissionsResult, so the two must keep the same
    // value for a grant to reopen the picker.
    private val PERMISSION_REQUEST_CODE = 1
    // Stays null until a pick is decoded, and getOauth copies it into the profile's imagePath.
    internal var gallery_file_path: String? = null
    // Tags the gallery pick so that onActivityResult can ignore other results.
    private val GALLERY_REQUEST = 104
    private lateinit var replaceFragmentListener: ReplaceFragmentListener
    private lateinit var viewModel: AuthViewModel
    // setTown turns these into spinner entries, and returns early while this is null.
    private var town: List<Town>? = null
    override fun onClick(v: View?) {
        if (v == btn_next) {
            // Name, email and password are checked in order, and the first failure stops the
            // chain, so no profile request is sent.
            if (Validator.isValidName(edt_first_name) && Validator.isValidEmail(edt_email)) {
                if (Validator.isValidPassword(edt_password)) {
                    verify()
                }
            }
        } else if (v == ProfileSet||v== imgProfile||v==camera_icon) {
            // Only API 23 and above ask for the permission at run time; older versions open the
            // picker directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {


                // When the permission is missing, the picker is opened later from
                // onRequestPermissionsResult if the user grants it.
                if (!checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
                else{
                    filePicker(2)
                }

            } else {
                filePicker(2)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or another request code leaves the current image and path unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_REQUEST) {
            if (data == null) {
                return
            } else {
                var selectedFileUri = data.data
                // A pick that cannot be resolved to a path or decoded as an image is ignored.
                val selectedFilePath = FilePath.getFilePath(requireContext(), selectedFileUri) ?: return
                Log.d("File Path ", " ${selectedFilePath}")
                var OriginImg: Bitmap = BitmapFactory.decodeFile(selectedFilePath) ?: return
                var img = requireView().findViewById<CircleImageView>(R.id.imgProfile)
                img.setImageBitmap(OriginImg)
                // The path is stored only after decoding succeeded, so it always names an image
                // that was displayed.
                gallery_file_path = selectedFilePath

            }
        }
    }

    companion object {
        fun newInstance() = OnBoardRegistrationFragment()
    }

    private fun verify() {

        // The result arrives later on observeCreateProfile, which onViewCreated observes.
        viewModel.createProfile(getOauth())
    }

    // Starts from the view model's stored Oauth to keep its other fields, or builds a fresh one
    // when it has no profile. The fields are read again at each call, including the call made on
    // success.
    private fun getOauth(): Oauth {
        var oauth = viewModel.getProfile()
        if (oauth.profile == null) {
            oauth = Oauth(Profile())
        }

        val profile = oauth.profile
        profile?.apply {
            user_name =
                Validator.getText(edt_first_name)
            location = "Not Available"
            email = Validator.getText(edt_email)
            password = Validator.getText(edt_password)
            // The picker builds this from edt_phone together with the country code, since
            // initWidgets registers that field with it.
            mobile = ccp.fullNumber
            imagePath = gallery_file_path
        }
        return oauth
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement
        // ReplaceFragmentListener.
        replaceFragmentListener = activity as ReplaceFragmentListener
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_on_board_registration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so its stored profile lasts only as long as
        // the fragment does.
        viewModel = ViewModelProviders.of(this)[AuthViewModel::class.java]
        initWidgets()
        // Observing with viewLifecycleOwner stops updates once the view is destroyed.
        // ViewUtils.setStatus runs for every status before the branches below.
        viewModel.observeCreateProfile().observe(viewLifecycleOwner, Observer {
            ViewUtils.setStatus(
                activity,
                view,
                it.status,
                it.message,
                false,
                ViewUtils.ErrorViewTypes.TOAST,
                it.exception
            )
            if (it.status === Status.SUCCESS) {

                toast(context, getString(R.string.registered_successfully))
                // getOauth is called again here, so login receives the values the fields hold at
                // the moment of success.
                replaceFragmentListener.replace(
                    FragmentNavKeys.ONBOARD_REGISTER,
                    FragmentNavKeys.ONBOARD_LOGIN,
                    getOauth()
                )
            }
            if (it.status === Status.LOADING) {
                blur.visibility = VISIBLE
                btn_next.visibility = GONE
                toast(context, "We are signing you up, please wait...")
            }
            // A failure shows the submit button again, so the user can retry.
            if (it.status === Status.ERROR) {
                blur.visibility = GONE
                btn_next.visibility = VISIBLE
                toast(context, "Seems we encountered an error while registering you, try again later.")
            }
        })
    }

    private fun initWidgets() {
        // Links the phone field to the picker so that fullNumber reflects what was typed.
        ccp.registerCarrierNumberEditText(edt_phone)
        edt_first_name.requestFocus()
        edt_first_name.addTextChangedListener(NameTextWatcher(edt_first_name))
        btn_next.setOnClickListener(this)
        ProfileSet.setOnClickListener(this)
        camera_icon.setOnClickListener(this)
        imgProfile.setOnClickListener(this)
    }

    private fun setTown() {
        if (town == null) {
            return
        }
        // Towns with a null name are skipped. For example, if the second of three towns has no
        // name, spinner position 1 holds the third town.
        val names = ArrayList<String>()
        for (item in town!!) {
            item.name?.let { names.add(it) }
        }
        val adapter =
            context?.let { ArrayAdapter(it, android.R.layout.simple_spinner_item, names) }
        adapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinner_town).adapter = adapter
    }


    // A non-null position indexes the list directly and throws when it is out of range. A null
    // position falls back to a new Town's name, and either branch throws if that name is null.
    fun getCategory(position: Int?, listCategories: List<Town>): String {
        return if (position != null) {
            listCategories[position].name!!
        } else {
            Town().name!!
        }
    }

    private fun checkPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            requireContext(),
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission(permission: String) {
        // When a rationale is due, a toast asks for the permission before it is requested again.
        // The fragment's own request brings the result to onRequestPermissionsResult below.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                permission
            )
        ) {
            toast(context, "Pleas Allow Permissions...")
        }
        // Requested through the fragment, so the result comes to this fragment's
        // onRequestPermissionsResult.
        requestPermissions(
            arrayOf(permission),
            PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Only the first result is checked because only one permission is requested, and an
            // empty array counts as denied.
            PERMISSION_REQUEST_CODE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                toast(context, "Permission Sucessful, proceed...")
                filePicker(2)
            } else {
                toast(context, "Permission Denied")
            }
        }
    }

    // File type 2 opens the image gallery
    private fun filePicker(fileType: Int) {
        // Any fileType other than 2 does nothing.
        when (fileType) {
            2 -> {
                val intent = Intent()
                intent.type = "image/*";
                intent.action = Intent.ACTION_PICK;
                startActivityForResult(intent, GALLERY_REQUEST)
            }
        }
    }
}
