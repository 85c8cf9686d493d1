/*
 * Room access to the profile table: fetch reads it synchronously, while getProfile returns
 * LiveData that updates whenever the table changes.
 */
package com.welrelin.tenderalerts.repositories.data.daos

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.welrelin.tenderalerts.models.oauth.Profile

@Dao
interface ProfileDao {

    /**
     * A row whose primary key already exists is overwritten.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertProfile(model: Profile?)

    @Delete
    fun deleteProfile(model: Profile?)

    @Update
    fun updateProfile(model: Profile?)

    @Query("Select * from profile")
    fun fetch(): Profile?

    @Query("Select * from profile")
    fun getProfile(): LiveData<Profile>

    /**
     * Removes every profile row at once.
     */
    @Query("DELETE FROM profile")
    fun delete()

}
