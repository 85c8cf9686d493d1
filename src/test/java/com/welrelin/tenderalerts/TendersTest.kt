/*
 * Tests tender listing, search, creation, details, bidding and the owner's review of applications,
 * end to end against the test server. Helpers post tenders and applications directly through
 * RequestService with the same fields the forms send, and then the screens are started and read.
 * Lists are read row by row after a short looper idle. The tall screen qualifier means every row
 * gets laid out, so findViewHolderForAdapterPosition returns a holder. Picker and camera results
 * are fed back with receiveResult, and downloads are read from the shadow DownloadManager.
 */
package com.welrelin.tenderalerts

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.DownloadManager
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.ViewModelProviders
import com.welrelin.tenderalerts.adapters.TenderItemsAdapter
import com.welrelin.tenderalerts.adapters.TenderItemsViewHolder
import com.welrelin.tenderalerts.models.tenders.TenderRequestResponse
import com.welrelin.tenderalerts.utils.CommonUtils
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.textfield.TextInputLayout
import com.welrelin.tenderalerts.models.FileUploadResponse
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.models.tenders.TenderRequest
import com.welrelin.tenderalerts.models.tenders.tendersFilter
import com.welrelin.tenderalerts.utils.custom.Resource
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.view.HomeActivity
import com.welrelin.tenderalerts.view.TenderDetailsActivity
import com.welrelin.tenderalerts.view.ui.addtender.AddTenderFragment
import com.welrelin.tenderalerts.view.ui.addtender.CreateTenderFragment
import com.welrelin.tenderalerts.view.ui.addtender.TenderViewModel
import com.welrelin.tenderalerts.view.ui.home.HomeFragment
import com.welrelin.tenderalerts.view.ui.home.HomeViewFragment
import com.welrelin.tenderalerts.view.ui.home.HomeViewModel
import com.welrelin.tenderalerts.view.ui.tenders.TenderApplicationFragment
import com.welrelin.tenderalerts.view.ui.tenders.TendersHistoryFragment
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.RequestService

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp") // tall enough for every row of a list to be laid out
class TendersTest : AppTestBase() {
    /** Three years and ten days ahead, written as the date picker writes it. */
    private val closeOn = Calendar.getInstance().apply { add(Calendar.YEAR, 3); add(Calendar.DAY_OF_MONTH, 10) }
    /**
     * Uses the form "EEE dd-MMM-yyyy" in the US locale, so the string matches what the app writes
     * after the date picker and what the lists show back.
     */
    private val closing = SimpleDateFormat("EEE dd-MMM-yyyy", Locale.US).format(closeOn.time)

    private fun text(value: String) = RequestBody.create(MediaType.parse("text/plain"), value)
    private fun doc(name: String) = File(app.cacheDir, name).apply { writeText("contents of $name") }
    private fun png(name: String) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
    /**
     * Returns null when no file is given, so an application can leave a document slot empty.
     */
    private fun part(name: String, file: File?) =
        file?.let { MultipartBody.Part.createFormData(name, it.name, RequestBody.create(MediaType.parse("*/*"), it)) }

    /** Posts a tender on the server as its owner, with the fields the create form sends. */
    private fun postTender(owner: Profile, title: String, typeId: Int = 1, procurer: String = "Kisumu County", closes: String = closing): TenderRequest {
        // The fields mirror the create form. typeId and procurer vary so that the search tests
        // have different values to match.
        val fields = mapOf(
            "tenderTitle" to title, "referenceNumber" to "REF-7", "categoryId" to "1", "typeId" to "$typeId", "applicationFee" to "500",
            "procurerName" to procurer, "procurerMobile" to "254700000001", "procurerEmail" to "tenders@county.go.ke",
            "closingDate" to closes, "openingVenue" to "City Hall", "details" to "All about $title"
        ).mapValues { text(it.value) }.toMutableMap()
        // Each tender gets a document part named "file", a small text file named after the title
        // with a .pdf extension.
        return RequestService.getService(owner.token, app).createRequest(part("file", doc("$title.pdf")), fields)
            .execute().body()!!.tenderRequest!!.request!!
    }

    private fun fetchTender(who: Profile, id: Int) =
        RequestService.getService(who.token, app).fetchAllTenders(tendersFilter(id, 0)).execute().body()!!.tenderRequest!!.request!!

