/*
 * Lets the user choose a file in one of three ways (any document, a camera photo or a gallery
 * image), shows the name and preview of each choice, and starts a download through the system
 * DownloadManager. A tap on a picker button records the choice in method and checks the runtime
 * permission. It then either opens the picker or requests the permission, and
 * onRequestPermissionsResult reopens the same picker from method. The picker's result returns in
 * onActivityResult, which resolves a file path, updates the matching name and preview views, and
 * stores the path in one of three fields. Upload state comes from TenderViewModel's LiveData and
 * is reported as toasts.
 */
package com.welrelin.tenderalerts.view.ui.addtender

import android.Manifest.permission
import android.app.Activity.RESULT_OK
import android.app.DownloadManager
import android.content.Context.DOWNLOAD_SERVICE
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.models.FileUploadResponse
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.FilePath
import com.welrelin.tenderalerts.utils.custom.Resource
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

/**
 * Registers itself as the click listener for the picker buttons, so onClick below dispatches on
 * the view id.
 */
class AddTenderFragment : Fragment(), View.OnClickListener {

    companion object {
        fun newInstance(): AddTenderFragment = AddTenderFragment()
    }

    /**
     * Scoped to this fragment by ViewModelProviders.of(this) and assigned in onActivityCreated, so
     * it cannot be read before that callback runs.
     */
    private lateinit var viewModel: TenderViewModel

    /**
     * One code serves every runtime request. Each request carries a single permission, so
     * onRequestPermissionsResult reads only grantResults[0] and relies on method to know which
     * picker to open.
     */
    private val PERMISSION_REQUEST_CODE = 1
    /**
     * Id returned by DownloadManager.enqueue for the latest download; it stays 0 until
     * beginDownload runs.
     */
    private var downloadId: Long = 0


    /**
     * Request codes passed to startActivityForResult so onActivityResult can tell which picker
     * returned; they must stay distinct from one another.
     */
    private val ALL_FILE_REQUEST = 102
    private val CAMERA_REQUEST = 103
    private val GALLERY_REQUEST = 104

