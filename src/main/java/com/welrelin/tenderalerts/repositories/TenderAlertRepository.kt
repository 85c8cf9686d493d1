/*
 * Sends the app's tender requests to the server and reports each outcome as a LiveData of
 * Resource. Each request method first posts a loading state under its Observable key. It then
 * checks connectivity through NetworkUtils and either posts a network error or hands off to a
 * private method. That method builds the request, launches a coroutine on the main dispatcher and
 * enqueues a Retrofit call. Callbacks pass through the onResponse handlers or onFailure into
 * setIsSuccesful or setIsError, which pick the LiveData by that same key, and downloaded documents
 * are streamed to a single PDF on external storage.
 */
package com.welrelin.tenderalerts.repositories

import android.app.Application
import android.content.Context
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import com.welrelin.tenderalerts.R
import com.welrelin.tenderalerts.models.FileUploadResponse
import com.welrelin.tenderalerts.models.categories.CategoryItemResponse
import com.welrelin.tenderalerts.models.tenders.TenderApplication
import com.welrelin.tenderalerts.models.tenders.TenderApplicationResponse
import com.welrelin.tenderalerts.models.tenders.TenderRequest
import com.welrelin.tenderalerts.models.tenders.TenderRequestResponse
import com.welrelin.tenderalerts.models.tenders.tendersFilter
import com.welrelin.tenderalerts.models.types.typeItemResponse
import com.welrelin.tenderalerts.repositories.data.AppDatabase
import com.welrelin.tenderalerts.repositories.data.PrefrenceManager
import com.welrelin.tenderalerts.repositories.data.daos.ProfileDao
import com.welrelin.tenderalerts.utils.AppException
import com.welrelin.tenderalerts.utils.ErrorUtils
import com.welrelin.tenderalerts.utils.FailureUtils
import com.welrelin.tenderalerts.utils.Logs
import com.welrelin.tenderalerts.utils.custom.Resource
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import unnamed.NetworkUtils
import unnamed.RequestService

/**
 * Built from the Application. The six MutableLiveData fields are public so callers can observe
 * them, and this class writes to them only through setIsLoading, setIsSuccesful and setIsError.
 */
class TenderAlertRepository (application: Application) {

    /**
     * Keys that choose which LiveData a state is posted to; the key-to-field mapping lives in the
     * three setters. TENDERS is used by both getAllTenders and downloadDoc, and TENDER_APPLICATION
     * by both uploadTenderApplication and sendQouteAction, so observers of those fields see the
     * states of both calls.
     */
    enum class Observable {
        UPLOAD_FILE,CATEGORIES,TYPES,CREATE_TENDER,TENDERS,TENDER_APPLICATION
    }



    /**
     * Holds the stored profile whose token getToken reads for the calls that need authorisation.
     */
    private val prefrenceManager : PrefrenceManager
    private val db: AppDatabase
    private val profileDao: ProfileDao
    /**
     * Used for connectivity checks, for building the request service and for reading string
     * resources; it is internal, so other code in the same module can reach it.
     */
    internal val context: Context



    /**
     * Each Resource is in one of three states: loading with null data, success with the response
     * body, or error with a message and an AppException. All updates use postValue, so they can
     * come from any thread, and if several are posted before the main thread runs, only the latest
     * one reaches observers.
     */
    val uploadfileObservable = MutableLiveData<Resource<FileUploadResponse>>()
    val tenderCategoriesObservable = MutableLiveData<Resource<CategoryItemResponse>>()
    val tenderTypesObservable = MutableLiveData<Resource<typeItemResponse>>()
    val tenderCreateObservable = MutableLiveData<Resource<TenderRequestResponse>>()
    val tenderRequestsObservable = MutableLiveData<Resource<TenderRequestResponse>>()
    /**
     * Receives states from both uploadTenderApplication and sendQouteAction.
     */
    val tenderApplicationObservable = MutableLiveData<Resource<TenderApplicationResponse>>()


    /**
     * Only the application context is kept, so the repository holds no Activity.
     */
    init {

        prefrenceManager = PrefrenceManager(application)
        db = AppDatabase.getDatabase(application)
        profileDao = db.profileDao()
        context = application.applicationContext
    }




