/*
 * Drives the auth screens end to end against the stub server: sign-in, registration with a
 * picture, field validation that must send nothing, and the reset flow from code request through
 * new password. Each test starts AuthActivity on the login intent. It then asserts on the fragment
 * in R.id.container, on toasts, on started activities and on the requests the server logged.
 */
package com.welrelin.tenderalerts

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import com.google.android.material.textfield.TextInputLayout
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.repositories.OauthRepository
import com.welrelin.tenderalerts.repositories.data.PrefrenceManager
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils
import com.welrelin.tenderalerts.view.AuthActivity
import com.welrelin.tenderalerts.view.HomeActivity
import com.welrelin.tenderalerts.view.ui.auth.OnBoardConfirmOtpFragment
import com.welrelin.tenderalerts.view.ui.auth.OnBoardLoginFragment
import com.welrelin.tenderalerts.view.ui.auth.OnBoardNewPasswordFragment
import com.welrelin.tenderalerts.view.ui.auth.OnBoardRegistrationFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.RequestService

@RunWith(RobolectricTestRunner::class)
class AuthTest : AppTestBase() {
    /**
     * The stored form of the number. The forms take only the local part "712345678", which ends up
     * stored with the 254 prefix, as registration's "722000111" becomes "254722000111".
     */
    private val mobile = "254712345678"

    private fun login() = start(AuthActivity::class.java, AuthActivity.getLoginIntent(app))

    private fun screen(activity: AuthActivity) = activity.supportFragmentManager.findFragmentById(R.id.container)

    /**
     * TextInputLayout wraps its EditText in an inner frame, so the error sits two parents up.
     */
    private fun error(activity: Activity, id: Int) = (activity.findViewById<android.view.View>(id).parent.parent as TextInputLayout).error

    private fun signIn(activity: AuthActivity, password: String) {
        type(activity, R.id.edt_mobile, "712345678")
        type(activity, R.id.edt_password, password)
        click(activity, R.id.btn_sign_in)
    }

    @Test
    fun signInOpensHomeWithTheProfileStored() {
        registerOnServer(mobile, "secret1", "Jane Doe")
        val activity = login()
        signIn(activity, "secret1")
        // Waits for HomeActivity to be started, not shown. The stored name and login status 1 then
        // prove the reply was saved.
        waitUntil("home") { startedClass(activity) == HomeActivity::class.java.name }
        assertEquals("Jane Doe", OauthRepository(app).fetchProfile()!!.user_name)
        assertEquals(1, PrefrenceManager(app).getLoginStatus())
    }

    @Test
    fun wrongPasswordShowsTheServersErrorAndStays() {
        registerOnServer(mobile, "secret1")
        val activity = login()
        signIn(activity, "wrongpass")
        // Matched with contains, so extra words around the error text still pass.
        waitUntil("error toast") { ShadowToast.getTextOfLatestToast()?.contains("Wrong mobile number or password") == true }
        assertNull(startedClass(activity))
        assertTrue(screen(activity) is OnBoardLoginFragment)
    }

    @Test
    fun invalidPasswordSendsNothingAndMarksTheField() {
        val activity = login()
        signIn(activity, "SHORT")
        assertNotNull(error(activity, R.id.edt_password))
        // Gives a wrongly sent request time to reach the server before asserting that none came.
        Thread.sleep(200)
        idle()
        assertFalse(server.requests.contains("aouth/signin.php"))
    }

    private fun fillRegistration(activity: AuthActivity, email: String) {
        type(activity, R.id.edt_first_name, "John Otieno")
        type(activity, R.id.edt_email, email)
        type(activity, R.id.edt_password, "secret1")
        type(activity, R.id.edt_phone, "722000111")
    }

