/*
 * Gives each Robolectric test a new stub server and reset app-wide statics, plus helpers that act
 * as the user does. startServer clears the cached ViewModel factory, the database singleton and
 * the held dialog, then points RequestService at the new server. waitUntil bridges the main looper
 * and OkHttp's threads.
 */
package com.welrelin.tenderalerts

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.repositories.OauthRepository
import com.welrelin.tenderalerts.repositories.data.AppDatabase
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.TenderAlertsServer
import unnamed.RequestService

/**
 * Starts the stub API server for each test and points the app at it through "tenderalerts.api".
 */
abstract class AppTestBase {
    /**
     * A new server for each test instance, since JUnit makes one instance per test; start() gives
     * its base URL.
     */
    val server = TenderAlertsServer()
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // lifecycle keeps its AndroidViewModelFactory, and with it the first test's Application, in a static field
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        // and the app keeps its one database, built in the first test's data folder
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.also { (it.get(null) as AppDatabase?)?.close() }.set(null, null)
        ViewUtils.cdialog = null // an earlier test's dialog may still be held as showing
        // Set last, after the statics are reset, and before any screen or helper builds a client.
        System.setProperty("tenderalerts.api", server.start())
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("tenderalerts.api")
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until the condition holds; replies arrive from OkHttp's threads. */
    fun waitUntil(what: String, condition: () -> Boolean) {
        // Ten seconds in all, polled every 20 ms. Idling first lets replies already posted to the
        // main thread land before the check, and the timeout throws IllegalStateException naming
        // what it waited for.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the idle afterwards
     * runs work those steps posted.
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<TextView>(id).setText(text)

    fun click(activity: Activity, id: Int) {
        activity.findViewById<android.view.View>(id).performClick()
        idle()
    }

    /** Answers the system's permission dialog that the screen opened last, as the user does. */
    fun answerPermission(activity: Activity, permission: String, grant: Boolean) {
        // Robolectric models a permission request as an activity started for a result. Exactly the
        // one permission must have been requested, or the assertion fails.
        val dialog = shadowOf(activity).nextStartedActivityForResult
        assertEquals(listOf(permission), dialog?.intent?.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")?.toList())
        // Granted before the result is delivered, so a check inside the result callback already
        // sees it.
        if (grant) shadowOf(app).grantPermissions(permission)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        shadowOf(activity).receiveResult(dialog!!.intent, Activity.RESULT_OK, Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(permission))
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(result)))
        idle()
    }

    /** Taps a button that needs the permission while it is missing and a rationale is due, then grants it. */
    fun tapAndGrant(activity: Activity, id: Int, permission: String) {
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(permission, true)
        click(activity, id)
        answerPermission(activity, permission, true)
    }

    /** Answers the picker the screen started last with an item that resolves to no file, as a cloud-only one. */
    fun pickUnreadable(activity: Activity) {
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/external/file/7")))
        idle()
    }

    /**
     * Peeks without consuming, so a later nextStartedActivity still sees the same intent; it is
     * null when nothing was started.
     */
    fun startedClass(activity: Activity): String? = shadowOf(activity).peekNextStartedActivity()?.component?.className

    /** Registers a user on the server only. */
    fun registerOnServer(mobile: String, password: String, name: String = "Jane Doe"): Profile {
        // Each field goes as a text/plain multipart part, and the empty token sends no
        // Authorization header.
        val fields = mapOf("user_name" to name, "location" to "Nairobi", "email" to "jane@mail.com", "password" to password, "mobile" to mobile)
            .mapValues { RequestBody.create(MediaType.parse("text/plain"), it.value) }.toMutableMap()
        // Runs synchronously on the test thread; !! fails the test if the reply has no body or no
        // profile.
        return RequestService.getService("", app).createAccount(fields).execute().body()!!.profile!!
    }

    /** Registers a user and keeps them signed in on the device, as a completed sign-in leaves them. */
    fun signedInUser(mobile: String = "254712345678", password: String = "secret1", name: String = "Jane Doe"): Profile {
        val profile = registerOnServer(mobile, password, name)
        // Stored through the same repository the screens read, so a screen started afterwards
        // reads this profile.
        OauthRepository(app).saveProfile(com.welrelin.tenderalerts.models.oauth.Oauth(profile))
        return profile
    }
}
