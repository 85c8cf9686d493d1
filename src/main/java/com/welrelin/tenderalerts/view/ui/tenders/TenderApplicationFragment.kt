/*
 * Shows one tender application taken from the host activity, lets the user approve or reject it
 * while it is pending, and downloads its attached documents or opens the dialer for the bidder.
 * onActivityCreated gets the HomeViewModel, then init fills the view and wires every click, then
 * observables watches upload results. Approve and reject go through bidactions, which sends a
 * TenderApplication.action to the view model and relabels the status on screen. Document buttons
 * pass through a runtime storage permission check before beginDownload queues the file with the
 * system DownloadManager, and a refused check leaves the download to a later tap.
 */
package com.welrelin.tenderalerts.view.ui.tenders

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.models.tenders.TenderApplication
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.view.TenderDetailsActivity
import com.welrelin.tenderalerts.view.ui.home.HomeViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.File

class TenderApplicationFragment : Fragment() {

    companion object {
        /**
         * Takes no arguments because init reads the application from the host activity, so the
         * fragment only works when attached to TenderDetailsActivity.
         */
        fun newInstance() =
            TenderApplicationFragment()
    }

    /**
     * Shared by requestPermission and onRequestPermissionsResult so the result can be matched to
     * this fragment's own request.
     */
    private val PERMISSION_REQUEST_CODE = 1
    /**
     * Holds the id returned by the latest enqueue, and each new download overwrites it.
     */
    private var downloadId: Long = 0
    private lateinit var viewModel: HomeViewModel
    /**
     * Set in init and read by every click handler, so handlers see the same application the screen
     * was filled from.
     */
    var tenderApplication: TenderApplication? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tender_application, container, false)
    }

    /**
     * viewModel must be assigned before init and observables, since both dialog actions and the
     * observer use it; init can call requireView because onCreateView has already returned the
     * layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        init()
        observables()
    }

    fun init() {
        // The cast throws ClassCastException if the host is any other activity; a null
        // selectedApplication makes every ?. check below yield null.
        tenderApplication =
            (activity as TenderDetailsActivity).selectedApplication
        // Each URL is built once by string concatenation, so a null document name is appended as
        // the text "null"; such a button is hidden below and its click handler rechecks the field
        // before using the URL.
        val bsnDownloadUrl =
            "https://uploads.example/TenderAlerts/api/v1/tenders/uploads/" + tenderApplication?.bsnDoc
        val certyDownloadUrl =
            "https://uploads.example/TenderAlerts/api/v1/tenders/uploads/" + tenderApplication?.certyDoc
        val bnkDownloadUrl =
            "https://uploads.example/TenderAlerts/api/v1/tenders/uploads/" + tenderApplication?.bnkDoc
        val profDownloadUrl =
            "https://uploads.example/TenderAlerts/api/v1/tenders/uploads/" + tenderApplication?.profDoc
        requireView().findViewById<TextView>(R.id.txt_name).text =
            tenderApplication?.biddersName
        // Maps the numeric status to a label and colour: 1 gives Pending in the accent colour, 2
        // gives Approved in green.
        if (tenderApplication?.statusCode == 1) {
            requireView().findViewById<TextView>(R.id.txt_status).text = "Pending"
            requireView().findViewById<TextView>(R.id.txt_status)
                .setTextColor(resources.getColor(R.color.colorAccent))
        } else if(tenderApplication?.statusCode == 2){
            requireView().findViewById<TextView>(R.id.txt_status).text = "Approved"
            requireView().findViewById<FloatingActionButton>(R.id.fab_action).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txt_status)
                .setTextColor(resources.getColor(R.color.green))
        }else{
            requireView().findViewById<TextView>(R.id.txt_status).text = "Rejected"
            requireView().findViewById<FloatingActionButton>(R.id.fab_action).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txt_status)
                .setTextColor(requireContext().resources.getColor(R.color.red))
        }
        // A document with no name gets no button, so only attached files are offered for download.
        if (tenderApplication?.bsnDoc==null){
            requireView().findViewById<Button>(R.id.btn_bsn).visibility = View.GONE
        }
        if (tenderApplication?.certyDoc == null){
            requireView().findViewById<Button>(R.id.btn_certy).visibility=View.GONE
        }
        if (tenderApplication?.bnkDoc==null) {
            requireView().findViewById<Button>(R.id.btn_bnk).visibility = View.GONE
        }
        if (tenderApplication?.profDoc==null) {
            requireView().findViewById<Button>(R.id.btn_prof).visibility = View.GONE
        }
        val mobile = tenderApplication?.biddersPhone
        // The phone number is read once here, so both the action dialog and the dialer use the
        // value present when init ran.
        requireView().findViewById<FloatingActionButton>(R.id.fab_action).setOnClickListener {
            bidactions(tenderApplication?.id!!, mobile.toString())
        }
        requireView().findViewById<FloatingActionButton>(R.id.fab_phone_call).setOnClickListener {
            // With no number the tap does nothing; ACTION_DIAL only opens the dialer with the
            // number filled in and needs no call permission.
            if (mobile != null) {
                val callIntent = Intent(
                    Intent.ACTION_DIAL,
                    Uri.parse("tel:$mobile")
                )
                callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(callIntent)
            }
        }
        // From Android M on, storage access is granted at runtime: without it the tap only
        // requests permission and returns, and the user must tap again after granting; older
        // versions grant it at install and download at once.
        requireView().findViewById<Button>(R.id.btn_bsn).setOnClickListener {
            if (tenderApplication?.bsnDoc!=null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        beginDownload(bsnDownloadUrl)
                    } else {
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                } else {
                    beginDownload(bsnDownloadUrl)
                }
            }else{
                CommonUtils.toast(context, "Business Document Not Available.")
            }


        }
        // Same permission and download flow as the business document, using the certificate URL.
        requireView().findViewById<Button>(R.id.btn_certy).setOnClickListener {
            if (tenderApplication?.certyDoc!=null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        beginDownload(certyDownloadUrl)
                    } else {
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                } else {
                    beginDownload(certyDownloadUrl)
                }
            }else{
                CommonUtils.toast(context, "Certificates Not Available.")
            }

        }
        // Same flow again for the bank documents.
        requireView().findViewById<Button>(R.id.btn_bnk).setOnClickListener {
            if (tenderApplication?.bnkDoc!=null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        beginDownload(bnkDownloadUrl)
                    } else {
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                } else {
                    beginDownload(bnkDownloadUrl)
                }
            }else{
                CommonUtils.toast(context, "Bank Documents Not Available.")
            }


        }
        // Same flow for the business profile, the last of the four document buttons.
        requireView().findViewById<Button>(R.id.btn_prof).setOnClickListener {
            if (tenderApplication?.profDoc!=null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        beginDownload(profDownloadUrl)
                    } else {
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                } else {
                    beginDownload(profDownloadUrl)
                }
            }else{
                CommonUtils.toast(context, "Business Profile Documents Not Available.")
            }

        }
    }

    /**
     * Bound to viewLifecycleOwner so the observer stops when the view is destroyed; a SUCCESS
     * upload hides the action button and every other status is ignored.
     */
    fun observables(){
        viewModel.observeUploadTenders().observe(viewLifecycleOwner, Observer { resource ->
            when (resource.status) {
                Status.SUCCESS -> requireView().findViewById<FloatingActionButton>(R.id.fab_action).visibility = View.GONE
                else -> {
                }
            }
        })
    }

    /**
     * Builds a two-button dialog from the bids_action layout; accept sends status 2 and reject
     * sends 3, matching the codes init maps to Approved and to the else branch.
     */
    fun bidactions(id: Int, mobile: String) {
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(requireContext())
        val inflater = LayoutInflater.from(context)
        val bid_details = inflater.inflate(R.layout.bids_action, null)
        val Accept = bid_details.findViewById<Button>(R.id.btn_accept)
        val Reject = bid_details.findViewById<Button>(R.id.btn_reject)
        dialogBuilder.setView(bid_details)
        dialogBuilder.setTitle("Actions")
        val dialog = dialogBuilder.create()
        // The buttons live in the inflated layout, so their listeners are attached once the dialog
        // is shown and each one closes the dialog after acting.
        dialog.setOnShowListener(DialogInterface.OnShowListener {
            Accept.setOnClickListener {
                val application =
                    TenderApplication.action(
                        id,
                        2,
                        mobile
                    )
                // The label changes right after sendAction is called, without waiting for any
                // result from the view model.
                viewModel.sendAction(application)
                requireView().findViewById<TextView>(R.id.txt_status).text =
                    "Approved"
                requireView().findViewById<TextView>(R.id.txt_status)
                    .setTextColor(resources.getColor(R.color.green))
                dialog.dismiss()
            }
            // Status 3 falls into init's else branch, so a reloaded screen also reads Rejected.
            Reject.setOnClickListener {
                val application =
                    TenderApplication.action(
                        id,
                        3,
                        mobile
                    )
                viewModel.sendAction(application)
                requireView().findViewById<TextView>(R.id.txt_status).text =
                    "Rejected"
                requireView().findViewById<TextView>(R.id.txt_status)
                    .setTextColor(resources.getColor(R.color.red))
                dialog.dismiss()
            }
        })
        dialog.show()
    }

    private fun beginDownload(DownloadUrl: String) {
        // Every document is written to the same fixed file name in the root of external storage,
        // whichever button started it.
        val file = File(
            Environment.getExternalStorageDirectory(),
            "Tender_Alerts.pdf"
        )
        /*
    Create a DownloadManager.Request with all the information necessary to start the download
     */
        val request: DownloadManager.Request = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the request also sets charging and metered-network rules and leaves
            // the MIME type unset.
            DownloadManager.Request(Uri.parse(DownloadUrl))
                .setTitle("Tender Alerts") // Title of the Download Notification
                .setDescription("Downloading...") // Description of the Download Notification
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED) // Visibility of the download Notification
                .setDestinationUri(Uri.fromFile(file)) // Uri of the destination file
                .setRequiresCharging(false) // Set if charging is required to begin the download
                .setAllowedOverMetered(true) // Set if download is allowed on Mobile network
                .setAllowedOverRoaming(true) // Set if download is allowed on roaming network
        } else {
            // Before N the request sets the MIME type to PDF and omits the charging and metered
            // settings.
            DownloadManager.Request(Uri.parse(DownloadUrl))
                .setTitle("Tender Alerts") // Title of the Download Notification
                .setDescription("Downloading...") // Description of the Download Notification
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED) // Visibility of the download Notification
                .setMimeType("application/pdf")
                .setDestinationUri(Uri.fromFile(file)) // Uri of the destination file
                .setAllowedOverRoaming(true) // Set if download is allowed on roaming network
        }
        // The activity's base context supplies the system download service, which keeps running
        // independently of this fragment.
        val downloadManager: DownloadManager =
            requireActivity().baseContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The toast follows queuing, not completion; the notification set above reports when the
        // download finishes.
        downloadId =
            downloadManager.enqueue(request) // enqueue puts the download request in the queue.
        CommonUtils.toast(context,"Downloading...")
    }

    /**
     * requireActivity throws IllegalStateException if the fragment is not attached, so this is
     * only safe to call from click handlers while shown.
     */
    private fun checkPermission(permission: String): Boolean {
        // Check if permission is granted or not
        return ContextCompat.checkSelfPermission(requireActivity(), permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission(permission: String){
        // When a rationale is due, a toast asks for the permission before it is requested again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
            CommonUtils.toast(context,"Please Allow Permission")
        }
        // The fragment's own request with code 1 brings the result to onRequestPermissionsResult
        // below, which matches on that same code.
        requestPermissions(arrayOf(permission), PERMISSION_REQUEST_CODE)
    }

    /**
     * Only the first grant result is inspected because exactly one permission is requested; an
     * empty array, as when the request is cancelled, counts as denied.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Codes other than PERMISSION_REQUEST_CODE are passed to super only, and the download is
        // never retried automatically here.
        when (requestCode) {
            // Permission accepted, now try to download again
            PERMISSION_REQUEST_CODE -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CommonUtils.toast(context,"Permission Successful, try to download again please.")
            } else {
                // PERMISSION DENIED
                CommonUtils.toast(context, "Permission Denied")
            }
        }
    }

}
