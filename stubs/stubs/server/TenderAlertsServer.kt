// Stands in for the app's HTTP API server (the routes of unnamed.EndPoints), which can't be had here.
// It keeps users, tokens, uploaded files, tenders, applications and notifications in memory and
// answers from what it holds: JSON with success, message and data, or an ErrorBody with a non-2xx status.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.UUID

class TenderAlertsServer {

    /** One part of a multipart/form-data body. */
    class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

    private class ApiError(val status: Int, message: String) : Exception(message)

    private class StoredFile(val contentType: String, val bytes: ByteArray)

    private class User(val id: Int, var mobile: String, var password: String, val token: String) {
        var userName: String? = null
        var location: String? = null
        var email: String? = null
        var imagePath: String? = null
        var firebaseToken: String? = null
    }

    private class Tender(
        val id: Int, val ownerId: Int, val title: String, val referenceNumber: String?, val categoryId: Int?,
        val typeId: Int?, val applicationFee: Int?, val procurerName: String?, val procurerMobile: String?,
        val procurerEmail: String?, val closingDate: String?, val openingVenue: String?, val details: String?,
        val fileName: String?, val createdAt: String
    )

    private class Application(
        val id: Int, val tenderId: Int, val applicantId: Int, val name: String?, val email: String?,
        val phone: String?, val bsnDoc: String?, val certyDoc: String?, val bnkDoc: String?, val profDoc: String?,
        val createdAt: String
    ) {
        var updatedAt = createdAt
        var statusCode = PENDING
        var action: Int? = null
    }

    private class Note(
        val id: Int, val userId: Int, val title: String, val message: String, val tenderId: Int, val createdAt: String
    ) {
        var status = "un-read"
    }

    /** The version app_status reports; the app compares it with its own versionName. */
    @Volatile
    var appVersion = "1.0"

    /** The routes asked for, in order. */
    val requests: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

    private val gson = Gson()
    private val random = Random()
    private var server: HttpServer? = null

    // Reference lists answered by tenderCategory, tenderType and get_towns.
    private val categories = listOf(1 to "Construction", 2 to "Supplies", 3 to "Consultancy", 4 to "ICT Services")
    private val types = listOf(1 to "Open Tender", 2 to "Restricted Tender", 3 to "Request for Quotation")
    private val towns = listOf("Nairobi", "Mombasa", "Kisumu", "Nakuru", "Eldoret")

    // All state below is touched only on the server's single dispatcher thread; nothing is removed,
    // so each id is its list's size after adding.
    private val users = mutableListOf<User>()
    private val files = mutableMapOf<String, StoredFile>()
    private val tenders = mutableListOf<Tender>()
    private val applications = mutableListOf<Application>()
    private val notes = mutableListOf<Note>()