    private fun home(): HomeActivity = start(HomeActivity::class.java)
    private fun onScreen(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.container)
    /**
     * reified keeps T at runtime, so filterIsInstance can pick the tab of that type among the home
     * fragment's children.
     */
    private inline fun <reified T : Fragment> page(activity: HomeActivity): T =
        (onScreen(activity) as HomeViewFragment).childFragmentManager.fragments.filterIsInstance<T>().first()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Searching from the window's decor view finds ids inside fragments as well as in the
     * activity's own layout.
     */
    private fun Activity.text(id: Int) = window.decorView.text(id)
    private fun Fragment.list() = requireView().findViewById<RecyclerView>(R.id.recycler_view)

    /** The list's rows, once laid out. */
    private fun rows(list: RecyclerView): List<View> {
        // A 50 ms idle lets the RecyclerView finish laying out after its data changes. Without it,
        // findViewHolderForAdapterPosition can return null and the !! would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }
    private fun titles(tab: Fragment) = rows(tab.list()).map { it.text(R.id.txt_tenderTitle) }
    private fun search(tab: Fragment, query: String) {
        // setQuery with submit set to false only changes the text, so the filtering must come from
        // the query-text listener.
        tab.requireView().findViewById<SearchView>(R.id.searchView).setQuery(query, false)
        idle()
    }

    /** Answers the picker the screen started last with the file. */
    private fun pick(activity: Activity, file: File, action: String? = null) {
        val started = shadowOf(activity).nextStartedActivityForResult
        // When an action is given, it checks that the last picker was started with that action
        // before answering it.
        action?.let { assertEquals(it, started.intent.action) }
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    /** The only download handed to DownloadManager. */
    private fun downloaded(activity: Activity): String {
        val manager = shadowOf(activity.getSystemService(DownloadManager::class.java))
        // Exactly one download must have been queued; the only one is returned.
        assertEquals(1, manager.requestCount)
        return shadowOf(manager.getRequest(0)).uri.toString()
    }

    @Test
    fun homeListsAllTendersAndSearchesRefreshesAndOpensOne() {
        val me = signedInUser()
        val other = registerOnServer("254711000222", "secret2", "John Kamau")
        val road = postTender(other, "Road Construction")
        postTender(me, "Office Supplies", 3, "Nairobi Water")
        val activity = home()
        val tab = page<HomeFragment>(activity)
        waitUntil("home list") { tab.list().adapter?.itemCount == 2 }
        // Row 0 is the newest tender, the one posted last.
        val row = rows(tab.list())[0]
        // Type 3 is shown as "Request for Quotation". "Closing on:" is followed by two spaces. A
        // close three years and ten days ahead reads "3 years from now".
        assertEquals(listOf("Office Supplies", "Request for Quotation", "Closing on:  $closing", "City Hall", "3 years from now"),
            listOf(R.id.txt_tenderTitle, R.id.txt_tenderType, R.id.txt_closingDate, R.id.txt_openingVenue, R.id.endOn).map { row.text(it) })
        assertTrue(row.text(R.id.postTime).matches(Regex("Just Now|\\d+ seconds ago")))

        // by type, procurer and title, ignoring case; an empty query shows all again
        for ((query, title) in listOf("quotation" to "Office Supplies", "KISUMU" to "Road Construction", "road" to "Road Construction")) {
            search(tab, query)
            assertEquals(listOf(title), titles(tab))
        }
        // The search for "road" has left the road tender alone at row 0, so the click must pass
        // its id.
        rows(tab.list())[0].performClick()
        assertEquals(road.id, shadowOf(activity).nextStartedActivity.getIntExtra("resource", 0))
        search(tab, "")
        assertEquals(2, tab.list().adapter!!.itemCount)

        postTender(other, "Borehole Drilling")
        val swipe = tab.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view)
        val pull = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (pull.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil("refreshed list") { tab.list().adapter?.itemCount == 3 }

        // The row is found by title rather than by position, because the refresh added a newer
        // tender at the top.
        rows(tab.list()).first { it.text(R.id.txt_tenderTitle) == "Road Construction" }.performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(TenderDetailsActivity::class.java.name, next.component!!.className)
        assertEquals(road.id, next.getIntExtra("resource", 0))
    }

    @Test
    fun bidsHistoryListsOnlyMyTendersAndSearches() {
        val me = signedInUser()
        postTender(registerOnServer("254711000222", "secret2"), "Road Construction")
        postTender(me, "Office Supplies", 3)
        postTender(me, "Laptops for Schools", 2)
        val tab = page<TendersHistoryFragment>(home())
        waitUntil("my tenders") { tab.list().adapter?.itemCount == 2 }
        // Only my own two tenders are listed, newest first; the other user's tender is left out.
        assertEquals(listOf("Laptops for Schools", "Office Supplies"), titles(tab))
        // The query "restricted" matches only the laptops tender, which is the one posted with
        // type 2.
        search(tab, "restricted")
        assertEquals(listOf("Laptops for Schools"), titles(tab))
    }

    @Test
    fun aReplyWithoutAListLeavesEachTabsSearchWorking() {
        postTender(signedInUser(), "Road Construction")
        val activity = home()
        for (tab in listOf(page<HomeFragment>(activity), page<TendersHistoryFragment>(activity))) {
            waitUntil("list") { tab.list().adapter?.itemCount == 1 }
            // Posting a success with an empty TenderRequestResponse to the tab's LiveData stands
            // in for a reply without a list. A search afterwards must then show no rows rather
            // than fail.
            ViewModelProviders.of(tab).get(HomeViewModel::class.java).observeTenderRequests().value = Resource.success(TenderRequestResponse())
            search(tab, "road")
            assertEquals(0, tab.list().adapter!!.itemCount)
        }
    }

    @Test
    fun aRecycledRowShowsItsOwnAlertClosingTimeAndPicture() {
        val me = signedInUser()
        val kamau = registerOnServer("254711000222", "secret2", "John Kamau")
        RequestService.getService(kamau.token, app).updateProfilePic(part("file", png("kamau.png"))).execute()
        postTender(me, "Office Supplies")
        // This closing text cannot be read as a date, so the list shows no closing countdown for
        // it.
        val road = postTender(me, "Road Construction", closes = "when funds allow")
        apply(kamau, road.id!!, listOf(doc("a.pdf"), null, null, null))
        postTender(kamau, "Borehole Drilling")
        val activity = home()

        // My tenders, newest first: the road works with a bid and no readable closing date, then supplies
        val mine = page<TendersHistoryFragment>(activity)
        waitUntil("my tenders") { mine.list().adapter?.itemCount == 2 }
        val row = mine.list().findViewHolderForAdapterPosition(0) as TenderItemsViewHolder
        // Row 0 is the road tender, which has a bid and an unreadable close: its alert is shown
        // and its countdown hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(row.Alert.visibility, row.endOn.visibility))
        (mine.list().adapter as TenderItemsAdapter).onBindViewHolder(row, 1)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(row.Alert.visibility, row.endOn.visibility))

        // All tenders: Kamau's, with his picture, then mine, without one
        val all = page<HomeFragment>(activity)
        waitUntil("all tenders") { all.list().adapter?.itemCount == 3 }
        val first = all.list().findViewHolderForAdapterPosition(0) as TenderItemsViewHolder
        (all.list().adapter as TenderItemsAdapter).onBindViewHolder(first, 1)
        assertEquals(R.drawable.account, shadowOf(first.Profile.drawable).createdFromResId)
    }

    @Test
    fun onTheLastDayTheHoursCountToTheClose() {
        // The clock is fixed through Joda at 18:30 on the day before the closing day, and finally
        // restores the system clock so other tests are unaffected. From 18:30 to midnight is 5 h
        // 30 min = 330 minutes, so the countdown runs to the start of the closing day.
        DateTimeUtils.setCurrentMillisFixed(DateTime(2030, 5, 9, 18, 30).millis)
        try {
            assertEquals("closing in 330 minutes", CommonUtils().getPostEndTime("Fri 10-May-2030"))
        } finally {
            DateTimeUtils.setCurrentMillisSystem()
        }
    }

    @Test
    fun noTendersGiveEachTabsToast() {
        signedInUser()
        home()
        // With no tenders at all, each of the two tabs shows its own empty toast.
        waitUntil("both toasts") {
            ShadowToast.showedToast("You have not posted tenders yet.") && ShadowToast.showedToast("You have not uploaded a tender yet")
        }
    }

    private fun spinner(activity: Activity, id: Int) = activity.findViewById<Spinner>(id)

    /** Taps the tab's add button and fills the form that opens, the closing date through the date picker. */
    private fun fillForm(activity: HomeActivity, tab: Fragment, title: String) {
        tab.requireView().findViewById<View>(R.id.fabAdd).performClick()
        idle()
        assertTrue(onScreen(activity) is CreateTenderFragment)
        waitUntil("spinners") {
            // The wait lasts until both spinners are filled, with 4 categories and 3 types, so the
            // selections below take hold.
            spinner(activity, R.id.spinner_category).adapter?.count == 4 && spinner(activity, R.id.spinner_type).adapter?.count == 3
        }
        // Category index 1 and type index 2 are what the create test later expects back as
        // "Supplies" and "Request for Quotation".
        spinner(activity, R.id.spinner_category).setSelection(1)
        spinner(activity, R.id.spinner_type).setSelection(2)
        // The phone is typed without a country code; the tender is sent with "254" in front, as
        // "254722000111".
        mapOf(R.id.edt_tTitle to title, R.id.edt_referenceNo to "KRB/7", R.id.edt_appFee to "1500", R.id.edt_tName to "Roads Board",
            R.id.edt_phone to "722000111", R.id.edt_email to "roads@board.go.ke", R.id.edt_venue to "Board Room", R.id.edt_details to "Two bridges")
            .forEach { (id, value) -> type(activity, id, value) }
        click(activity, R.id.edt_closingDate)
        // Tapping the closing-date field opens a DatePickerDialog. Setting closeOn and pressing OK
        // writes the date in the same form as closing.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(closeOn.get(Calendar.YEAR), closeOn.get(Calendar.MONTH), closeOn.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Picks the document with the all-files picker, which asks for storage first and ignores an unreadable pick. */
    private fun attach(activity: HomeActivity, name: String = "bridges.pdf") {
        // The first tap only asks for storage access. The unreadable pick that follows is ignored
        // and leaves the name empty, and only the second tap's pick is taken.
        tapAndGrant(activity, R.id.select_from_all_files, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pickUnreadable(activity)
        assertEquals("", activity.text(R.id.all_file_name))
        click(activity, R.id.select_from_all_files)
        pick(activity, doc(name))
        assertEquals(name, activity.text(R.id.all_file_name))
    }

    @Test
    fun createTenderSendsItWithItsDocumentAndItShowsInBothLists() {
        val me = signedInUser()
        val activity = home()
        fillForm(activity, page<HomeFragment>(activity), "Bridge Repair")
        attach(activity)
        click(activity, R.id.btn_request)
        // Both conditions are needed: the success toast and the return from the form to the home
        // view.
        waitUntil("back home") { ShadowToast.showedToast("Upload successful") && onScreen(activity) is HomeViewFragment }
        val tabs = listOf(page<HomeFragment>(activity), page<TendersHistoryFragment>(activity))
        waitUntil("both lists") { tabs.all { it.list().adapter?.itemCount == 1 } }
        assertEquals(listOf("Bridge Repair", "Bridge Repair"), tabs.flatMap { titles(it) })
        // The id 1 refers to the tender this test just created, read back as the server stored it.
        val sent = fetchTender(me, 1)
        assertEquals(listOf("Supplies", "Request for Quotation", "1500", "254722000111", closing),
            listOf(sent.category!!.category, sent.type!!.type, "${sent.applicationFee}", sent.procurerMobile, sent.closingDate))
        assertTrue(sent.fileName!!.endsWith("bridges.pdf"))
    }

    @Test
    fun createFormEmptyTitleBadFeeAndFailedUpload() {
        signedInUser()
        val activity = home()
        fillForm(activity, page<TendersHistoryFragment>(activity), "")
        click(activity, R.id.btn_request)
        // An empty title is rejected first, with "Required" on the field's TextInputLayout, two
        // parents up from the EditText.
        assertEquals("Required", (activity.findViewById<View>(R.id.edt_tTitle).parent.parent as TextInputLayout).error)
        type(activity, R.id.edt_tTitle, "Bridge Repair")
        click(activity, R.id.btn_request)
        // With a title but no document attached, the form stops on the document toast.
        assertEquals("Please Add A (PDF) Tender Document", ShadowToast.getTextOfLatestToast())
        attach(activity)
        // A fee that is not a number gets the general details toast, and no create request is
        // sent.
        type(activity, R.id.edt_appFee, "15 thousand")
        click(activity, R.id.btn_request)
        assertEquals("Hello, please ensure your have placed all accurate details above and try again.", ShadowToast.getTextOfLatestToast())
        // The pause and idle give a request that was started in the background time to reach the
        // server before asserting that none did.
        Thread.sleep(200)
        idle()
        assertFalse(server.requests.contains("tenders/create.php"))

        type(activity, R.id.edt_appFee, "1500")
        // With the server stopped, the same valid form must end in the upload error toast.
        server.stop()
        click(activity, R.id.btn_request)
        waitUntil("error toast") { ShadowToast.showedToast("Upload error...") }
    }

    @Test
    fun tenderDetailsShowEverythingDownloadAndBidWithFourDocuments() {
        val owner = registerOnServer("254711000222", "secret2", "John Kamau")
        val tender = postTender(owner, "Road Construction")
        signedInUser()
        val home = home()
        val tab = page<HomeFragment>(home)
        waitUntil("home list") { tab.list().adapter?.itemCount == 1 }
        rows(tab.list())[0].performClick()
        val activity = start(TenderDetailsActivity::class.java, shadowOf(home).nextStartedActivity)
        waitUntil("details") { activity.text(R.id.tenderTitle) == "Road Construction" }
        assertEquals(
            listOf("Kisumu County", "REF-7", "Construction", "Open Tender", "500 ${app.getString(R.string.ksh)}", closing, "3 years from now", "City Hall", "All about Road Construction"),
            listOf(R.id.procurerName, R.id.referenceNumber, R.id.txt_category, R.id.txt_tenderType, R.id.txt_tenderFee, R.id.txt_closing_date,
                R.id.endOn, R.id.txt_openingVenue, R.id.txt_details).map { activity.text(it) })
        assertTrue(activity.text(R.id.txt_createdOn).isNotBlank())
        // The bid and download buttons are shown to a user who does not own the tender.
        assertTrue(activity.findViewById<View>(R.id.buttons).isShown)

        click(activity, R.id.btn_bid)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bidCard).visibility)
        mapOf(R.id.name to "Mary Wanjiku", R.id.email to "mary@mail.com", R.id.edt_phone to "733000333").forEach { (id, v) -> type(activity, id, v) }
        val pickers = listOf(R.id.select_bsn_files, R.id.select_certy, R.id.select_bank_doc, R.id.select_profile_doc)
        // the certificate picker asks for the permission first, then opens for its own slot
        tapAndGrant(activity, pickers[1], Manifest.permission.WRITE_EXTERNAL_STORAGE)
        pickUnreadable(activity)
        assertEquals("", activity.text(R.id.certy_file_name))
        click(activity, pickers[1])
        pick(activity, doc("bid1.pdf"))
        assertEquals("bid1.pdf", activity.text(R.id.certy_file_name))
        // Slots 0 and 2 get bid0.pdf and bid2.pdf, and slot 3 stays empty, so the first submit
        // must be refused.
        for (i in listOf(0, 2)) {
            click(activity, pickers[i])
            pick(activity, doc("bid$i.pdf"))
        }
        click(activity, R.id.submit)
        assertEquals("Ensure all required documents have been selected.", ShadowToast.getTextOfLatestToast())
        Thread.sleep(200)
        idle()
        assertFalse(server.requests.contains("tenders/applyTender.php"))

        click(activity, pickers[3])
        pick(activity, doc("bid3.pdf"))
        assertEquals("bid3.pdf", activity.text(R.id.prof_file_name))
        click(activity, R.id.submit)
        waitUntil("sent") { ShadowToast.showedToast("Upload successful") }
        val bid = fetchTender(owner, tender.id!!).applications!!.single()
        assertEquals(listOf("Mary Wanjiku", "254733000333"), listOf(bid.biddersName, bid.biddersPhone))
        // The server prefixes each stored name up to an underscore. substringAfter('_') strips
        // that prefix, so the four slots read bid0.pdf to bid3.pdf in order.
        assertEquals((0..3).map { "bid$it.pdf" }, listOf(bid.bsnDoc, bid.certyDoc, bid.bnkDoc, bid.profDoc).map { it!!.substringAfter('_') })
        click(activity, R.id.download)
        // The download queued from the details page ends in the tender's stored document name.
        assertTrue(downloaded(activity).endsWith("/" + tender.fileName))
    }

    /** Sends an application as a bidder, with only the documents given. */
    private fun apply(bidder: Profile, tenderId: Int, docs: List<File?>) {
        val fields = mapOf("tender_request_id" to "$tenderId", "bidders_name" to bidder.user_name!!, "bidders_email" to "b@mail.com",
            "bidders_phone" to bidder.mobile!!).mapValues { text(it.value) }.toMutableMap()
        val names = listOf("bsnfile", "certyfile", "bnkfile", "profFile")
        // The four document parts go in a fixed slot order. A missing document gives a null part,
        // so that slot is left empty.
        RequestService.getService(bidder.token, app).createApplication(part(names[0], docs[0]), part(names[1], docs[1]),
            part(names[2], docs[2]), part(names[3], docs[3]), fields).execute()
    }

    private fun statuses(activity: Activity) =
        rows(activity.findViewById(R.id.recycler_view)).map { it.text(R.id.tenderer) + ": " + it.text(R.id.status) }

    private fun openApplication(activity: TenderDetailsActivity, index: Int): View {
        rows(activity.findViewById(R.id.recycler_view))[index].performClick()
        idle()
        // Clicking a row replaces the container with TenderApplicationFragment, and the
        // application's view is returned.
        return (onScreen(activity) as TenderApplicationFragment).requireView()
    }

    /** Approves or rejects through the action dialog and waits for the server's reply. */
    private fun decide(activity: TenderDetailsActivity, screen: View, button: Int, status: String) {
        click(activity, R.id.fab_action)
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        idle()
        assertEquals(status, screen.text(R.id.txt_status))
        // The action button is hidden once the server has answered. Only then does back return to
        // the list.
        waitUntil("action sent") { screen.findViewById<View>(R.id.fab_action).visibility == View.GONE }
        activity.onBackPressed()
    }

    @Test
    fun ownerSeesApplicationsDialsAndApprovesOrRejects() {
        val me = signedInUser()
        val tender = postTender(me, "Road Construction")
        // The first bidder sends all four documents and the second only the first two, so their
        // document buttons differ.
        apply(registerOnServer("254711000222", "secret2", "John Kamau"), tender.id!!, listOf("a", "b", "c", "d").map { doc("$it.pdf") })
        apply(registerOnServer("254733000333", "secret3", "Mary Wanjiku"), tender.id!!, listOf(doc("a.pdf"), doc("b.pdf"), null, null))
        val activity = start(TenderDetailsActivity::class.java, TenderDetailsActivity.getIntent(app, tender.id!!))
        waitUntil("applications") { activity.findViewById<RecyclerView>(R.id.recycler_view).adapter?.itemCount == 2 }
        assertEquals(listOf("John Kamau: Pending", "Mary Wanjiku: Pending"), statuses(activity))

        val mary = openApplication(activity, 1)
        assertEquals("Mary Wanjiku", activity.selectedApplication!!.biddersName)
        assertEquals(listOf("Mary Wanjiku", "Pending"), listOf(mary.text(R.id.txt_name), mary.text(R.id.txt_status)))
        // A document button is shown only for a document that was sent.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE),
            listOf(R.id.btn_bsn, R.id.btn_certy, R.id.btn_bnk, R.id.btn_prof).map { mary.findViewById<View>(it).visibility })
        // Without the permission, the first tap asks for it and shows this toast instead of
        // downloading. The next tap downloads.
        tapAndGrant(activity, R.id.btn_bsn, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        assertEquals("Permission Successful, try to download again please.", ShadowToast.getTextOfLatestToast())
        click(activity, R.id.btn_bsn)
        assertTrue(downloaded(activity).endsWith("/" + activity.selectedApplication!!.bsnDoc))
        click(activity, R.id.fab_phone_call)
        val dial = shadowOf(activity).nextStartedActivity
        // The call button opens the dialer, not a call, with the bidder's number as a tel: URI.
        assertEquals(listOf(Intent.ACTION_DIAL, "tel:254733000333"), listOf(dial.action, dial.data.toString()))
        decide(activity, mary, R.id.btn_reject, "Rejected")
        decide(activity, openApplication(activity, 0), R.id.btn_accept, "Approved")

        // The list reloads after going back, so the decisions show in the rows.
        waitUntil("reloaded") { statuses(activity) == listOf("John Kamau: Approved", "Mary Wanjiku: Rejected") }
        assertEquals("Approved", openApplication(activity, 0).text(R.id.txt_status))
    }

    @Test
    fun filesScreenShowsPickedFilesOpensTheFormAndDownloads() {
        signedInUser()
        val activity = home()
        // commitNow puts the files screen in the container at once, without going through a tab.
        activity.supportFragmentManager.beginTransaction().replace(R.id.container, AddTenderFragment.newInstance()).commitNow()
        idle()
        // the download writes to public storage: without the permission it is asked for and nothing is queued
        click(activity, R.id.download)
        // The download asks for storage access first, so nothing is queued on the first tap. The
        // refusal that follows still leaves the screen usable.
        assertEquals(0, shadowOf(activity.getSystemService(DownloadManager::class.java)).requestCount)
        answerPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
        attach(activity, "spec.pdf")

        // With CAMERA already granted, the camera button starts capture directly.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        fun capture() {
            click(activity, R.id.select_from_camera)
            val camera = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            // The camera result carries the bitmap in the "data" extra, which is where the screen
            // takes the photo from.
            shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("data", photo))
            idle()
        }
        // a photo that cannot be written is not taken as picked
        val blocked = File(Environment.getExternalStorageDirectory(), "temp.jpg").apply { mkdirs(); File(this, "in-use").writeText("") }
        capture()
        assertEquals("", activity.text(R.id.camera_file_name))
        blocked.deleteRecursively()
        capture()
        assertEquals("temp.jpg", activity.text(R.id.camera_file_name))
        assertNotNull(activity.findViewById<ImageView>(R.id.camera_preview).drawable)

