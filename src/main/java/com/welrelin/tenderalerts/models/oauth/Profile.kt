/*
 * Serves as both a Room row and a Gson body, so each field carries a JSON name as well as a
 * column. Every field is nullable, which allows partial objects.
 */
package com.welrelin.tenderalerts.models.oauth

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The signed-in user, stored as the single row of the "profile" table and sent to the API as JSON.
 */
@Entity(tableName = "profile")
class Profile {
    /**
     * Room fills this in on insert while it is null, and the server's "id" lands here too when a
     * reply is stored.
     */
    @PrimaryKey(autoGenerate = true)
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("user_name")
    @Expose
    var user_name: String? = null

    @SerializedName("location")
    @Expose
    var location: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("password")
    @Expose
    var password: String? = null

    @SerializedName("mobile")
    @Expose
    var mobile: String? = null

    /**
     * ProfileFragment appends it to the live base URL plus "aouth/profiles/" to load the picture.
     */
    @SerializedName("imagePath")
    @Expose
    var imagePath: String? = null

    @SerializedName("token")
    @Expose
    var token: String? = null

    @SerializedName("firebaseToken")
    @Expose
    var firebaseToken: String? = null

    @SerializedName("otpCode")
    @Expose
    var otpCode: String? = null

    @SerializedName("stat")
    @Expose
    var stat: Int? = null
}
