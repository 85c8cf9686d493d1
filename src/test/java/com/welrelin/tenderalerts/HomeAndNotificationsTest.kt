/*
 * Drives the home screen, its notifications list and the push service through Robolectric against
 * the test server that AppTestBase provides. Each test signs a user in, and where needed it
 * creates tenders and bids straight through RequestService as other users. It then starts the
 * activities and polls with waitUntil until views or server state match. The private helpers share
 * one order: server data is set up first, then the screen starts, then its views are read. Rows
 * and badges are read only after the main looper has been idled so that layout and drawing have
 * happened.
 */
package com.welrelin.tenderalerts

import android.app.NotificationManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.models.tenders.TenderApplication
import com.welrelin.tenderalerts.network.firebase.FirebaseService
import com.welrelin.tenderalerts.repositories.data.PrefrenceManager
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.view.HomeActivity
import com.welrelin.tenderalerts.view.TenderDetailsActivity
import com.welrelin.tenderalerts.view.ui.auth.AuthViewModel
import com.welrelin.tenderalerts.view.ui.home.HomeViewFragment
import com.welrelin.tenderalerts.view.ui.notifications.Notifications
import com.welrelin.tenderalerts.view.ui.notifications.ui.notification.NotificationViewFragment
import com.welrelin.tenderalerts.view.ui.tenders.TendersHistoryFragment
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.RequestService

@RunWith(RobolectricTestRunner::class)
class HomeAndNotificationsTest : AppTestBase() {

    /**
     * Builds a RequestService client that calls the server as the holder of the given token, so
     * tests can act as any user without going through the UI.
     */
    private fun api(token: String?) = RequestService.getService(token, app)

    /**
     * Turns each name/value pair into a plain-text RequestBody keyed by the field name, which is
     * the shape of the multipart fields that the create calls take.
     */
    private fun parts(vararg fields: Pair<String, String>) =
        fields.associate { it.first to RequestBody.create(MediaType.parse("text/plain"), it.second) }.toMutableMap()

    /** The owner posts a tender and the bidder bids on it (the server tells the owner); returns the tender and bid ids. */
    private fun bid(owner: Profile, bidder: Profile, title: String): Pair<Int, Int> {
        val tenderFields = parts("tenderTitle" to title, "closingDate" to "Mon 01-Jan-2035")
        // Every !! in the chain makes a missing piece of the server reply fail the test at once
        // with a NullPointerException.
        val tender = api(owner.token).createRequest(null, tenderFields).execute().body()!!.tenderRequest!!.request!!.id!!
        val fields = parts("tender_request_id" to "$tender", "bidders_name" to bidder.user_name!!)
        // The pair is (tender id, application id). The notifications test needs the application id
        // to approve the bid as the tender's owner.
        return tender to api(bidder.token).createApplication(null, null, null, null, fields).execute().body()!!.tenderApplication!!.id!!
    }

    private fun home() = start(HomeActivity::class.java)

    /**
     * Asks ViewModelProviders for the AuthViewModel scoped to the fragment in the container, so it
     * gets the instance that fragment already uses. The result is null until a status has been
     * posted.
     */
    private fun appStatus(home: HomeActivity) =
        ViewModelProviders.of(home.supportFragmentManager.findFragmentById(R.id.container)!!).get(AuthViewModel::class.java).observeAppStatus().value?.status

    /**
     * first throws if no TendersHistoryFragment is among the home fragment's children, so the
     * tests fail clearly when the tab's page is not attached.
     */
    private fun bidsHistory(home: HomeActivity) = home.supportFragmentManager.findFragmentById(R.id.container)!!
        .childFragmentManager.fragments.first { it is TendersHistoryFragment }.requireView()