    /**
     * Absolute paths of the last successful pick from each source. Each stays null until its
     * picker returns a resolvable file, and a new pick replaces the old path.
     */
    internal var all_file_path: String? = null
    internal var camer_file_path: String? = null
    internal var gallery_file_path: String? = null
    /**
     * Records which picker was asked for (0 all files, 1 camera, 2 gallery, 3 none: the download) so
     * that onRequestPermissionsResult can open the same picker once the permission is granted.
     */
    internal var method: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.add_tender_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(TenderViewModel::class.java)
        // Listeners are wired here rather than in onCreateView because onButtonClick uses
        // requireView, which only works once the view has been returned.
        onButtonClick()
        observables()
    }

    fun observables() {
        // The observer is bound to viewLifecycleOwner, so updates stop once the fragment's view is
        // destroyed and a recreated view gets a fresh observer.
        viewModel.observeUploadImage().observe(viewLifecycleOwner,
            object : Observer<Resource<FileUploadResponse?>> {
                override fun onChanged(resource: Resource<FileUploadResponse?>) {
                    ViewUtils.setStatus(
                        activity, view, resource.status, resource.message, true,
                        ViewUtils.ErrorViewTypes.TOAST, resource.exception
                    )
                    // Each of these three statuses adds its own toast after setStatus; any other
                    // status adds no toast.
                    if (resource.status === Status.SUCCESS) {
                        CommonUtils.toast(context, "Upload successful...")
                    } else if (resource.status === Status.LOADING) {
                        CommonUtils.toast(context, "Uploading...")
                    } else if (resource.status === Status.ERROR) {
                        CommonUtils.toast(context, "Error  Uploading...")
                    }
                }
            })
    }

    /**
     * All three branches follow one pattern. They set method first, because the permission
     * callback reads it. On API 23 and above they open the picker only if the permission is
     * already held, and otherwise request it. Below API 23 permissions are granted at install, so
     * the picker opens directly. A null view or any other id does nothing.
     */
    override fun onClick(v: View?) {

        if (v != null && v.id == R.id.select_from_all_files) {
            method = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!checkPermission(permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    filePicker(method)
                }
            } else {
                filePicker(method)
            }
        } else if (v != null && v.id == R.id.select_from_camera) {
            method = 1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!checkPermission(permission.CAMERA)) {
                    requestPermission(permission.CAMERA)
                } else {
                    filePicker(method)
                }
            } else {
                filePicker(method)
            }

        } else if (v != null && v.id == R.id.select_from_gallery) {
            method = 2
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The gallery pick is gated by the same storage permission as the all-files pick.
                if (!checkPermission(permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermission(permission.WRITE_EXTERNAL_STORAGE)
                } else {
                    filePicker(method)
                }
            } else {
                filePicker(method)
            }

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker (any result other than RESULT_OK) is ignored, and so is a null
        // Intent. The three request-code checks are independent, but only one can match.
        if (resultCode == RESULT_OK) {
            if (requestCode == GALLERY_REQUEST) {
                if (data == null) {
                    return
                }
                val uri = data.data
                // A pick that FilePath cannot resolve to a path is ignored.
                val path: String = FilePath.getFilePath(context, uri) ?: return
                Log.d("File Path ", " ${path}")
                val tv = requireView().findViewById<TextView>(R.id.gallery_file_name)
                tv.text = "" + File(path).name
                // decodeFile returns null for a file it cannot decode, which leaves the preview
                // empty, while the name is still shown and the path still stored.
                val bitmap = BitmapFactory.decodeFile(path)
                val preview = requireView().findViewById<ImageView>(R.id.gallery_preview)
                preview.setImageBitmap(bitmap)
                gallery_file_path = path
            }
            if (requestCode == CAMERA_REQUEST) {
                if (data == null) {
                    return
                }
                val extras = data.extras
                // Without an output URI, the camera app returns a small thumbnail Bitmap in the
                // "data" extra, and that bitmap is what gets saved and shown.
                val bitmap = extras!!["data"] as Bitmap?
                val bytes = ByteArrayOutputStream()
                // Quality 100 is the highest JPEG setting. The whole encoded image is held in
                // memory in bytes before it is written.
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
                // Every capture goes to the same fixed name in the external storage root, and the
                // old file is deleted first, so only the latest photo is kept on disk.
                val destination = File(Environment.getExternalStorageDirectory(), "temp.jpg")

                if (destination.exists()) {
                    destination.delete()
                }
                // A photo that could not be written is not shown or kept as picked.
                try {
                    val outputStream = FileOutputStream(destination)
                    outputStream.write(bytes.toByteArray())
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                    return
                }
                Log.d("File Path ", " " + destination.path)
                val tv = requireView().findViewById<TextView>(R.id.camera_file_name)
                tv.text = "" + destination.name
                val preview = requireView().findViewById<ImageView>(R.id.camera_preview)
                preview.setImageBitmap(bitmap)
                camer_file_path = destination.path
            }
            if (requestCode == ALL_FILE_REQUEST) {
                if (data == null) {
                    return
                }
                val uri = data.data
                // As with the gallery, a URI that cannot be resolved ends the handling here.
                // Generic files get only their name shown, with no preview.
                val path: String = FilePath.getFilePath(context, uri) ?: return
                Log.d("File Path : ", "" + path)
                val tv = requireView().findViewById<TextView>(R.id.all_file_name)
                tv.text = "" + File(path).name
                all_file_path = path
            }
        }
    }

    /**
     * Called once from onActivityCreated. A view keeps only one click listener, so where a button
     * is given this fragment and then an anonymous listener, the anonymous one is what handles its
     * taps.
     */
    fun onButtonClick() {
        requireView().findViewById<Button>(R.id.select_from_all_files).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.select_from_gallery).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.select_from_camera).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.open).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.upload).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.upload).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (requireView().findViewById<Button>(R.id.select_from_all_files) == null) {
                    CommonUtils.toast(context, "ALl File Type Empty")
                }
            }
        })
        requireView().findViewById<Button>(R.id.open).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Replaces whatever is in R.id.container with a new CreateTenderFragment and adds
                // the transaction to the back stack, so Back returns to this screen. If the
                // fragment is detached, activity is null and nothing happens.
                val fragment: Fragment = CreateTenderFragment.newInstance()
                activity?.supportFragmentManager?.beginTransaction()?.replace(R.id.container, fragment)?.addToBackStack("")?.commit()
            }
        })

        requireView().findViewById<Button>(R.id.download).setOnClickListener(this)

        requireView().findViewById<Button>(R.id.download)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The download writes to public storage, so from API 23 it needs the storage
                        // permission first; method 3 opens no picker once it is granted, and the
                        // download starts on the next tap.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkPermission(permission.WRITE_EXTERNAL_STORAGE)) {
                            method = 3
                            requestPermission(permission.WRITE_EXTERNAL_STORAGE)
                        } else {
                            beginDownload("http://www.tutorialspoint.com/java/java_tutorial.pdf")
                        }
                    }
                })
    }

    /**
     * The destination is a file named "Tender Alerts" in the external storage root, not a folder.
     * The two builders differ only in setRequiresCharging and setAllowedOverMetered, which exist
     * from API 24 (N), so older devices get a request without them.
     */
    private fun beginDownload(file_link: String) {
        val file = File(Environment.getExternalStorageDirectory(), "Tender Alerts")
        /* Create request for android download manager */
        val request = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) DownloadManager.Request(Uri.parse(file_link))
            .setTitle("Tender Alerts")
            .setDescription("Downloading...")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationUri(Uri.fromFile(file))
            .setRequiresCharging(false)
            .setAllowedOverMetered(true)
            .setAllowedOverRoaming(true) else DownloadManager.Request(Uri.parse(file_link))
            .setTitle("Tender Alerts")
            .setDescription("Downloading...")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationUri(Uri.fromFile(file))
            .setAllowedOverRoaming(
                true
            )

        // enqueue returns at once. The system service performs the transfer and shows a
        // notification while it runs and after it completes, as set by
        // VISIBILITY_VISIBLE_NOTIFY_COMPLETED.
        val downloadManager = requireActivity().baseContext.getSystemService(DOWNLOAD_SERVICE) as DownloadManager
        downloadId = downloadManager.enqueue(request)
        CommonUtils.toast(context, "Downloading...")

    }

    /**
     * Checks against the host activity. It returns true only for PERMISSION_GRANTED, so a denied
     * or never-requested permission gives false.
     */
    private fun checkPermission(permission: String): Boolean {
        val result = ContextCompat.checkSelfPermission(requireActivity(), permission)
        return result == PackageManager.PERMISSION_GRANTED
    }

    private fun requestPermission(permission: String) {
        // When a rationale should be shown, a toast asks for the permission before it is requested
        // again. The fragment's own request brings the result to onRequestPermissionsResult below.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
            CommonUtils.toast(context, "Please Allow Permission")
        }
        requestPermissions(arrayOf(permission), PERMISSION_REQUEST_CODE)
    }

    /**
     * An empty grantResults, which happens when the request is interrupted, counts as denied. On a
     * grant, the picker recorded in method opens without a second tap.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CommonUtils.toast(context, "Permission Successfull")
                filePicker(method)
            } else {
                CommonUtils.toast(context, "Permission Denied")
            }
        }
    }

    /**
     * Opens the picker for method 0, 1 or 2, and its result returns to onActivityResult with the
     * matching request code. Any other value, such as 3, opens nothing.
     */
    private fun filePicker(method: Int) {
        if (method == 0) {
            val manufacturer = Build.MANUFACTURER

            // Build.MANUFACTURER is compared against two spellings. On a match a vendor
            // file-manager pick action is used; otherwise the system document picker opens.
            if (manufacturer == "samsung" || manufacturer == "Samsung") {
                val samsungIntent = Intent("com.sec.android.app.myfiles.PICK_DATA")
                samsungIntent.putExtra("CONTENT_TYPE", "*/*")
                samsungIntent.addCategory(Intent.CATEGORY_DEFAULT)
                startActivityForResult(Intent.createChooser(samsungIntent, "Choose File to Upload"), ALL_FILE_REQUEST)
            } else {

                val documentIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                documentIntent.addCategory(Intent.CATEGORY_OPENABLE)
                documentIntent.type = "*/*" // intent type to filter application based on your requirement
                startActivityForResult(Intent.createChooser(documentIntent, "Choose File to Upload"), ALL_FILE_REQUEST)
            }
        }
        if (method == 1) {
            val cameraIntent = Intent()
            cameraIntent.action = MediaStore.ACTION_IMAGE_CAPTURE
            // No output URI is set, so the result carries only the thumbnail bitmap that
            // onActivityResult reads.
            startActivityForResult(cameraIntent, CAMERA_REQUEST)
        }
        if (method == 2) {
            val galleryIntent = Intent()
            galleryIntent.type = "image/*"
            galleryIntent.action = Intent.ACTION_PICK
            startActivityForResult(galleryIntent, GALLERY_REQUEST)
        }
    }

    /**
     * Copies the bytes at urlString into the local file filename and blocks while doing so. On
     * Android, network I/O on the main thread throws, so callers need a background thread.
     * Malformed URLs and I/O errors reach the caller.
     */
    @Throws(MalformedURLException::class, IOException::class)
    fun downloadFileFromServer(filename: String, urlString: String) {

        var inputStream: BufferedInputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            val url = URL(urlString)
            inputStream = BufferedInputStream(url.openStream())
            outputStream = FileOutputStream(filename)
            val data = ByteArray(1024)
            var bytesRead = 0
            // Reads up to 1024 bytes at a time until read returns -1. Only the bytesRead bytes actually
            // read are written, because the last chunk is usually shorter than the buffer.
            while (inputStream.read(data, 0, 1024).also({ bytesRead = it }) != -1) {
                outputStream.write(data, 0, bytesRead)
                println(bytesRead)
            }
        } catch (e: Throwable) {
            // On any failure, including while opening, whichever streams were opened are closed
            // before the error is rethrown. A stream that was never opened is still null and is
            // skipped.
            inputStream?.close()
            outputStream?.close()
            throw e
        }
        // On success both streams are closed only after the copy loop has written every chunk.
        inputStream.close()
        outputStream.close()
        println("Done")

    }
}