    /**
     * Uploads the file at the given path and reports through uploadfileObservable. Loading is
     * posted before the connectivity check, so an offline call shows loading and then, straight
     * away, the network-issue error.
     */
    fun uploadImage(uri: String){

        // excuteUpLoadFile derives this same key by itself, so only the path is passed on to it.
        val observable : Observable = Observable.UPLOAD_FILE

        setIsLoading(observable)

        // The connectivity check only decides whether to try the request; a request that fails
        // later is reported through the Retrofit onFailure callback instead.
        if (NetworkUtils.isConnected(context)) {
            this.excuteUpLoadFile(uri)
        } else this.setNetworkError(observable)

    }

    /**
     * Fetches the category list without a token. The body reaches tenderCategoriesObservable as a
     * success only if its success flag is true.
     */
    fun getTenderCategories(){

        val observable : Observable = Observable.CATEGORIES

        setIsLoading(observable)

        if (NetworkUtils.isConnected(context)) {
            this.excuteTenderCategories(observable)
        } else this.setNetworkError(observable)

    }
    /**
     * Fetches the tender types without a token; the result is judged the same way as categories
     * and posted under TYPES.
     */
    fun getTenderTypes(){

        val observable : Observable = Observable.TYPES

        setIsLoading(observable)

        if (NetworkUtils.isConnected(context)) {
            this.excuteItemTypes(observable)
        } else this.setNetworkError(observable)

    }
    /**
     * Sends a new tender together with its attached file. tenderRequest.file must be non-null,
     * because excuteCreateTender dereferences it with !! before any network work starts.
     */
    fun uploadTender(tenderRequest: TenderRequest){

        val observable : Observable = Observable.CREATE_TENDER

        setIsLoading(observable)

        if (NetworkUtils.isConnected(context)) {
            this.excuteCreateTender(observable,tenderRequest)
        } else this.setNetworkError(observable)

    }
    /**
     * Requests the tender list with the stored token. Both ints are passed unchanged into a
     * tendersFilter body.
     */
    fun getAllTenders(tenderId: Int, my_tender: Int){

        val observable : Observable = Observable.TENDERS

        setIsLoading(observable)

        if (NetworkUtils.isConnected(context)) {
            this.fetchallTenders(observable,tenderId,my_tender)
        } else this.setNetworkError(observable)

    }
    /**
     * Loading and errors from this call are posted on tenderRequestsObservable, the same LiveData
     * getAllTenders uses.
     */
    fun downloadDoc(fileUrl: String){

        val observable : Observable = Observable.TENDERS

        setIsLoading(observable)

        if (NetworkUtils.isConnected(context)) {
            this.downloadADocument(fileUrl)
        } else this.setNetworkError(observable)

    }
    /**
     * Submits an application with four document files and the bidder's details, authorised with
     * the stored token.
     */
    fun uploadTenderApplication(tenderApplication: TenderApplication){

        val observable : Observable = Observable.TENDER_APPLICATION

        setIsLoading(observable)

        if (NetworkUtils.isConnected(context)) {
            this.UploadApplication(observable,tenderApplication)
        } else this.setNetworkError(observable)

    }

    /**
     * Passes the whole TenderApplication object to sendQuoteAction without a token. Its result is
     * posted under the same key as uploadTenderApplication.
     */
    fun sendQouteAction(quote: TenderApplication){

        val observable : Observable = Observable.TENDER_APPLICATION

        setIsLoading(observable)

        if (NetworkUtils.isConnected(context)) {
            this.excuteQouteAction(observable,quote)
        } else this.setNetworkError(observable)

    }



