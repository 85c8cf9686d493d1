/*
 * Shows one tender request's details, lets the user download its document, and takes a bid made of
 * form fields plus four picked files. onActivityCreated gets the two view models, settles
 * resourceId, registers the observers and then loads, so the first load's statuses reach them. The
 * tender observer fills the text views and builds the applications list. The upload observer
 * reacts to a submitted bid. A picked file goes from button to permission check to filePicker to
 * onActivityResult, which stores its path in one of four fields; the field method carries the
 * picker type across a permission request.
 */
package com.welrelin.tenderalerts.view.ui.tenders

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.adapters.TenderItemsAdapter
import com.welrelin.tenderalerts.adapters.baseRecyclerAdapter
import com.welrelin.tenderalerts.models.tenders.TenderApplication
import com.welrelin.tenderalerts.models.tenders.TenderApplicationResponse
import com.welrelin.tenderalerts.models.tenders.TenderRequest
import com.welrelin.tenderalerts.models.tenders.TenderRequestResponse
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.FilePath
import com.welrelin.tenderalerts.utils.OnRecyclerViewItemClick
import com.welrelin.tenderalerts.utils.Validator
import com.welrelin.tenderalerts.utils.custom.Resource
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils
import com.welrelin.tenderalerts.view.TenderDetailsActivity
import com.welrelin.tenderalerts.view.ui.auth.AuthViewModel
import com.welrelin.tenderalerts.view.ui.home.HomeViewModel
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker
import java.io.File

class TenderDetailsFragment : Fragment() {
    private lateinit var viewModel: HomeViewModel
    private lateinit var authViewModel: AuthViewModel
    /**
     * Null until onActivityCreated sets it; loadData does nothing while it is null.
     */
    private var resourceId: Int? = null

    /**
     * Set on each successful load; it is read only after a success, in the same observer.
     */
    private lateinit var tenderRequest: TenderRequest

    /**
     * The four paths stay null until their picker returns a resolvable file. Only onActivityResult
     * sets them, and nothing here clears them, so they survive a closed bid card or a failed
     * upload.
     */
    internal var all_file_path: String? = null
    internal var certy_file_path: String? = null
    internal var bnk_file_path: String? = null
    internal var prof_file_path: String? = null

    /**
     * Replaced on every successful load by the response's list, which may be null; both list
     * initializers then substitute an empty list.
     */
    private var tenderApplications: List<TenderApplication>? = ArrayList()
    private var baseAdapter: baseRecyclerAdapter<TenderApplication>? = null
    private var tenderProdAdapter: TenderItemsAdapter? = null

    /**
     * One code serves every permission request; which action asked for it is kept in method, not
     * in the code.
     */
    private val PERMISSION_REQUEST_CODE = 1

    /**
     * Distinct request codes let onActivityResult tell which of the four slots a returned file
     * belongs to, for example 103 fills the certificate slot.
     */
    private val ALL_FILE_REQUEST = 102
    private val CERTY_REQUEST = 103
    private val BNK_REQUEST = 104
    private val PROF_REQUEST = 105

    /**
     * Holds the id that DownloadManager.enqueue returned for the latest download.
     */
    private var downloadId: Long = 0