    @Test
    fun registerWithPictureThenSignIn() {
        val activity = login()
        click(activity, R.id.btn_sign_up)
        assertTrue(screen(activity) is OnBoardRegistrationFragment)
        fillRegistration(activity, "john@mail.com")
        // Storage permission is requested with a rationale due and then granted, after which the
        // screen opens its picker.
        tapAndGrant(activity, R.id.imgProfile, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pickUnreadable(activity) // ignored
        // A second tap opens the picker again now that permission is held, and it must be an
        // ACTION_PICK.
        click(activity, R.id.imgProfile)
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, picker.intent.action)
        val picture = File(app.cacheDir, "me.png")
        // An 8-by-8 PNG written to the cache gives the file Uri a real file to upload.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        click(activity, R.id.btn_next)
        // Success returns to the login fragment with the registered toast.
        waitUntil("back at login") { screen(activity) is OnBoardLoginFragment }
        assertEquals(app.getString(R.string.registered_successfully), ShadowToast.getTextOfLatestToast())
        val profile = Profile().apply { this.mobile = "254722000111"; password = "secret1" }
        // Signing in straight through the API confirms the server stored the name and an image
        // path ending in the picked file's name.
        val signedIn = RequestService.getService("", app).signIn(profile).execute().body()!!.profile!!
        assertEquals("John Otieno", signedIn.user_name)
        assertTrue(signedIn.imagePath!!.endsWith("me.png"))
    }

    @Test
    fun failedRegistrationShowsTheButtonAgain() {
        val activity = login()
        click(activity, R.id.btn_sign_up)
        fillRegistration(activity, "john@mail.com")
        // Stopping the server makes the registration call fail at the connection.
        server.stop()
        click(activity, R.id.btn_next)
        waitUntil("error toast") { ShadowToast.showedToast("Seems we encountered an error while registering you, try again later.") }
        // After the failure the next button is shown again and the blur overlay hidden, so the
        // user can retry.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.btn_next, R.id.blur).map { activity.findViewById<View>(it).visibility })
    }

    @Test
    fun anErrorWithoutDetailsShowsItsMessage() {
        val activity = login()
        // With a null view, no exception and a plain message, the toast shows just that message.
        ViewUtils.setStatus(activity, null, Status.ERROR, "Saved on this phone only", false, ViewUtils.ErrorViewTypes.TOAST, null)
        assertEquals("Saved on this phone only", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun invalidEmailSendsNothingAndMarksTheField() {
        val activity = login()
        click(activity, R.id.btn_sign_up)
        fillRegistration(activity, "not-an-email")
        click(activity, R.id.btn_next)
        assertNotNull(error(activity, R.id.edt_email))
        Thread.sleep(200)
        idle()
        assertFalse(server.requests.contains("aouth/signup.php"))
    }

    private fun requestCode(activity: AuthActivity) {
        type(activity, R.id.edt_mobile, "712345678")
        // The forgot link takes the typed mobile, and next requests a code for it.
        click(activity, R.id.txt_forgot_password)
        click(activity, R.id.btn_next)
        waitUntil("code screen") { screen(activity) is OnBoardConfirmOtpFragment }
    }

    /** A registered user asks for a code and types the server's, which opens the new password screen. */
    private fun typeTheServersCode(): AuthActivity {
        registerOnServer(mobile, "secret1")
        val activity = login()
        requestCode(activity)
        // The stub's code is read from the profile stored on the device after the request, as the
        // server returned it.
        type(activity, R.id.otp_view, OauthRepository(app).fetchProfile()!!.otpCode!!)
        idle()
        return activity
    }

    @Test
    fun resetPasswordWithTheServersCodeSignsIn() {
        val activity = typeTheServersCode()
        assertTrue(screen(activity) is OnBoardNewPasswordFragment)
        type(activity, R.id.edt_password, "newsecret")
        type(activity, R.id.edt_confirm_password, "newsecret")
        click(activity, R.id.btn_update)
        waitUntil("home") { startedClass(activity) == HomeActivity::class.java.name }
        val profile = Profile().apply { this.mobile = this@AuthTest.mobile; password = "newsecret" }
        // Succeeds only if the server now accepts the new password.
        assertTrue(RequestService.getService("", app).signIn(profile).execute().isSuccessful)
    }

    @Test
    fun backOnTheNewPasswordScreenReturnsToTheCodeScreen() {
        val activity = typeTheServersCode()
        activity.onBackPressed()
        idle()
        // Back pops to the code screen instead of finishing the activity.
        assertFalse(activity.isFinishing)
        assertTrue(screen(activity) is OnBoardConfirmOtpFragment)
    }

    @Test
    fun wrongCodeDoesNotMoveOn() {
        registerOnServer(mobile, "secret1")
        val activity = login()
        requestCode(activity)
        val code = OauthRepository(app).fetchProfile()!!.otpCode!!
        // Picks a code certain to differ from the real one.
        type(activity, R.id.otp_view, if (code == "0000") "1111" else "0000")
        idle()
        assertTrue(screen(activity) is OnBoardConfirmOtpFragment)
    }
}
