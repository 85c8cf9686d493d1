/*
 * Converts Uri, Location and lists of nullable Ints to and from Strings so Room can store each in
 * a single column. Location values and lists are stored as Gson JSON, and a Uri as its string
 * form. A null value turns into null in each direction, except a null list string, which reads
 * back as an empty list.
 */
package com.welrelin.tenderalerts.repositories.data

import android.location.Location
import android.net.Uri
import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Collections

class Converters {
    var gson: Gson = Gson()


    @TypeConverter
    fun fromString(value: String?): Uri? {
        return if (value == null) null else Uri.parse(value)
    }

    @TypeConverter
    fun toString(uri: Uri?): String? {
        return if(uri==null) null else uri.toString()
    }

    @TypeConverter
    fun fromLocation(value: Location?): String? {
        return if (value == null) null else  Gson().toJson(value)
    }

    @TypeConverter
    fun toLocation(value: String?): Location? {
        return if(value==null) null else
            Gson().fromJson(value,Location::class.java)

    }

    @TypeConverter
    fun stringintsToList(data: String?): List<Int?> {
        if (data == null) {
            return Collections.emptyList<Int>()
        }
        // The TypeToken keeps the generic element type, so Gson builds a List of Int values rather
        // than of Doubles.
        val listType =
                object : TypeToken<List<Int?>?>() {}.type
        return gson.fromJson(data, listType)
    }

    @TypeConverter
    fun listintsToString(someObjects: List<Int?>?): String? {
        return if (someObjects != null) gson.toJson(someObjects) else null
    }



}
