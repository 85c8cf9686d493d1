/*
 * Collects a new tender's details, loads its category and type choices from TenderViewModel into
 * two spinners, and uploads the result as a TenderRequest. onActivityCreated starts both list
 * fetches, wires the back, date and button listeners, then attaches observers that fill the
 * spinners and react to upload status. A document is picked through onClick, then a
 * storage-permission check, then filePicker, and onActivityResult stores its path in
 * all_file_path. The request button runs validate, which reads the form views, the cached category
 * and type lists, cal's date text and that path. method carries the chosen picker across the
 * permission callback.
 */
package com.welrelin.tenderalerts.view.ui.addtender

import android.Manifest
import android.app.Activity.RESULT_OK
import android.app.DatePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.models.categories.CategoryItemResponse
import com.welrelin.tenderalerts.models.categories.TenderCategory
import com.welrelin.tenderalerts.models.tenders.TenderRequest
import com.welrelin.tenderalerts.models.tenders.TenderRequestResponse
import com.welrelin.tenderalerts.models.types.TenderType
import com.welrelin.tenderalerts.models.types.typeItemResponse
import com.welrelin.tenderalerts.utils.CommonUtils
import com.welrelin.tenderalerts.utils.FilePath
import com.welrelin.tenderalerts.utils.Validator
import com.welrelin.tenderalerts.utils.custom.Resource
import com.welrelin.tenderalerts.utils.custom.Status
import com.welrelin.tenderalerts.utils.viewUtils.ViewUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.hbb20.CountryCodePicker

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Only the file-select button reaches the listener interface, because buttonClick replaces
 * btn_request's listener with its own.
 */
class CreateTenderFragment : Fragment(), View.OnClickListener {

    companion object {
        fun newInstance() = CreateTenderFragment()
    }

    // vars
    private var tenderCategory: List<TenderCategory>? = null
    /**
     * Stays null until the types observer receives a non-empty list, and validate refetches
     * instead of submitting while it is null.
     */
    private var tenderType: List<TenderType>? = null
    /**
     * Starts at the current moment, so the date dialog first opens on today and later reopens on
     * the last picked date.
     */
    var cal:Calendar  = Calendar.getInstance()

    /**
     * Matched in onRequestPermissionsResult to tell this fragment's storage request apart from
     * other results.
     */
    private val PERMISSION_REQUEST_CODE = 1

    private lateinit var viewModel: TenderViewModel

    /**
     * Set only in onActivityResult, and validate refuses to build a request while it is null.
     */
    internal var all_file_path:String? = null
    internal var camer_file_path:String? = null
    internal var gallery_file_path:String? = null
    /**
     * Picks the branch in filePicker, and it is kept in a field so a grant arriving later in
     * onRequestPermissionsResult opens the same picker.
     */
    internal var method:Int = 0
    private var downloadId: Long = 0L

    private val ALL_FILE_REQUEST = 102

    private val CAMERA_REQUEST = 103

    private val GALLERY_REQUEST = 104