        click(activity, R.id.select_from_gallery)
        pickUnreadable(activity)
        assertEquals("", activity.text(R.id.gallery_file_name))
        click(activity, R.id.select_from_gallery)
        // The gallery picker is started with ACTION_PICK, and pick checks that before answering.
        pick(activity, png("site.png"), Intent.ACTION_PICK)
        assertEquals("site.png", activity.text(R.id.gallery_file_name))
        assertNotNull(activity.findViewById<ImageView>(R.id.gallery_preview).drawable)

        click(activity, R.id.download)
        // The files screen's download queues this same address whatever files were picked.
        assertEquals("http://www.tutorialspoint.com/java/java_tutorial.pdf", downloaded(activity))
        click(activity, R.id.open)
        assertTrue(onScreen(activity) is CreateTenderFragment)
    }

    @Test
    fun uploadImageReportsTheStoredFileAndGetDocWritesItDown() {
        val photo = png("photo.png")
        val uploads = mutableListOf<Resource<FileUploadResponse>?>()
        // observeForever records every posted Resource without a lifecycle owner, so the test can
        // wait for the last status.
        val tenders = TenderViewModel(app).apply { observeUploadImage().observeForever { uploads.add(it) } }
        tenders.uploadImage(photo.path)
        waitUntil("upload") { uploads.lastOrNull()?.status == Status.SUCCESS }
        // The reply's file is the name the server stored the upload under, which ends with the
        // local file name.
        val stored = uploads.last()!!.data!!.file
        assertTrue(stored.endsWith("photo.png"))

        // The system property holds the API base address, from which the download address of the
        // stored upload is built.
        val api = System.getProperty("tenderalerts.api")!!
        val docs = mutableListOf<Resource<TenderRequestResponse>?>()
        val home = HomeViewModel(app).apply { observeTenderRequests().observeForever { docs.add(it) } }
        home.getDoc(api + "tenders/uploads/" + stored)
        // getDoc writes the download to this fixed name in external storage. The bytes are
        // compared with the uploaded image to show that it is the same file.
        val written = File(Environment.getExternalStorageDirectory(), "Tender Alert Doc.pdf")
        waitUntil("written") { written.exists() && written.readBytes().contentEquals(photo.readBytes()) }

        // a document the server does not have, and an upload it refuses, end in errors
        home.getDoc(api + "tenders/uploads/none.pdf")
        waitUntil("download error") { docs.lastOrNull()?.status == Status.ERROR }
        // The test expects the next upload to use this changed base and end in an error.
        System.setProperty("tenderalerts.api", api + "v0/")
        tenders.uploadImage(photo.path)
        waitUntil("upload error") { uploads.lastOrNull()?.status == Status.ERROR }
    }
}