    /**
     * Builds a two-part upload: the file body under the form field "file" with a wildcard media
     * type, and the file name as a plain-text part. The File and its body are created on the
     * caller's thread before the coroutine starts, and the service is requested with an empty
     * token.
     */
    private fun excuteUpLoadFile( parameters: String) {

        val observable: Observable = Observable.UPLOAD_FILE

        val file = File(getPath(parameters))

        val fileBody = RequestBody.create(
            MediaType.parse("*/*"),
            file
        )

        // Only file.name is sent, so the folders in the path are dropped; for example
        // "/storage/docs/scan.jpg" goes out as "scan.jpg".
        val fileToUpload = MultipartBody.Part.createFormData("file", file.name, fileBody)
        // The same name is also sent as a separate text part and passed as the first argument of
        // upload.
        val filename = RequestBody.create(MediaType.parse("text/plain"), file.name)

        // The main dispatcher only starts the call. enqueue runs the network work on Retrofit's
        // own threads, and on Android Retrofit delivers the callbacks back on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            val api = RequestService.getService("", context)


            api.upload(filename, fileToUpload)
                .enqueue(object : retrofit2.Callback<FileUploadResponse> {
                    // Retrofit calls onFailure when no HTTP response was obtained; FailureUtils
                    // turns the call and the Throwable into the AppException that is posted.
                    override fun onFailure(call: Call<FileUploadResponse>?, t: Throwable?) {

                        onFailure(observable, t, FailureUtils().parseError(call, t))


                    }

                    override fun onResponse(
                        call: Call<FileUploadResponse>?,
                        response: Response<FileUploadResponse>?
                    ) {

                        // The upload handler doesn't check a success flag in the body, so any 2xx
                        // response counts as success.
                        onResponseImage(response, observable)

                    }

                })
        }


    }

    /**
     * Enqueues the category fetch under the key from getTenderCategories and hands the response to
     * onResponseItemCategories.
     */
    private fun excuteTenderCategories(observable: Observable) {

        GlobalScope.launch(Dispatchers.Main) {
            val api = RequestService.getService("", context)


            api.itemCategory()
                .enqueue(object : retrofit2.Callback<CategoryItemResponse> {
                    override fun onFailure(call: Call<CategoryItemResponse>?, t: Throwable?) {

                        onFailure(observable, t, FailureUtils().parseError(call, t))


                    }

                    override fun onResponse(
                        call: Call<CategoryItemResponse>?,
                        response: Response<CategoryItemResponse>?
                    ) {

                        onResponseItemCategories(response, observable)

                    }

                })

        }
    }

    /**
     * Same pattern as the category fetch: itemTypes is enqueued and the response is judged by
     * onResponseItemTypes.
     */
    private fun excuteItemTypes(observable: Observable) {

        GlobalScope.launch(Dispatchers.Main) {
            val api = RequestService.getService("", context)


            api.itemTypes()
                .enqueue(object : retrofit2.Callback<typeItemResponse> {
                    override fun onFailure(call: Call<typeItemResponse>?, t: Throwable?) {

                        onFailure(observable, t, FailureUtils().parseError(call, t))


                    }

                    override fun onResponse(
                        call: Call<typeItemResponse>?,
                        response: Response<typeItemResponse>?
                    ) {

                        onResponseItemTypes(response, observable)

                    }

                })

        }
    }

    /**
     * Builds four file parts and a map of four text fields for one multipart request. Each
     * document path from the TenderApplication becomes its own form field: bsnfile, certyfile,
     * bnkfile and profFile. The field names are sent exactly as written, including the capital F
     * in profFile.
     */
    private fun UploadApplication( observable: Observable, tenderApplication: TenderApplication) {



        val bsnFile = File(getPath(tenderApplication.bsnDoc))
        val certyFile = File(getPath(tenderApplication.certyDoc))
        val bnkFile = File(getPath(tenderApplication.bnkDoc))
        val profFile = File(getPath(tenderApplication.profDoc))

        val bsnFileBody = RequestBody.create(
            MediaType.parse("*/*"),
            bsnFile
        )

        val bsnfileToUpload = MultipartBody.Part.createFormData("bsnfile", bsnFile.name, bsnFileBody)

        val certyFileBody = RequestBody.create(
            MediaType.parse("*/*"),
            certyFile
        )
        val certyfileToUpload = MultipartBody.Part.createFormData("certyfile", certyFile.name, certyFileBody)


        val bnkFileBody = RequestBody.create(
            MediaType.parse("*/*"),
            bnkFile
        )

        val bnkfileToUpload = MultipartBody.Part.createFormData("bnkfile", bnkFile.name, bnkFileBody)

        val profFileBody = RequestBody.create(
            MediaType.parse("*/*"),
            profFile
        )

        val proffileToUpload = MultipartBody.Part.createFormData("profFile", profFile.name, profFileBody)


        // The text fields go in as a part map, so each value is sent as its own text/plain part
        // keyed by the map key.
        val params: MutableMap<String, RequestBody> = HashMap()
        // For example, a tenderId of 42 is sent as the text part "42" under the name
        // tender_request_id.
        params["tender_request_id"] = toRequestBody(tenderApplication.tenderId.toString())
        params["bidders_name"] = toRequestBody(tenderApplication.biddersName.toString())
        params["bidders_email"] = toRequestBody(tenderApplication.biddersEmail.toString())
        params["bidders_phone"] = toRequestBody(tenderApplication.biddersPhone.toString())


        GlobalScope.launch(Dispatchers.Main) {
            // This request carries the token from getToken. The category, type, file upload, quote
            // and download calls pass an empty string instead.
            val api = RequestService.getService(getToken(), context)


            api.createApplication(bsnfileToUpload,certyfileToUpload,bnkfileToUpload,proffileToUpload,params)
                .enqueue(object : retrofit2.Callback<TenderApplicationResponse> {
                    override fun onFailure(call: Call<TenderApplicationResponse>?, t: Throwable?) {

                        onFailure(observable, t, FailureUtils().parseError(call, t))


                    }

                    override fun onResponse(
                        call: Call<TenderApplicationResponse>?,
                        response: Response<TenderApplicationResponse>?
                    ) {

                        onResponseTenderApplication(response, observable)

                    }

                })
        }


    }



    /**
     * Wraps a string as a text/plain request body. It is used for every non-file value in
     * UploadApplication and excuteCreateTender.
     */
    fun toRequestBody(value: String): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain"), value)
    }




    /**
     * Sends one file part named "file" plus eleven text fields that describe the tender. Each
     * value is converted with toString first, so a categoryId of 3 goes out as the text "3".
     */
    private fun excuteCreateTender( observable: Observable, tenderRequest: TenderRequest) {



        val path = getPath(tenderRequest.file!!)
        val file = File(path)

        val fileBody = RequestBody.create(
            MediaType.parse("*/*"),
            file
        )

        val fileToUpload = MultipartBody.Part.createFormData("file", file.name, fileBody)


        // The map keys are the exact multipart part names the server receives.
        val params: MutableMap<String, RequestBody> = HashMap()
        params.put("tenderTitle",toRequestBody(tenderRequest.tenderTitle.toString()))
        params.put("referenceNumber",toRequestBody(tenderRequest.referenceNumber.toString()))
        params.put("categoryId",toRequestBody(tenderRequest.categoryId.toString()))
        params.put("typeId",toRequestBody(tenderRequest.typeId.toString()))
        params.put("applicationFee",toRequestBody(tenderRequest.applicationFee.toString()))
        params.put("procurerName",toRequestBody(tenderRequest.procurerName.toString()))
        params.put("procurerMobile",toRequestBody(tenderRequest.procurerMobile.toString()))
        params.put("procurerEmail",toRequestBody(tenderRequest.procurerEmail.toString()))
        params.put("closingDate",toRequestBody(tenderRequest.closingDate.toString()))
        params.put("openingVenue",toRequestBody(tenderRequest.openingVenue.toString()))
        params.put("details",toRequestBody(tenderRequest.details.toString()))

        GlobalScope.launch(Dispatchers.Main) {

            val api = RequestService.getService(getToken(), context)

            // The result goes to onResponseCreateTender, which checks the body's success flag
            // before posting.
            api.createRequest(fileToUpload,params).enqueue(object : retrofit2.Callback<TenderRequestResponse> {
                override fun onFailure(call: Call<TenderRequestResponse>?, t: Throwable?) {

                    onFailure(observable, t, FailureUtils().parseError(call, t))


                }

                override fun onResponse(
                    call: Call<TenderRequestResponse>?,
                    response: Response<TenderRequestResponse>?
                ) {

                    onResponseCreateTender(response, observable)

                }

            })

        }
    }

    /**
     * The TenderApplication is passed straight to sendQuoteAction; no multipart parts are built
     * here.
     */
    private fun excuteQouteAction( observable: Observable, quote: TenderApplication) {

        GlobalScope.launch(Dispatchers.Main) {

            val api = RequestService.getService("", context)

            val call = api.sendQuoteAction(quote)

            // The safe call means that if sendQuoteAction returns null, nothing is enqueued and no
            // further state is posted for this key.
            call?.enqueue(object : retrofit2.Callback<TenderApplicationResponse> {

                override fun onFailure(call: Call<TenderApplicationResponse>?, t: Throwable?) {

                    onFailure(observable, t, FailureUtils().parseError(call, t))

                }

                override fun onResponse(
                    call: Call<TenderApplicationResponse>?,
                    response: Response<TenderApplicationResponse>?
                ) {

                    onResponseTenderApplication(response, observable)

                }

            })


        }
    }

    /**
     * Wraps the two ints in a tendersFilter, for example tendersFilter(0, 1) for tenderId 0 and
     * my_tender 1, and sends it with the stored token.
     */
    private fun fetchallTenders( observable: Observable, tenderId: Int, my_tender: Int) {

        GlobalScope.launch(Dispatchers.Main) {

            val api = RequestService.getService(getToken(), context)

            val call = api.fetchAllTenders(tendersFilter(tenderId,my_tender))


            call.enqueue(object : retrofit2.Callback<TenderRequestResponse> {
                override fun onFailure(call: Call<TenderRequestResponse>?, t: Throwable?) {

                    onFailure(observable, t, FailureUtils().parseError(call, t))


                }

                override fun onResponse(
                    call: Call<TenderRequestResponse>?,
                    response: Response<TenderRequestResponse>?
                ) {

                    onResponseAllTenderRequests(response, observable)

                }

            })

        }
    }

    /**
     * Fetches fileUrl through an endpoint that takes the full URL as its argument. This method
     * receives no key from downloadDoc, so its error paths name Observable.TENDERS directly.
     */
    private fun downloadADocument( fileUrl: String){

        GlobalScope.launch(Dispatchers.Main) {

            val api = RequestService.getService("", context)

            val call = api.downloadFileWithDynamicUrlSync(fileUrl)

            call.enqueue(object : retrofit2.Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    // Only a successful response is written to disk, off the main thread; a failed
                    // one is posted as an error on tenderRequestsObservable.
                    if (response.isSuccessful) {
                        Logs.d("CallIt", "server contacted and has file")

                        // Copying the body to a file is blocking I/O, so it is moved to the IO
                        // dispatcher while the callback itself returns on the main thread.
                        GlobalScope.launch(Dispatchers.IO) {
                            val writtenToDisk = writeResponseBodyToDisk(response.body()!!)
                            Logs.d("Here", "file download was a success? " + writtenToDisk)
                        }

                    } else {
                        setIsError(Observable.TENDERS, "", ErrorUtils().parseError(response))
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    onFailure(Observable.TENDERS, t, FailureUtils().parseError(call, t))
                }
            })


        }


    }


     /**
      * Copies the body into the fixed PDF file in chunks of up to 4096 bytes. It returns true once
      * every byte has been written and flushed, and false on any IOException. FileOutputStream
      * opens the file without append, so an earlier download at that path is overwritten. For
      * example, a 10000-byte body could arrive as reads of 4096, 4096 and 1808 bytes, after which
      * -1 ends the loop.
      */
     internal fun writeResponseBodyToDisk(body: ResponseBody): Boolean {
        try {
            // the document always lands in the same file on external storage
            val documentFile = File(Environment.getExternalStorageDirectory(), File.separator + "Tender Alert Doc.pdf")

            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null

            try {
                val fileReader = ByteArray(4096)

                // OkHttp reports -1 here when the size is unknown; the value is used only in the
                // progress log.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0

                inputStream = body.byteStream()
                outputStream = FileOutputStream(documentFile)

                while (true) {
                    // read returns how many bytes it actually filled, which can be fewer than
                    // 4096, so only that count is written and added to the total.
                    val read = inputStream!!.read(fileReader)

                    if (read == -1) {
                        break
                    }

                    outputStream.write(fileReader, 0, read)

                    fileSizeDownloaded += read.toLong()

                    // Logs a running total, such as "file download: 8192 of 10000" after the
                    // second full chunk.
                    Logs.d("Try ", "file download: $fileSizeDownloaded of $fileSize")
                }

                outputStream.flush()

                // Returning from inside try still runs finally, so both streams are closed before
                // the caller gets the result.
                return true
            } catch (e: IOException) {
                // An IOException while opening, reading or writing ends the copy with false;
                // whatever was already written stays in the file.
                return false
            } finally {
                if (inputStream != null) {
                    inputStream.close()
                }

                if (outputStream != null) {
                    outputStream.close()
                }
            }
        } catch (e: IOException) {
            // Catches an IOException thrown by close in the inner finally block, which the inner
            // catch does not cover.
            return false
        }

    }


    /**
     * Logs the response under the key's name, then decides the outcome. A 2xx response posts its
     * body as success, a non-2xx response is parsed by ErrorUtils into the error, and a null
     * Response becomes a generic AppException.
     */
    internal fun onResponseImage(response: Response<FileUploadResponse>?, observable: Observable){

        if (response != null) {

            Logs.d("CallOnResponse", observable.name + " ----- ",response)

        }


        if (response != null) {

            if (response.isSuccessful) {

                val responseObject = response.body()!!

                setIsSuccesful(observable,responseObject)

            } else {

                setIsError(observable,"",ErrorUtils().parseError(response))

            }
        } else {

            setIsError(observable,"", AppException("Error Loading Data"))

        }

    }

    /**
     * Has three outcomes. A 2xx response whose body has success true posts that body. A 2xx
     * response with success false posts the body's message alongside an exception from ErrorUtils.
     * A non-2xx response posts an empty message with the parsed exception.
     */
    internal fun onResponseItemCategories(response: Response<CategoryItemResponse>?, observable: Observable){


        if (response != null) {

            if (response.isSuccessful) {

                if (response.body()?.success!!) {

                    val responseObject = response.body()!!

                    setIsSuccesful(observable,responseObject)

                } else {

                    // Even on a 2xx status, ErrorUtils parses the response, so the error carries
                    // an AppException alongside the server's own message.
                    setIsError(observable,response.body()?.message,ErrorUtils().parseError(response))


                }

            } else {

                setIsError(observable,"",ErrorUtils().parseError(response))

            }
        } else {

            setIsError(observable,"", AppException("Error Loading Data"))

        }

    }

    /**
     * Follows the same three-way decision as onResponseItemCategories and posts under whichever
     * key it is given, which is TYPES for the types call.
     */
    internal fun onResponseItemTypes(response: Response<typeItemResponse>?, observable: Observable){


        if (response != null) {

            if (response.isSuccessful) {

                if (response.body()?.success!!) {

                    val responseObject = response.body()!!

                    setIsSuccesful(observable,responseObject)

                } else {

                    setIsError(observable,response.body()?.message,ErrorUtils().parseError(response))


                }


            } else {

                setIsError(observable,"",ErrorUtils().parseError(response))

            }
        } else {

            setIsError(observable,"", AppException("Error Loading Data"))

        }

    }

    /**
     * Judges a tender-creation response with the same success-flag check and posts under
     * CREATE_TENDER.
     */
    internal fun onResponseCreateTender(response: Response<TenderRequestResponse>?, observable: Observable){


        if (response != null) {

            if (response.isSuccessful) {

                if (response.body()?.success!!) {

                    val responseObject = response.body()!!

                    setIsSuccesful(observable,responseObject)

                } else {

                    setIsError(observable,response.body()?.message,ErrorUtils().parseError(response))


                }


            } else {

                setIsError(observable,"",ErrorUtils().parseError(response))

            }
        } else {

            setIsError(observable,"", AppException("Error Loading Data"))

        }

    }

    /**
     * Serves both uploadTenderApplication and sendQouteAction, which both pass TENDER_APPLICATION.
     */
    internal fun onResponseTenderApplication(response: Response<TenderApplicationResponse>?, observable: Observable){


        if (response != null) {

            if (response.isSuccessful) {

                if (response.body()?.success!!) {

                    val responseObject = response.body()!!

                    setIsSuccesful(observable,responseObject)

                } else {

                    setIsError(observable,response.body()?.message,ErrorUtils().parseError(response))


                }


            } else {

                setIsError(observable,"",ErrorUtils().parseError(response))

            }
        } else {

            setIsError(observable,"", AppException("Error Loading Data"))

        }

    }

    /**
     * Uses the same TenderRequestResponse type as tender creation, but is posted under TENDERS, so
     * the list reaches tenderRequestsObservable and not tenderCreateObservable.
     */
    internal fun onResponseAllTenderRequests(response: Response<TenderRequestResponse>?, observable: Observable){


        if (response != null) {

            if (response.isSuccessful) {

                if (response.body()?.success!!) {

                    val responseObject = response.body()!!

                    setIsSuccesful(observable,responseObject)

                } else {

                    setIsError(observable,response.body()?.message,ErrorUtils().parseError(response))


                }


            } else {

                setIsError(observable,"",ErrorUtils().parseError(response))

            }
        } else {

            setIsError(observable,"", AppException("Error Loading Data"))

        }

    }





    /**
     * Uses the network_issue_message string both as the Resource message and inside the
     * AppException, so observers can show either one.
     */
    private fun setNetworkError(observable: Observable) {

        setIsError(observable,context.getString(R.string.network_issue_message), AppException(context.getString(R.string.network_issue_message)))

    }


    /**
     * The message is the Throwable's toString, which includes the class name, such as
     * "java.net.SocketTimeoutException: timeout"; a null Throwable gives the text "null".
     */
    internal fun onFailure(observable: Observable, t: Throwable?, exception: AppException ) {

        setIsError(observable,t.toString(), exception)

    }







    /**
     * Posts a loading Resource with null data. Each Observable needs a matching branch here, in
     * setIsSuccesful and in setIsError.
     */
    private fun setIsLoading(observable: Observable) {

        when (observable) {

            Observable.UPLOAD_FILE -> uploadfileObservable.postValue(Resource.loading(null))
            Observable.CATEGORIES -> tenderCategoriesObservable.postValue(Resource.loading(null))
            Observable.TYPES -> tenderTypesObservable.postValue(Resource.loading(null))
            Observable.CREATE_TENDER -> tenderCreateObservable.postValue(Resource.loading(null))
            Observable.TENDERS -> tenderRequestsObservable.postValue(Resource.loading(null))
            Observable.TENDER_APPLICATION -> tenderApplicationObservable.postValue(Resource.loading(null))

        }

    }





    /**
     * The generic data is cast to the element type of the LiveData chosen by the key. A body of
     * another type throws ClassCastException, so each handler must pass the key that matches its
     * response class; CREATE_TENDER and TENDERS both expect TenderRequestResponse.
     */
    private fun <T> setIsSuccesful(observable: Observable, data: T){

        when (observable) {

            Observable.UPLOAD_FILE -> uploadfileObservable.postValue(Resource.success(data as FileUploadResponse))
            Observable.CATEGORIES -> tenderCategoriesObservable.postValue(Resource.success(data as CategoryItemResponse))
            Observable.TYPES -> tenderTypesObservable.postValue(Resource.success(data as typeItemResponse))
            Observable.CREATE_TENDER -> tenderCreateObservable.postValue(Resource.success(data as TenderRequestResponse))
            Observable.TENDERS -> tenderRequestsObservable.postValue(Resource.success(data as TenderRequestResponse))
            Observable.TENDER_APPLICATION -> tenderApplicationObservable.postValue(Resource.success(data as TenderApplicationResponse))

        }

    }

    /**
     * Error Resources carry null data, so no earlier success result comes with the error. The
     * message may be null or empty when only the exception carries detail.
     */
    private fun setIsError(observable: Observable,message: String?,exception: AppException){

        when (observable) {

            Observable.UPLOAD_FILE -> uploadfileObservable.postValue(Resource.error(message, null, exception))
            Observable.CATEGORIES -> tenderCategoriesObservable.postValue(Resource.error(message, null, exception))
            Observable.TYPES -> tenderTypesObservable.postValue(Resource.error(message, null, exception))
            Observable.CREATE_TENDER -> tenderCreateObservable.postValue(Resource.error(message, null, exception))
            Observable.TENDERS -> tenderRequestsObservable.postValue(Resource.error(message, null, exception))
            Observable.TENDER_APPLICATION -> tenderApplicationObservable.postValue(Resource.error(message, null, exception))

        }

    }

    /**
     * Reads the token from the stored profile on every call, so a token saved after this
     * repository was built is still picked up.
     */
    fun getToken(): String {
        return "" + prefrenceManager.getProfile().profile?.token

    }

    // paths are used exactly as passed in
    private fun getPath(uri: String?): String? {

        return uri

    }



}