    /**
     * On API 23 and up the picker opens at once only if the permission is already held. Otherwise
     * the permission is requested, and a grant reopens the picker from onRequestPermissionsResult.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.select_from_all_files ->{
                // Set before the permission check so the grant callback sees the all-files choice.
                method = 0;
                // checking file permission for marshmellow
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        filePicker(method)
                    } else {
                        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                } else { // pre marshmellow
                    filePicker(method)
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only the all-files request is read here, and a result without an Intent, or with a file
        // FilePath cannot resolve, is dropped, leaving all_file_path as it was.
        if (resultCode == RESULT_OK && requestCode == ALL_FILE_REQUEST) {
            if (data == null) {
                return
            }

            var uri = data.data
            var path = FilePath.getFilePath(context, uri) ?: return
            Log.d("File Path : ", "" + path)
            requireView().findViewById<TextView>(R.id.all_file_name).text = "" + File(path).name
            all_file_path = path
        }
    }


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_create_tender, container, false)
    }

    /**
     * The view exists by this point, which is why requireView can be used for every lookup below.
     * The two fetches are started before the observers are attached in observables().
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(TenderViewModel::class.java)
        viewModel.getCategories()
        viewModel.getTypes()


        requireView().findViewById<LinearLayout>(R.id.linear_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                activity?.onBackPressed();
            }
        });


        // DatePickerDialog reports months from 0, the same as Calendar.MONTH, so values go in
        // unchanged. For example, March arrives as 2 and is stored as 2.
        val dateSetListener =
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateDateInView()
            }

        // The dialog is seeded from cal, so reopening it shows the date last chosen.
        requireView().findViewById<TextView>(R.id.edt_closingDate).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                DatePickerDialog(
                    requireActivity(), dateSetListener, cal.get(Calendar.YEAR), cal.get(
                        Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)
                ).show()
            }
        })

        buttonClick()

        observables()
    }

    /**
     * All three observers are bound to viewLifecycleOwner, so they stop receiving updates when the
     * fragment's view is destroyed.
     */
    fun observables() {

        viewModel.observeTenderCategories()
            .observe(viewLifecycleOwner, object : Observer<Resource<CategoryItemResponse>> {
                override fun onChanged(t: Resource<CategoryItemResponse>?) {

                    // Categories report every status through ViewUtils.setStatus as a toast, while
                    // the types observer below does not call it.
                    ViewUtils.setStatus(
                        activity,
                        this@CreateTenderFragment.view,
                        t!!.status,
                        t.message,
                        true,
                        ViewUtils.ErrorViewTypes.TOAST,
                        t.exception
                    )

                    // Only a non-empty list replaces tenderCategory. An empty or missing list
                    // shows the server's message and keeps the old value, which is null on first
                    // load, so validate will refetch.
                    if (t.status == Status.SUCCESS) {
                        if (t.data?.data != null && t.data!!.data!!.size>0) {
                            tenderCategory = t.data!!.data!!
                            setCategories()
                        } else {
                            CommonUtils.toast(context, t.data?.message)
                        }
                    }


                }
            })

        viewModel.observeTenderTypes()
            .observe(viewLifecycleOwner, object : Observer<Resource<typeItemResponse>> {
                override fun onChanged(t: Resource<typeItemResponse>?) {
                    // Loading and error statuses for types show nothing here, and only a non-empty
                    // list refreshes the type spinner.
                    if (t!!.status == Status.SUCCESS) {
                        if (t.data?.data != null && t.data!!.data!!.size>0) {
                            tenderType = t.data!!.data!!
                            setType()
                        } else {
                            CommonUtils.toast(context, t.data?.message)
                        }
                    }

                }
            })

        viewModel.observeUploadTenders()
            .observe(viewLifecycleOwner, object : Observer<Resource<TenderRequestResponse>> {
                override fun onChanged(t: Resource<TenderRequestResponse>?) {

                    ViewUtils.setStatus(
                        activity,
                        this@CreateTenderFragment.view,
                        t!!.status,
                        t.message,
                        true,
                        ViewUtils.ErrorViewTypes.TOAST,
                        t.exception
                    )


                    // These toasts come in addition to whatever setStatus showed above. After a
                    // successful upload the fragment closes with a back press.
                    if (t.status == Status.SUCCESS) {
                        CommonUtils.toast(context, "Upload successful")
                        requireActivity().onBackPressed()
                    }else if (t.status == Status.LOADING) {
                        CommonUtils.toast(context, "Upload pending...")
                    }else if (t.status == Status.ERROR) {
                        CommonUtils.toast(context, "Upload error...")
                    }


                }
            })
    }

    /**
     * Produces a weekday abbreviation, a two-digit day, a month abbreviation and a four-digit
     * year. Locale.US keeps the names in English on any device, and validate sends this exact text
     * as the closing date.
     */
    private fun updateDateInView() {
        val myFormat = "EEE dd-MMM-yyyy" // mention the format you need
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        requireView().findViewById<TextView>(R.id.edt_closingDate).text = sdf.format(cal.getTime())

    }

    // This method is for opening the file manager
    private fun filePicker(method: Int) {

        // file picker
        if (method === 0) {

            // Only the two spellings shown take the Samsung file manager action. Any other
            // manufacturer value uses the system document picker.
            val manufacturer = android.os.Build.MANUFACTURER
            if ("samsung" == manufacturer || "Samsung" == manufacturer) {
                val intent = Intent("com.sec.android.app.myfiles.PICK_DATA")
                intent.putExtra("CONTENT_TYPE", "*/*")
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                startActivityForResult(
                    Intent.createChooser(intent, "Choose File to Upload"),
                    ALL_FILE_REQUEST
                )
            } else {
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                startActivityForResult(
                    Intent.createChooser(intent, "Choose File to Upload"),
                    ALL_FILE_REQUEST
                )
            }

        }

        // camera picker,
        if (method === 1) {
            val intent = Intent()
            intent.action = MediaStore.ACTION_IMAGE_CAPTURE
            startActivityForResult(intent, CAMERA_REQUEST)
        }

        // gallery picker
        if (method === 2) {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_PICK
            startActivityForResult(intent, GALLERY_REQUEST)
        }
    }





