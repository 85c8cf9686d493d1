/*
 * Covers the profile tab and what it leads to: the account editor, password reset, logout, picture
 * upload and the policy web page. The tests start HomeActivity, switch its pager to the profile
 * page, and click through. Robolectric only records the intents that get started, so the tests
 * start the target activities themselves with those intents. The results are checked both in the
 * views and on the server, by signing in again to read the stored profile back.
 */
package com.welrelin.tenderalerts

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import com.welrelin.tenderalerts.models.oauth.Oauth
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.repositories.OauthRepository
import com.welrelin.tenderalerts.repositories.data.PrefrenceManager
import com.welrelin.tenderalerts.view.AuthActivity
import com.welrelin.tenderalerts.view.HomeActivity
import com.welrelin.tenderalerts.view.ui.auth.OnBoardLoginFragment
import com.welrelin.tenderalerts.view.ui.auth.OnBoardRequestOtpFragment
import com.welrelin.tenderalerts.view.ui.common.CommonViewActivity
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils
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
class ProfileTest : AppTestBase() {

    /** Home with its third tab, the profile, showing. */
    private fun profileTab(): HomeActivity {
        val home = start(HomeActivity::class.java)
        // Page index 2 of the pager is the third tab, the profile.
        home.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        idle()
        return home
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * nextStartedActivity consumes the recorded intent, so calling this helper again returns the
     * next activity started, not the same one.
     */
    private fun clickAndTake(activity: Activity, id: Int): Intent {
        click(activity, id)
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Signs in with the password these tests give their signed-in users and returns the profile as
     * the server stores it.
     */
    private fun serverProfile(mobile: String) =
        RequestService.getService("", app).signIn(Profile().apply { this.mobile = mobile; password = "secret1" }).execute().body()!!.profile!!

    @Test
    fun profileTabShowsTheProfileAndOpensItsPages() {
        signedInUser("254712345678", name = "Jane Doe")
        val home = profileTab()
        assertEquals("Jane Doe", text(home, R.id.txt_name))
        assertEquals("jane@mail.com", text(home, R.id.txt_email))
        assertEquals("254712345678", text(home, R.id.txt_phone))

        click(home, R.id.btn_edit_account)
        // Edit account is started for a result, with "Account" in the "resource" extra.
        assertEquals("Account", shadowOf(home).nextStartedActivityForResult.intent.getStringExtra("resource"))
        val reset = start(AuthActivity::class.java, clickAndTake(home, R.id.btn_change_password))
        assertTrue(reset.supportFragmentManager.findFragmentById(R.id.container) is OnBoardRequestOtpFragment)
        // The policy and terms buttons pass the page address in "resource". Only the page file
        // name at its end is checked.
        assertTrue(clickAndTake(home, R.id.btn_privacy).getStringExtra("resource")!!.endsWith("ppolicy.html"))
        assertTrue(clickAndTake(home, R.id.btn_terms).getStringExtra("resource")!!.endsWith("termsofserv.html"))
    }

    @Test
    fun logOutReturnsToLoginAndStaysOut() {
        signedInUser()
        val home = profileTab()
        val login = clickAndTake(home, R.id.btn_logout)
        assertTrue(home.isFinishing)
        // Logging out sets the login status to 0 and removes the stored profile, so a later launch
        // goes to login.
        assertEquals(0, PrefrenceManager(app).getLoginStatus())
        assertNull(OauthRepository(app).fetchProfile())
        assertTrue(start(AuthActivity::class.java, login).supportFragmentManager.findFragmentById(R.id.container) is OnBoardLoginFragment)
    }

    private fun account(home: HomeActivity): AuthActivity {
        click(home, R.id.btn_edit_account)
        // peekNextStartedActivityForResult leaves the intent recorded, so the edit test can still
        // take it later with nextStartedActivityForResult when it feeds back the result.
        return start(AuthActivity::class.java, shadowOf(home).peekNextStartedActivityForResult().intent)
    }

    @Test
    fun editAccountSavesAndTheProfileTabShowsIt() {
        signedInUser("+254712345678", name = "Jane Doe")
        val home = profileTab()
        val account = account(home)
        // The stored "+254712345678" is shown as "0712345678": the leading "+254" is replaced with
        // 0. The server keeps it as "254712345678", which is the number serverProfile signs in
        // with.
        assertEquals("0712345678", text(account, R.id.edt_phone))
        assertEquals("Jane Doe", text(account, R.id.edt_userName))
        type(account, R.id.edt_userName, "Janet Wanjiru")
        click(account, R.id.btn_next)
        // ViewUtils.cdialog holds the confirmation dialog the account screen shows before saving.
        // Pressing its positive button sends the update.
        waitUntil("the update dialog") { ViewUtils.cdialog?.isShowing == true }
        ViewUtils.cdialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(account.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(account).resultCode)
        assertEquals("Janet Wanjiru", serverProfile("254712345678").user_name)
        // Feeding RESULT_OK back to home is what makes the profile tab show the new name.
        shadowOf(home).receiveResult(shadowOf(home).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertEquals("Janet Wanjiru", text(home, R.id.txt_name))
    }

    @Test
    fun theAccountScreenFollowsAProfileSavedElsewhere() {
        signedInUser()
        val account = account(profileTab())
        // The profile is saved straight through the repository, not through the screen, and the
        // open account form still picks up the new name.
        OauthRepository(app).apply { saveProfile(Oauth(fetchProfile()!!.apply { user_name = "Janet Wanjiru" })) }
        waitUntil("the new name") { text(account, R.id.edt_userName) == "Janet Wanjiru" }
    }

    @Test
    fun invalidNameSendsNothingAndMarksTheField() {
        signedInUser()
        val account = account(profileTab())
        // A two-letter name is refused before any request, with an error on the field's
        // TextInputLayout.
        type(account, R.id.edt_userName, "Al")
        click(account, R.id.btn_next)
        // The EditText sits two levels inside its TextInputLayout, so the error is read from
        // parent.parent.
        assertNotNull((account.findViewById<View>(R.id.edt_userName).parent.parent as TextInputLayout).error)
        // The pause and idle give a request that was started in the background time to reach the
        // server before asserting that none did.
        Thread.sleep(200)
        idle()
        assertFalse(server.requests.contains("aouth/update.php"))
    }

    @Test
    fun pickedPictureIsUploadedAndStored() {
        signedInUser()
        val account = account(profileTab())
        // The first tap asks for storage access; once it is granted, an unreadable pick is
        // answered and must lead to no upload.
        tapAndGrant(account, R.id.imgProfile, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pickUnreadable(account) // ignored: nothing is uploaded
        assertFalse(server.requests.contains("aouth/profile_pic_update.php"))
        click(account, R.id.imgProfile)
        val picker = shadowOf(account).nextStartedActivityForResult
        val picture = File(app.cacheDir, "face.png")
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(account).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The wait ends once the stored path ends in "face.png" and no longer starts with "/".
        // That means the local file path has been replaced by the path the server reported.
        waitUntil("the stored server path") { OauthRepository(app).fetchProfile()?.imagePath?.endsWith("face.png") == true && !OauthRepository(app).fetchProfile()!!.imagePath!!.startsWith("/") }
        assertEquals(OauthRepository(app).fetchProfile()!!.imagePath, serverProfile("254712345678").imagePath)
    }

    @Test
    fun policyPageLoadsItsUrlWithProgressAndBack() {
        signedInUser()
        val intent = clickAndTake(profileTab(), R.id.btn_privacy)
        val page = start(CommonViewActivity::class.java, intent)
        val web = page.findViewById<WebView>(R.id.webview)
        // The page loads exactly the address that came in the "resource" extra.
        assertEquals(intent.getStringExtra("resource"), shadowOf(web).lastLoadedUrl)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.progress_horizontal).visibility)
        // Calling the client's onPageFinished by hand stands in for the load finishing, and it
        // hides the progress bar.
        shadowOf(web).webViewClient.onPageFinished(web, intent.getStringExtra("resource")!!)
        assertEquals(View.GONE, page.findViewById<View>(R.id.progress_horizontal).visibility)
        // an image of the page that fails to load leaves the page as it is
        val image = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(intent.getStringExtra("resource") + "/logo.png")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(web).webViewClient.onReceivedError(web, image, object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_HOST_LOOKUP
            override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
        })
        // Only a failure of the main page should show this toast, so a failed image must not.
        assertFalse(ShadowToast.showedToast("Could not load this page. \n Make sure your internet is on and working."))
        click(page, R.id.linear_back)
        assertTrue(page.isFinishing)
    }
}
