/*
 * Gives Fragment receivers typed getters for the registration layout's views, each one a fresh
 * lookup under requireView. They therefore work only between onCreateView and onDestroyView and
 * throw IllegalStateException otherwise.
 */
package kotlinx.android.synthetic.main.fragment_on_board_registration

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker
import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.utils.CircleImageView

/**
 * The views of fragment_on_board_registration that OnBoardRegistrationFragment names directly.
 */
val Fragment.ProfileSet: LinearLayout get() = requireView().findViewById(R.id.ProfileSet)
/**
 * Nothing is cached: each access searches the hierarchy again, and a missing id or wrong view type
 * fails only when the property is read.
 */
val Fragment.blur: View get() = requireView().findViewById(R.id.blur)
val Fragment.btn_next: MaterialButton get() = requireView().findViewById(R.id.btn_next)
val Fragment.camera_icon: CircleImageView get() = requireView().findViewById(R.id.camera_icon)
val Fragment.ccp: CountryCodePicker get() = requireView().findViewById(R.id.ccp)
val Fragment.edt_email: TextInputEditText get() = requireView().findViewById(R.id.edt_email)
val Fragment.edt_first_name: TextInputEditText get() = requireView().findViewById(R.id.edt_first_name)
val Fragment.edt_password: TextInputEditText get() = requireView().findViewById(R.id.edt_password)
val Fragment.edt_phone: TextInputEditText get() = requireView().findViewById(R.id.edt_phone)
/**
 * imgProfile is the one tapped to pick a picture.
 */
val Fragment.imgProfile: CircleImageView get() = requireView().findViewById(R.id.imgProfile)
