/*
 * Declares the Retrofit service calls for sign-in, accounts, tenders, notifications, lookup lists
 * and file transfer. Each method only builds a Call, which the caller must execute or enqueue, and
 * a Call runs once unless cloned. Relative paths resolve against the base URL of the Retrofit
 * instance that creates this interface. JSON methods send their body through that instance's
 * converter, while multipart methods combine file parts with text parts.
 */
package unnamed

import com.welrelin.tenderalerts.models.FileUploadResponse
import com.welrelin.tenderalerts.models.categories.CategoryItemResponse
import com.welrelin.tenderalerts.models.notification.Notification
import com.welrelin.tenderalerts.models.notification.NotificationsCountResponse
import com.welrelin.tenderalerts.models.notification.NotificationsResponse
import com.welrelin.tenderalerts.models.notification.ReadNotificationResponse
import com.welrelin.tenderalerts.models.oauth.Oauth
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.models.tenders.TenderApplication
import com.welrelin.tenderalerts.models.tenders.TenderApplicationResponse
import com.welrelin.tenderalerts.models.tenders.TenderRequestResponse
import com.welrelin.tenderalerts.models.tenders.tendersFilter
import com.welrelin.tenderalerts.models.town.TownsResponse
import com.welrelin.tenderalerts.models.types.typeItemResponse
import com.welrelin.tenderalerts.models.versionCheck.AppVersionResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Url

/**
 * Api endpoints that point to the desired apis to call.
 */
interface EndPoints {

    /**
     * signIn, requestOtp and the update methods all send a Profile body and return Oauth, so only
     * the path tells these requests apart.
     */
    @POST("aouth/signin.php")
    fun signIn(@Body item: Profile): Call<Oauth>


    @GET("aouth/tenderCategory.php")
    fun itemCategory(): Call<CategoryItemResponse>


    @GET("aouth/tenderType.php")
    fun itemTypes(): Call<typeItemResponse>


    @GET("tenders/get_towns.php")
    fun itemTowns(): Call<TownsResponse>


    @GET("aouth/app_status.php")
    fun appStatus(): Call<AppVersionResponse>


    @POST("aouth/sendPasswordCode.php")
    fun requestOtp(@Body item: Profile): Call<Oauth>


    /**
     * Each map entry is sent as one form part named by its key.
     */
    @Multipart
    @POST("aouth/signup.php")
    fun createAccount(
        @PartMap map: MutableMap<String, RequestBody>
    ): Call<Oauth>


    /**
     * Uses the same path as createAccount plus a file part; Retrofit skips a null part, so a null
     * file sends the same request as createAccount.
     */
    @Multipart
    @POST("aouth/signup.php")
    fun createAccountWithProfile(
        @Part file: MultipartBody.Part?,
        @PartMap map: MutableMap<String, RequestBody>
    ): Call<Oauth>


    @POST("aouth/update.php")
    fun updateProfile(@Body outh: Profile): Call<Oauth>

    @POST("aouth/updatePassword.php")
    fun updatePassword(@Body outh: Profile): Call<Oauth>


    @POST("aouth/updateFirebaseToken.php")
    fun updateFirebaseToken(@Body outh: Profile): Call<Oauth>


    @Multipart
    @POST("aouth/profile_pic_update.php")
    fun updateProfilePic(@Part file: MultipartBody.Part?):Call<Oauth>


    @Multipart
    @POST("tenders/create.php")
    fun createRequest(
        @Part file: MultipartBody.Part?,
        @PartMap map: MutableMap<String, RequestBody>
    ): Call<TenderRequestResponse>


    /**
     * The four file parts are independent and optional; any null one is left out, and each part
     * carries its own name.
     */
    @Multipart
    @POST("tenders/applyTender.php")
    fun createApplication(
        @Part bsnfile: MultipartBody.Part?,
        @Part certyfile: MultipartBody.Part?,
        @Part bnkfile: MultipartBody.Part?,
        @Part profFile: MultipartBody.Part?,
        @PartMap map: MutableMap<String, RequestBody>
    ): Call<TenderApplicationResponse>


    /**
     * Sends the filter as the request body of a POST rather than as query parameters.
     */
    @POST("tenders/fetchAllTenders.php")
    fun fetchAllTenders(@Body filter: tendersFilter?): Call<TenderRequestResponse>


    @POST("tenders/tender_action.php")
    fun sendQuoteAction(@Body quote: TenderApplication?): Call<TenderApplicationResponse>


    @GET("notifications/notifications.php")
    fun notifications(): Call<NotificationsResponse>


    @POST("notifications/update.php")
    fun readNotification(@Body notification: Notification): Call<ReadNotificationResponse>


    @GET("notifications/count.php")
    fun notificationsCount(): Call<NotificationsCountResponse>


    @GET
    fun downloadFileWithDynamicUrlSync(@Url fileUrl: String): Call<ResponseBody>


    /**
     * The fixed query parameter is part of the relative path, and the description goes as a part
     * named desc beside the file part.
     */
    @Multipart
    @POST("helper/Api.php?apicall=upload")
    fun upload(
        @Part("desc") desc: RequestBody,
        @Part file: MultipartBody.Part
    ): Call<FileUploadResponse>

}