    /**
     * 0 to 3 name the four pickers in filePicker; 4 is stored by the download button so that a
     * permission grant opens no picker.
     */
    internal var method: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; every later lookup goes through requireView, so those calls
        // are valid only once this view exists.
        return inflater.inflate(R.layout.fragment_tender_details, container, false)
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick keeps the earlier selection and label. The
     * four blocks differ only in the label they update and the path field they set.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK)
        {

            // A result with no Intent is dropped before anything changes.
            if (requestCode == ALL_FILE_REQUEST) {
                if (data == null) {
                    return;
                }

                val uri = data.data
                // A pick that FilePath cannot resolve to a path is ignored, so the label and path
                // are never set to null.
                val path = FilePath.getFilePath(context, uri) ?: return

                Log.d("File Path : ", "" + path)

                // The label shows only the last path segment; for example, a path ending in
                // /Download/bid.pdf shows bid.pdf.
                val file_name = "" + File(path).name
                requireView().findViewById<TextView>(R.id.all_file_name).text = file_name
                // Picking again for the same slot overwrites both the label and the stored path.
                all_file_path = path
            }
            if(requestCode == CERTY_REQUEST)
            {
                if(data == null) {
                    return;
                }

                val uri = data.data
                // As in the block above, an unresolvable pick leaves this slot unchanged.
                val path = FilePath.getFilePath(context, uri) ?: return

                Log.d("File Path : ", "" + path)

                val file_name = "" + File(path).name
                requireView().findViewById<TextView>(R.id.certy_file_name).text = file_name
                certy_file_path = path
            }
            if(requestCode == BNK_REQUEST)
            {
                if(data == null) {
                    return;
                }

                val uri = data.data
                val path = FilePath.getFilePath(context, uri) ?: return

                Log.d("File Path : ", "" + path)

                // The label is set before the path is stored, and both change together.
                val file_name = "" + File(path).name
                requireView().findViewById<TextView>(R.id.bnk_file_name).text = file_name
                bnk_file_path = path
            }
            if(requestCode == PROF_REQUEST)
            {
                if(data == null)
                    return

                val uri = data.data
                // The profile slot follows the same rules as the other three.
                val path = FilePath.getFilePath(context, uri) ?: return

                Log.d("File Path : ", "" + path)

                val file_name = "" + File(path).name
                requireView().findViewById<TextView>(R.id.prof_file_name).text = file_name
                prof_file_path = path
            }

        }
    }

    /**
     * The view models are fetched before observeData, which needs them. The click listeners are
     * bound after the first load has started.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) scopes both view models to this fragment, so they are not
        // shared with the host activity.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        authViewModel = ViewModelProviders.of(this).get(AuthViewModel:: class.java)

        // Bundle.getInt returns 0 when the key is missing. The activity's resourceId is therefore
        // used only when the fragment has no arguments at all, and then the host must be
        // TenderDetailsActivity or the cast throws.
        resourceId = (arguments?.getInt("resource")) ?: (activity as TenderDetailsActivity).resourceId

        observeData()
        // onResume calls loadData as well, so the tender is fetched again every time the screen
        // resumes.
        loadData()

        requireView().findViewById<Button>(R.id.btn_bid).setOnClickListener {
            createQuotation()
        }

        // Tapping the dimmed overlay closes the bid form. Chosen paths and typed text are kept for
        // the next time the form opens.
        requireView().findViewById<View>(R.id.blur).setOnClickListener {
            requireView().findViewById<View>(R.id.blur).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.bidCard).visibility = View.GONE
        }
    }

    fun loadData() {
        // The request runs through the view model; its result comes back only through the observer
        // registered in observeData.
        resourceId?.let { viewModel.getTenderRequests(it, 0) }
    }

    override fun onResume() {
        super.onResume()
        // An exception from the load is printed and swallowed, so resuming never fails because of
        // it.
        try {
            loadData()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun observeData()  {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and no
        // findViewById call runs on a view that is gone.
        viewModel.observeTenderRequests().observe(viewLifecycleOwner, object : Observer<Resource<TenderRequestResponse>>{
            override fun onChanged(dataResource: Resource<TenderRequestResponse>?) {
                dataResource!!.let {
                    // Every emission goes to ViewUtils.setStatus with the TOAST error type first;
                    // the branches below then adjust this screen's own views for that status.
                    ViewUtils.setStatus(activity, view, it.status, it.message, true, ViewUtils.ErrorViewTypes.TOAST, it.exception)

                    if(it.status == Status.SUCCESS) {
                            // A SUCCESS emission must carry a request, because the result goes
                            // into the lateinit field through a non-null assertion.
                            tenderRequest = it.data?.tenderRequest?.request!!
                        tenderApplications = it.data?.tenderRequest?.request?.applications
                        setUpData(tenderRequest)

                        // The list differs by ownership. When the signed-in profile's id equals
                        // the tender's custId, list items open the application screen; otherwise
                        // taps do nothing.
                        val profile = authViewModel.getProfile().profile
                        if(profile?.id == tenderRequest.custId)
                        {
                            initializeApplications()
                        }
                        else
                        {
                            initializeApplicationsCust()
                        }

                        // Success hides the shimmer placeholder, stops the refresh spinner and
                        // shows the buttons row, in that order.
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE

                        CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view),false)
                        requireView().findViewById<LinearLayout>(R.id.buttons).visibility = View.VISIBLE
                    }else if (it.status == Status.LOADING) {
                        // The buttons row is hidden while loading and on error, and shown again on
                        // success.
                        requireView().findViewById<LinearLayout>(R.id.buttons).visibility = View.GONE
                        CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), true)

                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.VISIBLE
                    } else if (it.status == Status.ERROR) {
                        // An error keeps the buttons row hidden and stops both loading indicators,
                        // with no retry other than pull to refresh.
                        requireView().findViewById<LinearLayout>(R.id.buttons).visibility = View.GONE
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE

                        CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), false)
                    }
                }
            }
        })

        // Reports the bid submitted by validate through the same three statuses, each with its own
        // toast.
        viewModel.observeUploadTenders().observe(viewLifecycleOwner, object: Observer<Resource<TenderApplicationResponse>> {
            override fun onChanged(dataResource: Resource<TenderApplicationResponse>?) {
                dataResource!!.let {
                    ViewUtils.setStatus(activity, view, it.status, it.message, true, ViewUtils.ErrorViewTypes.TOAST, it.exception)

                    if(it.status == Status.SUCCESS) {
                        CommonUtils.toast(context, "Upload successful")
                        // Success and loading both hide the bid card and overlay. On error the
                        // card is left as it is, which after a loading emission means hidden; the
                        // user reopens it with the bid button, and the stored paths are still set.
                        requireView().findViewById<LinearLayout>(R.id.bidCard).visibility = View.GONE
                        requireView().findViewById<View>(R.id.blur).visibility = View.GONE

                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE

                        CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), false)
                    }else if (it.status == Status.LOADING) {
                        // Loading reuses the page's shimmer and refresh spinner as the upload
                        // indicator.
                        CommonUtils.toast(context, "Upload pending...")
                        requireView().findViewById<LinearLayout>(R.id.bidCard).visibility = View.GONE
                        requireView().findViewById<View>(R.id.blur).visibility = View.GONE

                        CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), true)

                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).startShimmer()
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.VISIBLE
                    } else if (it.status == Status.ERROR) {
                        CommonUtils.toast(context, "Upload error...")
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).stopShimmer()
                        requireView().findViewById<ShimmerFrameLayout>(R.id.shimmer_view_container).visibility = View.GONE

                        CommonUtils.setSwipeRefreshing(requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view), false)
                    }
                }
            }
        })


        //refresh
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_view).setOnRefreshListener (object : SwipeRefreshLayout.OnRefreshListener {
            // Pull to refresh repeats the same load, and the tender observer handles its statuses.
            override fun onRefresh() {
                loadData()
            }
        })
    }

    /**
     * Called on every successful load. It rewrites all the detail views and rebinds the download
     * click listener, so the listener always uses the latest tender's file URL.
     */
    fun setUpData(data: TenderRequest) {
        // The download URL is a fixed uploads base with the tender's fileName appended.
        val file_url = "https://api.example/TenderAlerts/api/v1/tenders/uploads/" + data.fileName
        CommonUtils().uriFromString(file_url)
        requireView().findViewById<TextView>(R.id.txt_createdOn).text = CommonUtils().getDisplayDate(data.createdAt)
        requireView().findViewById<TextView>(R.id.procurerName).text = data.procurerName
        requireView().findViewById<TextView>(R.id.tenderTitle).text = data.tenderTitle
        requireView().findViewById<TextView>(R.id.referenceNumber).text = data.referenceNumber
        requireView().findViewById<TextView>(R.id.txt_category).text = data.category?.category
        requireView().findViewById<TextView>(R.id.txt_tenderType).text = data.type?.type
        // The fee is applicationFee's toString, then a space, then the R.string.ksh text.
        requireView().findViewById<TextView>(R.id.txt_tenderFee).text =
            "${data.applicationFee.toString()} ${context?.getString(R.string.ksh)}"
        requireView().findViewById<TextView>(R.id.txt_closing_date).text = data.closingDate
        requireView().findViewById<TextView>(R.id.txt_openingVenue).text = data.openingVenue
        requireView().findViewById<TextView>(R.id.txt_details).text = data.details

        // If getPostEndTime throws for this closingDate, the exception is printed and endOn keeps
        // its previous text.
        try {
            requireView().findViewById<TextView>(R.id.endOn).text = CommonUtils().getPostEndTime(data.closingDate)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        requireView().findViewById<TextView>(R.id.txt_category).setTextColor(resources.getColor(R.color.colorPrimary))
        requireView().findViewById<TextView>(R.id.txt_tenderType).setTextColor(resources.getColor(R.color.green))
            val endDate = requireView().findViewById<TextView>(R.id.endOn)
            // The bid button is hidden only when endOn reads exactly "closed". Nothing in this
            // fragment makes it visible again, so a refresh cannot bring it back.
            if (endDate.text == "closed")
                requireView().findViewById<Button>(R.id.btn_bid).visibility = View.GONE

        // On API 23 and up the download needs WRITE_EXTERNAL_STORAGE; below that it starts
        // directly.
        requireView().findViewById<MaterialButton>(R.id.download).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the storage permission is checked at runtime. If it is missing, only
                // the request is made, and the download starts on a later tap; method 4 opens no
                // picker once the permission is granted.
                if(checkPermission(WRITE_EXTERNAL_STORAGE)){
                    beginDownload(file_url)
                } else {
                    method = 4
                    requestPermission(WRITE_EXTERNAL_STORAGE)
                }
            }
            else
                beginDownload(file_url)
        }
    }



    /**
     * Builds the owner's list: a tap stores the chosen application on the host activity and opens
     * TenderApplicationFragment.
     */
    fun initializeApplications() {
        // Returns when the fragment is detached, since requireContext below would throw.
        if(context == null)
            return

        // The adapter requires a non-null list, so a response without applications shows an empty
        // list.
        if(tenderApplications == null)
            tenderApplications = ArrayList()

        baseAdapter = baseRecyclerAdapter<TenderApplication>(requireContext(), tenderApplications!!, object: OnRecyclerViewItemClick{
            override fun onClickListener(position: Int) {
                // The item is read from the field's current list at tap time, by the position the
                // adapter reports.
                if (tenderApplications != null) {
                    (activity as TenderDetailsActivity).selectedApplication = tenderApplications!![position]

                    val mTenderApplicationFragment: Fragment = TenderApplicationFragment.newInstance()
                    // The replace is added to the back stack under "application", so Back returns
                    // to these details.
                    activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container, mTenderApplicationFragment)?.addToBackStack("application")?.commit()
                }
            }

            override fun onLongClickListener(position: Int) {

            }
        })

        // A span count of 1 makes the grid a single column, which works as a plain vertical list.
        val gridLayoutManager = GridLayoutManager(this.context, 1)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = baseAdapter

        // A new adapter is created and attached on every load rather than updating the old one.
        baseAdapter!!.notifyDataSetChanged()
    }

    /**
     * Same list setup as initializeApplications, for a viewer who is not the tender's owner: both
     * click handlers are empty.
     */
    fun initializeApplicationsCust() {
        if(context == null)
            return

        if(tenderApplications == null)
            tenderApplications = ArrayList()

        baseAdapter = baseRecyclerAdapter<TenderApplication>(requireContext(), tenderApplications!!, object: OnRecyclerViewItemClick{
            override fun onClickListener(position: Int) {

            }

            override fun onLongClickListener(position: Int) {

            }
        })

        val gridLayoutManager = GridLayoutManager(this.context, 1)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = baseAdapter

        baseAdapter!!.notifyDataSetChanged()
    }

    /**
     * Opens the bid card and overlay and binds the five form buttons. Each tap of the bid button
     * rebinds them, and the new listeners replace the old ones.
     */
    private fun createQuotation() {
        requireView().findViewById<LinearLayout>(R.id.bidCard).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.blur).visibility = View.VISIBLE

        requireView().findViewById<Button>(R.id.select_bsn_files).setOnClickListener {
            // method is set before the permission check, so a grant arriving later in
            // onRequestPermissionsResult opens this same picker.
            method = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(checkPermission(WRITE_EXTERNAL_STORAGE)){
                    filePicker(0)
                } else {
                    requestPermission(WRITE_EXTERNAL_STORAGE)
                }
            }
            else
                filePicker(0)
        }

        requireView().findViewById<Button>(R.id.select_certy).setOnClickListener {
            // Certificate picker, type 1, result code CERTY_REQUEST.
            method = 1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(checkPermission(WRITE_EXTERNAL_STORAGE)){
                    filePicker(1)
                } else {
                    requestPermission(WRITE_EXTERNAL_STORAGE)
                }
            }
            else
                filePicker(1)

        }

        requireView().findViewById<Button>(R.id.select_bank_doc).setOnClickListener {
            // Bank document picker, type 2, result code BNK_REQUEST.
            method = 2
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(checkPermission(WRITE_EXTERNAL_STORAGE)){
                    filePicker(2)
                } else {
                    requestPermission(WRITE_EXTERNAL_STORAGE)
                }
            }
            else
                filePicker(2)
        }

        requireView().findViewById<Button>(R.id.select_profile_doc).setOnClickListener {
            // Profile document picker, type 3, result code PROF_REQUEST.
            method = 3
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(checkPermission(WRITE_EXTERNAL_STORAGE)){
                    filePicker(3)
                } else {
                    requestPermission(WRITE_EXTERNAL_STORAGE)
                }
            }
            else
                filePicker(3)
        }

        // Submitting needs all four paths. Even then validate may return without sending if the
        // name, email or phone check stops it.
        requireView().findViewById<Button>(R.id.submit).setOnClickListener {
            if(
                all_file_path != null &&
                certy_file_path != null &&
                bnk_file_path != null &&
                prof_file_path != null) {
                validate()
            } else {
                CommonUtils.toast(context, "Ensure all required documents have been selected.")
            }
        }
    }

    /**
     * Every download targets the same file name at the root of external storage, so each download
     * of any tender aims at one path.
     */
    private fun beginDownload(file_link: String) {
        val file = File(Environment.getExternalStorageDirectory(), "Tender_Alerts.pdf")

        lateinit var request: DownloadManager.Request
        // From API 24 the request also sets setRequiresCharging(false) and allows metered
        // networks. Below that it declares the application/pdf MIME type instead. Both versions
        // allow roaming and notify on completion.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            request = DownloadManager.Request(Uri.parse(file_link))
                .setTitle("Tender Alerts")
                .setDescription("Downloading...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationUri(Uri.fromFile(file))
                .setRequiresCharging(false)
                .setAllowedOverMetered(true)
                .setAllowedOverRoaming(true)
        } else {
            request = DownloadManager.Request(Uri.parse(file_link))
                .setTitle("Tender Alerts")
                .setDescription("Downloading...")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setMimeType("application/pdf")
                .setDestinationUri(Uri.fromFile(file))
                .setAllowedOverRoaming(true)
        }

        // enqueue only queues the download; the toast follows at once and does not mean the file
        // is done.
        val manager = requireActivity().baseContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        downloadId = manager.enqueue(request)
        CommonUtils.toast(context, "Downloading...")
    }

    /**
     * Tries to open the link in the browser activity named by the explicit component. If that
     * activity is missing, it falls back to a plain ACTION_VIEW Intent that any handler may take.
     */
    fun downloadAgain(file_link: String) {
        try {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.component = ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main")
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            intent.data = Uri.parse(file_link)
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(file_link)))
        }
    }

    // Samsung devices are sent to their own file manager's picker
    private fun filePicker(type: Int) {
        // Types 0, 1, 2 and 3 map to request codes 102, 103, 104 and 105. Any other value, such as
        // 4, starts nothing.
        if(type == 0) {
            if (Build.MANUFACTURER == "samsung" || Build.MANUFACTURER == "Samsung") {
                // The vendor picker is chosen by an exact match on either casing of the
                // manufacturer name. It is given a CONTENT_TYPE extra of any type, while other
                // devices get ACTION_OPEN_DOCUMENT limited to openable documents of any MIME type.
                // Both are shown through a chooser.
                val intent = Intent("com.sec.android.app.myfiles.PICK_DATA")
                intent.putExtra("CONTENT_TYPE", "*/*")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                startActivityForResult(Intent.createChooser(intent, "Choose File to Upload"), ALL_FILE_REQUEST)
            } else {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)

                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("*/*")
                startActivityForResult(Intent.createChooser(intent, "Choose File to Upload"), ALL_FILE_REQUEST)
            }
        }
        if(type == 1) {
            if (Build.MANUFACTURER == "samsung" || Build.MANUFACTURER == "Samsung") {
                val intent = Intent("com.sec.android.app.myfiles.PICK_DATA")
                intent.putExtra("CONTENT_TYPE", "*/*")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                startActivityForResult(Intent.createChooser(intent, "Choose File to Upload"), CERTY_REQUEST)
            } else {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)

                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("*/*")
                startActivityForResult(Intent.createChooser(intent, "Choose File to Upload"), CERTY_REQUEST)
            }
        }
        if (type == 2) {
            if (Build.MANUFACTURER == "samsung" || Build.MANUFACTURER == "Samsung") {
                val intent = Intent("com.sec.android.app.myfiles.PICK_DATA")
                intent.putExtra("CONTENT_TYPE", "*/*")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                startActivityForResult(Intent.createChooser(intent, "Choose File to Upload"), BNK_REQUEST)
            } else {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)

                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("*/*")
                startActivityForResult(Intent.createChooser(intent, "Choose File to Upload"), BNK_REQUEST)
            }
        }
        if(type == 3) {
            if (Build.MANUFACTURER == "samsung" || Build.MANUFACTURER == "Samsung") {
                val intent = Intent("com.sec.android.app.myfiles.PICK_DATA")
                intent.putExtra("CONTENT_TYPE", "*/*")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                startActivityForResult(Intent.createChooser(intent, "Choose File to Upload"), PROF_REQUEST)
            } else {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)

                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("*/*")
                startActivityForResult(Intent.createChooser(intent, "Choose File to Upload"), PROF_REQUEST)
            }
        }
    }

    /**
     * Checks name, then email, then phone, and stops at the first field Validator.isNull flags.
     * Only when all three pass is the application built and sent.
     */
    fun validate() {
        if (Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.name)))
            return

        if (Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.email)))
            return

        if (Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.edt_phone)))
            return

        // The phone field is registered with the country code picker just before fullNumber is
        // read, so the number includes the selected country code.
        requireView().findViewById<CountryCodePicker>(R.id.ccp)
            .registerCarrierNumberEditText(requireView().findViewById<TextInputEditText>(R.id.edt_phone))

        val name = Validator.getText(requireView().findViewById<TextInputEditText>(R.id.name))
        val email = Validator.getText(requireView().findViewById<TextInputEditText>(R.id.email))
        val mobile = requireView().findViewById<CountryCodePicker>(R.id.ccp).fullNumber
        // Combines resourceId, the form values and the four stored paths. The view model's result
        // arrives through observeUploadTenders.
        val application: TenderApplication = TenderApplication.create(
            resourceId, name, email, mobile,
            all_file_path, certy_file_path, bnk_file_path, prof_file_path)

        viewModel.createTenderApplication(application)
    }

    /**
     * Returns true only for PERMISSION_GRANTED from a check against the host activity.
     */
    private fun checkPermission(permission: String): Boolean {
        val result: Int = ContextCompat.checkSelfPermission(requireActivity(), permission)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission(permission: String) {
        // When a rationale is due, a toast asks for the permission before it is requested again.
        // The fragment's own request brings the result to onRequestPermissionsResult below.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
            CommonUtils.toast(context, "Please Allow Permission")
        }
        requestPermissions(arrayOf(permission), PERMISSION_REQUEST_CODE)
    }

    /**
     * Only PERMISSION_REQUEST_CODE is handled. Only the first result is read, because each request
     * asks for a single permission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CommonUtils.toast(context, "Permission Successfull")

                // After a grant the picker opens with the type held in method. Each picker button
                // stores its own type there (0 to 3), so its own picker opens;
                // the download stores 4, which opens none.
                filePicker(method)
            } else {
                // A denial leaves method as it was; the next button tap sets it again before
                // asking.
                CommonUtils.toast(context, "Permission Denied")
            }
        }
    }

    companion object {
        /**
         * Puts resourceId under "resource" in the arguments, which onActivityCreated reads in
         * preference to the host activity's value.
         */
        fun newInstance(resourceId: Int): TenderDetailsFragment {

            val args = Bundle()
            args.putInt("resource", resourceId)
            val fragment = TenderDetailsFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
