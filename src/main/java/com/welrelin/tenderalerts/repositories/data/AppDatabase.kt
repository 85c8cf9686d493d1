package com.welrelin.tenderalerts.repositories.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.welrelin.tenderalerts.models.oauth.Profile
import com.welrelin.tenderalerts.repositories.data.daos.ProfileDao

/**
 * Version 1 with no exported schema. Raising the version without a migration drops and recreates
 * every table, losing stored profiles.
 */
@Database(entities = [Profile::class], version = 1, exportSchema = false)
@TypeConverters(Converters::class)

abstract class AppDatabase : RoomDatabase() {
    abstract fun profileDao(): ProfileDao

    companion object {

        private lateinit var INSTANCE: AppDatabase

        // The database file name is scoped to the application package.
        fun getDatabase(context: Context): AppDatabase {
            val packageName: String = context.applicationContext.packageName
            synchronized(AppDatabase::class.java) {
                // The first call builds the database object under the class lock and stores it in
                // INSTANCE; later calls share it. Main-thread queries are allowed, so Room does not
                // throw on UI-thread access.
                if (!::INSTANCE.isInitialized) INSTANCE = Room.databaseBuilder(context.applicationContext,
                        AppDatabase::class.java, "tenderalertsdatabasexx$packageName")
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build()
            }
            return INSTANCE
        }
    }
}