    /** Starts on 127.0.0.1 (port 0 picks a free one) and returns the base URL, ending in "/". */
    fun start(port: Int = 0): String {
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}$BASE_PATH"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes()
            val route = ex.requestURI.path.substringAfter(BASE_PATH, "")
            requests.add(route)
            val folder = FILE_FOLDERS.firstOrNull { route.startsWith(it) }
            if (folder != null) {
                val file = files[route.removePrefix(folder)] ?: throw ApiError(404, "No such file: /$route")
                send(ex, 200, file.contentType, file.bytes)
                return
            }
            val reply = try {
                route(route, ex, body)
            } catch (e: JsonParseException) {
                throw ApiError(400, "The request body is not valid JSON")
            }
            send(ex, 200, JSON, gson.toJson(reply).toByteArray())
        } catch (e: Exception) {
            val status = (e as? ApiError)?.status ?: 500
            val error = obj(
                "status_code" to status, "status_message" to (REASONS[status] ?: "Error"), "success" to false,
                "message" to (e.message ?: e.toString()), "errors" to listOf(e.message ?: e.toString())
            )
            send(ex, status, JSON, gson.toJson(error).toByteArray())
        }
    }

    private fun route(route: String, ex: HttpExchange, body: ByteArray): JsonObject = when (route) {
        "aouth/signin.php" -> signIn(json(body))
        "aouth/signup.php" -> signUp(multipart(ex, body))
        "aouth/sendPasswordCode.php" -> sendPasswordCode(json(body))
        "aouth/updatePassword.php" -> updatePassword(json(body))
        "aouth/update.php" -> updateProfile(caller(ex), json(body))
        "aouth/updateFirebaseToken.php" -> updateFirebaseToken(caller(ex), json(body))
        "aouth/profile_pic_update.php" -> updateProfilePic(caller(ex), multipart(ex, body))
        "aouth/tenderCategory.php" -> ok("Categories", list(categories) { obj("id" to it.first, "category" to it.second) })
        "aouth/tenderType.php" -> ok("Types", list(types) { obj("id" to it.first, "type" to it.second) })
        "tenders/get_towns.php" -> ok("Towns", list(towns) { obj("name" to it) })
        "aouth/app_status.php" -> obj(
            "error" to false, "success" to true, "status" to 200, "message" to "App version",
            "data" to obj("versionCode" to appVersion)
        )
        "tenders/create.php" -> createTender(caller(ex), multipart(ex, body))
        "tenders/fetchAllTenders.php" -> fetchTenders(caller(ex), json(body))
        "tenders/applyTender.php" -> applyTender(caller(ex), multipart(ex, body))
        "tenders/tender_action.php" -> tenderAction(json(body))
        "notifications/notifications.php" -> caller(ex).let { ok("Notifications", notesOf(it)) }
        "notifications/update.php" -> readNotification(caller(ex), json(body))
        "notifications/count.php" -> caller(ex).let { me -> ok("Unread notifications", notes.count { it.userId == me.id && it.status == "un-read" }) }
        "helper/Api.php" -> upload(ex, multipart(ex, body))
        else -> throw ApiError(404, "No such route: /$route")
    }

    // ---- accounts ----

    private fun signUp(parts: List<Part>): JsonObject {
        val mobile = field(parts, "mobile") ?: throw ApiError(400, "Mobile number is required")
        val password = field(parts, "password") ?: throw ApiError(400, "Password is required")
        if (users.any { it.mobile == mobile }) throw ApiError(409, "The mobile number $mobile is already registered")
        val user = User(users.size + 1, mobile, password, UUID.randomUUID().toString().replace("-", ""))
        user.userName = field(parts, "user_name")
        user.location = field(parts, "location")
        user.email = field(parts, "email")
        user.imagePath = store(parts.firstOrNull { it.name == "file" })
        users.add(user)
        return ok("Account created", profile(user, true))
    }

    private fun signIn(body: JsonObject): JsonObject {
        val user = users.firstOrNull { it.mobile == body.str("mobile") }
        if (user == null || user.password != body.str("password")) throw ApiError(401, "Wrong mobile number or password")
        return ok("Signed in", profile(user, true))
    }

    private fun sendPasswordCode(body: JsonObject): JsonObject {
        val user = userByMobile(body.str("mobile"))
        val code = String.format("%04d", random.nextInt(10000))
        return ok("A code was sent to ${user.mobile}", profile(user, false).apply { addProperty("otpCode", code) })
    }

    private fun updatePassword(body: JsonObject): JsonObject {
        val user = userByMobile(body.str("mobile"))
        user.password = body.str("password") ?: throw ApiError(400, "Password is required")
        return ok("Password updated", profile(user, true))
    }

    private fun updateProfile(me: User, body: JsonObject): JsonObject {
        val mobile = body.str("mobile")
        if (mobile != null && users.any { it.mobile == mobile && it !== me }) {
            throw ApiError(409, "The mobile number $mobile is already registered")
        }
        mobile?.let { me.mobile = it }
        body.str("user_name")?.let { me.userName = it }
        body.str("location")?.let { me.location = it }
        body.str("email")?.let { me.email = it }
        return ok("Profile updated", profile(me, true))
    }

    private fun updateFirebaseToken(me: User, body: JsonObject): JsonObject {
        me.firebaseToken = body.str("firebaseToken") ?: throw ApiError(400, "firebaseToken is required")
        return ok("Firebase token updated", profile(me, true))
    }

    private fun updateProfilePic(me: User, parts: List<Part>): JsonObject {
        me.imagePath = store(parts.firstOrNull { it.name == "file" }) ?: throw ApiError(400, "Part \"file\" is required")
        return ok("Profile picture updated", profile(me, true))
    }

    // ---- tenders ----

    private fun createTender(me: User, parts: List<Part>): JsonObject {
        val title = field(parts, "tenderTitle") ?: throw ApiError(400, "Tender title is required")
        val tender = Tender(
            tenders.size + 1, me.id, title, field(parts, "referenceNumber"), field(parts, "categoryId")?.toIntOrNull(),
            field(parts, "typeId")?.toIntOrNull(), field(parts, "applicationFee")?.toIntOrNull(),
            field(parts, "procurerName"), field(parts, "procurerMobile"), field(parts, "procurerEmail"),
            field(parts, "closingDate"), field(parts, "openingVenue"), field(parts, "details"),
            store(parts.firstOrNull { it.name == "file" }), now()
        )
        tenders.add(tender)
        return ok("Tender created", obj("request" to tenderJson(tender, true)))
    }

    private fun fetchTenders(me: User, body: JsonObject): JsonObject {
        val tenderId = body.int("tenderId") ?: 0
        if (tenderId > 0) {
            val tender = tenders.firstOrNull { it.id == tenderId } ?: throw ApiError(404, "No tender with id $tenderId")
            return ok("Tender", obj("request" to tenderJson(tender, true)))
        }
        val chosen = if (body.int("myTenders") == 1) tenders.filter { it.ownerId == me.id } else tenders
        return ok("Tenders", obj("requests" to list(chosen.reversed()) { tenderJson(it, false) }))
    }

    private fun applyTender(me: User, parts: List<Part>): JsonObject {
        val tenderId = field(parts, "tender_request_id")?.toIntOrNull()
        val tender = tenders.firstOrNull { it.id == tenderId } ?: throw ApiError(404, "No tender with id $tenderId")
        val application = Application(
            applications.size + 1, tender.id, me.id, field(parts, "bidders_name"), field(parts, "bidders_email"),
            field(parts, "bidders_phone"), store(parts.firstOrNull { it.name == "bsnfile" }),
            store(parts.firstOrNull { it.name == "certyfile" }), store(parts.firstOrNull { it.name == "bnkfile" }),
            store(parts.firstOrNull { it.name == "profFile" }), now()
        )
        applications.add(application)
        notify(tender.ownerId, "New application", "${application.name ?: me.userName} applied for \"${tender.title}\"", tender.id)
        return ok("Application sent", applicationJson(application))
    }

    private fun tenderAction(body: JsonObject): JsonObject {
        val id = body.int("id")
        val application = applications.firstOrNull { it.id == id } ?: throw ApiError(404, "No application with id $id")
        val action = body.int("action")
        if (action != APPROVED && action != REJECTED) throw ApiError(400, "action must be $APPROVED or $REJECTED")
        application.statusCode = action
        application.action = action
        application.updatedAt = now()
        val tender = tenders.first { it.id == application.tenderId }
        val phone = body.str("bidders_phone") ?: application.phone
        val bidder = users.firstOrNull { it.id == application.applicantId } ?: users.firstOrNull { it.mobile == phone }
        val verdict = if (action == APPROVED) "approved" else "rejected"
        bidder?.let { notify(it.id, "Application $verdict", "Your application for \"${tender.title}\" was $verdict", tender.id) }
        return ok("Application $verdict", applicationJson(application))
    }

    // ---- notifications and files ----

    private fun readNotification(me: User, body: JsonObject): JsonObject {
        val id = body.int("id")
        val note = notes.firstOrNull { it.id == id && it.userId == me.id } ?: throw ApiError(404, "No notification with id $id")
        note.status = "read"
        return ok("Notification read", notesOf(me))
    }

    private fun upload(ex: HttpExchange, parts: List<Part>): JsonObject {
        if (ex.requestURI.query?.split("&")?.contains("apicall=upload") != true) throw ApiError(400, "Unknown apicall")
        val name = store(parts.firstOrNull { it.name == "file" }) ?: throw ApiError(400, "Part \"file\" is required")
        return obj("error" to false, "message" to "File uploaded", "file" to name)
    }

    private fun notify(userId: Int, title: String, message: String, tenderId: Int) {
        notes.add(Note(notes.size + 1, userId, title, message, tenderId, now()))
    }

    /** Keeps an uploaded file under a unique name, served at tenders/uploads/<name> and aouth/profiles/<name>. */
    private fun store(part: Part?): String? {
        if (part?.fileName == null) return null
        val name = "${files.size + 1}_" + part.fileName.replace(Regex("[^A-Za-z0-9._-]"), "_")
        val type = part.contentType?.takeUnless { it.contains('*') } ?: "application/octet-stream"
        files[name] = StoredFile(type, part.bytes)
        return name
    }

    // ---- JSON ----

    private fun profile(user: User, withToken: Boolean) = obj(
        "id" to user.id, "user_name" to user.userName, "location" to user.location, "email" to user.email,
        "mobile" to user.mobile, "imagePath" to user.imagePath, "firebaseToken" to user.firebaseToken,
        "token" to (if (withToken) user.token else null)
    )

    /** A list reply carries a tender's applications only when it has some; a single tender always does. */
    private fun tenderJson(t: Tender, withApplications: Boolean): JsonObject {
        val bids = applications.filter { it.tenderId == t.id }
        return obj(
            "id" to t.id, "tender_title" to t.title, "reference_number" to t.referenceNumber,
            "category_id" to t.categoryId, "type_id" to t.typeId, "cust_id" to t.ownerId,
            "application_fee" to t.applicationFee, "procurer_name" to t.procurerName,
            "procurer_mobile" to t.procurerMobile, "procurer_email" to t.procurerEmail,
            "closing_date" to t.closingDate, "opening_venue" to t.openingVenue, "details" to t.details,
            "file" to t.fileName, "file_name" to t.fileName,
            "category" to categories.firstOrNull { it.first == t.categoryId }?.let { obj("id" to it.first, "category" to it.second) },
            "type" to types.firstOrNull { it.first == t.typeId }?.let { obj("id" to it.first, "type" to it.second) },
            "procurer_profile" to users.firstOrNull { it.id == t.ownerId }?.let { profile(it, false) },
            "applications" to (if (withApplications || bids.isNotEmpty()) list(bids) { applicationJson(it) } else null),
            "created_at" to t.createdAt, "updated_at" to t.createdAt
        )
    }

    private fun applicationJson(a: Application) = obj(
        "id" to a.id, "tender_request_id" to a.tenderId, "bidders_name" to a.name, "bidders_email" to a.email,
        "bidders_phone" to a.phone, "bsn_document" to a.bsnDoc, "certy_document" to a.certyDoc,
        "bnk_document" to a.bnkDoc, "prof_document" to a.profDoc, "status_code" to a.statusCode,
        "action" to a.action, "created_at" to a.createdAt, "updated_at" to a.updatedAt
    )

    private fun notesOf(me: User) = list(notes.filter { it.userId == me.id }.reversed()) {
        obj(
            "id" to it.id, "title" to it.title, "message" to it.message, "created_at" to it.createdAt,
            "status" to it.status, "intent" to "OnTenderAlerts", "tender_id" to it.tenderId
        )
    }

    private fun ok(message: String, data: Any) =
        obj("success" to true, "status_code" to 200, "status_message" to "OK", "message" to message, "data" to data)

    /** A JSON object of the pairs whose value is not null. */
    private fun obj(vararg pairs: Pair<String, Any?>): JsonObject {
        val o = JsonObject()
        for ((key, value) in pairs) if (value != null) o.add(key, value as? JsonElement ?: gson.toJsonTree(value))
        return o
    }

    private fun <T> list(items: List<T>, each: (T) -> JsonElement) = JsonArray().apply { items.forEach { add(each(it)) } }

    // ---- requests ----

    private fun caller(ex: HttpExchange): User {
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim()
        return users.firstOrNull { !token.isNullOrEmpty() && it.token == token }
            ?: throw ApiError(401, "Unknown or missing token")
    }

    private fun userByMobile(mobile: String?) =
        users.firstOrNull { it.mobile == mobile } ?: throw ApiError(404, "The mobile number $mobile is not registered")

    private fun json(body: ByteArray): JsonObject =
        gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java) ?: JsonObject()

    private fun JsonObject.str(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString

    private fun JsonObject.int(key: String): Int? = get(key)?.takeUnless { it.isJsonNull }?.asInt

    /** A text part's value; the app sends a missing value as the text "null". */
    private fun field(parts: List<Part>, name: String): String? =
        parts.firstOrNull { it.name == name }?.let { String(it.bytes, Charsets.UTF_8) }?.takeUnless { it == "null" }

    private fun multipart(ex: HttpExchange, body: ByteArray): List<Part> {
        val type = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1)
            ?: throw ApiError(400, "Expected a multipart/form-data body")
        return parseMultipart(body, boundary)
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Every route sits under this path, as under the app's base URL. */
        const val BASE_PATH = "/api/v1/"
        const val PENDING = 1
        const val APPROVED = 2
        const val REJECTED = 3
        private const val JSON = "application/json; charset=utf-8"
        private val FILE_FOLDERS = listOf("tenders/uploads/", "aouth/profiles/")
        private val REASONS = mapOf(
            400 to "Bad Request", 401 to "Unauthorized", 404 to "Not Found", 409 to "Conflict",
            500 to "Internal Server Error"
        )

        private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

        /** Splits a multipart/form-data body into its parts. */
        fun parseMultipart(body: ByteArray, boundary: String): List<Part> {
            val parts = mutableListOf<Part>()
            val delimiter = "--$boundary".toByteArray()
            val next = "\r\n--$boundary".toByteArray()
            var pos = indexOf(body, delimiter, 0)
            while (pos >= 0) {
                var start = pos + delimiter.size
                if (start + 1 >= body.size || (body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte())) break
                start += 2 // the CRLF after the delimiter
                val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
                val end = indexOf(body, next, headerEnd)
                if (headerEnd < 0 || end < 0) throw ApiError(400, "Malformed multipart body")
                val headers = String(body, start, headerEnd - start, Charsets.UTF_8).split("\r\n")
                val disposition = headers.firstOrNull { it.startsWith("content-disposition:", true) } ?: ""
                val contentType = headers.firstOrNull { it.startsWith("content-type:", true) }?.substringAfter(':')?.trim()
                val name = Regex("\\bname=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
                val fileName = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1)
                parts.add(Part(name, fileName, contentType, body.copyOfRange(headerEnd + 4, end)))
                pos = end + 2
            }
            return parts
        }

        private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
            if (from < 0) return -1
            outer@ for (i in from..data.size - pattern.size) {
                for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
                return i
            }
            return -1
        }
    }
}

/** Starts the server on the port given as the first argument (default 8080), prints its base URL and blocks. */
fun main(args: Array<String>) {
    val url = TenderAlertsServer().start(args.getOrNull(0)?.toInt() ?: 8080)
    println(url)
    Thread.currentThread().join()
}