    /** The texts drawn on a view, its overlay (where BadgeView draws) included. */
    private fun drawnTexts(view: View): List<String> {
        // Drawing into an offscreen bitmap makes Robolectric's shadow canvas record every drawText
        // call. The badge count is drawn rather than set on a TextView, so this is the only way to
        // read it. createBitmap throws on a zero width or height, so the view must already be laid
        // out.
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        view.draw(canvas)
        val shadow = shadowOf(canvas)
        // The texts come back in draw order, so a badge showing "1" with nothing else drawn gives
        // exactly listOf("1").
        return (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it).text }
    }

    /**
     * The !! fails when the row at that position has not been laid out or bound yet.
     */
    private fun row(recycler: RecyclerView, position: Int) = recycler.findViewHolderForAdapterPosition(position)!!.itemView

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun homeShowsTabsAndGreetingAndUploadsTheDeviceToken() {
        val me = signedInUser(name = "Jane Doe")
        val home = home()
        val tabs = home.findViewById<TabLayout>(R.id.tabs)
        assertEquals(3, tabs.tabCount)
        assertTrue((0..2).all { tabs.getTabAt(it)!!.icon != null })
        assertTrue(home.findViewById<TextView>(R.id.welcome_txt).text.endsWith(", Jane Doe\n Welcome"))
        // This is the token the app should both store locally and upload, so the two later asserts
        // compare against it.
        val token = FirebaseInstanceId.getInstance().instanceId.result!!.token
        waitUntil("token upload") { server.requests.contains("aouth/updateFirebaseToken.php") }
        assertEquals(token, PrefrenceManager(app).getFirebaseFCM())
        // Signing in afresh reads the profile back from the server, which shows that the token
        // reached the server and not only the preferences.
        val signedIn = api("").signIn(Profile().apply { mobile = me.mobile; password = "secret1" }).execute().body()!!.profile!!
        assertEquals(token, signedIn.firebaseToken)
        // the server's version is the app's versionName: no update dialog
        waitUntil("app status") { appStatus(home) == Status.SUCCESS }
        assertNull(ShadowDialog.getLatestDialog())
        // Play Core's own check fails without a store: no update flow, the screen stays
        assertNull(shadowOf(home).nextStartedActivityForResult)
        assertFalse(home.isFinishing)
    }

    @Test
    fun afterRecreationTheHomePageIsTheOneShown() {
        signedInUser()
        // The activity is built through a controller rather than start so that recreate can be
        // called on it.
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        // recreate destroys and rebuilds the activity with its saved state. The test then checks
        // that the home fragment's current page is attached again.
        controller.recreate()
        idle()
        val tabs = controller.get().supportFragmentManager.findFragmentById(R.id.container) as HomeViewFragment
        assertTrue(tabs.getFragment().isAdded)
    }

    @Test
    fun anotherServerVersionShowsTheUpdateDialog() {
        signedInUser()
        // Any value other than the app's versionName should make the status check show the update
        // dialog.
        server.appVersion = "1.1"
        home()
        waitUntil("update dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // R.id.alertTitle is the title view of an AppCompat AlertDialog, so it holds the dialog's
        // title string.
        assertEquals(app.getString(R.string.update_dialog_title), dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
    }

    @Test
    fun bidsHistoryShowsTheUnreadCountOnItsNotifyButton() {
        val me = signedInUser()
        // Another user bidding on my tender leaves me exactly one unread notification, which the
        // badge should count.
        bid(me, registerOnServer("254700000002", "secret2", "Otieno"), "Road works")
        val home = home()
        // Tab index 1 holds the bids history, whose notify button carries the badge.
        home.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        idle()
        val notify = bidsHistory(home).findViewById<View>(R.id.fabNotify)
        waitUntil("badge") { drawnTexts(notify) == listOf("1") }
    }

    @Test
    fun notificationsListRefreshesAndOpensOneThatIsMarkedReadAndShowsItsTender() {
        val me = signedInUser()
        val other = registerOnServer("254700000002", "secret2", "Otieno")
        bid(me, other, "Road works")
        val home = home()
        // Robolectric records the started intent instead of launching it, so the test starts
        // Notifications itself with that same intent.
        bidsHistory(home).findViewById<View>(R.id.fabNotify).performClick()
        val screen = start(Notifications::class.java, shadowOf(home).nextStartedActivity)
        val recycler = screen.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil("list") { recycler.adapter?.itemCount == 1 }
        // my bid on their tender, which they approve: a second notification, shown after a pull to refresh
        val (theirs, mine) = bid(other, me, "School desks")
        // Approving is done as the tender's owner, which should add the "Application approved"
        // notification to my list.
        api(other.token).sendQuoteAction(TenderApplication(mine, 2, me.mobile)).execute()
        val swipe = screen.findViewById<SwipeRefreshLayout>(R.id.swipe_view)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil("refreshed list") { recycler.adapter?.itemCount == 2 }
        // The list is newest first: the approval is at row 0 and the earlier new-application
        // notice is at row 1.
        val first = row(recycler, 0)
        assertEquals("Application approved", text(first, R.id.title))
        assertEquals("Your application for \"School desks\" was approved", text(first, R.id.message))
        // The expected date has a two-digit day, " -", a three-letter month, " -", a four-digit
        // year and then hh:mm:ss.
        assertTrue(text(first, R.id.date).matches(Regex("\\d\\d -\\w{3} -\\d{4} \\d\\d:\\d\\d:\\d\\d")))
        // A single tick shown and the double tick hidden marks the row as unread.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.done, R.id.done_all).map { first.findViewById<View>(it).visibility })
        assertEquals("New application", text(row(recycler, 1), R.id.title))

        first.performClick()
        idle()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.container) is NotificationViewFragment)
        val page = screen.findViewById<View>(R.id.container)
        assertEquals("Application approved", text(page, R.id.title))
        assertEquals("Your application for \"School desks\" was approved", text(page, R.id.message))
        assertTrue(text(page, R.id.date).isNotEmpty())
        waitUntil("read on the server") { api(me.token).notificationsCount().execute().body()!!.data == 1 }
        val action = screen.findViewById<TextView>(R.id.btn_action)
        assertEquals(View.VISIBLE, action.visibility)
        assertEquals(app.getString(R.string.show_tender_request), action.text.toString())
        action.performClick()
        val details = shadowOf(screen).nextStartedActivity
        assertEquals(TenderDetailsActivity::class.java.name, details.component!!.className)
        // The "resource" extra carries the id of the tender that the notification is about, which
        // here is the other user's tender.
        assertEquals(theirs, details.getIntExtra("resource", 0))

        screen.onBackPressed()
        // The list and its row are looked up anew on every poll and each step allows null, so the
        // wait keeps polling until the list is back and its first row shows the read mark.
        waitUntil("read mark") {
            screen.findViewById<RecyclerView>(R.id.recycler_view)?.findViewHolderForAdapterPosition(0)?.itemView
                ?.findViewById<View>(R.id.done_all)?.visibility == View.VISIBLE
        }
    }

    @Test
    fun pushMessagesPostANotificationOpeningHomeAndNewTokensAreStored() {
        // The service is created through Robolectric and its callbacks are called by hand, so no
        // Firebase delivery is involved.
        val service = Robolectric.buildService(FirebaseService::class.java).create().get()
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // A payload with a title but no message posts nothing; the assert just after checks that
        // the notification count stays 0.
        service.onMessageReceived(RemoteMessage(mapOf("data" to """{"title":"Bid approved"}""")))
        assertEquals(0, notifications.size())
        service.onMessageReceived(RemoteMessage(mapOf("data" to """{"title":"Bid approved","message":"Your bid won","code":3}""")))
        val posted = notifications.allNotifications
        assertEquals(1, posted.size)
        for (notification in posted) {
            assertEquals("Bid approved", shadowOf(notification).contentTitle.toString())
            assertEquals("Your bid won", shadowOf(notification).contentText.toString())
            // Tapping the posted notification should open HomeActivity, as the component of its
            // saved PendingIntent shows.
            assertEquals(HomeActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)
        }
        service.onNewToken("new-token")
        assertEquals("new-token", PrefrenceManager(app).getFirebaseFCM())
    }
}