    /**
     * Two listeners are set on btn_request, and the second replaces the first. Any exception
     * thrown inside validate ends in one generic toast, for example a NumberFormatException from
     * an empty fee field.
     */
    fun buttonClick() {
        requireView().findViewById<MaterialButton>(R.id.select_from_all_files).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btn_request).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(R.id.btn_request).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                try {
                    validate()
                }catch (e:Exception){
                    CommonUtils.toast(context,"Hello, please ensure your have placed all accurate details above and try again.")
                }

            }
        })



    }

    /**
     * Returns true only for PERMISSION_GRANTED. A denied or never-requested permission gives
     * false.
     */
    private fun checkPermission(permission: String): Boolean {
        val result = ContextCompat.checkSelfPermission(requireActivity(), permission)
        return if (result == PackageManager.PERMISSION_GRANTED) {
            true
        } else {
            false
        }
    }

    private fun requestPermission(permission: String) {
        // When a rationale is due, a toast asks for the permission before it is requested again.
        // The fragment's own request brings the result to onRequestPermissionsResult below.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
            CommonUtils.toast(context,"Please Allow Permission")
        }
        requestPermissions(
            arrayOf(permission),
            PERMISSION_REQUEST_CODE
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Only the first result is read because requestPermission asks for a single
            // permission. An empty array, as on a cancelled request, counts as denied.
            PERMISSION_REQUEST_CODE -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CommonUtils.toast(context,"Permission Successfull")
                // after granting permission it will open the particular file picker
                filePicker(method)
            } else {
                CommonUtils.toast(context,"Permission Denied")
            }
        }
    }

    /**
     * Entries whose category name is null are left out of the spinner. If context is null the
     * adapter is null and the spinner gets no adapter.
     */
    private fun setCategories() {
        if (tenderCategory == null) return
        val categoryNames: MutableList<String> = ArrayList<String>()
        for (category in tenderCategory!!) {
            category.category?.let { categoryNames.add(it) }
        }
        val spinnerArrayAdapter: ArrayAdapter<String>? = context?.let {
            ArrayAdapter<String>(
                it,
                android.R.layout.simple_spinner_item,
                categoryNames)
        }
        spinnerArrayAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinner_category).setAdapter(spinnerArrayAdapter)
    }

    /**
     * Works like setCategories for types. Null type names are skipped and a missing context leaves
     * the spinner without an adapter.
     */
    private fun setType() {
        if(tenderType == null) return
        val typeNames: MutableList<String> = ArrayList<String>()
        for (type in tenderType!!){
            type.type?.let { typeNames.add(it) }
        }

        val spinnerArrayAdapter:ArrayAdapter<String>? = context?.let {
            ArrayAdapter<String>(
                it,
                android.R.layout.simple_spinner_item,
                typeNames)

        }
        spinnerArrayAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.spinner_type).setAdapter(spinnerArrayAdapter)
    }


    /**
     * A null position gives a default-constructed TenderType. Any other position is read straight
     * from listTypes.
     */
    fun getTypes(position: Int?, listTypes: List<TenderType>): TenderType {
        return if (position!=null){
            listTypes.get(position)
        }else{
            TenderType()
        }
    }

    /**
     * A null position gives a default-constructed TenderCategory. Any other position indexes
     * listCategories directly.
     */
    fun getCategory(position: Int?, listCategories: List<TenderCategory>): TenderCategory {
        return if (position!=null){
            listCategories.get(position)
        }else{
            TenderCategory()
        }
    }



    /**
     * Checks run in order, and the first failure ends the call. Missing category or type lists
     * trigger a silent refetch, so the user must tap again once they load.
     */
    private fun  validate(){

        if (tenderCategory==null){
            viewModel.getCategories()
            return
        }

        if(tenderType==null){
            viewModel.getTypes()
            return
        }

        // Each check returns at the first field Validator flags, or when no document was picked.
        // Reference number, fee and details are not checked here.
        if(Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.edt_tTitle))){
            return
        }
        if(Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.edt_tName))){
            return
        }
        if(Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.edt_phone))){
            return
        }
        if(Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.edt_email))){
            return
        }
        if(Validator.isNull(requireView().findViewById<TextInputEditText>(R.id.edt_venue))){
            return
        }
        if(all_file_path==null){
            CommonUtils.toast(context,"Please Add A (PDF) Tender Document")
            return
        }

        // Linking the phone field to the country picker just before reading fullNumber lets the
        // picker join the selected country code with the typed number.
        requireView().findViewById<CountryCodePicker>(R.id.ccp).registerCarrierNumberEditText(
            requireView().findViewById<TextInputEditText>(R.id.edt_phone)
        )

        // The fee text is converted with toInt, so "1500" becomes 1500, while an empty value or
        // "15.5" throws and is caught by the button's handler. Spinner positions are used as
        // indexes into the cached lists.
        val request = TenderRequest.create(
            Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_tTitle)),
            Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_referenceNo)),
            getCategory(requireView().findViewById<Spinner>(R.id.spinner_category)?.selectedItemPosition,tenderCategory!!),
            getTypes(requireView().findViewById<Spinner>(R.id.spinner_type)?.selectedItemPosition,tenderType!!),
            Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_appFee)).toInt(),
            Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_tName)),
            requireView().findViewById<CountryCodePicker>(R.id.ccp)?.fullNumber,
            Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_email)),
            Validator.getTextView(requireView().findViewById<TextView>(R.id.edt_closingDate)),
            Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_venue)),
            Validator.getText(requireView().findViewById<TextInputEditText>(R.id.edt_details)),
            all_file_path
        )
        // The outcome comes back through the observeUploadTenders observer set up in
        // observables().
        viewModel.uploadTenderRequest(request)
    }

}
